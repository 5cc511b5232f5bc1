/*
 * Shows the stored body fat readings as a line chart and lets the user tap a point to change its
 * value. onCreate wires the views and listeners, attaches a banner ad, loads the readings through
 * the SQLite helper and configures the chart. onResume styles the axis labels and builds the
 * dataset through setData, which adds a dashed goal line and sets the y range through
 * calculateMaxMin. Selecting a point records its index, fills the edit box and slides the edit
 * indicator down. Tapping the indicator opens the value editor, and OK writes the value to the
 * database, reloads the list and redraws it. The weights list is shared by every step, and
 * indexSelected points into it.
 */
package com.belrelix.hungerdiagnosistool;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.github.mikephil.charting.charts.BarLineChartBase.BorderPosition;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.interfaces.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ColorTemplate;
import com.github.mikephil.charting.utils.LimitLine;
import com.github.mikephil.charting.utils.XLabels;
import com.github.mikephil.charting.utils.XLabels.XLabelPosition;
import com.github.mikephil.charting.utils.YLabels;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.belrelix.hungerdiagnosistool.customviews.MyMarkerView;
import com.belrelix.hungerdiagnosistool.entities.WeightDataUnit;
import com.belrelix.hungerdiagnosistool.helpers.SoundPlayer;
import com.belrelix.hungerdiagnosistool.helpers.TooolsGeneralHelper;
import com.belrelix.hungerdiagnosistool.helpers.TooolsSQLiteHelper;
import com.mobsandgeeks.ui.TypefaceTextView;

import java.util.ArrayList;

/**
 * Activity that shows the body fat chart and lets the user edit the stored
 * values. All the logic of our chart is inside this activity.
 * 
 * */
