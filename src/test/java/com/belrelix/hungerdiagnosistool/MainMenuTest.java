/*
 * Drives MainActivity's dial menu under Robolectric. Each test starts the activity with a
 * "fragment" extra that picks the first page, clicks views and idles the looper. It then checks
 * the current fragment, the top bar, the selection label and which drawable resource each view was
 * created from. Popup tests rely on preferences persisting between the activities started within
 * one test, so a stored opt-out shows on the next start. setUp resets the support singletons
 * before fetching the application and prefs.
 */
package com.belrelix.hungerdiagnosistool;

import static com.belrelix.hungerdiagnosistool.TestSupport.current;
import static com.belrelix.hungerdiagnosistool.TestSupport.idle;
import static com.belrelix.hungerdiagnosistool.TestSupport.prefs;
import static com.belrelix.hungerdiagnosistool.TestSupport.startMain;
import static com.belrelix.hungerdiagnosistool.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class MainMenuTest {

    /**
     * Both arrays are indexed by item number 1 to 8, with slot 0 as filler, so ICONS[i] and
     * LABELS[i] belong to the same item.
     */
    private static final int[] ICONS = {0, R.id.mainicon_1, R.id.mainicon_2, R.id.mainicon_3, R.id.mainicon_4,
            R.id.mainicon_5, R.id.mainicon_6, R.id.mainicon_7, R.id.mainicon_8};
    private static final String[] LABELS = {null, "Mindful Eating Tool", "Craving Buster", "Wellness Coach",
            "Thought Journal", "Weight Tracker", "Daily Self Assessment Tool", "Settings", "Hunger Diagnosis Tool"};

    private Context app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        prefs = prefs();
        // The Craving Buster exercise creates its music player on every start.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    /**
     * Idling after startMain lets fragment transactions and posted work finish before any
     * assertion reads the screen.
     */
    private MainActivity open(Intent extras) {
        MainActivity a = startMain(extras);
        idle();
        return a;
    }

    private MainActivity open(int page) {
        // Pages used here are 3 for the menu, 2 for the user guide, 4 for settings and 1, which
        // shows the tracker prompt with no fragment loaded.
        return open(new Intent().putExtra("fragment", page));
    }

    private static void click(MainActivity a, int id) {
        a.findViewById(id).performClick();
        idle();
    }

    private static String label(MainActivity a) {
        return text(a, R.id.selection);
    }

    private static int background(MainActivity a, int id) {
        // Compares the resource the background was inflated from, because two inflations of one
        // drawable are different objects.
        return shadowOf(a.findViewById(id).getBackground()).getCreatedFromResId();
    }

    private static int image(MainActivity a, int id) {
        return shadowOf(((ImageView) a.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void assertVisible(MainActivity a, int id, boolean visible) {
        // Only VISIBLE or GONE is accepted, so an INVISIBLE view fails either expectation.
        assertEquals(visible ? View.VISIBLE : View.GONE, a.findViewById(id).getVisibility());
    }

    /** Title shown with the back button (a tool screen), or the logo alone (the menu). */
    private static void assertTopBar(MainActivity a, String title) {
        assertVisible(a, R.id.topbar_title, title != null);
        assertVisible(a, R.id.topbar_back_btn, title != null);
        assertVisible(a, R.id.topbar_logo, title == null);
        if (title != null)
            assertEquals(title, text(a, R.id.topbar_title));
    }

    /** Drags the dial from its top round its centre, through the window as a finger would. */
    private static void turnDial(MainActivity a, float to) {
        View dial = a.findViewById(R.id.rotateControl);
        int[] frame = new int[2];
        ((View) dial.getParent()).getLocationInWindow(frame);
        // The parent's window position plus the dial's own offset gives the dial's centre in
        // window coordinates. Those are the coordinates that events dispatched to the decor view
        // use.
        float cx = frame[0] + dial.getLeft() + dial.getWidth() / 2f;
        float cy = frame[1] + dial.getTop() + dial.getHeight() / 2f;
        // A radius of a third of the width keeps the drag inside the dial.
        float r = dial.getWidth() / 3f;
        // The turn is measured from the dial's current rotation. For example, turning to 90.5 from
        // 0 ends near (cx + r, cy), a quarter turn clockwise with y growing downward.
        double turn = Math.toRadians(to - dial.getRotation());
        View root = a.getWindow().getDecorView();
        // All three events share down time t; the move and the up follow 50 and 100 ms later.
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, cx, cy - r, 0));
        float x = cx + r * (float) Math.sin(turn), y = cy - r * (float) Math.cos(turn);
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void menuOpensOnHungerDiagnosisAndContinueAndBackSwitchTheTopBar() {
        // The menu opens with item 8 already selected.
        MainActivity a = open(3);
        assertTrue(current(a) instanceof MainFragment);
        assertTopBar(a, null);
        assertEquals(R.drawable.topbar_bg, image(a, R.id.topbar_bg));
        assertEquals("Hunger Diagnosis Tool", label(a));
        assertEquals(R.drawable.mainicon_selected_bg, background(a, R.id.mainicon_8));

        click(a, R.id.lowportion_continue_btn);
        assertTrue(current(a) instanceof HungerDiagnosisToolFragment);
        assertTopBar(a, "Hunger Diagnosis Tool");
        assertEquals(R.drawable.topbar_bg_gray, image(a, R.id.topbar_bg));

        click(a, R.id.topbar_back_btn);
        assertTrue(current(a) instanceof MainFragment);
        assertTopBar(a, null);
        // Back from a tool returns to the menu without finishing the activity, unlike back from
        // the user guide.
        assertFalse(a.isFinishing());
    }

    @Test
    public void eachIconSelectsItsToolAndContinueOpensIt() {
        // Item 5 has no screen here: with fresh prefs the tracker is off, so Continue shows a
        // prompt instead. Item 2's title differs from its menu label.
        Class<?>[] screens = {null, MindFulEatingToolFragment.class, CarvingBusterFragment.class,
                WellnessCoachFragment.class, ThoughtJournalFragment.class, null,
                DaylyAssessmentToolFragment.class, SettingsFragment.class, HungerDiagnosisToolFragment.class};
        String[] titles = {null, "Mindful Eating Tool", "Welcome to Craving Buster", "Wellness Coach",
                "Thought Journal", null, "Daily Assessment Tool", "Settings", "Hunger Diagnosis Tool"};
        MainActivity a = open(3);
        for (int i = 1; i <= 8; i++) {
            click(a, ICONS[i]);
            assertEquals(LABELS[i], label(a));
            // Items sit 45 degrees apart. Selecting item i turns the dial to (i - 1) * 45, so item
            // 3 sits at 90.
            assertEquals((i - 1) * 45f, a.findViewById(R.id.rotateControl).getRotation(), 0f);
            // Exactly one icon carries the selected background after each click.
            for (int j = 1; j <= 8; j++)
                assertEquals(j == i ? R.drawable.mainicon_selected_bg : R.drawable.mainicon_unselected_bg,
                        background(a, ICONS[j]));

            click(a, R.id.lowportion_continue_btn);
            if (screens[i] == null) {
                // The tracker is off: its prompt shows; Cancel goes to the menu.
                assertVisible(a, R.id.dialogSettings, true);
                click(a, R.id.cancelSettings_btn);
                assertVisible(a, R.id.dialogSettings, false);
            } else {
                assertEquals(screens[i], current(a).getClass());
                assertTopBar(a, titles[i]);
                click(a, R.id.topbar_back_btn);
            }
            // Both branches must end back on the menu, with the logo in place of a title.
            assertTrue(current(a) instanceof MainFragment);
            assertTopBar(a, null);
        }
    }

    @Test
    public void turningTheDialSelectsTheItemOfEachSector() {
        MainActivity a = open(3);
        // Each pair gives a whole degree at the edge of a sector, with 0.5 added below. With that
        // offset, 22.5 still selects item 1 and 23.5 selects item 2. Near the top, 338.5 and 359.5
        // wrap back to item 1.
        int[][] angleItem = {{0, 1}, {22, 1}, {23, 2}, {67, 2}, {68, 3}, {112, 3}, {113, 4}, {157, 4},
                {158, 5}, {202, 5}, {203, 6}, {247, 6}, {248, 7}, {292, 7}, {293, 8}, {337, 8}, {338, 1}, {359, 1}};
        for (int[] pair : angleItem) {
            turnDial(a, pair[0] + 0.5f);
            assertEquals("angle " + pair[0], LABELS[pair[1]], label(a));
            assertEquals(R.drawable.mainicon_selected_bg, background(a, ICONS[pair[1]]));
        }
        // 100.5 falls in item 3's sector, so Continue opens Wellness Coach.
        turnDial(a, 100.5f);
        click(a, R.id.lowportion_continue_btn);
        assertTrue(current(a) instanceof WellnessCoachFragment);
    }

    /**
     * Lets each table row hold its own way of reaching a popup. Every run() starts a fresh
     * activity against the same prefs.
     */
    interface Show {
        MainActivity run();
    }

    private MainActivity choose(int item) {
        MainActivity a = open(3);
        click(a, ICONS[item]);
        click(a, R.id.lowportion_continue_btn);
        return a;
    }

    private MainActivity chooseAndClick(int item, int id) {
        MainActivity a = choose(item);
        click(a, id);
        return a;
    }

    @Test
    public void popupOkHidesItAndSavesOnlyAChosenDontShowAgain() {
        // Each row holds how to show the popup, the popup, the don't-show toggle, OK, the pref
        // key, and the value stored on opting out. That value is true for the don't-show keys and
        // false for the show keys.
        Object[][] popups = {
                {(Show) () -> chooseAndClick(2, R.id.next_btn), R.id.dialogCarving, R.id.dont_show_again_btn,
                        R.id.ok_btn_carving, "dontShowCarvingDialog", true},
                {(Show) () -> choose(4), R.id.dialogThoughJournal, R.id.dont_show_again_thought_btn,
                        R.id.okThought_btn, "showToughtsPopup", false},
                {(Show) () -> choose(6), R.id.dialogAssessment, R.id.dont_show_againAssessment,
                        R.id.dialogAssessmentOkButton, "showAssessmentDialog", true},
                {(Show) () -> chooseAndClick(7, R.id.weight_overlay), R.id.dialogPressToSave,
                        R.id.dont_show_again2_btn, R.id.dialogPressToSaveOkButton, "showPressToSavePopup", false},
                {(Show) () -> chooseAndClick(7, R.id.body_fat_overlay), R.id.dialogPressToSaveFat,
                        R.id.dont_show_again2_btnFat, R.id.dialogPressToSaveOkButtonFat, "showPressToSavePopupFat", false},
                {(Show) () -> open(new Intent().putExtra("weighttracker", true)), R.id.dialogPressToSaveGeneral,
                        R.id.dont_show_again2_btnGeneral, R.id.dialogPressToSaveOkButtonGeneral,
                        "showPressToSavePopupGeneral", false},
        };
        for (Object[] p : popups) {
            Show show = (Show) p[0];
            int popup = (Integer) p[1], toggle = (Integer) p[2], ok = (Integer) p[3];
            String key = (String) p[4];

            // Toggled on and off again: OK hides the popup and stores nothing.
            MainActivity a = show.run();
            assertVisible(a, popup, true);
            // Each toggle click swaps the image between the disable and remember drawables.
            click(a, toggle);
            assertEquals(key, R.drawable.disable, image(a, toggle));
            click(a, toggle);
            assertEquals(key, R.drawable.carving_dialog_remember, image(a, toggle));
            click(a, ok);
            assertVisible(a, popup, false);
            // contains checks that the key was never written, which a default value alone cannot
            // show.
            assertFalse(key, prefs.contains(key));

            a = show.run();
            assertVisible(a, popup, true);
            click(a, toggle);
            click(a, ok);
            assertVisible(a, popup, false);
            // The default is the opposite of the expected value, so the check passes only if the
            // key was written with that value.
            assertEquals(key, p[5], prefs.getBoolean(key, !(Boolean) p[5]));

            // A third showing stays hidden because the stored choice is read again on start.
            assertVisible(show.run(), popup, false);
        }
        // Carving Buster's OK, like Next once opted out, goes on to the exercise.
        assertTrue(current(chooseAndClick(2, R.id.next_btn)) instanceof CarvingBuster2Fragment);
    }

    @Test
    public void otherPopupsHideOnOkAndTrackerPromptOkOpensSettings() {
        // Item 1's info dialog shows on entry and has no don't-show option here.
        MainActivity a = choose(1);
        assertVisible(a, R.id.dialog, true);
        click(a, R.id.ok_btn);
        assertVisible(a, R.id.dialog, false);

        a = chooseAndClick(7, R.id.info);
        assertVisible(a, R.id.dialogWeightInfo, true);
        click(a, R.id.okWeight_btn);
        assertVisible(a, R.id.dialogWeightInfo, false);

        a = open(1);
        // Page 1 loads no fragment; the tracker prompt is the only thing shown until OK opens
        // Settings.
        assertNull(current(a));
        assertVisible(a, R.id.dialogSettings, true);
        click(a, R.id.okSettings_btn);
        assertVisible(a, R.id.dialogSettings, false);
        assertTrue(current(a) instanceof SettingsFragment);
        assertTopBar(a, "Settings");
    }

    @Test
    public void userGuideShowsItsTitleAndTextAndBackLeaves() {
        MainActivity a = open(2);
        assertTrue(current(a) instanceof UserGuideFragment);
        assertTopBar(a, "User Guide");
        String text = ((TextView) a.findViewById(R.id.user_guide_text)).getText().toString();
        assertEquals(app.getText(R.string.user_guide).toString(), text);
        assertTrue(text.contains("Craving Buster"));

        click(a, R.id.topbar_back_btn);
        // Back from the user guide finishes the activity itself.
        assertTrue(a.isFinishing());
    }

    @Test
    public void clicksSoundAndContinueVibratesOnlyAsThePrefsSay() throws Exception {
        // commit writes synchronously, so the activity started next reads these values.
        prefs.edit().putBoolean("sound", true).putBoolean("vibrate", true).commit();
        MainActivity a = open(3);
        // The menu's own selection of item 8 on resume stays silent.
        assertFalse(shadowOf(WelcomeActivityTest.soundPool()).wasResourcePlayed(R.raw.computer));
        click(a, R.id.mainicon_2);
        assertTrue(shadowOf(WelcomeActivityTest.soundPool()).wasResourcePlayed(R.raw.computer));
        click(a, R.id.lowportion_continue_btn);
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        // The shadow records the duration of the last vibrate call, 500 ms here.
        assertEquals(500, shadowOf(vibrator).getMilliseconds());

        prefs.edit().putBoolean("sound", false).putBoolean("vibrate", false).commit();
        // Both records are cleared so the second half sees only effects from its own clicks.
        shadowOf(WelcomeActivityTest.soundPool()).clearPlayed();
        vibrator.cancel();
        a = open(3);
        click(a, R.id.mainicon_2);
        click(a, R.id.lowportion_continue_btn);
        assertFalse(shadowOf(WelcomeActivityTest.soundPool()).wasResourcePlayed(R.raw.computer));
        assertFalse(shadowOf(vibrator).isVibrating());
    }
}
