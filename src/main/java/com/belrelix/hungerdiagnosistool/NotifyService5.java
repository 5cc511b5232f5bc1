/*
 * Shows the same weight-tracker prompt as the other prompt services, gated on
 * weighttrackerenabled, and records the day of the month as weightTrackerStart. Its "remind me"
 * button schedules NotifyService4 rather than this class, starting about three minutes from now.
 * None of the three buttons stops this service. Each one removes the card and clears
 * messageLayout, which onDestroy checks before removing anything.
 */
package com.belrelix.hungerdiagnosistool;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Toast;

import com.belrelix.hungerdiagnosistool.helpers.SoundPlayer;
import com.belrelix.hungerdiagnosistool.helpers.TooolsGeneralHelper;
import com.mobsandgeeks.ui.TypefaceTextView;

import java.util.Calendar;

public class NotifyService5 extends Service {

	private WindowManager windowManager;
	private View messageLayout;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	};

	@Override
	public void onCreate() {
		super.onCreate();

		SharedPreferences preferences = getSharedPreferences("hungerdiagnosistoool", Context.MODE_PRIVATE);

		if (preferences.getBoolean("weighttrackerenabled", false)){

			// Records only the day of the month (1–31), committed synchronously.
			int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);    
			preferences.edit().putInt("weightTrackerStart", day).commit();

			windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Display the custom alert dialog on the screen

			messageLayout = inflater.inflate(R.layout.message_weight, null);

			// A sound failure is logged so that the card still shows.
			try {
				playNotifSound();
			} catch (Exception e) {
				e.printStackTrace();
			}


			TypefaceTextView yes_btn = (TypefaceTextView) messageLayout.findViewById(R.id.goOn);
			yes_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// Opens MainActivity with weighttracker=true; NEW_TASK is needed when starting
					// from a service.
					Intent intent = new Intent(NotifyService5.this, MainActivity.class);				
					intent.putExtra("weighttracker", true);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);

					if (messageLayout != null)
						windowManager.removeView(messageLayout);
					// Clearing the field keeps onDestroy from removing the card again. This
					// handler does not stop the service.
					messageLayout = null;
				}
			});




			TypefaceTextView remind_me_btn = (TypefaceTextView) messageLayout.findViewById(R.id.remindMe);
			remind_me_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// Uses 1 when no period has been saved.
					int selectedWeeks = NotifyService5.this.getSharedPreferences("hungerdiagnosistoool", Context.MODE_PRIVATE).getInt("userSelectedWeeks", 1);

					// schedule another notification
					Intent myIntent = new Intent(NotifyService5.this, NotifyService4.class);
					AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
					// The request code, flags and intent target match what NotifyService4 builds,
					// so this yields the same PendingIntent and replaces any alarm set for it.
					PendingIntent pendingIntent = PendingIntent.getService(NotifyService5.this, 0, myIntent, 0);
					Calendar calendar = Calendar.getInstance();
					// Calendar is lenient, so adding 3 to the minute rolls over into the next
					// hour: 10:58 becomes 11:01.
					calendar.set(Calendar.MINUTE, calendar.get(Calendar.MINUTE) + 3);


					// The intervals are 7, 14 and 28 days for 1, 2 and 3. Any other value sets no
					// alarm.
					if (selectedWeeks == 1){
						alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 604800000L, pendingIntent);        
					} else if (selectedWeeks == 2){
						alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 1209600000L, pendingIntent);        
					} else if (selectedWeeks == 3){
						alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), 2419200000L, pendingIntent);        
					}

					// The toast appears whether or not an alarm was set.
					Toast.makeText(getApplicationContext(), "Ok, I will remind you in an hour.", Toast.LENGTH_LONG).show();

					if (messageLayout != null)
						windowManager.removeView(messageLayout);
					messageLayout = null;
				}
			});


			TypefaceTextView dismiss_btn = (TypefaceTextView) messageLayout.findViewById(R.id.dismiss);
			dismiss_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					if (messageLayout != null)
						windowManager.removeView(messageLayout);
					messageLayout = null;
				}
			});


			// A floating, non-focusable, translucent window, pinned top-left with a 50dp top
			// offset.
			WindowManager.LayoutParams params = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);

			params.gravity = Gravity.TOP | Gravity.LEFT;
			params.x = 0;
			params.y = TooolsGeneralHelper.convertDpToPixel(50, this); // margin top 50dp
			windowManager.addView(messageLayout, params);
		}




	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Only a card that no button has removed is taken down here.
		if (messageLayout != null)
			windowManager.removeView(messageLayout);
	}

	public void playNotifSound() {

		SoundPlayer.getInstance().playNotifSound();
	}
}
