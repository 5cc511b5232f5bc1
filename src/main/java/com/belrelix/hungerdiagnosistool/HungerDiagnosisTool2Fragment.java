/*
 * Shows a five-step hunger scale and a two-option drop-down, and fills in advice text according to
 * what the user taps. Picking a scale button marks it selected and shows the first advice.
 * Choosing one of the two drop-down causes shows the second advice and tells MainActivity which
 * tool comes next. The first cause also starts a Handler loop that blinks the journal button's
 * TransitionDrawable background. The fields isOpened, animating and isNormal are shared by the
 * click listeners and that loop, and the journal, craving and mindful-eating clicks reach
 * MainActivity through act, which onResume sets.
 */
package com.belrelix.hungerdiagnosistool;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.TransitionDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.mobsandgeeks.ui.TypefaceTextView;

/**
 * Second part of the hunger diagnosis tool. It allows the user to select a feeling
 * that best fits how he or she feels.
 */
public class HungerDiagnosisTool2Fragment extends Fragment {

	private Button scale1;
	private Button scale2;
	private Button scale3;
	private Button scale4;
	private Button scale5;
	private TypefaceTextView adviceContent1;
	private TypefaceTextView dropDownContent;
	private TypefaceTextView adviceContent2;
	private RelativeLayout dropDown;
	private RelativeLayout dropDown2;
	private LinearLayout iAmFeelingContainer;
	private RelativeLayout firstAdviceContainer;
	private RelativeLayout secondAdviceContainer;
	private RelativeLayout defaultDropDown;
	private TypefaceTextView iAmFeeling;
	private TypefaceTextView accessJorunal;
	private TypefaceTextView mindfulEatingTool;
	private TypefaceTextView carvingBuster;
	/**
	 * True only while the two option rows are showing. The header toggles it, and picking either
	 * option clears it.
	 */
	private boolean isOpened = false;
	/**
	 * Gates the blink loop: a tick reposts itself only while this is true, so clearing it ends the
	 * loop after the pending tick.
	 */
	private boolean animating = false;
	/**
	 * Blink phase flag. The header click sets it to false before a run, so the first tick of each
	 * run fades the highlight in.
	 */
	private boolean isNormal = true;
	/**
	 * Cleared on the first tick that finds isNormal true and never set back, so only the first
	 * such tick of this fragment instance skips the fade-out.
	 */
	private boolean first = true;
	/**
	 * Null until onResume runs; the journal, craving and mindful-eating listeners use it instead
	 * of calling getActivity().
	 */
	private MainActivity act;
	private CountDownTimer timer;
	/**
	 * Delay in milliseconds before the next fade-in tick, so the button stays plain this long.
	 */
	private int normalTimerCount = 900;
	/**
	 * Delay in milliseconds before the next fade-out tick, so the highlight lasts this long. With
	 * the 900 above, one blink cycle takes 1200 ms.
	 */
	private int highlightedTimerCount = 300;
	private ImageButton info;
	private ImageButton downArrow;
	
	/**
	 * Bound to the looper of the thread that creates the fragment. It runs the blink ticks and
	 * lets them be cancelled with removeCallbacks.
	 */
	private Handler handler = new Handler();
	/**
	 * One blink tick. It alternates between fading the journal background into its second layer
	 * and back, then reschedules itself. For example, starting with isNormal false: fade in, wait
	 * 300 ms, fade out, wait 900 ms, and repeat.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {

		    if (animating){
		    	if (isNormal){
		    		if (first)
		    			first = false;
		    		else {
				    	// The layout must give the journal button a TransitionDrawable background,
				    	// or this cast throws.
				    	TransitionDrawable transition = (TransitionDrawable) accessJorunal.getBackground();
				    	transition.reverseTransition(400);
		    		}
		    	}else if (!isNormal){
			    	TransitionDrawable transition = (TransitionDrawable) accessJorunal.getBackground();
			    	transition.startTransition(400);
		    	}
		        
		        // Flips the phase after the transition has been started, so the delay chosen below
		        // belongs to the phase just entered.
		        isNormal = !isNormal ? true:false;
		    	
		    	if (isNormal)
		    		handler.postDelayed(this, highlightedTimerCount);
		    	else
		    		handler.postDelayed(this, normalTimerCount);
		    	
		    }
		}		
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_hunger_diagnosis_tool2, container,
				false);
		
		// Load all views from the layout
		loadViewsFromFragment(view);
		
		// Manage the touch listeners for all buttons/views that are clickable
		manageListeners();
		
		return view;
	}

	/**
	 * Called when the fragment becomes visible
	 */
	public void onResume(){
		super.onResume();

		act = (MainActivity)getActivity();
	}
	
