/*
 * Tests the boot and window broadcasts and the alarms they set. A test stores coach or
 * weight-tracker prefs, sends the boot broadcast and reads the alarms from the AlarmManager
 * shadow. Each alarm is matched to its service by the component of the intent saved in its
 * PendingIntent. For the coach, the fired intents are then used to build the services and count
 * the tip cards they show.
 */
package com.belrelix.hungerdiagnosistool;

import static com.belrelix.hungerdiagnosistool.TestSupport.idle;
import static com.belrelix.hungerdiagnosistool.TestSupport.prefs;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        prefs = prefs();
    }

    /** The device restarts with the receiver the coach enabled. */
    private void boot() {
        app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, BootReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        // The broadcast is delivered on the main looper, so idle() is what runs the receiver.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
    }

    static List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE))
                .getScheduledAlarms();
    }

    static ScheduledAlarm alarmFor(Class<?> service) {
        for (ScheduledAlarm alarm : alarms()) {
            // Returns the first alarm whose saved intent names the service. Asking for a service
            // with no alarm fails the test.
            if (service.getName().equals(shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName())) return alarm;
        }
        throw new AssertionError("no alarm for " + service.getSimpleName());
    }

    /** A daily alarm next due at hour:minute within the coming day. */
    static void assertDaily(Class<?> service, int hour, int minute) {
        ScheduledAlarm alarm = alarmFor(service);
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        // The next trigger must lie after now and no more than one day ahead.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis()
                && alarm.triggerAtTime <= System.currentTimeMillis() + AlarmManager.INTERVAL_DAY);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // Hour and minute are compared as an unpadded string, so 09:00 must read "9:0".
        assertEquals(hour + ":" + minute, at.get(Calendar.HOUR_OF_DAY) + ":" + at.get(Calendar.MINUTE));
    }

    private void coach(String start, String cease) {
        prefs.edit().putBoolean("wellnesscoach", true).putString("wellnesscoachstartfrom", start)
                .putString("wellnesscoachceaseafter", cease).commit();
    }

    @Test
    public void bootWithCoachOnSchedulesThreeTipCards() throws Exception {
        coach("09:00", "21:00");
        boot();

        // One alarm each for start, cease and the midpoint. For 09:00 to 21:00, half of 12 hours
        // is 6, giving 15:00.
        assertEquals(3, alarms().size());
        assertDaily(NotifyService.class, 9, 0);
        assertDaily(NotifyService2.class, 21, 0);
        assertDaily(NotifyService3.class, 15, 0);

        // When each alarm goes off, its service shows a tip card.
        for (ScheduledAlarm alarm : alarms()) {
            Intent fired = shadowOf(alarm.operation).getSavedIntent();
            // Only create() runs, so each card comes from service creation alone.
            Robolectric.buildService((Class<? extends Service>) Class.forName(fired.getComponent().getClassName()), fired).create();
        }
        assertEquals(3, CoachCardTest.cards().size());
        for (View card : CoachCardTest.cards()) {
            assertFalse(((TextView) card.findViewById(R.id.message)).getText().toString().isEmpty());
        }
    }

    @Test
    public void middleTipComesHalfwayBetweenStartAndCease() {
        // Half of 09:45..10:45 is 30 minutes; 45 + 30 minutes rolls over into the next hour.
        coach("09:45", "10:45");
        boot();
        assertDaily(NotifyService3.class, 10, 15);
    }

    @Test
    public void bootReschedulesWeightReminderFromItsStartDay() {
        // Two weeks gives the 14-day interval checked below.
        prefs.edit().putBoolean("weighttrackerenabled", true).putInt("userSelectedWeeks", 2).commit();
        // No start day yet: nothing is set.
        boot();
        assertTrue(alarms().isEmpty());

        Calendar now = Calendar.getInstance();
        // The start day is never today's day of the month: 1, or 2 on the 1st.
        int day = now.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1;
        prefs.edit().putInt("weightTrackerStart", day).commit();
        boot();

        assertEquals(1, alarms().size());
        ScheduledAlarm alarm = alarmFor(NotifyService4.class);
        assertEquals(14 * AlarmManager.INTERVAL_DAY, alarm.interval);
        // The first two-week step after the latest past start day that is still ahead.
        Calendar expected = (Calendar) now.clone();
        expected.set(Calendar.DAY_OF_MONTH, day);
        if (expected.after(now)) expected.add(Calendar.MONTH, -1);
        // For example, with today the 20th and start day 1: the 1st plus 14 is the 15th, still
        // past, so the next step is the 29th.
        do expected.add(Calendar.DATE, 14); while (expected.before(now));
        // Allows a minute for the time that passes between scheduling and this check.
        assertTrue(Math.abs(alarm.triggerAtTime - expected.getTimeInMillis()) < 60_000);
    }

    @Test
    public void showWindowBroadcastStartsTheTipCardService() {
        // An implicit broadcast with this action; the only effect checked is the service it
        // starts.
        app.sendBroadcast(new Intent("com.belrelix.hunger.SHOW_WINDOW"));
        idle();

        assertEquals(NotifyService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
