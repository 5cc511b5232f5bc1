/*
 * Shows a circular menu of eight icon buttons around a rotary dial, tracks which item is chosen,
 * and hands that choice to MainActivity when Continue is tapped. Items are chosen in two ways, and
 * both end in selectMenuItem: tapping icon k turns the dial to (k-1)*45 degrees, and turning the
 * dial maps its angle back to an item. selectMenuItem stores the index in selectedIndex, updates
 * the caption and repaints all eight icon backgrounds. Views must be bound before listeners are
 * attached. Each onResume silently reselects item 8 through the starting flag.
 */
package com.belrelix.hungerdiagnosistool;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.belrelix.hungerdiagnosistool.customviews.RotationControl;
import com.belrelix.hungerdiagnosistool.customviews.RotationControl.RotationListener;
import com.belrelix.hungerdiagnosistool.helpers.TooolsGeneralHelper;
import com.mobsandgeeks.ui.TypefaceTextView;

import ru.cynovan.widget.CircleLayout;

public class MainFragment extends Fragment {

	// Views
	private CircleLayout circleLayout;
	/**
	 * Icon buttons 1 to 8 sit on the circle; the digit in each name is the index its listener
	 * passes to selectMenuItem.
	 */
	private ImageButton imgBtn1, imgBtn2, imgBtn3, imgBtn4, imgBtn5, imgBtn6,
			imgBtn7, imgBtn8, continueButton;
	private RotationControl rotationControl;
	/**
	 * Caption showing the label of the current item; only changeText writes it.
	 */
	private TypefaceTextView selection;
	// vars
	private int selectedIndex = 1;
	/**
	 * Cached in onCreateView; the icon listeners skip the click sound while it is null.
	 */
	private MainActivity act;
	/**
	 * Replaced by Build.VERSION.SDK_INT in onCreateView; selectMenuItem compares it with
	 * ICE_CREAM_SANDWICH_MR1 (API 15) to pick the background setter.
	 */
	private int osVersion=14;
	/**
	 * Set by onResume just before its programmatic click on icon 8, so that one click plays no
	 * sound; the icon 8 listener clears it again.
	 */
	private boolean starting;

	public MainFragment() {
		// Required empty public constructor
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment

		View view = inflater.inflate(R.layout.fragment_main, container, false);

		// Stored before any selection can happen, since every selectMenuItem call branches on it.
		this.osVersion = android.os.Build.VERSION.SDK_INT;	
		act = (MainActivity) getActivity();

		// Views are bound first because manageListeners calls setters on these fields and would
		// throw on null ones.
		loadViewsFromLayout(view);
		manageListeners();
		// The inner radius is given as 53.3 dp and passed through the helper before it reaches the
		// layout.
		circleLayout.setInnerRadius(TooolsGeneralHelper.convertDpToPixel(53.3f,
				getActivity()));

		return view;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		
		// Resets the selection each time the fragment comes back to the foreground. performClick
		// runs the icon 8 listener at once, so selectedIndex ends as 8, with the dial at 315
		// degrees and the caption on item 8. starting must be set before that click to keep it
		// silent.
		selectedIndex = 1;
		starting=true;
		imgBtn8.performClick();
	
	}

	/**
	 * Binds each view field from the inflated layout; the casts rely on the layout declaring these
	 * view types.
	 */
	private void loadViewsFromLayout(View view) {

		rotationControl = (RotationControl) view
				.findViewById(R.id.rotateControl);
		selection = (TypefaceTextView) view.findViewById(R.id.selection);
		continueButton = (ImageButton) view
				.findViewById(R.id.lowportion_continue_btn);
		circleLayout = (CircleLayout) view.findViewById(R.id.circleLayout);

		imgBtn1 = (ImageButton) view.findViewById(R.id.mainicon_1);
		imgBtn2 = (ImageButton) view.findViewById(R.id.mainicon_2);
		imgBtn3 = (ImageButton) view.findViewById(R.id.mainicon_3);
		imgBtn4 = (ImageButton) view.findViewById(R.id.mainicon_4);
		imgBtn5 = (ImageButton) view.findViewById(R.id.mainicon_5);
		imgBtn6 = (ImageButton) view.findViewById(R.id.mainicon_6);
		imgBtn7 = (ImageButton) view.findViewById(R.id.mainicon_7);
		imgBtn8 = (ImageButton) view.findViewById(R.id.mainicon_8);

	}