	/**
	 * The blink loop ends with the view.
	 */
	@Override
	public void onDestroyView(){
		super.onDestroyView();
		// Drops any pending tick, so the loop cannot touch the journal view after this view is
		// gone.
		handler.removeCallbacks(runnable);
	}

	/**
	 * Load all views from the fragment
	 * @param view
	 */
	private void loadViewsFromFragment(View view) {
		
		scale1 = (Button)view.findViewById(R.id.btn1);
		scale2 = (Button)view.findViewById(R.id.btn2);
		scale3 = (Button)view.findViewById(R.id.btn3);
		scale4 = (Button)view.findViewById(R.id.btn4);
		scale5 = (Button)view.findViewById(R.id.btn5);
		iAmFeeling = (TypefaceTextView)view.findViewById(R.id.iamfeeling_txt);
		adviceContent1 = (TypefaceTextView)view.findViewById(R.id.advice_content);
		dropDown = (RelativeLayout)view.findViewById(R.id.container2);
		dropDownContent = (TypefaceTextView)view.findViewById(R.id.default_dropdown_content);
		adviceContent2 = (TypefaceTextView)view.findViewById(R.id.advice_content2);
		dropDown2 = (RelativeLayout)view.findViewById(R.id.container22);
		accessJorunal = (TypefaceTextView)view.findViewById(R.id.access_journal_btn);
		carvingBuster = (TypefaceTextView)view.findViewById(R.id.carving_buster_btn);
		mindfulEatingTool = (TypefaceTextView)view.findViewById(R.id.mindful_eating_tool_btn);
		firstAdviceContainer = (RelativeLayout)view.findViewById(R.id.container);
		secondAdviceContainer = (RelativeLayout)view.findViewById(R.id.container3);
		defaultDropDown = (RelativeLayout)view.findViewById(R.id.default_dropdown);
		iAmFeelingContainer = (LinearLayout)view.findViewById(R.id.iamfeeling_container);
		info = (ImageButton)view.findViewById(R.id.info);
		downArrow = (ImageButton)view.findViewById(R.id.down_arrow);
	}

	/******************************************************************
	 ************************ LISTENER MANAGEMENT 
	 ******************************************************************/

