/*
 * Shows the first stage of the craving exercise. Tapping the circle cycles a rating through 1 to
 * 10, and the next button saves it under "carvingPre" in the shared preferences file, where the
 * final stage reads it, then asks MainActivity to move on.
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

import com.mobsandgeeks.ui.TypefaceTextView;

public class CarvingBusterFragment extends Fragment {

	private TypefaceTextView circle, next;
	/**
	 * Starts at 1, so the first tap shows 2, and pressing next without tapping stores 1.
	 */
	private int count = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_carving_buster,
				container, false);

		loadViewsFromFragment(view);
		manageListeners();

		return view;
	}

	private void loadViewsFromFragment(View view) {
		circle = (TypefaceTextView) view.findViewById(R.id.carving_circle);
		next = (TypefaceTextView) view.findViewById(R.id.next_btn);
	}

	private void manageListeners() {
		circle.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
                ((MainActivity)getActivity()).playXyloSound();
				count++;
				// After 10 the rating wraps back to 1.
				if (count > 10)
					count = 1;
				circle.setText(count + "");
			}
		});

		next.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
                vibrate();
                ((MainActivity)getActivity()).playClickSound();
				SharedPreferences prefs = getActivity().getSharedPreferences(
	    					"hungerdiagnosistoool", Context.MODE_PRIVATE);
	    			// commit writes synchronously, so the value is saved before nextButtonPressed
	    			// switches stages.
	    			prefs.edit().putInt("carvingPre", count).commit();
	    			((MainActivity)getActivity()).nextButtonPressed();
			}
		});
	}

    private void vibrate()
    {
    	SharedPreferences prefs = getActivity().getSharedPreferences(
                "hungerdiagnosistoool", Context.MODE_PRIVATE);

    	// Vibrates for half a second, only when the "vibrate" preference is on; it defaults to
    	// off.
    	if(prefs.getBoolean("vibrate", false))
    	{
    		Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        	v.vibrate(500);
    	}
    }

	

}
