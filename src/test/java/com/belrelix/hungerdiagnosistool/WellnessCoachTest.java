/*
 * Robolectric tests of MainActivity's Wellness Coach screen. Saving with the coach on writes its
 * preferences, sets a daily alarm for NotifyService at the start time and one for NotifyService2
 * at the cease time, and enables BootReceiver; a cease time not after the start time is refused
 * with a toast. Cancel reloads the saved settings, and saving with the coach off clears the alarms
 * and disables BootReceiver. openCoach starts MainActivity on page 3 and presses Continue for item
 * 3 to reach the fragment tagged "WellnessCoach"; the helpers click its views and set its time
 * fields through the latest TimePickerDialog, and alarms are checked with ReceiversTest's helpers.
 */
package com.belrelix.hungerdiagnosistool;

import static com.belrelix.hungerdiagnosistool.TestSupport.idle;
import static com.belrelix.hungerdiagnosistool.TestSupport.prefs;
import static com.belrelix.hungerdiagnosistool.TestSupport.startMain;
import static com.belrelix.hungerdiagnosistool.TestSupport.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.TimePickerDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.view.View;

import com.material.widget.Switch;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WellnessCoachTest {

    private Application app;
    private SharedPreferences prefs;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        prefs = prefs();
    }

    /** The menu, then Continue on its Wellness Coach item. */
    private View openCoach() {
        // JUnit makes a new test instance for each test, so activity starts null and the first
        // call in a test starts MainActivity; later calls in that test reuse it.
        if (activity == null) {
            activity = startMain(3);
        }
        activity.continueButtonPressed(3);
        idle();
        // The screen is found by its fragment tag; with a different tag this line throws
        // NullPointerException.
        return activity.getSupportFragmentManager().findFragmentByTag("WellnessCoach").getView();
    }

    private static void click(View screen, int id) {
        screen.findViewById(id).performClick();
        idle();
    }

    private static boolean on(View screen, int id) {
        // The switches are com.material.widget.Switch, not Android's, so the cast is to that
        // class.
        return ((Switch) screen.findViewById(id)).isChecked();
    }

    /** Taps a time field and sets its picker. */
    private static void pickTime(View screen, int id, int hour, int minute) {
        click(screen, id);
        // The click has just opened the picker, so it is the latest dialog.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        // The positive button confirms the time set with updateTime, which is what writes it into
        // the field.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    private int bootReceiverState() {
        // Reads COMPONENT_ENABLED_STATE_DEFAULT until something sets the receiver's state.
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, BootReceiver.class));
    }

    @Test
    public void saveEnabledStoresPrefsSchedulesTipsAndEnablesBootReceiver() {
        // The default 09:00 to 21:00 is saved.
        View coach = openCoach();
        // Both switches start off here, so one click turns each on; vibrate stays off.
        click(coach, R.id.enableSwitch);
        click(coach, R.id.soundSwitch);
        click(coach, R.id.save_btn);

        assertTrue(prefs.getBoolean("wellnesscoach", false) && prefs.getBoolean("wellnesscoachsound", false));
        assertFalse(prefs.getBoolean("wellnesscoachvibration", true));
        assertEquals("09:00", prefs.getString("wellnesscoachstartfrom", null));
        assertEquals("21:00", prefs.getString("wellnesscoachceaseafter", null));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiverState());
        // Exactly two alarms: one for the start time and one for the cease time.
        assertEquals(2, ReceiversTest.alarms().size());
        ReceiversTest.assertDaily(NotifyService.class, 9, 0);
        ReceiversTest.assertDaily(NotifyService2.class, 21, 0);
        assertEquals("You will receive tips and advice between 09:00 and 21:00", ShadowToast.getTextOfLatestToast());
        // Saving leaves the screen for the menu.
        assertEquals(MainFragment.class,
                activity.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer).getClass());
    }

    @Test
    public void ceaseTimeMustComeAfterStartTime() {
        View coach = openCoach();
        click(coach, R.id.enableSwitch);
        // The picker's times are written zero-padded as HH:mm.
        pickTime(coach, R.id.startFrom, 7, 5);
        // 06:50 is earlier than 07:05, so Save must refuse it.
        pickTime(coach, R.id.ceaseAfter, 6, 50);
        assertEquals("07:05", text(coach, R.id.startFrom));
        assertEquals("06:50", text(coach, R.id.ceaseAfter));

        click(coach, R.id.save_btn);
        assertEquals("Cease time should be always bigger than starting time!", ShadowToast.getTextOfLatestToast());

        // Equal times are refused too.
        pickTime(coach, R.id.ceaseAfter, 7, 5);
        click(coach, R.id.save_btn);
        // Two toasts in all, both refusals; no success toast was shown.
        assertEquals(2, ShadowToast.shownToastCount());
        // After a refusal nothing is stored, scheduled or enabled.
        assertFalse(prefs.contains("wellnesscoach"));
        assertTrue(ReceiversTest.alarms().isEmpty());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, bootReceiverState());

        // One minute later is accepted, and the alarms take the picked times.
        pickTime(coach, R.id.ceaseAfter, 7, 6);
        click(coach, R.id.save_btn);
        // 07:06 is one minute after 07:05, the smallest gap the picker's minutes allow.
        assertEquals("07:06", prefs.getString("wellnesscoachceaseafter", null));
        ReceiversTest.assertDaily(NotifyService.class, 7, 5);
        ReceiversTest.assertDaily(NotifyService2.class, 7, 6);
    }

    @Test
    public void cancelReloadsAndSavingDisabledDisablesBootReceiver() {
        // Saved state of an enabled coach with sound; vibrate and the cease time are not stored.
        prefs.edit().putBoolean("wellnesscoach", true).putBoolean("wellnesscoachsound", true)
                .putString("wellnesscoachstartfrom", "10:00").commit();
        app.getPackageManager().setComponentEnabledSetting(new ComponentName(app, BootReceiver.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
        // The boot broadcast to the enabled BootReceiver schedules the three alarms that the last
        // assertion expects to be cancelled.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(3, ReceiversTest.alarms().size());
        View coach = openCoach();
        assertEquals("10:00", text(coach, R.id.startFrom));
        // The screen loads its switches from the preferences; vibrate is off because it was never
        // stored.
        assertTrue(on(coach, R.id.enableSwitch) && on(coach, R.id.soundSwitch) && !on(coach, R.id.vibrateSwitch));

        pickTime(coach, R.id.startFrom, 11, 30);
        click(coach, R.id.soundSwitch);
        click(coach, R.id.vibrateSwitch);
        assertEquals("11:30", text(coach, R.id.startFrom));
        // Cancel brings back the saved start time and switch states, dropping the unsaved changes
        // above.
        click(coach, R.id.cancel_btn);
        assertEquals("10:00", text(coach, R.id.startFrom));
        assertTrue(on(coach, R.id.soundSwitch) && !on(coach, R.id.vibrateSwitch));

        // Turns the coach off, then saves.
        click(coach, R.id.enableSwitch);
        click(coach, R.id.save_btn);
        assertFalse(prefs.getBoolean("wellnesscoach", true));
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, bootReceiverState());
        // The three tips' alarms that the boot set are cancelled.
        assertTrue(ReceiversTest.alarms().isEmpty());
    }
}
