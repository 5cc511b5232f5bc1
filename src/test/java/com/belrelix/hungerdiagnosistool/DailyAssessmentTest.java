/*
 * Robolectric tests of the daily self assessment: five scores from 1 to 10 typed into fields,
 * saved to daily_assessment_tool at most once a day, and a history activity with one column per
 * stored day. setUp opens the tool from the main menu and keeps today's date in the dd/mm/yyyy
 * form that the screen and table use. rows() reads the table directly through TooolsSQLiteHelper,
 * and columns() reads the children of the history's list. A saved first entry opens the history
 * through an intent, which the tests start by hand.
 */
package com.belrelix.hungerdiagnosistool;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.belrelix.hungerdiagnosistool.entities.DailyAssessment;
import com.belrelix.hungerdiagnosistool.helpers.TooolsSQLiteHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.belrelix.hungerdiagnosistool.TestSupport.idle;
import static com.belrelix.hungerdiagnosistool.TestSupport.startMain;
import static com.belrelix.hungerdiagnosistool.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Daily Self Assessment, opened from the main menu, and its history. */
@RunWith(RobolectricTestRunner.class)
public class DailyAssessmentTest {

    private static final String INVALID = "Invalid inputs. Only numbers between 1 and 10";
    /**
     * Field order matches the arguments of enter: effort, beating, exercise, drinking, water.
     */
    private static final int[] FIELDS = {R.id.effort_edittext, R.id.beating_edittext, R.id.exercise_edittext,
            R.id.drinking_edittext, R.id.water_edittext};

