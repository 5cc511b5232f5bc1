/*
 * Shows a weight-tracker prompt over other apps when the weighttrackerenabled preference is on.
 * Each time it does, it records the current day of the month as weightTrackerStart. The card has
 * three buttons, and they share the messageLayout field with onDestroy. "Go on" opens MainActivity
 * with a weighttracker flag, "remind me" sets a repeating alarm that starts this same service
 * again, and "dismiss" just closes. Each button removes the card, clears the field and stops the
 * service.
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

import com.belrelix.hungerdiagnosistool.helpers.SoundPlayer;
import com.belrelix.hungerdiagnosistool.helpers.TooolsGeneralHelper;
import com.mobsandgeeks.ui.TypefaceTextView;

import java.util.Calendar;

public class NotifyService4 extends Service {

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

			// Only the day of the month (1–31) is stored, and it is committed synchronously before
			// the card is built.
			int day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);    
			preferences.edit().putInt("weightTrackerStart", day).commit();

			windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
			LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			// Display the custom alert dialog on the screen

			messageLayout = inflater.inflate(R.layout.message_weight, null);

			// Sound failures are logged and ignored, so the prompt still appears.
			try {
				playNotifSound();
			} catch (Exception e) {
				e.printStackTrace();
			}


			TypefaceTextView yes_btn = (TypefaceTextView) messageLayout.findViewById(R.id.goOn);
			yes_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					Intent intent = new Intent(NotifyService4.this, MainActivity.class);				
					// Passes weighttracker=true to MainActivity. NEW_TASK is required because the
					// start comes from a service context.
					intent.putExtra("weighttracker", true);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);

					if (messageLayout != null)
						windowManager.removeView(messageLayout);
					messageLayout = null;
					NotifyService4.this.stopSelf();
				}
			});




			TypefaceTextView remind_me_btn = (TypefaceTextView) messageLayout.findViewById(R.id.remindMe);
			remind_me_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					// Falls back to 1 when no period was ever saved.
					int selectedWeeks = NotifyService4.this.getSharedPreferences("hungerdiagnosistoool", Context.MODE_PRIVATE).getInt("userSelectedWeeks", 1);

					// schedule another notification
					Intent myIntent = new Intent(NotifyService4.this, NotifyService4.class);
					AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
					// Request code 0, no flags and an equal intent give the same PendingIntent
					// every time. Each setRepeating therefore replaces the earlier alarm for this
					// service instead of adding another.
					PendingIntent pendingIntent = PendingIntent.getService(NotifyService4.this, 0, myIntent, 0);
					Calendar calendar = Calendar.getInstance();


					// The first firing is one hour from now. The repeat interval in ms is
					// 604800000 (7 days) for 1, 1209600000 (14 days) for 2 and 2419200000 (28
					// days) for 3. Any other stored value schedules nothing, but the card still
					// closes.
					if (selectedWeeks == 1){
						alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + AlarmManager.INTERVAL_HOUR, 604800000L, pendingIntent);        
					} else if (selectedWeeks == 2){
						alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + AlarmManager.INTERVAL_HOUR, 1209600000L, pendingIntent);        
					} else if (selectedWeeks == 3){
						alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis() + AlarmManager.INTERVAL_HOUR, 2419200000L, pendingIntent);        
					}


					if (messageLayout != null)
						windowManager.removeView(messageLayout);
					messageLayout = null;
					NotifyService4.this.stopSelf();
				}
			});


			TypefaceTextView dismiss_btn = (TypefaceTextView) messageLayout.findViewById(R.id.dismiss);
			dismiss_btn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {

					if (messageLayout != null)
						windowManager.removeView(messageLayout);
					messageLayout = null;
					NotifyService4.this.stopSelf();
				}
			});


			// The window is a floating, non-focusable, translucent overlay, pinned top-left and
			// 50dp down.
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
		// Removal is skipped when a button has already taken the card down and cleared the field.
		if (messageLayout != null)
			windowManager.removeView(messageLayout);
	}

	public void playNotifSound() {

		SoundPlayer.getInstance().playNotifSound();
	}
}
