/*
 * Shows a horizontal ruler for picking a body weight and a circular arc for body-fat percent, and
 * copies each value into MainActivity's weight and bodyFatPercent fields as it changes.
 * onCreateView caches the views, attaches listeners, builds the ruler for the unit in
 * MainActivity's measureTempValue, then applies the stored disabled flag and chooses an overlay.
 * Ruler scrolling arrives in onScrollChanged, which turns the pixel offset into a weight label.
 * Long presses on the weight label or the percent icon write the value into shared preferences and
 * call MainActivity's onBackPressed. The disable button keeps its state both in a field and in
 * preferences.
 */
package com.belrelix.hungerdiagnosistool;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.belrelix.hungerdiagnosistool.customviews.ObservableScrollView;
import com.belrelix.hungerdiagnosistool.customviews.ObservableScrollViewCallbacks;
import com.belrelix.hungerdiagnosistool.helpers.TooolsGeneralHelper;
import com.mobsandgeeks.ui.TypefaceTextView;
import com.triggertrap.seekarc.SeekArc;

/**
 * Registers itself as the scroll view's callback, so ruler movement reaches onScrollChanged.
 */
public class WeightTracker2Fragment extends Fragment implements ObservableScrollViewCallbacks {

    private float firstFactor;
    private float displayDensity;
    /**
     * Number of ruler items built by setupMeasure: 1005, 460 or 74 for units 1, 2 or 3. Any other
     * unit leaves it at 0, and no items are added.
     */
    private int NUM_ITEMS;
    private ObservableScrollView hScrollView;
    private LinearLayout hScrollContent;
    private TypefaceTextView ruleMeasure;
    private TypefaceTextView bodyFatPercent;
    private SeekArc seekArc;
    private ImageButton disableBodyFat;
    private boolean disabled = false;

    private ImageView weigthGraph;
    private ImageView bodyFayGraph;

    private TypefaceTextView disableMessage;
    /**
     * Unit code from MainActivity: 1 pounds, 2 kilos, 3 stones, going by the labels set for each.
     * It picks the ruler layout, the spacer width and the scroll conversion.
     */
    private int selectedWeightMeasure;

    private ImageView percent;