    private MainActivity activity;
    private String today;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        activity = startMain(3);
        idle();
        // Clicking mainicon_6 picks the assessment on the menu, and Continue opens it.
        click(R.id.mainicon_6);
        click(R.id.lowportion_continue_btn);
        Time now = new Time();
        now.setToNow();
        today = now.format("%d/%m/%Y");
    }

    @Test
    public void saveStoresTodaysScoresAndTheHistoryShowsThemWithTheirMean() {
        assertEquals("Daily Assessment Tool", text(activity.findViewById(R.id.topbar_title)));
        assertEquals(today, text(activity.findViewById(R.id.date_title_strong)));

        enter("7", "8", "6", "5", "9");
        click(R.id.save_btn);

        assertEquals("Saved successfully", ShadowToast.getTextOfLatestToast());
        // A single row holds today's date and the five scores.
        assertEquals("[" + today + " e7 b8 x6 d5 w9]", rows().toString());
        // A first save clears the fields and starts the history activity.
        assertEquals("", text(activity.findViewById(R.id.water_edittext)));
        Intent history = shadowOf(activity).getNextStartedActivity();
        assertEquals(DailyAssessmentToolActivity.class.getName(), history.getComponent().getClassName());

        Activity shown = Robolectric.buildActivity(DailyAssessmentToolActivity.class, history).setup().get();
        // Columns: date, effort, exercise, drinking, water, cravings (beating), total (mean).
        assertEquals("[" + today.substring(0, 5) + " 7 6 5 9 8 7]", columns(shown).toString());
        assertTrue(shown.findViewById(R.id.close).performClick());
        assertTrue(shown.isFinishing());
    }

    /** A second save the same day updates the one row and stays on the screen. */
    @Test
    public void secondSaveTheSameDayUpdatesTheRow() {
        enter("7", "8", "6", "5", "9");
        click(R.id.save_btn);
        shadowOf(activity).getNextStartedActivity();

        // A second save the same day rewrites the row, keeps the typed values (water still 1) and
        // opens nothing.
        enter("2", "3", "4", "10", "1");
        click(R.id.save_btn);
        assertEquals("Assessment for today updated!", ShadowToast.getTextOfLatestToast());
        assertEquals("[" + today + " e2 b3 x4 d10 w1]", rows().toString());
        assertEquals("1", text(activity.findViewById(R.id.water_edittext)));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Drinking 11 is refused and the row keeps the earlier scores.
        enter("2", "3", "4", "11", "1");
        click(R.id.save_btn);
        assertEquals(INVALID, ShadowToast.getTextOfLatestToast());
        assertEquals("[" + today + " e2 b3 x4 d10 w1]", rows().toString());
    }

    /** Each score must be a number from 1 to 10; anything else stores nothing and stays put. */
    @Test
    public void scoresOutsideOneToTenAreRefused() {
        // Each set has one bad value: 0, 11, empty, -3 or 0.
        String[][] bad = {{"0", "5", "5", "5", "5"}, {"5", "11", "5", "5", "5"}, {"5", "5", "", "5", "5"},
                {"5", "5", "5", "-3", "5"}, {"5", "5", "5", "5", "0"}};
        for (String[] scores : bad) {
            // Resetting first makes each check see its own toast, not one left from the set
            // before.
            ShadowToast.reset();
            enter(scores);
            click(R.id.save_btn);
            assertEquals(String.join(",", scores), INVALID, ShadowToast.getTextOfLatestToast());
        }
        assertTrue(rows().isEmpty());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The bounds 1 and 10 themselves are accepted.
        enter("1", "10", "1", "10", "1");
        click(R.id.save_btn);
        assertEquals("Saved successfully", ShadowToast.getTextOfLatestToast());
        assertEquals("[" + today + " e1 b10 x1 d10 w1]", rows().toString());
    }

    /** The history button lists every stored day side by side; the total is the mean rounded down. */
    @Test
    public void historyListsEveryDayWithTheTruncatedMean() throws Exception {
        // Time.set takes a zero-based month, so 2 is March and 11 December, which the history
        // shows as 03/03 and 28/12.
        store(3, 2, 2015, 1, 1, 1, 1, 2);
        store(28, 11, 2015, 10, 9, 10, 9, 10);
        click(R.id.history_btn);
        Intent history = shadowOf(activity).getNextStartedActivity();
        Activity shown = Robolectric.buildActivity(DailyAssessmentToolActivity.class, history).setup().get();

        // Means round down: (1+1+1+1+2)/5 = 6/5 gives 1, and (10+9+10+9+10)/5 = 48/5 = 9.6 gives
        // 9.
        assertEquals("[03/03 1 1 1 2 1 1, 28/12 10 10 9 10 9 9]", columns(shown).toString());
    }

    private void store(int day, int month, int year, int effort, int beating, int exercise, int drinking, int water) throws Exception {
        DailyAssessment a = new DailyAssessment();
        a.effort = effort;
        a.beating = beating;
        a.exercise = exercise;
        a.drinking = drinking;
        a.water = water;
        a.date = new Time();
        a.date.set(day, month, year);
        a.store();
    }

    private void enter(String... scores) {
        for (int i = 0; i < FIELDS.length; i++) {
            ((EditText) activity.findViewById(FIELDS[i])).setText(scores[i]);
        }
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        Cursor c = TooolsSQLiteHelper.instance().select("SELECT date, effort, beating, exercise, drinking, water FROM daily_assessment_tool ORDER BY id");
        while (c.moveToNext()) {
            rows.add(c.getString(0) + " e" + c.getInt(1) + " b" + c.getInt(2) + " x" + c.getInt(3) + " d" + c.getInt(4) + " w" + c.getInt(5));
        }
        c.close();
        return rows;
    }

    private static List<String> columns(Activity shown) {
        // The list's first child is the row that holds one child per stored day.
        ViewGroup row = (ViewGroup) ((ViewGroup) shown.findViewById(R.id.hListView)).getChildAt(0);
        List<String> columns = new ArrayList<>();
        for (int i = 0; i < row.getChildCount(); i++) {
            View c = row.getChildAt(i);
            StringBuilder s = new StringBuilder(text(c.findViewById(R.id.date)));
            // waterIntake shows the drinking score and cravings the beating score, so the order
            // differs from the table's.
            for (int id : new int[]{R.id.effort, R.id.exercise, R.id.waterIntake, R.id.water, R.id.cravings, R.id.total}) {
                s.append(' ').append(text(c.findViewById(id)));
            }
            columns.add(s.toString());
        }
        return columns;
    }

    private void click(int id) {
        // performClick returns true only when a click listener ran, so this also checks that the
        // view is wired.
        assertTrue(activity.findViewById(id).performClick());
        idle();
    }
}
