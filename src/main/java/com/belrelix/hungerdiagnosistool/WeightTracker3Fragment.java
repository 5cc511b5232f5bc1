/*
 * Offers the same weight ruler and body-fat arc as WeightTracker2Fragment, but reads the unit from
 * the userWeightMeasure preference and saves through TooolsSQLiteHelper instead of preferences.
 * onCreateView caches views, attaches listeners and builds the ruler, then registers for scroll
 * callbacks. Scrolling turns the ruler offset into a weight label and into MainActivity's weight
 * field, and the arc keeps MainActivity's bodyFatPercent in step. Long presses store today's
 * weight or body-fat value and stay on this screen. The disable button here only plays the click
 * sound.
 */
package com.belrelix.hungerdiagnosistool;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belrelix.hungerdiagnosistool.customviews.ObservableScrollView;
import com.belrelix.hungerdiagnosistool.customviews.ObservableScrollViewCallbacks;
import com.belrelix.hungerdiagnosistool.helpers.TooolsGeneralHelper;
import com.belrelix.hungerdiagnosistool.helpers.TooolsSQLiteHelper;
import com.mobsandgeeks.ui.TypefaceTextView;
import com.triggertrap.seekarc.SeekArc;

/**
 * Acts as its own scroll callback for the ruler.
 */
public class WeightTracker3Fragment extends Fragment implements ObservableScrollViewCallbacks {

    private float firstFactor;
    /**
     * Ruler item count from setupMeasure. It stays 0 for an unknown unit, leaving only the spacer.
     */
    private int NUM_ITEMS;
    private float displayDensity;
    private ObservableScrollView hScrollView;
    private LinearLayout hScrollContent;
    private TypefaceTextView ruleMeasure;

