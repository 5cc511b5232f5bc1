/*
 * Shows the saved daily assessments in a horizontal list with a close button, as a screen drawn
 * under the action bar. Window features are set before the layout is inflated. The views are then
 * looked up, and the list adapter is filled from the database helper's single instance. The close
 * button ends the activity, playing a click sound only if the stored "sound" setting is on.
 */
package com.belrelix.hungerdiagnosistool;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.belrelix.hungerdiagnosistool.adapters.DailyAssessmentToolAdapter;
import com.belrelix.hungerdiagnosistool.helpers.SoundPlayer;
import com.belrelix.hungerdiagnosistool.helpers.TooolsSQLiteHelper;

import it.sephiroth.android.library.widget.HListView;

public class DailyAssessmentToolActivity extends ActionBarActivity {
	
	private HListView hListView;
	private DailyAssessmentToolAdapter adapter;
	private ImageButton close;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestFeature must run before setContentView, or the framework throws, so it sits at
		// the top of onCreate.
		getWindow().requestFeature(Window.FEATURE_ACTION_BAR_OVERLAY);
		// KITKAT_WATCH is API 20, so this branch runs on API 21 and up, where setStatusBarColor
		// exists; older devices hide the status bar with full screen instead.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
			getWindow().setStatusBarColor(
					getResources().getColor(R.color.light_blue_dark_color));
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_daily_assessment_tool);
		loadViewsFromLayout();
		manageListeners();
	}

	private void loadViewsFromLayout() {
		hListView 	= (HListView) 	findViewById(R.id.hListView);
		close		= (ImageButton)	findViewById(R.id.close);
	}
	
	private void manageListeners() {
		// The assessments are read once, when the activity is created, so the list shows what the
		// database held at that moment.
		hListView.setAdapter(new DailyAssessmentToolAdapter(this, 
			TooolsSQLiteHelper.instance().getDailyAssessments()));
		close.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				playClickSound();
				finish();
			}
		});
	}
	
	public void playClickSound() {
		// The sound is off unless the "sound" key in this preferences file was stored as true.
		SharedPreferences settings = getSharedPreferences("hungerdiagnosistoool", MODE_PRIVATE);
		if(settings.getBoolean("sound", false)){
			SoundPlayer.getInstance().playClickSound();
		}
	}

}