public class FatGraphActivity extends ActionBarActivity implements
		OnChartValueSelectedListener {
	private LineChart mChart;
	/**
	 * The single dataset on the chart. setData replaces it on each rebuild, and the selection
	 * callbacks recolour its circles.
	 */
	private LineDataSet set1;

	private RelativeLayout layout;

	// Dialog edit fat
	private int indexSelected;
	private RelativeLayout editDialog;
	private RelativeLayout editContainer;
	private ImageButton backBtn;
	private TypefaceTextView okButton;
	private EditText newValueEditText;
	private TypefaceTextView dialogMessage;
	private TypefaceTextView dialogUnits;
	private TypefaceTextView legend;

	private MyMarkerView mv;
	/**
	 * Readings in chart order: the entry with x index i is weights.get(i). updateValue replaces
	 * the list after each save.
	 */
	private ArrayList<WeightDataUnit> weights;

	// Ads
	private AdView mAdView;

	/**
	 * True while the edit indicator is slid into view. It stops repeated selections from replaying
	 * the slide-in, and hiding is only animated while it is true.
	 */
	private boolean showingEditIndiator = false;
	/**
	 * Set after the first 2x zoom so later rebuilds keep the chart's current zoom.
	 */
	private boolean zoomed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is added, so this comes before
		// setContentView.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		// Above KITKAT_WATCH the status bar is coloured instead. Older devices hide it by going
		// fullscreen.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.KITKAT_WATCH) {
			getWindow().setStatusBarColor(
					getResources().getColor(R.color.topbar_black));
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		}else{
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_weight_graph);
		TypefaceTextView tv = (TypefaceTextView) findViewById(R.id.dialog_content);
		tv.setText("Body Fat %");

		loadViewsFromLayout();
		manageListeners();

		// Add banner
		mAdView = new AdView(this);
		mAdView.setAdSize(AdSize.BANNER);
		mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		mAdView.setAdListener(new AdListener() {
			@Override
			public void onAdLoaded() {
				Log.d("Emergency_home", "onAdLoaded");
			}
		});

		layout = (RelativeLayout) findViewById(R.id.adView_weight);
		layout.addView(mAdView);
		
		AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("ca-app-pub-0000000000000000/0000000000").build();

		mAdView.loadAd(adRequest);

		// Only configures the chart and fills weights. The data itself is built in onResume, which
		// always runs after onCreate.
		loadDataFromDatabase();
		// Starts with the edit indicator hidden, without animation.
		showEditContainer(false, false);
	}

	@Override
	public void onResume() {
		super.onResume();
		XLabels xl = mChart.getXLabels(); // modify the xlabels
		xl.setPosition(XLabelPosition.BOTTOM);
		xl.setTypeface(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.txtlight)));
		xl.setTextSize(getResources().getDimension(R.dimen.eightpoints));
		xl.setSpaceBetweenLabels(3);
		xl.setTextColor(Color.WHITE);
		
		YLabels yl = mChart.getYLabels();
		yl.setTypeface(Typeface.createFromAsset(getAssets(), getResources().getString(R.string.txtlight)));
		yl.setTextSize(getResources().getDimension(R.dimen.eightpoints));
		yl.setTextColor(Color.WHITE);

		// Runs on every resume, so returning to the activity rebuilds the chart from the current
		// list. With no readings, nothing is set on the chart.
		if (weights != null && weights.size() > 0) {
			float maxValue = 0;
			int aux = 0;
			for (WeightDataUnit wu : weights) {
				if (aux == 0) {
					maxValue = wu.value;
				} else {
					if (wu.value > maxValue) {
						maxValue = wu.value;
					}
				}
				aux++;
			}

			setData(weights.size(), 500 + maxValue);
		}
	}

	private void loadViewsFromLayout() {
		mChart = (LineChart) findViewById(R.id.chart);
		backBtn = (ImageButton) findViewById(R.id.back_btn);
		
		// Edit dialog
		legend = (TypefaceTextView) findViewById(R.id.maindialogPress_content);
		legend.setText("Body Fat %");
		editDialog = (RelativeLayout) findViewById(R.id.edit_dialog_container);
		editContainer = (RelativeLayout) findViewById(R.id.dialogChangeValue);
		okButton = (TypefaceTextView) findViewById(R.id.dialogPressToSaveOkButton);
		newValueEditText = (EditText) findViewById(R.id.newvalue_edittext);		
		dialogMessage = (TypefaceTextView) findViewById(R.id.maindialogPress_content);
		dialogUnits = (TypefaceTextView) findViewById(R.id.dialogUnit);
	}

	private void manageListeners() {
		mChart.setOnChartValueSelectedListener(this);
		backBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				playClickSound();
				finish();
			}
		});
		editDialog.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				playClickSound();
				// yearmonthday is read as yyyyMMdd and shown as dd/MM, e.g. "20150312" gives
				// "12/03". Strings shorter than 8 characters throw.
				String dayMonth = weights
						.get(FatGraphActivity.this.indexSelected).yearmonthday
						.substring(6, 8)
						+ "/"
						+ weights.get(FatGraphActivity.this.indexSelected).yearmonthday
								.substring(4, 6);
				dialogMessage.setText(String.format(
						getResources().getString(R.string.change_value),
						dayMonth));
				dialogUnits.setText("%");
				showDialogToChangeValue();
			}
		});
		okButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				playClickSound();
				editContainer.setVisibility(View.GONE);
				updateValue();
			}
		});
		newValueEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() > 0) {
					CharSequence lastChar = s.subSequence(s.length() - 1,
							s.length());
					// Enter in the field saves the value. The trailing newline stays in the text,
					// but Float.parseFloat ignores surrounding whitespace, so "23\n" still parses
					// as 23.
					if (lastChar.toString().equalsIgnoreCase("\n")) {
						okButton.performClick();
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	// Load the data from database and update the UI
	private void loadDataFromDatabase() {
		// Load weights
		weights = TooolsSQLiteHelper.instance().getBodyFats();

		// Chart styling and the marker are applied only when there is at least one reading.
		if (weights != null && weights.size() > 0) {
			mChart.setDrawLegend(false);
			mChart.setStartAtZero(false);
			mChart.setDrawYValues(false);
			mChart.setDrawBorder(true);
			mChart.setBorderPositions(new BorderPosition[] {
					BorderPosition.BOTTOM, BorderPosition.LEFT,
					BorderPosition.RIGHT, BorderPosition.TOP });
			mChart.setBorderColor(getResources().getColor(R.color.dark_green));

			mChart.setDescription("");

			mChart.setNoDataTextDescription("No weights added!");

			mChart.setHighlightEnabled(false);

			mChart.setTouchEnabled(true);

			mChart.setDragEnabled(true);
			mChart.setScaleEnabled(true);

			mChart.setDrawGridBackground(true);
			mChart.setDrawVerticalGrid(false);
			mChart.setDrawHorizontalGrid(true);

			mChart.setDescriptionTypeface(Typeface.createFromAsset(getAssets(),
					getResources().getString(R.string.txtlight)));
			mChart.setDescriptionTextSize(TooolsGeneralHelper
					.convertDpToPixel(35.0f, FatGraphActivity.this));

			// if disabled, scaling can be done on x- and y-axis separately
			mChart.setPinchZoom(true);

			mChart.setCircleOffset(TooolsGeneralHelper.convertDpToPixel(2.0f,
					this));

			// create a custom MarkerView (extend MarkerView) and specify the
			// layout
			// to use for it
			mv = new MyMarkerView(this, R.layout.mymarkerview);
			mv.setOffsets(-mv.getMeasuredWidth() / 2, -mv.getMeasuredHeight());

			// set the marker to the chart
			mChart.setMarkerView(mv);
			mChart.setBackgroundColor(getResources().getColor(
					R.color.dark_green));
		}
	}

	/**
	 * Builds one dd/MM label and one entry per reading, for the first count readings. The entry's
	 * x index is the reading's list position, which onValueSelected relies on. A count above
	 * weights.size() throws.
	 */
	private void setData(int count, float range) {
		ArrayList<String> xVals = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			xVals.add(weights.get(i).yearmonthday.substring(6, 8) + "/"
					+ weights.get(i).yearmonthday.substring(4, 6));
		}

		ArrayList<Entry> yVals = new ArrayList<Entry>();
		for (int i = 0; i < count; i++) {
			yVals.add(new Entry(weights.get(i).yearmonthday, 0,
					weights.get(i).value, i));
		}

		// create a dataset and give it a type
		set1 = new LineDataSet(yVals, "DataSet 1");

		set1.setColor(getResources().getColor(R.color.yellow));
		// Every circle starts holo blue, which also clears any red highlight from an earlier
		// selection.
		int[] colors = new int[weights.size()];
		int aux = 0;
		for (@SuppressWarnings("unused")
		WeightDataUnit wu : weights) {
			colors[aux] = ColorTemplate.getHoloBlue();
			aux++;
		}
		set1.setCircleColors(colors);

		set1.setLineWidth(2f);

		set1.setCircleSize(TooolsGeneralHelper.convertDpToPixel(5.0f,
				getApplicationContext()));

		ArrayList<LineDataSet> dataSets = new ArrayList<LineDataSet>();
		dataSets.add(set1); // add the datasets

		// create a data object with the datasets
		LineData data = new LineData(xVals, dataSets);

		SharedPreferences prefs = getSharedPreferences("hungerdiagnosistoool",
				Context.MODE_PRIVATE);
		String goal = prefs.getString("userfatgoal", "");
		if (goal != null && !goal.equals("") && !goal.equals("DISABLED")) {
			// A decimal comma is accepted, e.g. "22,5" becomes 22.5. An empty string or the
			// "DISABLED" that Settings saves for a disabled tracker means no goal, and then no
			// limit line is drawn.
			float goalW = Float.parseFloat(goal.replaceAll(",", "."));
			LimitLine ll = new LimitLine(goalW);
			ll.setLineColor(Color.RED);
			ll.setLineWidth(TooolsGeneralHelper.convertDpToPixel(1.0f, this));
			ll.enableDashedLine(
					TooolsGeneralHelper.convertDpToPixel(10.0f, this),
					TooolsGeneralHelper.convertDpToPixel(2.0f, this), 10f);
			ll.setDrawValue(false);
			data.addLimitLine(ll);
		}

		// Computed without invalidating, because the setData call below redraws the chart anyway.
		calculateMaxMin(false);

		mChart.animateX(1000);
		mChart.setScaleX(1f);
		mChart.setScaleY(1f);
		mChart.setUnit(" %");
		// This zooms 2x horizontally and not vertically, about the point (100, 100). The chart
		// keeps its zoom across calls, so it is zoomed only the first time.
		if (!zoomed) {
			mChart.zoom(2f, 1f, 100.0f, 100.0f);
			zoomed = true;
		}
		mChart.setData(data);
	}

	@Override
	public void onValueSelected(Entry e, int dataSetIndex) {
		// Because setData used the list position as x index, this is also the index into weights.
		indexSelected = e.getXIndex();
		// Prefills the editor with the current value, e.g. 23.0.
		newValueEditText.setText("" + e.getVal());
		int[] colors = new int[weights.size()];
		int aux = 0;
		for (@SuppressWarnings("unused")
		WeightDataUnit wu : weights) {
			if (aux == e.getXIndex()) {
				// The selected point is drawn reddish and all others blue.
				colors[aux] = Color.rgb(200, 90, 90);
			} else {
				colors[aux] = ColorTemplate.getHoloBlue();
			}
			aux++;

			set1.setCircleColors(colors);
			// Slides the indicator in. showingEditIndiator keeps the animation from replaying.
			showEditContainer(true, true);
		}
	}

	@Override
	public void onNothingSelected() {
		// Deselecting restores all circles to blue and slides the indicator back up.
		int[] colors = new int[weights.size()];
		int aux = 0;
		for (@SuppressWarnings("unused")
		WeightDataUnit wu : weights) {
			colors[aux] = ColorTemplate.getHoloBlue();
			aux++;
		}
		set1.setCircleColors(colors);

		showEditContainer(false, true);
	}

	private void showDialogToChangeValue() {
		editContainer.setVisibility(View.VISIBLE);
	}

	private void updateValue() {
		try {
			// The value is truncated to an int before saving, so "22.7" is stored as 22. A parse
			// failure lands in the catch below and shows "Invalid input!", as does any other
			// exception raised in this block.
			final int newW = (int) Float.parseFloat(newValueEditText.getText().toString());
			// The row is found by the date of the selected reading, not by its list position.
			TooolsSQLiteHelper.instance().updateFatBodyForDate(weights.get(indexSelected).date, newW);
			weights = TooolsSQLiteHelper.instance().getBodyFats();
			if (weights != null && weights.size() > 0) {
				float maxValue = 0;
				int aux = 0;
				for (WeightDataUnit wu : weights) {
					if (aux == 0) {
						maxValue = wu.value;
					} else {
						if (wu.value > maxValue) {
							maxValue = wu.value;
						}
					}
					aux++;
				}
				// The list is reloaded from the database before rebuilding, so the chart shows
				// what was stored, including the truncation.
				setData(weights.size(), 8 + maxValue);
				// Runs after setData, and with invalidate true, so the new range is applied with a
				// redraw.
				calculateMaxMin(true);		
				Toast.makeText(this, "Value updated!", Toast.LENGTH_LONG).show();
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Numeric value not valid
			Toast.makeText(this, "Invalid input!", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * The indicator moves along its y property, between 0 (shown) and minus its height (hidden
	 * just above the top edge). show with animated false only does nothing.
	 */
	private void showEditContainer(boolean show, boolean animated) {
		if (show) {
			if (animated) {
				if (showingEditIndiator == false) {
					ObjectAnimator inAnim = ObjectAnimator.ofFloat(editDialog,
							"y", new float[] { (-editDialog.getHeight()), 0 });
					inAnim.setDuration(250);
					inAnim.start();
				}
				showingEditIndiator = true;
			}

		} else {
			if (animated && showingEditIndiator) {
				// Slides up from 0 over 250 ms, mirroring the slide-in.
				ObjectAnimator outAnim = ObjectAnimator.ofFloat(editDialog, "y", new float[] { 0, (-editDialog.getHeight()) });
				outAnim.setDuration(250);
				outAnim.start();
			} else {
				// Posted so the height is read after layout. When called from onCreate the view
				// has not been measured yet, and getHeight would return 0.
				editDialog.post(new Runnable() {
					@Override
					public void run() {
						editDialog.setY(-editDialog.getHeight());
					}
				});
			}
			// Cleared in both branches, so the next selection animates in again.
			showingEditIndiator = false;
		}
	}
	
	// Calculate the min and max y ranges (weights)
	private void calculateMaxMin(boolean invalidate){
		// The 0 and 200 defaults survive only for an empty list. Otherwise the first reading seeds
		// both bounds.
		float minY = 0;
		float maxY = 200;
		int auxx = 0;
		for (WeightDataUnit wu : weights) {
			if (auxx == 0) {
				minY = wu.value;
				maxY = wu.value;
			} else {
				if (minY > wu.value) {
					minY = wu.value;
				}
				if (maxY < wu.value) {
					maxY = wu.value;
				}
			}
			auxx++;
		}
		SharedPreferences prefs = getSharedPreferences("hungerdiagnosistoool",
				Context.MODE_PRIVATE);
		String goal = prefs.getString("userfatgoal", "");
		// Include the goal in the range only when one has been set
		if (goal != null && !goal.equals("") && !goal.equals("DISABLED")) {
			float goalW = Float.parseFloat(goal.replaceAll(",", "."));
			if (goalW < minY) {
				minY = goalW;
			}
			if (goalW > maxY) {
				maxY = goalW;
			}
		}
		// Adds 2 below and 5 above. For example, readings from 18 to 25 with a goal of 15 give a
		// range of 13 to 30.
		mChart.setYRange(minY - 2, maxY + 5, invalidate);		
	}
	
	public void playClickSound(){
		SharedPreferences prefs = this.getSharedPreferences("hungerdiagnosistoool",
				Context.MODE_PRIVATE);
		// Sound is off unless the "sound" preference has been stored as true.
		boolean isSoundOn = prefs.getBoolean("sound", false);
		if (isSoundOn) {
			SoundPlayer.getInstance().playClickSound();
		}
	}
}
