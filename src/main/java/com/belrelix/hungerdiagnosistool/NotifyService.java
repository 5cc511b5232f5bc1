/*
 * Shows a floating advice card over other apps, but only when the wellnesscoach preference is on.
 * onCreate reads the shared preferences and inflates the card, fills it with a random advice
 * string from the SQLite helper, plays the notification sound with an optional beep and vibration,
 * and adds the card to the window manager. The close button and onDestroy share the messageLayout
 * field. Close removes the card, clears the field and stops the service, so onDestroy only removes
 * a card that is still attached. The two share buttons send a text/plain share to a matching
 * installed app, or else open a web page.
 */
package com.belrelix.hungerdiagnosistool;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.PixelFormat;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.IBinder;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.belrelix.hungerdiagnosistool.helpers.SoundPlayer;
import com.belrelix.hungerdiagnosistool.helpers.TooolsGeneralHelper;
import com.belrelix.hungerdiagnosistool.helpers.TooolsSQLiteHelper;
import com.mobsandgeeks.ui.TypefaceTextView;

import java.util.List;

public class NotifyService extends Service {

	/**
	 * Assigned only when the wellnesscoach preference is true; every use of it sits behind a
	 * messageLayout null check, and messageLayout stays null when the preference is false.
	 */
	private WindowManager windowManager;
	/**
	 * Holds the inflated card and is set back to null once the card is removed, so removeView is
	 * never called twice for the same view.
	 */
	private View messageLayout;

	@Override
	public IBinder onBind(Intent intent) {
		// The service is only started, never bound, so binding returns null.
		return null;
	};

	@Override
	public void onCreate() {

		super.onCreate();

		SharedPreferences preferences = getSharedPreferences("hungerdiagnosistoool", Context.MODE_PRIVATE);
		// When the preference is missing or false, everything below is skipped, including the
		// overlay.
		if (preferences.getBoolean("wellnesscoach", false)){

			windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Display the custom alert dialog on the screen

			messageLayout = inflater.inflate(R.layout.message, null);

			// A failure in the shared sound player is logged and swallowed, so the advice card
			// still appears.
			try {
				playNotifSound();
			} catch (Exception e) {
				e.printStackTrace();
			}

			TypefaceTextView message_textview = (TypefaceTextView) messageLayout.findViewById(R.id.message);
			message_textview.setText(TooolsSQLiteHelper.instance().obtainRandomAdvice());
			message_textview.requestLayout();


			// This beep plays in addition to the sound above, at volume 100, the top of
			// ToneGenerator's 0–100 range.
			if (preferences.getBoolean("wellnesscoachsound", false)){
				ToneGenerator toneGen1 = new ToneGenerator(AudioManager.STREAM_NOTIFICATION, 100);
				toneGen1.startTone(ToneGenerator.TONE_PROP_BEEP2);
			}

			// Vibrates for 800 ms when the vibration preference is set.
			if (preferences.getBoolean("wellnesscoachvibration", false)){
				((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(800);
			}

			ImageView close = (ImageView) messageLayout.findViewById(R.id.close);
			close.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The view is removed first and the field cleared after. This keeps onDestroy
					// from calling removeView on a view that is no longer attached.
					if (messageLayout != null) windowManager.removeView(messageLayout);
					messageLayout = null;
					NotifyService.this.stopSelf();
				}
			});

			ImageButton facebook_btn = (ImageButton) messageLayout.findViewById(R.id.facebook_btn);
			facebook_btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {

					boolean facebookAppFound = false;
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");

					// Finds every activity that accepts a plain-text ACTION_SEND. The first one
					// whose package name starts with the Facebook app package gets the intent
					// pinned to it.
					List<ResolveInfo> matches = getPackageManager().queryIntentActivities(shareIntent, 0);
					for (ResolveInfo info : matches) {
						if (info.activityInfo.packageName.toLowerCase().startsWith("com.facebook.katana")) {
							String fb_link = "http://www.facebook.com/examplepage";        
							shareIntent.putExtra(Intent.EXTRA_TEXT, fb_link);

							shareIntent.setPackage(info.activityInfo.packageName);
							facebookAppFound = true;
							break;
						}
					}
					// If no such app matched, the send intent is replaced by an ACTION_VIEW of the
					// web sharer URL.
					if (!facebookAppFound) {
						String fb_link = "http://www.facebook.com/examplepage";
						shareIntent.putExtra(Intent.EXTRA_TEXT, fb_link);

						String sharerUrl = "https://www.facebook.com/sharer/sharer.php?u=" + fb_link;
						shareIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(sharerUrl));
					}

					// A Service is not an Activity context, so starting an activity from it needs
					// FLAG_ACTIVITY_NEW_TASK.
					shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(shareIntent);
				}
			});

			ImageButton twitter_btn = (ImageButton) messageLayout.findViewById(R.id.twitter_btn);
			twitter_btn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					// The subject and text come from tags stored on the button under the app_name
					// and ic_launcher resource ids. A missing tag gives a null extra.
					shareIntent.putExtra(Intent.EXTRA_SUBJECT, (String) v.getTag(R.string.app_name));
					shareIntent.putExtra(Intent.EXTRA_TEXT, (String) v.getTag(R.drawable.ic_launcher));
					shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					// See if official Twitter app is found
					boolean twitterAppFound = false;
					List<ResolveInfo> matches = v.getContext().getPackageManager().queryIntentActivities(shareIntent, 0);
					for (ResolveInfo info : matches) {
						// The match is on the activity class name, not the package. The intent is
						// then aimed at that exact component, and its flags are replaced to add
						// RESET_TASK_IF_NEEDED.
						if ("com.twitter.android.PostActivity".equals(info.activityInfo.name)) {
							ActivityInfo activity = info.activityInfo;
							ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
							shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
							shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
							shareIntent.setComponent(name);
							twitterAppFound = true;
							break;
						}
					}

					// Otherwise, select the mobile web client
					if (!twitterAppFound) {
						String baseTwitUrl = "http://m.twitter.com/?status=";
						// The mobile web fallback posts a fixed, URL-encoded status text instead
						// of the tagged text.
						String encodedTweet = Uri.encode("XASX S ADAS AS DASD SAD ASD");

						Intent shareOnTwitterIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(baseTwitUrl + encodedTweet));
						shareOnTwitterIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(shareOnTwitterIntent);                            
					} else {
						v.getContext().startActivity(shareIntent);
					}


				}
			});




			// TYPE_PHONE lets the card float above other apps. FLAG_NOT_FOCUSABLE sends key input
			// to the window beneath, and TRANSLUCENT allows transparent pixels.
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

			// Anchored at the top-left, so x and y are offsets from that corner: x is 0 and y is
			// 50dp converted to pixels for this screen.
			params.gravity = Gravity.TOP | Gravity.LEFT;
			params.x = 0;
			params.y = TooolsGeneralHelper.convertDpToPixel(50, this); // margin top 50dp
			windowManager.addView(messageLayout, params);
		}

	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// The card is removed only if the close button has not already done it.
		if (messageLayout != null)
			windowManager.removeView(messageLayout);
	}

	public void playNotifSound() {

		SoundPlayer.getInstance().playNotifSound();
	}
}
