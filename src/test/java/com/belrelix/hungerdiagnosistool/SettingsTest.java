/*
 * Tests the Settings screen's goal inputs, save and cancel, reminder alarm and profile photo. Each
 * test opens MainActivity on page 4 and clicks views. Time is advanced in 50 ms steps, and the
 * goal weight, body fat goal and time are entered through their own pickers. Save checks its
 * inputs in order: goal weight, then time, then body fat goal or its disabling, each with its own
 * toast. When all are present it stores the goal weight in kilograms whatever the chosen unit,
 * sets a repeating reminder and returns to the menu.
 */
package com.belrelix.hungerdiagnosistool;

import static com.belrelix.hungerdiagnosistool.TestSupport.idleFor;
import static com.belrelix.hungerdiagnosistool.TestSupport.prefs;
import static com.belrelix.hungerdiagnosistool.TestSupport.startMain;
import static com.belrelix.hungerdiagnosistool.TestSupport.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.soundcloud.android.crop.CropImageActivity;
import com.triggertrap.seekarc.SeekArc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Save shows this toast both when the goal weight is missing and when the time is missing.
     */
    private static final String NO_WEIGHT = "You should enter a value for Goal Weight to track your evolution!";
    private SharedPreferences prefs;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        prefs = prefs();
    }

    private void openSettings() {
        main = startMain(4);
        idle();
    }

    private static void idle() {
        idleFor(Duration.ofMillis(50));
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    private void pickTime(int hour, int minute) {
        click(R.id.time_overlay);
        // The time overlay opens a TimePickerDialog; the cast fails if any other dialog came last.
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        // Pressing the positive button delivers the updated time to the screen's listener.
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** The goal weight from the input screen: the ruler scrolled by px, its value held. */
    private void rulerGoal(int px) {
        click(R.id.weight_overlay);
        main.findViewById(R.id.scrollView).scrollTo(px, 0);
        // A long click on the ruler's value stores it as the goal and shows a toast.
        main.findViewById(R.id.rule_measure).performLongClick();
        idle();
    }

    @Test
    public void saveStoresTheGoalsAndSetsTheReminder() {
        openSettings();
        // These choices are stored on save as userWeightMeasure 1 and userSelectedWeeks 2.
        click(R.id.btn1);
        click(R.id.weeks2);
        rulerGoal(9003); // 60 px a pound: 150.05
        assertEquals("Weight stored!", ShadowToast.getTextOfLatestToast());
        assertEquals("150.05", text(main, R.id.weight_overlay));

        click(R.id.body_fat_overlay);
        ((SeekArc) main.findViewById(R.id.seekArc)).setProgress(22);
        // As with the ruler, a long click stores the arc's value as the goal.
        main.findViewById(R.id.percent).performLongClick();
        idle();
        assertEquals("22", text(main, R.id.body_fat_overlay));

        pickTime(8, 30);
        ((TextView) main.findViewById(R.id.name_edittext)).setText("Ann");
        click(R.id.soundSwitch);
        click(R.id.save_btn);

        assertEquals("Saved!", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getBoolean("weighttrackerenabled", false));
        // The stored goal is in kilograms: 150.05 lb times 0.45359236 is about 68.06.
        assertEquals(150.05f * 0.45359236f, Float.parseFloat(prefs.getString("userweightgoal", "")), 0.001f);
        assertEquals(1, prefs.getInt("userWeightMeasure", 0));
        assertEquals(2, prefs.getInt("userSelectedWeeks", 0));
        assertEquals("08:30", prefs.getString("userWeightInTime", ""));
        assertEquals("22", prefs.getString("userfatgoal", ""));
        assertEquals("Ann", prefs.getString("username", ""));
        assertTrue(prefs.getBoolean("sound", false));
        // A successful save returns to the menu.
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer) instanceof MainFragment);

        ScheduledAlarm alarm = shadowOf((AlarmManager) main.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(NotifyService4.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // Two weeks in milliseconds: 14 × 86,400,000 = 1,209,600,000.
        assertEquals(14L * 24 * 3600 * 1000, alarm.interval);
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        // Compared in minutes of the day: 8 * 60 + 30 = 510.
        assertEquals(8 * 60 + 30, at.get(Calendar.HOUR_OF_DAY) * 60 + at.get(Calendar.MINUTE));
    }

    @Test
    public void saveNeedsAGoalWeightATimeAndABodyFatGoalOrItsDisablingAndStoresKilograms() {
        openSettings();
        pickTime(21, 5);
        assertEquals("21:05", text(main, R.id.time_overlay));
        click(R.id.save_btn);
        // The time alone is not enough; the goal weight is checked first.
        assertEquals(NO_WEIGHT, ShadowToast.getTextOfLatestToast());

        rulerGoal(920); // 80 px a stone: 11 st 7 lb; the time is read again from the prefs: none
        assertEquals("11.7", text(main, R.id.weight_overlay));
        click(R.id.save_btn);
        assertEquals(NO_WEIGHT, ShadowToast.getTextOfLatestToast());
        pickTime(21, 5);
        click(R.id.save_btn);
        // With a weight and a time, the missing body fat goal stops the save, and the tracker
        // stays disabled.
        assertEquals("You should enter a value for Goal Fat Body % or disable it!", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("weighttrackerenabled", false));

        prefs.edit().putBoolean("bodyfattrackerdisabled", true).commit();
        openSettings();
        // The disabled pref is read when the screen opens and shown in place of a fat goal.
        assertEquals("DISABLED", text(main, R.id.body_fat_overlay));
        ((TextView) main.findViewById(R.id.name_edittext)).setText("Ann");
        pickTime(21, 5);
        click(R.id.save_btn);
        assertEquals("DISABLED", prefs.getString("userfatgoal", ""));
        // 11 st 7 lb is 11 × 6.350293 + 7 × 0.45359236, about 73.03 kg.
        assertEquals(11 * 6.350293f + 7 * 0.45359236f, Float.parseFloat(prefs.getString("userweightgoal", "")), 0.001f);

        openSettings();
        ((TextView) main.findViewById(R.id.name_edittext)).setText("Bob");
        click(R.id.cancel_btn);
        // Cancel drops the unsaved "Bob" and the field shows the stored name again.
        assertEquals("Ann", text(main, R.id.name_edittext));
    }

    @Test
    public void pickedPhotoIsCroppedAndSavedAsProfile() throws Exception {
        openSettings();
        click(R.id.menu);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        // The started intent wraps the gallery request in EXTRA_INTENT.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        Intent gallery = pick.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT + " image/*", gallery.getAction() + " " + gallery.getType());

        // A real 120 by 90 PNG in the app's files directory gives the crop screen something it can
        // decode.
        File photo = new File(main.getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap bitmap = Bitmap.createBitmap(120, 90, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLUE);
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Answers the pick request as if the gallery returned this file.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        // The crop activity is built from the captured intent, since the shadow only records the
        // request.
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        idle();
        // Done does nothing until the crop screen's own thread has loaded the photo, or while it saves.
        for (int i = 0; i < 600 && !cropper.isFinishing(); i++) {
            cropper.findViewById(com.soundcloud.android.crop.R.id.btn_done).performClick();
            Thread.sleep(50);
            idle();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(cropper).getResultCode());
        // Passes the crop screen's result back to main as the answer to its crop request.
        shadowOf(main).receiveResult(crop, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        idle();

        String image = prefs.getString("image", "");
        // The saved profile path must end in imageDir/profile.jpg and the file must not be empty.
        assertTrue(image, image.endsWith("imageDir/profile.jpg") && new File(image).length() > 0);
        openSettings();
        ImageView shown = (ImageView) main.findViewById(R.id.userImageView);
        assertEquals(shown.getWidth(), shown.getDrawable().getIntrinsicWidth()); // the photo, scaled to the view
    }

    @Test
    public void savingAgainWithoutEditingKeepsAGoalInPoundsOrStones() {
        float goal = 11 * 6.350293f + 7 * 0.45359236f; // 161 lb: 11 st 7 lb
        // Unit 1 is pounds and 3 is stones, shown as "161.00" and "11.7".
        for (int unit : new int[]{1, 3}) {
            prefs.edit().putString("userweightgoal", "" + goal).putInt("userWeightMeasure", unit)
                    .putString("userWeightInTime", "08:30").putBoolean("bodyfattrackerdisabled", true).commit();
            openSettings();
            assertEquals(unit == 1 ? "161.00" : "11.7", text(main, R.id.weight_overlay));
            click(R.id.save_btn);
            assertEquals("Saved!", ShadowToast.getTextOfLatestToast());
            // Showing the goal in either unit and saving it again gives back the same kilogram
            // value within 0.001.
            assertEquals(goal, Float.parseFloat(prefs.getString("userweightgoal", "")), 0.001f);
        }
    }
}
