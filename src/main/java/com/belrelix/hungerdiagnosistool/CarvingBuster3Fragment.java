/*
 * Shows the final stage of the craving exercise. The user taps a circle to rate the craving now,
 * and two seconds after each tap an advice panel compares that rating with the one stored under
 * "carvingPre" before the exercise. Replay saves the current rating as the new starting value and
 * asks MainActivity to restart, while exit asks MainActivity to leave.
 */
package com.belrelix.hungerdiagnosistool;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.mobsandgeeks.ui.TypefaceTextView;

public class CarvingBuster3Fragment extends Fragment
{

    private TypefaceTextView circle, adviceContent;
    private ImageButton replay, exit;
    /**
     * Current rating. It starts at 0 and each tap cycles it through 1 to 10.
     */
    private int count = 0;
    private RelativeLayout adviceContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_carving_buster3, container, false);

        loadViewsFromFragment(view);
        manageListeners();

        return view;
    }

    private void loadViewsFromFragment(View view)
    {
        circle = (TypefaceTextView) view.findViewById(R.id.carving_circle);
        replay = (ImageButton) view.findViewById(R.id.replay_btn);
        exit = (ImageButton) view.findViewById(R.id.exit_btn);
        adviceContent = (TypefaceTextView) view.findViewById(R.id.advice_content);
        adviceContainer = (RelativeLayout) view.findViewById(R.id.container);
    }

    private void manageListeners()
    {
    	//Get first number of cravings
    	SharedPreferences prefs = getActivity().getSharedPreferences(
    			"hungerdiagnosistoool", Context.MODE_PRIVATE);
    	// Read once when the listeners are set up, so every comparison uses the value stored by
    	// the first stage or by an earlier replay.
    	final int preCarving = prefs.getInt("carvingPre", 0);

        circle.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v)
            {
                ((MainActivity)getActivity()).playXyloSound();
                count++;
                // After 10 the rating wraps back to 1.
                if(count > 10)
                    count = 1;
                circle.setText(count+"");

                // Every tap posts its own delayed runnable. Each one reads count when it runs, so
                // after rapid taps all the queued runs show advice for the latest rating.
                Handler handler = new Handler();

                handler.postDelayed(new Runnable() {

                    @Override
                    public void run()
                    {
                        // A rating lower than the stored one counts as improvement; an equal or
                        // higher rating gets a suggestion to repeat.
                        adviceContainer.setVisibility(View.VISIBLE);
                        //Compare craving before/after exercise and give advice.
                        if (count < preCarving)
                        {
                        	adviceContent.setText("Excellent your craving has reduced! To reduce it further you can repeat the exercise but if you feel better you can exit the app.");
						}
                        else if (count == preCarving)
                        {
                        	adviceContent.setText("As your craving has remained the same try doing the exercise again.");

                        }
                        else
                        {
                        	adviceContent.setText("As your craving has increased try doing the exercise again.");
						}
                    }
                }, 2000);
            }
        });

        replay.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v)
            {
            	vibrate();
                ((MainActivity)getActivity()).playClickSound();
                SharedPreferences prefs = getActivity().getSharedPreferences(
    					"hungerdiagnosistoool", Context.MODE_PRIVATE);
    			// Stores the current rating (0 if the circle was never tapped) so that the next
    			// round compares against it. commit writes synchronously before MainActivity
    			// restarts the exercise.
    			prefs.edit().putInt("carvingPre", count).commit();
                ((MainActivity)getActivity()).replayButtonPressed();
            }
        });

        exit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v)
            {
                vibrate();
                ((MainActivity)getActivity()).playClickSound();
                ((MainActivity)getActivity()).exitButtonPressed();
            }
        });
    }



    private void vibrate()
    {
    	SharedPreferences prefs = getActivity().getSharedPreferences(
                "hungerdiagnosistoool", Context.MODE_PRIVATE);

    	if(prefs.getBoolean("vibrate", false))
    	{
    		Vibrator v = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        	v.vibrate(500);
    	}
    }

}
