/*
 * Robolectric tests of MainActivity's weight tracker: the menu page's graph icons starting the two
 * graph activities, the reminder entry storing today's weight and body fat, and the input screen
 * turning body fat tracking off and on. Each test resets the app's singletons and opens
 * MainActivity with an Intent that picks a page ("fragment") or the tracker ("weighttracker"). It
 * then works views by id with clicks, long clicks, ruler scrolls and synthetic arc taps, idling 50
 * ms after each so posted work runs before the assertions. Results are read back from
 * TooolsSQLiteHelper's rows, the shared preferences and the latest toast.
 */
package com.belrelix.hungerdiagnosistool;

import static com.belrelix.hungerdiagnosistool.TestSupport.idleFor;
import static com.belrelix.hungerdiagnosistool.TestSupport.prefs;
import static com.belrelix.hungerdiagnosistool.TestSupport.startMain;
import static com.belrelix.hungerdiagnosistool.TestSupport.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belrelix.hungerdiagnosistool.entities.WeightDataUnit;
import com.belrelix.hungerdiagnosistool.helpers.TooolsSQLiteHelper;
import com.triggertrap.seekarc.SeekArc;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class WeightTrackerTest {

    private SharedPreferences prefs;
    /**
     * The activity under test; each open call replaces it, so views found before a later open
     * belong to the old activity.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // Runs before every test so singleton state from an earlier test cannot leak into this
        // one.
        TestSupport.resetSingletons();
        prefs = prefs();
    }

    private void open(Intent intent) {
        main = startMain(intent);
        // Lets posted work run after start so the assertions see the page the intent asked for.
        idle();
    }

    /** The tracker as the reminder's Go on opens it, its ruler scrolled by px. */
    private void weighIn(int unit, int px) {
        // The unit is committed before open because the tracker reads it when it starts; in these
        // tests 1 shows pounds ("IN LBs") and 3 shows stone.
        prefs.edit().putInt("userWeightMeasure", unit).commit();
        open(new Intent().putExtra("weighttracker", true));
        // The ruler's value follows the horizontal scroll: at 60 px a pound, 9000 px reads 150.00.
        main.findViewById(R.id.scrollView).scrollTo(px, 0);
    }

    private static void idle() {
        idleFor(Duration.ofMillis(50));
    }

    private void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    private void hold(int id) {
        main.findViewById(id).performLongClick();
        idle();
    }

    private void touchArc() {
        View arc = main.findViewById(R.id.seekArc);
        // A down and up at the arc's horizontal middle, 4 px below its top edge; the tests expect
        // it to set a nonzero body fat when tracking is on and to leave "0" when it is off.
        arc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, arc.getWidth() / 2f, 4, 0));
        arc.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, arc.getWidth() / 2f, 4, 0));
    }

    /** The arc's number, laid out above the % button with room for its text. */
    private String fatNumber() {
        TextView number = (TextView) main.findViewById(R.id.bodyfat_unit);
        // Fails unless the number has its own room: a non-negative top, a height of at least one
        // text line, and a bottom no lower than the % button's top.
        assertTrue(number.getTop() >= 0 && number.getHeight() >= number.getLineHeight());
        assertTrue(number.getBottom() <= main.findViewById(R.id.percent).getTop());
        return text(number);
    }

    @Test
    public void trackerFromTheMenuOpensTheGraphs() {
        // The tracker preference is committed before MainActivity opens on page 1, where the graph
        // icons are clicked.
        prefs.edit().putBoolean("weighttrackerenabled", true).commit();
        open(new Intent().putExtra("fragment", 1));
        click(R.id.graph_icon1);
        // getNextStartedActivity takes the intent off Robolectric's queue, so the second check
        // sees only the second click's start.
        assertEquals(WeightGraphActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        click(R.id.graph_icon2);
        assertEquals(FatGraphActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void trackerFromTheReminderStoresTodaysWeightInKilogramsAndBodyFat() {
        // Today in the yyyyMMdd form of the rows' yearmonthday, formatted in Locale.US so the
        // digits do not depend on the machine's locale.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        weighIn(1, 9000); // 60 px a pound
        assertEquals("IN LBs", text(main, R.id.bodyweight_unit));
        assertEquals("150.00", text(main, R.id.rule_measure));
        hold(R.id.rule_measure);
        assertEquals("Weight stored!", ShadowToast.getTextOfLatestToast());
        List<WeightDataUnit> weights = TooolsSQLiteHelper.instance().getWeights();
        // The weight is stored in kilograms: 150 lb × 0.45359236 = 68.039 kg.
        assertEquals(150 * 0.45359236f, weights.get(0).value, 0.001f);
        assertEquals(today, weights.get(0).yearmonthday);

        // 920 px is 11.5 stone at 80 px a stone; the half stone is 7 of its 14 pounds, which the
        // ruler writes after the dot as "11.7".
        weighIn(3, 920); // 80 px a stone, the rest in whole pounds: 11 st 7 lb
        assertEquals("11.7", text(main, R.id.rule_measure));
        hold(R.id.rule_measure);
        weights = TooolsSQLiteHelper.instance().getWeights();
        // Storing again on the same day leaves one row, now holding the new weight.
        assertEquals(1, weights.size());
        // 11 × 6.350293 + 7 × 0.45359236 = 69.853 + 3.175 = 73.028 kg.
        assertEquals(11 * 6.350293f + 7 * 0.45359236f, weights.get(0).value, 0.001f);

        touchArc();
        String fat = fatNumber();
        assertNotEquals("0", fat);
        hold(R.id.percent);
        assertEquals("Body Fat % stored!", ShadowToast.getTextOfLatestToast());
        List<WeightDataUnit> fats = TooolsSQLiteHelper.instance().getBodyFats();
        // The stored body fat equals the whole number the arc showed, with no tolerance.
        assertEquals(Integer.parseInt(fat), fats.get(0).value, 0f);
        assertEquals(today, fats.get(0).yearmonthday);
    }

    @Test
    public void inputScreenDisablesAndEnablesBodyFat() {
        open(new Intent().putExtra("fragment", 4));
        // Tapping the body fat overlay shows the save hint and the upper overlay and hides the
        // lower one; the weight overlay does the opposite at the end of this test.
        click(R.id.body_fat_overlay);
        assertEquals(View.VISIBLE, main.findViewById(R.id.dialogPressToSaveFat).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.upper_overlay).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.lower_overlay).getVisibility());

        click(R.id.disable_body_fat_btn);
        assertEquals("Disabled!", ShadowToast.getTextOfLatestToast());
        assertTrue(prefs.getBoolean("bodyfattrackerdisabled", false));
        assertEquals("Enable Body Fat %", text(main, R.id.disable_message));
        touchArc();
        // With body fat disabled the arc tap leaves the value at "0".
        assertEquals("0", text(main, R.id.bodyfat_unit));
        hold(R.id.percent);
        // Holding % while disabled stores -1 rather than the arc's 0.
        assertEquals(-1, prefs.getInt("bodyFatProgressMeasure", 0));
        assertEquals("DISABLED", text(main, R.id.body_fat_overlay));

        click(R.id.body_fat_overlay);
        // The same button toggles, so a second press re-enables.
        click(R.id.disable_body_fat_btn);
        assertEquals("Enabled!", ShadowToast.getTextOfLatestToast());
        assertFalse(prefs.getBoolean("bodyfattrackerdisabled", true));
        assertEquals("Disable Body Fat %", text(main, R.id.disable_message));
        touchArc();
        assertNotEquals("0", fatNumber());

        // Back leads to the overlays again, where the weight overlay shows the lower overlay and
        // hides the upper one.
        main.onBackPressed();
        idle();
        click(R.id.weight_overlay);
        assertEquals(View.VISIBLE, main.findViewById(R.id.lower_overlay).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.upper_overlay).getVisibility());
    }

    @Test
    public void inputScreenKeepsTheArcValueOnReEnablingAndHonoursStoredChoices() {
        open(new Intent().putExtra("fragment", 4));
        click(R.id.body_fat_overlay);
        ((SeekArc) main.findViewById(R.id.seekArc)).setProgress(22);
        click(R.id.disable_body_fat_btn);
        click(R.id.disable_body_fat_btn);
        hold(R.id.percent);
        // The arc's 22 survives disabling and re-enabling and is what the hold stores.
        assertEquals(22, prefs.getInt("bodyFatProgressMeasure", 0));

        // disabled in an earlier session
        open(new Intent().putExtra("fragment", 4));
        click(R.id.body_fat_overlay);
        click(R.id.disable_body_fat_btn);
        // A new MainActivity still shows the disabled state, so the choice outlasts the activity
        // that made it.
        open(new Intent().putExtra("fragment", 4));
        click(R.id.body_fat_overlay);
        assertEquals("Enable Body Fat %", text(main, R.id.disable_message));
        touchArc();
        assertEquals("0", text(main, R.id.bodyfat_unit));

        // With showPressToSavePopup off, going to the second tracker page leaves the save hint
        // hidden.
        prefs.edit().putBoolean("showPressToSavePopup", false).commit();
        main.goToWeigthTracker2Fragment();
        assertEquals(View.GONE, main.findViewById(R.id.dialogPressToSave).getVisibility());
    }
}
