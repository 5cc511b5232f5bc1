/*
 * Runs a repeating two-phase timer: a fixed green phase alternates with a user-set amber phase,
 * shown as a two-layer plate background and a seconds countdown. Start and Stop both go through
 * startProcess, which flips running and then either starts the cycle or tears it down. A single
 * Runnable, reposted on the Handler, switches phases, and during each amber phase a CountDownTimer
 * counts down the seconds and may beep at the end. running, isGreen, first and timer are the state
 * these parts share. The view also holds a full wake lock for up to 30 minutes and loads a banner
 * ad.
 */
package com.belrelix.hungerdiagnosistool;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.TransitionDrawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.PowerManager;
import android.os.PowerManager.WakeLock;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnFocusChangeListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.mobsandgeeks.ui.TypefaceTextView;

public class MindFulEatingToolFragment extends Fragment {

	// views
	private RelativeLayout layout;
	private ImageButton muteButton;
	private TypefaceTextView minutes, seconds, startBtn;
	private View dishBackground;
	private EditText timerEditText;
	private AdView mAdView;

	// vars
	private int greenTimerCount = 5000,
			amberTimerCount = 30000;
	/**
	 * Skips the reverse transition on the first green pass, because startProcess has just reset
	 * the background to its first layer. An amber pass clears it, since the green pass after
	 * amber must reverse.
	 */
	private boolean first = true;
	/**
	 * Names the phase the next runnable pass starts, and each pass flips it. startProcess does not
	 * reset it, so a restart begins with whichever phase it holds.
	 */
	private boolean isGreen = true;
	/**
	 * The countdown of the latest amber pass; it is replaced on each amber pass and cancelled on
	 * Stop.
	 */
	private CountDownTimer timer;
	/**
	 * Toggled only by startProcess. The runnable, each tick and the finish check it, so callbacks
	 * that run after Stop change nothing but the display.
	 */
	private boolean running = false;
	private WakeLock wl;

	/**
	 * Carries the delayed phase switches; Stop removes the pending runnable from it.
	 */
	private Handler handler = new Handler();
	/**
	 * Makes one pass per phase change. A green pass reverses the plate to its first layer; an
	 * amber pass fades to the second layer and starts the countdown. After flipping isGreen, it
	 * waits for the length of the phase just begun: amberTimerCount if amber started, otherwise
	 * greenTimerCount. With the defaults, 5 s of green alternates with 30 s of amber.
	 */
	private Runnable runnable = new Runnable() {
		public void run() {

			if (running) {

				if (isGreen) {

					if (first) {

						first = false;

					} else {

						TransitionDrawable transition = (TransitionDrawable) dishBackground
								.getBackground();
						transition.reverseTransition(400);

					}

				} else if (!isGreen) {

					first = false;
					TransitionDrawable transition = (TransitionDrawable) dishBackground
							.getBackground();
					transition.startTransition(400);

					// Runs for amberTimerCount plus 100 ms with one tick per second. The length is
					// read when the timer is built, so an edit made during amber takes effect from
					// the next amber pass.
					timer = new CountDownTimer(amberTimerCount + 100, 1000) {

						// Each tick decrements before it displays, so a 30000 ms phase shows 29
						// first; values under 10 get a leading zero, as in 07.
						private int secs = amberTimerCount / 1000;

						@Override
						public void onTick(long millisUntilFinished) {
							if (running) {

								secs--;

								if (secs < 10){
									seconds.setText("0" + secs);
								}else {
									seconds.setText("" + secs);
								}

							} else {

								// After Stop the display is zeroed, or left blank while the field
								// has focus, matching the focus listener.
								if(!timerEditText.hasFocus()){
									seconds.setText("00");
								}
								else{
									seconds.setText("");
								}
							}

						}

						@Override
						public void onFinish() {

							// The beep sounds only when the stored sound preference is on. Each
							// finish builds a new ToneGenerator at volume 100 on the notification
							// stream.
							if (running && getActivity() != null) {

								SharedPreferences prefs = getActivity()
										.getSharedPreferences(
												"hungerdiagnosistoool",
												Context.MODE_PRIVATE);
								if (prefs.getBoolean("sound", false)) {

									((MainActivity) getActivity())
											.playClickSound();
									ToneGenerator toneG = new ToneGenerator(
											AudioManager.STREAM_NOTIFICATION,
											100);
									// Play a built-in tone!
									toneG.startTone(ToneGenerator.TONE_PROP_BEEP);
								}

								seconds.setText("00");
								
							} else  {
								if (getActivity() != null) {
								
								if(!timerEditText.hasFocus()){
									seconds.setText("00");
								}
								else{
									seconds.setText("");
								}
								
									
								}

							}
						}
					}.start();

				}

				isGreen = !isGreen;

				if (isGreen) {
					handler.postDelayed(runnable, amberTimerCount);
				} else {
					handler.postDelayed(runnable, greenTimerCount);
				}
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_mindful_eating_tool,
				container, false);

		loadViewsFromLayout(view);
		manageListeners();

		
		PowerManager pm = (PowerManager) getActivity().getSystemService(Context.POWER_SERVICE);
		// The wake lock has a timeout of 1,800,000 ms (30 minutes), after which it is released
		// automatically; onDestroyView releases it earlier.
		wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "MINDFULEATINGTOOL");
		wl.acquire(1800000L);

	

		// The banner is built in code and placed in the adView_mindfull container; the request
		// marks the emulator as a test device.
		mAdView = new AdView(getActivity());
		mAdView.setAdSize(AdSize.BANNER);
		mAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		mAdView.setAdListener(new AdListener() {

			@Override
			public void onAdLoaded() {
				Log.d("Emergency_home", "onAdLoaded");
			}

		});

		layout.addView(mAdView);
		AdRequest adRequest = new AdRequest.Builder()
				.addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
				.addTestDevice("ca-app-pub-0000000000000000/0000000000")
				.build();
		mAdView.loadAd(adRequest);

		return view;
	}

