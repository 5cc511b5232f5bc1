/*
 * Robolectric tests that drive the journal page of MainActivity, started on fragment 0, through
 * its own views. They pick a location from the drop-down rows, set the date and time through the
 * picker dialogs, type a thought and a craving, and press update. They then check the toast, the
 * rows stored in thought_journal, the My Entries list and the export intent. The save helper
 * performs the whole input sequence. The rows helper reads the table directly, while the listed
 * helper reads what the list adapter shows, so stored and displayed forms can be compared.
 */
package com.belrelix.hungerdiagnosistool;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Vibrator;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belrelix.hungerdiagnosistool.helpers.TooolsSQLiteHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static com.belrelix.hungerdiagnosistool.TestSupport.idle;
import static com.belrelix.hungerdiagnosistool.TestSupport.prefs;
import static com.belrelix.hungerdiagnosistool.TestSupport.startMain;
import static com.belrelix.hungerdiagnosistool.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The Thought Journal and My Entries, opened from the welcome screen's journal button. */
@RunWith(RobolectricTestRunner.class)
public class ThoughtJournalTest {

    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        // Cleared before startMain, so the database the activity opens belongs to this test's
        // fresh application.
        TestSupport.resetSingletons();
        activity = startMain(0);
        // Runs the tasks the activity posted while it started, before any view is touched.
        idle();
    }

    @Test
    public void saveStoresTheEntryWithItsPickedDateTimeAndLocation() {
        // Vibration is switched on so the failed save below can be seen to vibrate for 500 ms.
        prefs().edit().putBoolean("vibrate", true).commit();
        // Only a craving and no thought: the save is refused and nothing is stored.
        type(R.id.craving_edittext, "chocolate");
        click(R.id.update_btn);
        assertEquals("Invalid inputs", ShadowToast.getTextOfLatestToast());
        assertTrue(rows().isEmpty());
        assertEquals(500, shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());

        // Months are zero-based, so 2 is March and the date is stored as 09/03/2015. The Work row
        // is stored as location 2.
        save("I deserve a treat", "chocolate", R.id.dropdown2, 2015, 2, 9, 9, 5);

        assertEquals("Saved successfully!", ShadowToast.getTextOfLatestToast());
        assertEquals("[09/03/2015 09:05 2 I deserve a treat chocolate]", rows().toString());
    }

    @Test
    public void myEntriesListsTheEntriesOldestFirstAndExportsThem() {
        // With no entries, the list is empty and export is disabled.
        click(R.id.myentries_btn);
        assertFalse(view(R.id.export_btn).isEnabled());
        assertEquals(0, ((ListView) view(R.id.thoughtsListView)).getAdapter().getCount());
        // Goes back to the journal page so two entries can be saved.
        activity.onBackPressed();
        idle();

        // The later entry is saved first, so the list's order below can't come from insertion
        // order.
        save("late thought", "crisps", R.id.dropdown2, 2015, 2, 9, 21, 30);
        save("early thought", "cake", R.id.locationContainer, 2015, 2, 9, 8, 15);
        click(R.id.myentries_btn);

        assertEquals("Thought Journal", ((TextView) view(R.id.topbar_title)).getText().toString());
        // The list shows the location as upper-case words (HOME, WORK), while the table holds
        // numbers.
        assertEquals("[09/03/2015 08:15 HOME early thought cake, 09/03/2015 21:30 WORK late thought crisps]", listed().toString());
        View export = view(R.id.export_btn);
        assertTrue(export.isEnabled());
        // Export starts the Gmail compose activity directly by class name. The body names
        // locations as "Home"/"Work" and keeps oldest-first order.
        export.performClick();
        Intent sent = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.google.android.gm.ComposeActivityGmail", sent.getComponent().getClassName());
        assertEquals("Thought Journal Entries", sent.getStringExtra(Intent.EXTRA_SUBJECT));
        String text = sent.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.contains("09/03/2015 08:15 - Location: Home"));
        assertTrue(text, text.indexOf("early thought") < text.indexOf("late thought"));
        assertTrue(text, text.contains("Location: Work") && text.contains("crisps"));
    }

    /** Entries sort by their moment, not by insertion or by their day/month/year text. */
    @Test
    public void entriesSortAcrossMonthsYearsAndHours() {
        // Month 1 is February, 0 is January and 11 is December. Sorting the dd/mm/yyyy text would
        // put 05/02/2015 first and 31/12/2014 last, which is the reverse of the order expected.
        save("february", "a", R.id.locationContainer, 2015, 1, 5, 10, 0);
        save("january late", "b", R.id.dropdown3, 2015, 0, 20, 9, 0);
        save("january early", "c", R.id.locationContainer, 2015, 0, 20, 8, 30);
        save("last year", "d", R.id.locationContainer, 2014, 11, 31, 23, 59);
        click(R.id.myentries_btn);

        assertEquals("[31/12/2014 23:59 HOME last year d, 20/01/2015 08:30 HOME january early c, "
                + "20/01/2015 09:00 OTHER january late b, 05/02/2015 10:00 HOME february a]", listed().toString());
    }

    /** Closing the location list from its main row falls back to Home; cancel clears only the texts. */
    @Test
    public void locationListAndCancelRules() {
        // Opening the list shows its rows. Picking Other closes the list, so dropdown2 is hidden.
        click(R.id.locationContainer);
        assertEquals(View.VISIBLE, view(R.id.dropdown3).getVisibility());
        click(R.id.dropdown3);
        assertEquals("Other", text(activity, R.id.dropdownText));
        assertEquals(View.GONE, view(R.id.dropdown2).getVisibility());
        // The hidden Work row still takes the click, but the location stays Other.
        click(R.id.dropdown2);
        assertEquals("Other", text(activity, R.id.dropdownText));
        // The first click opens the list and the second closes it from the main row, which sets
        // Home.
        click(R.id.locationContainer);
        click(R.id.locationContainer);
        assertEquals("Home", text(activity, R.id.dropdownText));
        assertEquals(View.GONE, view(R.id.dropdown3).getVisibility());

        click(R.id.locationContainer);
        click(R.id.dropdown3);
        type(R.id.thoughts_edittext, "thought");
        type(R.id.craving_edittext, "craving");
        // Cancel empties both texts but leaves the chosen location as Other.
        click(R.id.cancel_btn);
        assertEquals("", text(activity, R.id.thoughts_edittext));
        assertEquals("", text(activity, R.id.craving_edittext));
        assertEquals("Other", text(activity, R.id.dropdownText));
        type(R.id.craving_edittext, "only a craving");
        click(R.id.update_btn);
        assertEquals("Invalid inputs", ShadowToast.getTextOfLatestToast());
        assertTrue(rows().isEmpty());
    }

    /** locationRow: dropdown2 (Work), dropdown3 (Other), or locationContainer again (Home). */
    private void save(String thoughts, String craving, int locationRow, int year, int month, int day, int hour, int minute) {
        // The first click opens the list and the second picks the row. If locationRow is
        // locationContainer, the second click closes the list and the location falls back to Home.
        click(R.id.locationContainer);
        click(locationRow);
        click(R.id.dateContainer);
        // The latest dialog is the date picker that the click just opened. Its positive button
        // applies the date set on it.
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(year, month, day);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        click(R.id.timeContainer);
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The dialog buttons are clicked without the click helper, so the tasks they post are run
        // here.
        idle();
        type(R.id.thoughts_edittext, thoughts);
        type(R.id.craving_edittext, craving);
        click(R.id.update_btn);
    }

    /**
     * Reads the table in id order, which is insertion order, with location as its raw int. The
     * cursor is closed before returning.
     */
    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        Cursor c = TooolsSQLiteHelper.instance().select("SELECT date, time, location, thoughts, craving FROM thought_journal ORDER BY id");
        while (c.moveToNext()) {
            rows.add(c.getString(0) + " " + c.getString(1) + " " + c.getInt(2) + " " + c.getString(3) + " " + c.getString(4));
        }
        c.close();
        return rows;
    }

    private List<String> listed() {
        ListView list = (ListView) view(R.id.thoughtsListView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Passing null makes the adapter build a fresh row view for each position, so no
            // recycled view is read.
            View row = list.getAdapter().getView(i, null, list);
            rows.add(text(row, R.id.dateTextView) + " " + text(row, R.id.timeTextView) + " " + text(row, R.id.locationTextView)
                    + " " + text(row, R.id.thoughtsTextView) + " " + text(row, R.id.carvingTextView));
        }
        return rows;
    }

    private View view(int id) {
        // Looks up through the activity, which also reaches views of the fragment it shows.
        return activity.findViewById(id);
    }

    private void click(int id) {
        // Fails the test if no listener handles the click, then runs the tasks that fall due.
        assertTrue(view(id).performClick());
        idle();
    }

    /**
     * Sets the text directly, with no key events.
     */
    private void type(int id, String text) {
        ((EditText) view(id)).setText(text);
    }
}
