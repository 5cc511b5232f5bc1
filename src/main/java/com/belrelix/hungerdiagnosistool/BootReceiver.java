/*
 * After the device finishes booting, this receiver re-creates the app's repeating alarms from
 * settings saved in a private preferences file. onReceive calls loadFromSharedPrefs first because
 * it fills the fields that setupFirstNotif and setupWeightTracker read. The reminder path sets
 * three daily alarms for NotifyService, NotifyService2 and NotifyService3: one at the start time,
 * one at the cease time and one between them. The tracker path sets one alarm for NotifyService4
 * that repeats every 7, 14 or 28 days.
 */
package com.belrelix.hungerdiagnosistool;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Calendar;

public class BootReceiver extends BroadcastReceiver {
    private boolean enable;
    private boolean sound;
    private boolean vibrate;
    /**
     * Both times are expected as "HH:mm": hours come from characters 0-1 and minutes from 3-4, and
     * parseInt throws on any other shape.
     */
    private String startFrom;
    private String ceaseAfter;
    private boolean weightrackerenabled;
    /**
     * The default -1 marks the tracker day as unset, and onReceive schedules the tracker only when
     * this value is above zero.
     */
    private int weighttrackerday;
    /**
     * Values 1, 2 and 3 pick a 7, 14 or 28-day interval, and any other value leaves the tracker
     * unscheduled.
     */
    private int selectedWeeks;

    @Override
    public void onReceive(Context context, Intent intent) {


        if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {

                loadFromSharedPrefs(context);
                if(enable) {
                    setupFirstNotif(context);
                }
                if (weightrackerenabled) {
                    if (weighttrackerday > 0) {
                        setupWeightTracker(context);
                    }
                }

        }
    }

    private void setupFirstNotif(Context applicationContext) {

        Intent myIntent;
        PendingIntent pendingIntent;

        Calendar now = Calendar.getInstance();

        myIntent = new Intent(applicationContext, NotifyService.class);
        myIntent.putExtra("EXTRA", 0);
        myIntent.setAction("ACTION1");
        AlarmManager alarmManager = (AlarmManager) applicationContext.getSystemService(Context.ALARM_SERVICE);
        // Each alarm has its own request code (1 to 3 here, 0 for the tracker). On a later boot
        // the same code and intent match the earlier PendingIntent, so AlarmManager replaces that
        // alarm rather than adding another.
        pendingIntent = PendingIntent.getService(applicationContext, 1, myIntent, 0);
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(startFrom.substring(0,2)));
        calendar.set(Calendar.MINUTE, Integer.parseInt(startFrom.substring(3,5)));
        calendar.set(Calendar.SECOND, 0);
        // A time already reached today moves to tomorrow: at 10:30 with a 09:00 start, the first
        // alarm is 09:00 next day and then every 24 hours.
        if(now.getTimeInMillis()>=calendar.getTimeInMillis())
        {
            calendar.add(Calendar.DATE, 1);
        }
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

        //NOTIFY SERVICE 2
        myIntent = new Intent(applicationContext, NotifyService2.class);
        myIntent.putExtra("EXTRA", 1);
        myIntent.setAction("ACTION2");
        pendingIntent = PendingIntent.getService(applicationContext, 2, myIntent, 0);
        Calendar calendar2 = Calendar.getInstance();
        calendar2.set(Calendar.HOUR_OF_DAY, Integer.parseInt(ceaseAfter.substring(0,2)));
        calendar2.set(Calendar.MINUTE, Integer.parseInt(ceaseAfter.substring(3,5)));
        calendar2.set(Calendar.SECOND, 0);
        if(now.getTimeInMillis()>=calendar2.getTimeInMillis())
        {
            calendar2.add(Calendar.DATE, 1);
        }
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar2.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