	/**
	 * Manage the listeners for all clickable views from the fragment
	 */
	private void manageListeners() {
		
		// Each scale listener sets all five backgrounds, so exactly one button shows its selected
		// drawable. The end buttons use their own left and right drawables. Each listener also
		// reveals the feeling label and the first advice, overwriting any earlier choice; the
		// drop-down and the second advice are left as they are.
		scale1.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				((MainActivity)getActivity()).playClickSound();					
				setBackground(scale1, R.drawable.left_scale_selected);
				setBackground(scale2, R.drawable.central_scale);
				setBackground(scale3, R.drawable.central_scale);
				setBackground(scale4, R.drawable.central_scale);
				setBackground(scale5, R.drawable.right_scale);
				iAmFeelingContainer.setVisibility(View.VISIBLE);
				firstAdviceContainer.setVisibility(View.VISIBLE);
				iAmFeeling.setText("STARVING");
				adviceContent1.setText("Try and avoid reaching this state as your body will go in to fat storing mode.  You need to be around level 2 'Just Hungry' to eat, if this is genuine hunger you should eat something but continue with the assement to find out.");
			}
			
		});
		
		scale2.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				((MainActivity)getActivity()).playClickSound();					
				setBackground(scale1, R.drawable.left_scale);
				setBackground(scale2, R.drawable.central_scale_selected);
				setBackground(scale3, R.drawable.central_scale);
				setBackground(scale4, R.drawable.central_scale);
				setBackground(scale5, R.drawable.right_scale);
				iAmFeelingContainer.setVisibility(View.VISIBLE);
				firstAdviceContainer.setVisibility(View.VISIBLE);
				iAmFeeling.setText("JUST HUNGRY");
				adviceContent1.setText("Now might be a good time to eat if this is genuine hunger.  Continue to find out if this is the case.");
			}
			
		});
		
		scale3.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				((MainActivity)getActivity()).playClickSound();					
				setBackground(scale1, R.drawable.left_scale);
				setBackground(scale2, R.drawable.central_scale);
				setBackground(scale3, R.drawable.central_scale_selected);
				setBackground(scale4, R.drawable.central_scale);
				setBackground(scale5, R.drawable.right_scale);
				iAmFeelingContainer.setVisibility(View.VISIBLE);
				firstAdviceContainer.setVisibility(View.VISIBLE);
				iAmFeeling.setText("NEUTRAL");
				adviceContent1.setText("Stay in tune with your feelings you may start to feel hunger soon but do not allow yourself to become starving before eating something. You do not need to eat yet.");
			}
			
		});
		
		scale4.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				((MainActivity)getActivity()).playClickSound();					
				setBackground(scale1, R.drawable.left_scale);
				setBackground(scale2, R.drawable.central_scale);
				setBackground(scale3, R.drawable.central_scale);
				setBackground(scale4, R.drawable.central_scale_selected);
				setBackground(scale5, R.drawable.right_scale);
				iAmFeelingContainer.setVisibility(View.VISIBLE);
				firstAdviceContainer.setVisibility(View.VISIBLE);
				iAmFeeling.setText("SATISFIED");
				adviceContent1.setText("Great, this is a good place to be and if you're at this stage that you do not need to eat.  Continue with the assesment for advice.");
			}
			
		});
		
		scale5.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				((MainActivity)getActivity()).playClickSound();					
				setBackground(scale1, R.drawable.left_scale);
				setBackground(scale2, R.drawable.central_scale);
				setBackground(scale3, R.drawable.central_scale);
				setBackground(scale4, R.drawable.central_scale);
				setBackground(scale5, R.drawable.right_scale_selected);
				iAmFeelingContainer.setVisibility(View.VISIBLE);
				firstAdviceContainer.setVisibility(View.VISIBLE);
				iAmFeeling.setText("STUFFED");
				adviceContent1.setText("If you've overdone it but still want to keep eating then you are doing so to change your emotional state.  Continue with the assessment for advice.");
			}
			
		});
		
		// The header toggles the two option rows; closing them also hides the second advice.
		// Either way it resets the header text, stops the blink loop and shows both tool buttons.
		defaultDropDown.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				((MainActivity)getActivity()).playClickSound();					
				if(!isOpened){
					dropDown2.setVisibility(View.VISIBLE);
					dropDown.setVisibility(View.VISIBLE);
				}else {
					dropDown2.setVisibility(View.GONE);
					dropDown.setVisibility(View.GONE);
					secondAdviceContainer.setVisibility(View.GONE);
				}
				
				dropDownContent.setText("Please select");
				isOpened = !isOpened;
				animating = false;
				// Clearing animating alone would still let one pending tick run its transition, so
				// the pending post is removed as well.
				handler.removeCallbacks(runnable);
				
				mindfulEatingTool.setVisibility(View.VISIBLE);
				carvingBuster.setVisibility(View.VISIBLE);
				
				// This returns the journal background to its first layer, so the next blink run
				// starts unhighlighted, with its first tick fading the highlight in.
				TransitionDrawable transition = (TransitionDrawable) accessJorunal.getBackground();
	        	transition.resetTransition();
	        	isNormal = false;
			}
			
		});
		
		// Craving option: only acts while the rows are open. It shows the craving advice, hides
		// the mindful-eating button and starts the journal blink, and it marks craving buster as
		// the next tool in MainActivity.
		dropDown.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				((MainActivity)getActivity()).playClickSound();					
				
				if (isOpened){
					dropDown.setVisibility(View.GONE);
					dropDown2.setVisibility(View.GONE);
					dropDownContent.setText("This feeling of hunger has come from nowhere and is quite intense");
					adviceContent2.setText("This sounds like you may be experiencing a craving, drink a large " +
											"glass of water and if the feelings persist proceed to craving buster to help overcome it.");
					
					secondAdviceContainer.setVisibility(View.VISIBLE);
					mindfulEatingTool.setVisibility(View.GONE);
					carvingBuster.setVisibility(View.VISIBLE);
					
					animating = true;
					// Posting, not calling run directly, makes the first tick happen on the next
					// pass of the handler's looper.
					handler.post(runnable);
					
					((MainActivity)getActivity()).nextIsCarvingBuster = true;
				}
				
				// Cleared even when the rows were already closed, so the next header click always
				// opens them.
				isOpened = false;
			}
			
		});
		
		// Gradual-hunger option: the same flow as the craving option, but it shows the
		// mindful-eating button, hides craving buster and starts no blink.
		dropDown2.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				((MainActivity)getActivity()).playClickSound();					
				
				if (isOpened){
					dropDown.setVisibility(View.GONE);
					dropDown2.setVisibility(View.GONE);
					dropDownContent.setText("This feeling of hunger has occurred gradually over a period of time and my tummy is beginning to rumble");
					adviceContent2.setText("Dehydration is often mistaken for hunger as the symptoms are almost identical, start by having a large " +
											"glass of water especially if you haven't had much to drink today.  If the feelings of hunger " + 
											"persist then have something to eat.  Remember to eat what you want, stop when you're feeling " + 
											"satisfied and to use the Mindful Eating Tool.");
					
					// The blink is neither started nor stopped here. Any blink state comes from
					// the last header click, which has already stopped the loop.
					secondAdviceContainer.setVisibility(View.VISIBLE);
					mindfulEatingTool.setVisibility(View.VISIBLE);
					carvingBuster.setVisibility(View.GONE);
					
					((MainActivity)getActivity()).nextIsCarvingBuster = false;
				}
				
				isOpened = false;
			}
			
		});
		
		accessJorunal.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				vibrate();
				((MainActivity)getActivity()).playClickSound();					
				
				// The header resets its text to exactly "Please select", so a match means no
				// option has been picked since the drop-down was last toggled. Before the first
				// toggle, the outcome depends on the layout's initial text.
				if (dropDownContent.getText().toString().equals("Please select"))
					((MainActivity)getActivity()).didComeFromHungerDiagnosisTool = false;
				else ((MainActivity)getActivity()).didComeFromHungerDiagnosisTool = true;
				
				act.accessJournalPressed();
			}
			
		});
		
		carvingBuster.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				vibrate();
				((MainActivity)getActivity()).playClickSound();					
				act.carvingBusterPressed();
			}
			
		});
		
		mindfulEatingTool.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				vibrate();
				((MainActivity)getActivity()).playClickSound();					
				act.mindfulEatingToolPressed();
			}
			
		});
		
		info.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				((MainActivity)getActivity()).playClickSound();					
				((MainActivity)getActivity()).showDialogForThoughtsJournal2();
			}
			
		});
		
		downArrow.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				
				((MainActivity)getActivity()).playClickSound();					
				// Forwards to the header's listener, so playClickSound runs twice: once here and
				// once there.
				defaultDropDown.performClick();
			}
			
		});
	}
	
	private void setBackground(View view, int resID){
		// ICE_CREAM_SANDWICH_MR1 is API 15. View.setBackground exists from API 16, so older
		// devices fall back to setBackgroundDrawable.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1)
			view.setBackground(getResources().getDrawable(resID) );
		else view.setBackgroundDrawable(getResources().getDrawable(resID));
	}
	
	/**
	 * Vibrate the phone
	 */
	private void vibrate(){
		
		// The file name and the "vibrate" key must match wherever the setting is written. A
		// missing key means no vibration.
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
