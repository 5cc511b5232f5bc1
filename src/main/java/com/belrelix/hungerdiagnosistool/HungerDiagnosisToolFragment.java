/*
 * Shows the opening screen with a single start button. Tapping it may vibrate, depending on the
 * stored setting, then plays MainActivity's click sound and calls letsBeginPressed to move on.
 */
package com.belrelix.hungerdiagnosistool;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;

public class HungerDiagnosisToolFragment extends Fragment{

	private ImageButton letsBeginButton;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_hunger_diagnosis_tool, container,
				false);
		
		letsBeginButton = (ImageButton)view.findViewById(R.id.letsbegin_btn);
		
		letsBeginButton.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				vibrate();
				((MainActivity)getActivity()).playClickSound();					
				((MainActivity)getActivity()).letsBeginPressed();
			}
			
		});
		
		return view;
	}
	
	/**
	 * Vibrate the phone
	 */
	private void vibrate(){
		
		// Reads the same preference file and "vibrate" key as the second diagnosis fragment; if
		// the key is missing, there is no vibration.
		SharedPreferences prefs = getActivity().getSharedPreferences("hungerdiagnosistoool", Context.MODE_PRIVATE);
		boolean vibrate = prefs.getBoolean("vibrate", false);
		
		// Show vibration
		if (vibrate){
			
			Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
	        // Vibrates for 500 ms.
	        v.vibrate(500);
		}
	}
}