	/**
	 * Wires each icon to a fixed dial angle, Continue to MainActivity, and the dial back to the
	 * icons. Icon k sets rotation (k-1)*45. For example, icon 4 sets 135, an angle that the dial
	 * listener's ranges map back to item 4.
	 */
	private void manageListeners() {
		imgBtn1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(act!=null){
					act.playClickSound();
				}
				rotationControl.setRotation(0);
				selectMenuItem(1);

			}
		});
		
		imgBtn2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(act!=null){
					act.playClickSound();
				}
				rotationControl.setRotation(45);
				selectMenuItem(2);

			}
		});

		imgBtn3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(act!=null){
					act.playClickSound();
				}
				rotationControl.setRotation(90);
				selectMenuItem(3);

			}
		});

		imgBtn4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(act!=null){
					act.playClickSound();
				}
				rotationControl.setRotation(135);
				selectMenuItem(4);

			}
		});

		imgBtn5.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(act!=null){
					act.playClickSound();
				}
				rotationControl.setRotation(180);
				selectMenuItem(5);

			}
		});

		imgBtn6.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(act!=null){
					act.playClickSound();
				}
				rotationControl.setRotation(225);
				selectMenuItem(6);

			}
		});

		imgBtn7.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if(act!=null){
					act.playClickSound();
				}
				rotationControl.setRotation(270);
				selectMenuItem(7);

			}
		});
		
		imgBtn8.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// Only a real tap plays the sound. The click sent by onResume finds starting true,
				// clears it, and goes on to select item 8 silently.
				if(!starting){
					Log.e("start", "false");
					if(act!=null){
					Log.e("start", "false --> playing");
						act.playClickSound();
					}	
				}
				else{
					Log.e("start", "true");
					starting=false;
				}
				rotationControl.setRotation(315);
				selectMenuItem(8);

			}
		});

		continueButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// vibrate acts only when the stored vibrate preference is on; the sound and the
				// hand-off to MainActivity follow either way.
				vibrate();
				((MainActivity) getActivity()).playClickSound();
				act.continueButtonPressed(selectedIndex);

			}
		});

		rotationControl.setRotationListener(new RotationListener() {

			@Override
			public void onAngleChanged(int deg) {
				
				// A short buzz on every angle that is a multiple of 5, such as 45 or 50, again
				// only with the vibrate preference on.
				if(deg%5==0){

				vibrateShort();}
				
				// Each item covers about 45 degrees around its own angle: item k spans (k-1)*45-22
				// to (k-1)*45+22. For example, 100 falls in 68..112 and selects item 3. Any value
				// outside 23..337, such as 10 or 350, reaches the else and selects item 1, which
				// wraps around 0.
				if (deg >= 23 && deg <= 67) {
					selectMenuItem(2);
				} else if (deg >= 68 && deg <= 112) {
					selectMenuItem(3);
				} else if (deg >= 113 && deg <= 157) {
					selectMenuItem(4);
				} else if (deg >= 158 && deg <= 202) {
					selectMenuItem(5);
				} else if (deg >= 203 && deg <= 247) {
					selectMenuItem(6);
				} else if (deg >= 248 && deg <= 292) {
					selectMenuItem(7);
				} else if (deg >= 293 && deg <= 337) {
					selectMenuItem(8);
				} else {
					selectMenuItem(1);
				}

			}
		});

		circleLayout.setAngleOffset(292.5f);

	}

	/**
	 * Sets the caption for items 1 to 8; any other value leaves the current text in place.
	 */
	private void changeText(int i) {
		if (i == 1) {
			selection.setText("Mindful Eating Tool");
		} else if (i == 2) {
			selection.setText("Craving Buster");
		} else if (i == 3) {
			selection.setText("Wellness Coach");
		} else if (i == 4) {
			selection.setText("Thought Journal");
		} else if (i == 5) {
			selection.setText("Weight Tracker");
		} else if (i == 6) {
			selection.setText("Daily Self Assessment Tool");
		} else if (i == 7) {
			selection.setText("Settings");
		} else if (i == 8) {
			selection.setText("Hunger Diagnosis Tool");
		}
	}

	/**
	 * SuppressLint silences the API-level warning for setBackground, which each branch calls only
	 * when osVersion is above API 15; older versions get setBackgroundDrawable.
	 */
	@SuppressLint("NewApi")
	private void selectMenuItem(int i) {
		// The index is stored even when it is outside 1 to 8. Such a value matches no case below,
		// so the caption stays unchanged and all eight icons end up with the unselected
		// background.
		selectedIndex = i;
		changeText(i);

		int unselectedBackground = R.drawable.mainicon_unselected_bg;
		int selectedBackground = R.drawable.mainicon_selected_bg;

		// Highlights the chosen icon first. The eight checks below then reset every other icon, so
		// for an index in range exactly one icon keeps the selected background.
		switch (i) {
		case 1:
			// setBackground exists from API 16 on, which is why the test is strictly greater than
			// ICE_CREAM_SANDWICH_MR1 (15).
			if(osVersion>android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
							imgBtn1.setBackground(getResources()
					.getDrawable(selectedBackground));
			}
			else{
				imgBtn1.setBackgroundDrawable(getResources()
						.getDrawable(selectedBackground));
				}
			
			break;
		case 2:
			if(osVersion>android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
				imgBtn2.setBackground(getResources()
					.getDrawable(selectedBackground));
		}
			else{
				imgBtn2.setBackgroundDrawable(getResources()
						.getDrawable(selectedBackground));
				}
			break;
		case 3:
			if(osVersion>android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
				imgBtn3.setBackground(getResources()
					.getDrawable(selectedBackground));
		}
			else{
				imgBtn3.setBackgroundDrawable(getResources()
						.getDrawable(selectedBackground));
				}
			break;
		case 4:
			if(osVersion>android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
				imgBtn4.setBackground(getResources()
					.getDrawable(selectedBackground));
		}
			else{
				imgBtn4.setBackgroundDrawable(getResources()
						.getDrawable(selectedBackground));
				}
			break;
		case 5:
			if(osVersion>android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
				imgBtn5.setBackground(getResources()
					.getDrawable(selectedBackground));
		}
			else{
				imgBtn5.setBackgroundDrawable(getResources()
						.getDrawable(selectedBackground));
				}
			break;
		case 6:
			if(osVersion>android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
				imgBtn6.setBackground(getResources()
					.getDrawable(selectedBackground));
		}
			else{
				imgBtn6.setBackgroundDrawable(getResources()
						.getDrawable(selectedBackground));
				}
			break;
		case 7:
			if(osVersion>android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
				imgBtn7.setBackground(getResources()
					.getDrawable(selectedBackground));
		}
			else{
				imgBtn7.setBackgroundDrawable(getResources()
						.getDrawable(selectedBackground));
				}
			break;
		case 8:
			if(osVersion>android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
							imgBtn8.setBackground(getResources()
					.getDrawable(selectedBackground));
			}
			else{
				imgBtn8.setBackgroundDrawable(getResources()
						.getDrawable(selectedBackground));
				}
			break;
		}

		if (i != 1) {
			if(osVersion>android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){

				imgBtn1.setBackground(getResources().getDrawable(
						unselectedBackground));
			}
			else{				
				imgBtn1.setBackgroundDrawable(getResources().getDrawable(
						unselectedBackground));
				
			}
		}
		if (i != 2) {
			if(osVersion>android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){

				imgBtn2.setBackground(getResources().getDrawable(
						unselectedBackground));
			}
			else{
				imgBtn2.setBackgroundDrawable(getResources().getDrawable(
						unselectedBackground));
			}
		}
		if (i != 3) {
			if(osVersion>android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){

				imgBtn3.setBackground(getResources().getDrawable(
						unselectedBackground));
			}
			else{
				imgBtn3.setBackgroundDrawable(getResources().getDrawable(
						unselectedBackground));
			}
		}
		if (i != 4) {
			if(osVersion>android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){

				imgBtn4.setBackground(getResources().getDrawable(
						unselectedBackground));
			}
			else{
				imgBtn4.setBackgroundDrawable(getResources().getDrawable(
						unselectedBackground));
			}
		}
		if (i != 5) {
			if(osVersion>android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){

				imgBtn5.setBackground(getResources().getDrawable(
						unselectedBackground));
			}
			else{
				imgBtn5.setBackgroundDrawable(getResources().getDrawable(
						unselectedBackground));
			}
		}
		if (i != 6) {
			if(osVersion>android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){

				imgBtn6.setBackground(getResources().getDrawable(
						unselectedBackground));
			}
			else{
				imgBtn6.setBackgroundDrawable(getResources().getDrawable(
						unselectedBackground));
			}
		}
		if (i != 7) {
			if(osVersion>android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){

				imgBtn7.setBackground(getResources().getDrawable(
						unselectedBackground));
			}
			else{
				imgBtn7.setBackgroundDrawable(getResources().getDrawable(
						unselectedBackground));
			}
		}
		if (i != 8) {
			if(osVersion>android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){

				imgBtn8.setBackground(getResources().getDrawable(
						unselectedBackground));
			}
			else{
				imgBtn8.setBackgroundDrawable(getResources().getDrawable(
						unselectedBackground));
			}
		}

	}

	/**
	 * Long buzz for Continue. The preferences are read on every call, and the vibrate key defaults
	 * to false, so nothing happens until it has been stored as true.
	 */
	private void vibrate() {

		SharedPreferences prefs = getActivity().getSharedPreferences(
				"hungerdiagnosistoool", Context.MODE_PRIVATE);
		if (prefs.getBoolean("vibrate", false)) {
			Vibrator v = (Vibrator) getActivity().getSystemService(
					Context.VIBRATOR_SERVICE);
			// Vibrate for 500 milliseconds
			v.vibrate(500);
		}

	}
	
	/**
	 * The same preference check for the short buzz the dial gives while turning; getActivity must
	 * return an activity whenever the dial reports an angle.
	 */
	private void vibrateShort() {

		SharedPreferences prefs = getActivity().getSharedPreferences(
				"hungerdiagnosistoool", Context.MODE_PRIVATE);
		if (prefs.getBoolean("vibrate", false)) {
			Vibrator v = (Vibrator) getActivity().getSystemService(
					Context.VIBRATOR_SERVICE);
			// Vibrate for 80 milliseconds
			v.vibrate(80);
		}

	}
}