	/**
	 * A running tool stops with the view, as Stop does, and the wake lock is released; a new
	 * view starts stopped.
	 */
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (running) {
			// startProcess toggles running, so calling it while running takes its stop branch,
			// which removes the pending runnable and cancels the countdown.
			startProcess();
		}
		// isHeld guards the release because the timed acquire may already have expired, and
		// releasing an unheld lock throws.
		if (wl.isHeld()) {
			wl.release();
		}
	}

	private void loadViewsFromLayout(View view) {
		muteButton = (ImageButton) view.findViewById(R.id.mute_btn);
		minutes = (TypefaceTextView) view.findViewById(R.id.minutes_bnt);
		seconds = (TypefaceTextView) view.findViewById(R.id.seconds_bnt);
		dishBackground = view.findViewById(R.id.platebg);
		startBtn = (TypefaceTextView) view.findViewById(R.id.start_btn);
		timerEditText = (EditText) view.findViewById(R.id.timerEditText);
		timerEditText.setTypeface(Typeface.createFromAsset(getActivity()
				.getAssets(), getResources().getString(R.string.txtlight)));
		layout = (RelativeLayout) view.findViewById(R.id.adView_mindfull);

	}

	private void manageListeners() {

		// The mute button only plays the click sound; it changes no state here.
		muteButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				((MainActivity) getActivity())
				.playClickSound();
				
			}
		});

		startBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				vibrate();
				((MainActivity) getActivity()).playClickSound();
				startProcess();
			}

		});

		// Checks each edit of the amber length, in whole seconds. An input from 1 to 59 sets
		// amberTimerCount, so 45 gives 45000. An out-of-range value shows a toast and loses its
		// last character, and that setText calls this watcher again on the shorter text. For
		// example, 75 becomes 7 and ends at 7000, while a single 0 falls back to 30000. An empty
		// field changes nothing.
		timerEditText.addTextChangedListener(new TextWatcher() {

			private String previousString;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// A trailing newline ends editing: the keyboard is hidden and focus is cleared,
				// with no parsing.
				if (s.length() > 0
						&& s.subSequence(s.length() - 1, s.length()).toString()
								.equalsIgnoreCase("\n")) {
					InputMethodManager in = (InputMethodManager) getActivity()
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					in.hideSoftInputFromWindow(
							timerEditText.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
					timerEditText.clearFocus();
				} else {
					// previousString comes from beforeTextChanged, which runs first for the same
					// edit; an edit that does not lengthen the text is only logged.
					if (("" + s).length() <= previousString.length()) {
						Log.e("DELETE", "???");
					}

					try {

						if (s.length() > 0) {

							int entered = Integer.parseInt(("" + s));

							if (entered < 60 && entered > 0) {
								amberTimerCount = entered * 1000;
							} else {
								Toast.makeText(getActivity(),
										"Invalid input", Toast.LENGTH_LONG)
										.show();

								if (s.length() > 1) {
									timerEditText.setText(s.subSequence(0,
											s.length() - 1));
									// A kept "0" leaves the 30000 fallback that setText set.
									int kept = Integer.parseInt(timerEditText
											.getText().toString());
									if (kept > 0)
										amberTimerCount = kept * 1000;
								} else {
									amberTimerCount = 30000;
								}
							}

						}
					} catch (Exception e) {
						// Text that is not an int lands here, including digits too long for int.
						// The 30000 fallback is written after the trimmed text's own watcher pass,
						// so it wins.
						e.printStackTrace();
						Toast.makeText(getActivity(),
								"Invalid input", Toast.LENGTH_LONG).show();

						if (s.length() > 1) {
							timerEditText.setText(s.subSequence(0,
									s.length() - 1));
						}
						amberTimerCount = 30000;
					}
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

				previousString = "" + s;

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		// Editing blanks the seconds display, and the countdown callbacks keep it blank while
		// focus stays.
		timerEditText.setOnFocusChangeListener(new OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				if (hasFocus) {
					seconds.setText("");
				}
			}
		});
	}

	/**
	 * Toggles between running and stopped. Start installs a fresh dishtrans TransitionDrawable
	 * each time, because Stop replaces the background with a plain colour and the runnable casts
	 * the background to TransitionDrawable. resetTransition shows the first layer, and
	 * runnable.run makes the first pass at once instead of after a delay.
	 */
	private void startProcess() {
		running = !running;

		if (running) {
			
			if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
				dishBackground.setBackground(getResources().getDrawable(
						R.drawable.dishtrans));
			} else {
				dishBackground.setBackgroundDrawable(getResources().getDrawable(
						R.drawable.dishtrans));
			}
			
			
			TransitionDrawable transition = (TransitionDrawable) dishBackground
					.getBackground();
			transition.resetTransition();
			first = true;
			timerEditText.setVisibility(View.GONE);
			seconds.setText("00");
			startBtn.setText("STOP");
			runnable.run();

		} else {
			// Stop restores the grey plate and the field, removes the pending phase switch and
			// cancels any countdown; timer is null only before the first amber pass.
			dishBackground.setBackgroundColor(Color.parseColor("#cccccc"));
			timerEditText.setVisibility(View.VISIBLE);
			startBtn.setText("START");
			handler.removeCallbacks(runnable);
			if (timer != null) {
				timer.cancel();
			}

		}

	}

	/**
	 * Buzzes only when vibrate is stored as true, reading the preferences on each call.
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
}