    private TypefaceTextView weightUnits;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_weight_tracker2, container, false);
        // Must come first, because the listener setup and setupMeasure read the cached view
        // fields.
        loadViewsFromFragment(v);
        manageListeners();
        // Runs before the disabled flag is read, so a restored arc value is shown first and the
        // disabled look is applied over it.
        setupMeasure();
        SharedPreferences prefs = getActivity().getSharedPreferences("hungerdiagnosistoool", Context.MODE_PRIVATE);
        // Must match the stored flag, because the toggle listener decides which way to switch from
        // this field. A stored disabled state gets the same look and untouchable arc as disabling.
        disabled = prefs.getBoolean("bodyfattrackerdisabled", false);
        if (disabled) {
            showDisabled();
        }
        displayDensity = getResources().getDisplayMetrics().density;
        // From here scroll events reach onScrollChanged, which divides by displayDensity, set on
        // the line above.
        hScrollView.setScrollViewCallbacks(this);

        ///// Overlay
        if (prefs.getBoolean("tempComeFromWeigthBTN", false)) {
            // Taken when the tempComeFromWeigthBTN preference is true: the lower overlay appears
            // and the top background is swapped.
            v.findViewById(R.id.lower_overlay).setVisibility(View.VISIBLE);
            ((ImageView) v.findViewById(R.id.top_bg)).setImageDrawable(getResources().getDrawable(R.drawable.top_bg_gone));

        } else {
            // Without that flag only the upper overlay becomes visible, and the top background
            // stays as inflated.
            v.findViewById(R.id.upper_overlay).setVisibility(View.VISIBLE);
        }
        return v;
    }

    /**
     * Looks up every view this class uses in the inflated layout and keeps it in a field.
     */
    private void loadViewsFromFragment(View v) {
        weightUnits = (TypefaceTextView) v.findViewById(R.id.bodyweight_unit);
        bodyFatPercent = (TypefaceTextView) v.findViewById(R.id.bodyfat_unit);
        hScrollView = ((ObservableScrollView) v.findViewById(R.id.scrollView));
        hScrollContent = (LinearLayout) v.findViewById(R.id.scrollViewParent);
        ruleMeasure = (TypefaceTextView) v.findViewById(R.id.rule_measure);
        seekArc = (SeekArc) v.findViewById(R.id.seekArc);
        disableBodyFat = (ImageButton) v.findViewById(R.id.disable_body_fat_btn);
        weigthGraph = (ImageView) v.findViewById(R.id.graph_icon1);
        bodyFayGraph = (ImageView) v.findViewById(R.id.graph_icon2);
        disableMessage = (TypefaceTextView) v.findViewById(R.id.disable_message);
        percent = (ImageView) v.findViewById(R.id.percent);

    }

    /** The Enable text and icon, and an arc that ignores touches. */
    private void showDisabled() {
        // Changes only views; callers handle the preference and MainActivity's value, so at
        // startup both keep what they had.
        disableMessage.setText("Enable Body Fat %");
        disableBodyFat.setImageDrawable(getResources().getDrawable(R.drawable.enable));
        seekArc.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Consume touches so the arc can't be changed
                return true;
            }
        });
    }

    /**
     * Handlers read fields and MainActivity at event time, so they see what setupMeasure and later
     * scrolling set.
     */
    private void manageListeners() {
        disableBodyFat.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).playClickSound();
                // Disabling saves the flag, makes the arc ignore touches and sets MainActivity's
                // value to -1. setupMeasure restores only values above 0, so -1 leaves the arc
                // alone. Enabling puts back the value the arc shows.
                if (!disabled) {
                    SharedPreferences prefs = getActivity().getSharedPreferences("hungerdiagnosistoool", Context.MODE_PRIVATE);
                    // commit writes synchronously, so the next onCreateView reads the new flag.
                    prefs.edit().putBoolean("bodyfattrackerdisabled", true).commit();
                    Toast.makeText(getActivity(), "Disabled!", Toast.LENGTH_LONG).show();
                    showDisabled();
                    ((MainActivity) getActivity()).bodyFatPercent = -1;

                } else {
                    SharedPreferences prefs = getActivity().getSharedPreferences("hungerdiagnosistoool", Context.MODE_PRIVATE);
                    prefs.edit().putBoolean("bodyfattrackerdisabled", false).commit();
                    Toast.makeText(getActivity(), "Enabled!", Toast.LENGTH_LONG).show();
                    disableMessage.setText("Disable Body Fat %");
                    disableBodyFat.setImageDrawable(getResources().getDrawable(R.drawable.disable));
                    // Passing null removes the blocking listener and hands touches back to the
                    // arc. The next line copies the label's number, such as "23", back into
                    // MainActivity.
                    seekArc.setOnTouchListener(null);
                    ((MainActivity) getActivity()).bodyFatPercent = Integer.parseInt(bodyFatPercent.getText().toString());

                }
                // Flipped after either branch, so the next click takes the other one.
                disabled = !disabled;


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
                // fromUser is ignored, so any progress change updates the label and MainActivity's
                // value alike.
                bodyFatPercent.setText(progress + "");
                ((MainActivity) getActivity()).bodyFatPercent = progress;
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
                // Vibrates only if the vibrate preference is on; the click sound plays either way.
                vibrate();
                ((MainActivity) getActivity()).playClickSound();
                SharedPreferences prefs = getActivity().getSharedPreferences("hungerdiagnosistoool", Context.MODE_PRIVATE);
                prefs.edit().putBoolean("ruleMeasureSaved", true).commit();
                // String.format can use a comma as decimal separator under some locales, so
                // "72,50" is stored as "72.50". The saved flag is committed separately just
                // before.
                prefs.edit().putString("ruleMeasure", ruleMeasure.getText().toString().replaceAll(",",".")).commit();
                Toast.makeText(getActivity(), "Weight stored!", Toast.LENGTH_LONG).show();
                ((MainActivity) getActivity()).onBackPressed();
                // Returning true consumes the long press, so no ordinary click follows it.
                return true;
            }
        });

        percent.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                vibrate();
                ((MainActivity) getActivity()).playClickSound();
                SharedPreferences prefs = getActivity().getSharedPreferences("hungerdiagnosistoool", Context.MODE_PRIVATE);
                // The flag and the number go in two separate commits.
                prefs.edit().putBoolean("bodyFatProgressSaved", true).commit();
                // Saves whatever MainActivity holds, which is -1 while the tracker is disabled
                // after being disabled on this screen.
                prefs.edit().putInt("bodyFatProgressMeasure", ((MainActivity) getActivity()).bodyFatPercent).commit();
                Toast.makeText(getActivity(), "Body Fat % stored!", Toast.LENGTH_LONG).show();
                ((MainActivity) getActivity()).onBackPressed();
                return true;
            }
        });
    }


    /**
     * Sets the unit label and item count and restores a positive body-fat value onto the arc. It
     * then fills the scroll content with a leading spacer and one ruler item per unit.
     */
    private void setupMeasure() {
        selectedWeightMeasure = ((MainActivity) getActivity()).measureTempValue;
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

        // Only values above 0 are restored; 0 or -1 leave the arc and label as laid out.
        if (((MainActivity) getActivity()).bodyFatPercent > 0) {
            seekArc.setProgress(((MainActivity) getActivity()).bodyFatPercent);
            bodyFatPercent.setText("" + ((MainActivity) getActivity()).bodyFatPercent);
        }


        float display_width = TooolsGeneralHelper.getScreenWidth(getActivity());
        float logic_width = 8.0f * displayDensity;
        float factor = display_width / logic_width;


        // The spacer offsets the first ruler item by half the screen width, less 25 dp for pounds
        // and kilos or 36 dp for stones. On a 1080-pixel-wide screen the half is 540 pixels before
        // that subtraction.
        View spacer = new View(getActivity());
        spacer.setBackgroundColor(Color.parseColor("#2d3e50"));
        if (selectedWeightMeasure == 1 || selectedWeightMeasure == 2) {
            spacer.setLayoutParams(new LinearLayout.LayoutParams((TooolsGeneralHelper.getScreenWidth(getActivity()) / 2) - TooolsGeneralHelper.convertDpToPixel(25, getActivity()), ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            spacer.setLayoutParams(new LinearLayout.LayoutParams((TooolsGeneralHelper.getScreenWidth(getActivity()) / 2) - TooolsGeneralHelper.convertDpToPixel(36, getActivity()), ViewGroup.LayoutParams.MATCH_PARENT));

        }

        hScrollContent.addView(spacer);

        LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Activity.LAYOUT_INFLATER_SERVICE);


        // Items are labelled 0 up to NUM_ITEMS - 1, so kilos get marks 0 to 459.
        for (int i = 0; i < NUM_ITEMS; i++) {
            View vi;
            if (selectedWeightMeasure == 1 || selectedWeightMeasure == 2) {
                // Inflated with attachToRoot false so the parent's layout params apply, then
                // attached by addView below.
                vi = inflater.inflate(R.layout.listitem_rule, hScrollContent, false);
            } else {
                vi = inflater.inflate(R.layout.listitem_rule_stones, hScrollContent, false);
            }

            TypefaceTextView measure = (TypefaceTextView) vi.findViewById(R.id.number);
            measure.setText("" + i);

            // Only the first item shows its overlay view.
            if (i == 0) {
                vi.findViewById(R.id.overlay).setVisibility(View.VISIBLE);

            }


            hScrollContent.addView(vi);


        }

        // Returning false declines drag-and-drop events; ordinary scrolling still comes through
        // the scroll callbacks.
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
            // Each 60 dp of scroll is one unit. At density 2, scrollX 1350 gives 1350 / 120 =
            // 11.25, shown as "11.25".
            float current_value = scrollX / (displayDensity * 60);
            // The label rounds to two decimals in the default locale, while MainActivity receives
            // the unrounded float.
            ruleMeasure.setText("" + String.format("%.2f", current_value));
            ((MainActivity) getActivity()).weight = current_value;
        } else {
            // Each 80 dp of scroll is one stone, and the fraction becomes whole pounds out of 14.
            // At density 2, scrollX 1700 gives 10.625, so entero is 10 and lbs is (int) 8.75 = 8,
            // shown as "10.8".
            float current_value = scrollX / (displayDensity * 80);
            float decimal = current_value - (int) current_value;
            int entero = (int) current_value;
            int lbs = (int) (14.0f * decimal);
            // Keeps the pounds part within 0 to 13 even if float rounding makes the product reach
            // 14.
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
        // Vibrates for 500 ms only when the vibrate preference is true; a missing key counts as
        // false.
        if (getActivity().getSharedPreferences("hungerdiagnosistoool", Context.MODE_PRIVATE).getBoolean("vibrate", false)) {
            ((Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE)).vibrate(500);
        }

    }


}
