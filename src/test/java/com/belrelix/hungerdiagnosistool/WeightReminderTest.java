/*
 * Robolectric tests that create the weight reminder services NotifyService4 and NotifyService5 as
 * if their alarm had gone off. With the weight tracker enabled, each service shows one coach card,
 * found through CoachCardTest.cards(). Pressing a card button is followed by checks on the
 * activity started, the alarm read through ReceiversTest, the saved prefs, and whether the service
 * stopped itself.
 */
package com.belrelix.hungerdiagnosistool;

import static com.belrelix.hungerdiagnosistool.TestSupport.idle;
import static com.belrelix.hungerdiagnosistool.TestSupport.prefs;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class WeightReminderTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        prefs = prefs();
    }

    /** The reminder's alarm goes off. */
    private Service showReminder(Class<? extends Service> service) {
        // The tracker must be enabled: with it off, the service shows no card.
        prefs.edit().putBoolean("weighttrackerenabled", true).commit();
        Service shown = Robolectric.buildService(service).create().get();
        // Exactly one card per reminder, so press can take the first.
        assertEquals(1, CoachCardTest.cards().size());
        return shown;
    }

    private void press(int id) {
        CoachCardTest.cards().get(0).findViewById(id).performClick();
        idle();
    }

    @Test
    public void goOnOpensTheTrackerWithItsPopup() {
        Service reminder = showReminder(NotifyService4.class);
        // Creating the service records today's day of the month as weightTrackerStart.
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_MONTH), prefs.getInt("weightTrackerStart", -1));

        // Go on starts MainActivity in a new task with the weighttracker extra. It then closes the
        // card and stops the service.
        press(R.id.goOn);
        Intent open = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("weighttracker", false));
        assertTrue((open.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertTrue(CoachCardTest.cards().isEmpty());
        assertTrue(shadowOf(reminder).isStoppedBySelf());

        // Opening MainActivity with that same intent lands on WeightTracker3Fragment with its save
        // popup already shown.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        idle();
        assertEquals(WeightTracker3Fragment.class,
                main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getClass());
        assertEquals(View.VISIBLE, main.findViewById(R.id.dialogPressToSaveGeneral).getVisibility());
    }

    @Test
    public void remindMeRepeatsByTheChosenInterval() {
        // The weeks setting maps to a repeat interval: 1 gives 7 days, 2 gives 14 and 3 gives 28,
        // indexed as weeks - 1.
        long[] days = {7, 14, 28};
        for (int weeks = 1; weeks <= 3; weeks++) {
            prefs.edit().putInt("userSelectedWeeks", weeks).commit();
            Service reminder = showReminder(NotifyService4.class);
            long pressed = System.currentTimeMillis();
            press(R.id.remindMe);

            // The count stays at one across rounds, so each press replaces the alarm set in the
            // round before.
            assertEquals(1, ReceiversTest.alarms().size());
            ScheduledAlarm alarm = ReceiversTest.alarmFor(NotifyService4.class);
            assertEquals(days[weeks - 1] * AlarmManager.INTERVAL_DAY, alarm.interval);
            // The first one comes in an hour.
            assertTrue(Math.abs(alarm.triggerAtTime - (pressed + AlarmManager.INTERVAL_HOUR)) < 5_000);
            assertTrue(CoachCardTest.cards().isEmpty());
            assertTrue(shadowOf(reminder).isStoppedBySelf());
        }

        // NotifyService5 too.
        showReminder(NotifyService5.class);
        press(R.id.remindMe);
        assertEquals(28 * AlarmManager.INTERVAL_DAY, ReceiversTest.alarms().get(0).interval);
    }

    @Test
    public void dismissClosesTheCardAndTrackerOffShowsNone() {
        // The tracker is not enabled yet, so no card is shown and no start day is saved.
        Robolectric.buildService(NotifyService4.class).create();
        assertTrue(CoachCardTest.cards().isEmpty());
        assertFalse(prefs.contains("weightTrackerStart"));

        Service reminder = showReminder(NotifyService4.class);
        // Dismiss closes the card and stops the service, with no alarm set and no activity
        // started.
        press(R.id.dismiss);
        assertTrue(CoachCardTest.cards().isEmpty());
        assertTrue(shadowOf(reminder).isStoppedBySelf());
        assertTrue(ReceiversTest.alarms().isEmpty());
        assertNull(shadowOf(app).getNextStartedActivity());

        // NotifyService5's closed card is not removed again when the service ends.
        Service other = showReminder(NotifyService5.class);
        press(R.id.dismiss);
        assertTrue(CoachCardTest.cards().isEmpty());
        // Runs the service's teardown after its card is already closed.
        other.onDestroy();
    }
}