    private SeekArc seekArc;
    private ImageButton disableBodyFat;
    private ImageView weigthGraph;
    private ImageView bodyFayGraph;
    private ImageView percent;
    /**
     * Unit code 1, 2 or 3 (pounds, kilos, stones by its labels), read from preferences in
     * setupMeasure.
     */
    private int selectedWeightMeasure;
    private TypefaceTextView weightUnits;
    private TypefaceTextView bodyFatPercent;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_weight_tracker3, container, false);
        // Fills the view fields that every later step reads.
        loadViewsFromFragment(v);
        manageListeners();
        setupMeasure();
        displayDensity = getResources().getDisplayMetrics().density;
        // Ruler scroll events start arriving after this, with displayDensity already set for the
        // conversion.
        hScrollView.setScrollViewCallbacks(this);

        return v;
    }

    /**
     * Looks up and keeps the views this class works with; unlike the other tracker, there is no
     * disable-message view.
     */
    private void loadViewsFromFragment(View v) {
        weightUnits =((TypefaceTextView)v.findViewById(R.id.bodyweight_unit));
        bodyFatPercent = ((TypefaceTextView) v.findViewById(R.id.bodyfat_unit));
        hScrollView = ((ObservableScrollView) v.findViewById(R.id.scrollView));
        hScrollContent = ((LinearLayout) v.findViewById(R.id.scrollViewParent));
        ruleMeasure = ((TypefaceTextView) v.findViewById(R.id.rule_measure));
        seekArc = ((SeekArc) v.findViewById(R.id.seekArc));
        disableBodyFat =((ImageButton)v.findViewById(R.id.disable_body_fat_btn));
        weigthGraph = ((ImageView) v.findViewById(R.id.graph_icon1));
        bodyFayGraph = ((ImageView) v.findViewById(R.id.graph_icon2));
        percent = ((ImageView) v.findViewById(R.id.percent));

    }

    private void manageListeners() {
        // Only the click sound plays; this screen keeps no disabled state.
        disableBodyFat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).playClickSound();
            }
        });

        weigthGraph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).playClickSound();
                ((MainActivity) getActivity()).goToWeigthGraphFragment();
            }
        });
        bodyFayGraph.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).playClickSound();
                ((MainActivity) getActivity()).goToFatGraphFragment();
            }
        });




        seekArc.setOnSeekArcChangeListener(new SeekArc.OnSeekArcChangeListener() {
            @Override
            public void onProgressChanged(SeekArc seekArc, int progress, boolean fromUser) {
                // Mirrors every arc change into the label and MainActivity, whether or not the
                // user made it.
                bodyFatPercent.setText(progress+"");
                ((MainActivity)getActivity()).bodyFatPercent = progress;
            }

            @Override
            public void onStartTrackingTouch(SeekArc seekArc) {

            }

            @Override
            public void onStopTrackingTouch(SeekArc seekArc) {

            }
        });

        ruleMeasure.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                vibrate();
                ((MainActivity) getActivity()).playClickSound();
                // Passes the label text exactly as shown, together with the unit code, so a stone
                // reading like "10.8" goes as that string.
                TooolsSQLiteHelper.instance().storeWeightForToday(ruleMeasure.getText().toString(), selectedWeightMeasure, getActivity());
                Toast.makeText(getActivity(), "Weight stored!", Toast.LENGTH_LONG).show();
                // Consuming the long press keeps a normal click from following, and the screen
                // stays open.
                return true;
            }
        });

        percent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                vibrate();
                ((MainActivity) getActivity()).playClickSound();
                // Stores whatever MainActivity holds, which the arc listener above keeps current.
                TooolsSQLiteHelper.instance().storeFatBodyForToday(((MainActivity)getActivity()).bodyFatPercent);

                Toast.makeText(getActivity(), "Body Fat % stored!", Toast.LENGTH_LONG).show();
                return true;
            }
        });
    }

    /**
     * Builds the ruler the same way as the other tracker, but the unit comes from the
     * userWeightMeasure preference, defaulting to 3 (stones) when unset.
     */
    private void setupMeasure() {
        selectedWeightMeasure = getActivity().getSharedPreferences("hungerdiagnosistoool", Context.MODE_PRIVATE).getInt("userWeightMeasure",3);
        switch (selectedWeightMeasure) {
            case 1:
                weightUnits.setText("IN LBs");
                NUM_ITEMS = 1005;
                break;
            case 2:
                weightUnits.setText("IN KILOS");
                NUM_ITEMS = 460;
                break;
            case 3:
                weightUnits.setText("IN STONES");
                NUM_ITEMS = 74;
                break;
        }

        // A stored value of 0 or less leaves the arc and label as inflated.
        if(((MainActivity)getActivity()).bodyFatPercent>0){
            seekArc.setProgress(((MainActivity)getActivity()).bodyFatPercent);
            bodyFatPercent.setText(""+((MainActivity)getActivity()).bodyFatPercent);

        }

        float display_width = TooolsGeneralHelper.getScreenWidth(getActivity());
        float logic_width = 8.0f * displayDensity;
        float factor = display_width / logic_width;


        // Spacer width is half the screen less 25 dp for pounds and kilos or 36 dp for stones,
        // giving the ruler its starting offset.
        View spacer = new View(getActivity());
        spacer.setBackgroundColor(Color.parseColor("#2d3e50"));
        if (selectedWeightMeasure == 1 || selectedWeightMeasure == 2) {
            spacer.setLayoutParams(new LinearLayout.LayoutParams((TooolsGeneralHelper.getScreenWidth(getActivity()) / 2) - TooolsGeneralHelper.convertDpToPixel(25, getActivity()), ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            spacer.setLayoutParams(new LinearLayout.LayoutParams((TooolsGeneralHelper.getScreenWidth(getActivity()) / 2) - TooolsGeneralHelper.convertDpToPixel(36, getActivity()), ViewGroup.LayoutParams.MATCH_PARENT));

        }

        hScrollContent.addView(spacer);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);


        // One item per unit, numbered from 0; stones get 74 items, 0 to 73.
        for (int i = 0; i < NUM_ITEMS; i++) {
            View vi;
            if (selectedWeightMeasure == 1 || selectedWeightMeasure == 2) {
                vi = inflater.inflate(R.layout.listitem_rule, hScrollContent, false);
            } else {
                vi = inflater.inflate(R.layout.listitem_rule_stones, hScrollContent, false);
            }

            TypefaceTextView measure = (TypefaceTextView) vi.findViewById(R.id.number);
            measure.setText("" + i);

            // The zero item alone has its overlay made visible.
            if (i == 0) {
                vi.findViewById(R.id.overlay).setVisibility(View.VISIBLE);

            }


            hScrollContent.addView(vi);


        }

        // Declines drag-and-drop events; scroll tracking is unaffected.
        hScrollView.setOnDragListener(new View.OnDragListener() {
            @Override
            public boolean onDrag(View v, DragEvent event) {
                return false;
            }
        });


    }

    @Override
    public void onScrollChanged(int scrollX, boolean firstScroll, boolean dragging) {
        if (selectedWeightMeasure == 1 || selectedWeightMeasure == 2) {
            // 60 dp of scroll per unit: density 3 and scrollX 900 give 900 / 180 = 5.00.
            float current_value = scrollX / (displayDensity * 60);
            ruleMeasure.setText("" + String.format("%.2f", current_value));
            ((MainActivity) getActivity()).weight = current_value;
        } else {
            // 80 dp per stone, with the fraction in fourteenths. Density 1 and scrollX 100 give
            // 1.25, so entero is 1 and lbs is (int) 3.5 = 3, giving the label "1.3".
            float current_value = scrollX / (displayDensity * 80);
            float decimal = current_value - (int) current_value;
            int entero = (int) current_value;
            int lbs = (int) (14.0f * decimal);
            // Caps the pounds part at 13 so the label never shows a fourteenth pound.
            if (lbs == 14) lbs = 13;
            ruleMeasure.setText(entero + "." + lbs + "");
            ((MainActivity) getActivity()).weight = current_value;

        }
    }

    @Override
    public void onDownMotionEvent() {

    }

    @Override
    public void onUpOrCancelMotionEvent(ObservableScrollView.ScrollState scrollState) {
    }

    ///////////////VIBRATION
    private void vibrate() {
        // Vibrates 500 ms only if the vibrate preference is true; unset means no vibration.
        if (getActivity().getSharedPreferences("hungerdiagnosistoool", Context.MODE_PRIVATE).getBoolean("vibrate", false)) {
            ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
        }

    }
}