        //NOTIFY SERVICE 3
        myIntent = new Intent(applicationContext, NotifyService3.class);
        myIntent.putExtra("EXTRA", 2);
        myIntent.setAction("ACTION3");
        pendingIntent = PendingIntent.getService(applicationContext, 3, myIntent, 0);
        Calendar calendar3 = Calendar.getInstance();
        // third reminder goes off half the span between start and cease time after the start
        int minutesStart = Integer.parseInt(startFrom.substring(0,2))*60+Integer.parseInt(startFrom.substring(3,5));
        int minutesEnd = Integer.parseInt(ceaseAfter.substring(0,2))*60+Integer.parseInt(ceaseAfter.substring(3,5));
        // This is half the gap in minutes, made positive: 09:00 and 21:00 give 540 and 1260, so
        // -360 becomes 360, or six hours.
        int result = (minutesStart-minutesEnd)/2;
        if(result<0){
            result = (minutesEnd-minutesStart)/2;
        }
        int deliveryhour = result/60;
        int deliveryminute =  result%60;
        // Calendar is lenient by default, so overflowing fields roll over: a 09:50 start with a
        // 35-minute half-gap sets minute 85, which becomes 10:25.
        calendar3.set(Calendar.HOUR_OF_DAY, Integer.parseInt(startFrom.substring(0,2))+deliveryhour);
        calendar3.set(Calendar.MINUTE, Integer.parseInt(startFrom.substring(3,5))+deliveryminute);
        calendar3.set(Calendar.SECOND, 0);
        if(now.getTimeInMillis()>=calendar3.getTimeInMillis())
        {
            calendar3.add(Calendar.DATE, 1);
        }
        alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, calendar3.getTimeInMillis(), AlarmManager.INTERVAL_DAY, pendingIntent);

    }

    private void setupWeightTracker(Context applicationContext) {

        Calendar now = Calendar.getInstance();

        Calendar trackerDate = Calendar.getInstance();
        // This starts from this month's tracker day at the current time of day and moves back a
        // month when that is still ahead. The first alarm then comes at the first whole number of
        // intervals after that day that is still ahead.
        trackerDate.set(Calendar.DAY_OF_MONTH, weighttrackerday);
        // trackerDate is read after now, so when the tracker day is today it is usually a few
        // milliseconds ahead and moves back a month.
        if(trackerDate.getTimeInMillis()>now.getTimeInMillis())
        {
            trackerDate.add(Calendar.MONTH, -1);
        }
        if(trackerDate.getTimeInMillis()<now.getTimeInMillis())
        {
            Intent myIntent = new Intent(applicationContext, NotifyService4.class);
            AlarmManager alarmManager = (AlarmManager) applicationContext.getSystemService(Context.ALARM_SERVICE);
            PendingIntent pendingIntent = PendingIntent.getService(applicationContext, 0, myIntent, 0);
            switch (selectedWeeks) {
                case 1:
                    // The do-while always adds one interval and stops at the first date not before
                    // now. With tracker day 1, today the 10th and a weekly interval, it goes to
                    // the 8th, then the 15th.
                    do trackerDate.add(Calendar.DATE, 7); while (trackerDate.before(now));
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, trackerDate.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 7, pendingIntent);
                    break;
                case 2:
                    do trackerDate.add(Calendar.DATE, 14); while (trackerDate.before(now));
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, trackerDate.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 14, pendingIntent);
                    break;
                case 3:
                    // Option 3 uses a fixed 28 days, not a calendar month, so its day of month
                    // drifts.
                    do trackerDate.add(Calendar.DATE, 28); while (trackerDate.before(now));
                    alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, trackerDate.getTimeInMillis(), AlarmManager.INTERVAL_DAY * 28, pendingIntent);
                    break;
            }
        }


    }

    /**
     * Every field is overwritten on each call, and missing keys give reminders off, 09:00 to
     * 21:00, tracker off and a weekly interval.
     */
    private void loadFromSharedPrefs(Context context) {
        SharedPreferences preferences = context.getSharedPreferences("hungerdiagnosistoool", Context.MODE_PRIVATE);

        enable = preferences.getBoolean("wellnesscoach",false);
        sound = preferences.getBoolean("wellnesscoachsound",false);
        vibrate = preferences.getBoolean("wellnesscoachvibration",false);
        startFrom = preferences.getString("wellnesscoachstartfrom","09:00");
        ceaseAfter = preferences.getString("wellnesscoachceaseafter","21:00");
        weightrackerenabled = preferences.getBoolean("weighttrackerenabled",false);
        weighttrackerday = preferences.getInt("weightTrackerStart",-1);
        selectedWeeks = preferences.getInt("userSelectedWeeks",1);

    }


}
