/*
 * Robolectric tests of the hunger diagnosis tool. The first screen is a five-step scale whose
 * chosen step shows a label, advice and a selected background. The second screen has a drop-down
 * of hunger kinds whose advice decides which tool buttons show and where the thought journal's
 * cancel button leads. Each test opens the tool from the menu and checks the views' text,
 * visibility and backgrounds after each click.
 */
package com.belrelix.hungerdiagnosistool;

import android.content.Context;
import android.graphics.drawable.TransitionDrawable;
import android.os.Handler;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import static com.belrelix.hungerdiagnosistool.TestSupport.click;
import static com.belrelix.hungerdiagnosistool.TestSupport.current;
import static com.belrelix.hungerdiagnosistool.TestSupport.idle;
import static com.belrelix.hungerdiagnosistool.TestSupport.prefs;
import static com.belrelix.hungerdiagnosistool.TestSupport.shown;
import static com.belrelix.hungerdiagnosistool.TestSupport.startMain;
import static com.belrelix.hungerdiagnosistool.TestSupport.text;
import static com.belrelix.hungerdiagnosistool.TestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HungerDiagnosisToolTest {

    /**
     * Scale steps from left to right, matched by index with the labels and advice below.
     */
    private static final int[] SCALE = {R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5};

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void eachScaleStepShowsItsLabelAndAdviceAndAloneIsSelected() {
        // With vibrate on, Let's begin vibrates for 500 ms.
        prefs().edit().putBoolean("vibrate", true).commit();
        MainActivity a = openFromMenu();
        assertEquals("Hunger Diagnosis Tool", text(a.findViewById(R.id.topbar_title)));
        click(view(a, R.id.letsbegin_btn));
        Vibrator vibrator = (Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE);
        assertEquals(500, shadowOf(vibrator).getMilliseconds());
        assertTrue(current(a) instanceof HungerDiagnosisTool2Fragment);
        // The feeling label stays hidden until a step is picked.
        assertFalse(shown(a, R.id.iamfeeling_container));
        click(view(a, R.id.info));
        assertTrue(a.findViewById(R.id.dialogThoughJournal).isShown());

        String[] labels = {"STARVING", "JUST HUNGRY", "NEUTRAL", "SATISFIED", "STUFFED"};
        String[] advice = {"Try and avoid", "Now might be", "Stay in tune", "Great, this", "If you've overdone"};
        int[] plain = {R.drawable.left_scale, R.drawable.central_scale, R.drawable.central_scale,
                R.drawable.central_scale, R.drawable.right_scale};
        int[] selected = {R.drawable.left_scale_selected, R.drawable.central_scale_selected,
                R.drawable.central_scale_selected, R.drawable.central_scale_selected, R.drawable.right_scale_selected};
        // Going right to left, each click moves the selection off the step chosen before, so the
        // loop also checks that the old step goes back to plain.
        for (int i = 4; i >= 0; i--) {
            click(view(a, SCALE[i]));
            assertTrue(shown(a, R.id.iamfeeling_container));
            assertTrue(shown(a, R.id.container));
            assertEquals(labels[i], text(view(a, R.id.iamfeeling_txt)));
            assertTrue(text(view(a, R.id.advice_content)).startsWith(advice[i]));
            for (int j = 0; j < 5; j++) {
                // Constant states are compared because each getDrawable call returns a new
                // instance. The end steps have their own images and the middle three share the
                // central one.
                assertEquals(a.getResources().getDrawable(j == i ? selected[j] : plain[j]).getConstantState(),
                        view(a, SCALE[j]).getBackground().getConstantState());
            }
        }
    }

    @Test
    public void eachHungerKindGivesItsAdviceAndTheJournalContinuesToItsTool() {
        MainActivity a = openSecondScreen();
        click(view(a, R.id.default_dropdown));
        assertTrue(shown(a, R.id.container22));
        // Choosing a kind closes the list, shows its advice and leaves only the button for its
        // tool.
        click(view(a, R.id.container2));
        assertFalse(shown(a, R.id.container22));
        assertTrue(text(view(a, R.id.default_dropdown_content)).contains("come from nowhere"));
        assertTrue(shown(a, R.id.container3));
        assertTrue(text(view(a, R.id.advice_content2)).contains("proceed to craving buster"));
        assertTrue(shown(a, R.id.carving_buster_btn));
        assertFalse(shown(a, R.id.mindful_eating_tool_btn));
        // The journal button blinks through its transition background.
        assertTrue(view(a, R.id.access_journal_btn).getBackground() instanceof TransitionDrawable);
        // Three seconds let the blink run on its handler before the screen is left.
        idle(3);
        Fragment diagnosis = current(a);
        click(view(a, R.id.access_journal_btn));
        assertTrue(current(a) instanceof ThoughtJournalFragment);
        // The blink ends with the screen.
        Handler blink = ReflectionHelpers.getField(diagnosis, "handler");
        // No blink runnable may stay queued on the old screen's handler.
        assertFalse(blink.hasCallbacks(ReflectionHelpers.getField(diagnosis, "runnable")));
        // Coming from a diagnosis, cancel goes to the tool the chosen kind points to.
        click(view(a, R.id.cancel_btn));
        assertTrue(current(a) instanceof CarvingBusterFragment);

        a = openSecondScreen();
        // The arrow opens the list too; this kind leads to the mindful eating tool instead.
        click(view(a, R.id.down_arrow));
        click(view(a, R.id.container22));
        assertTrue(text(view(a, R.id.default_dropdown_content)).contains("occurred gradually"));
        assertTrue(text(view(a, R.id.advice_content2)).startsWith("Dehydration"));
        assertFalse(shown(a, R.id.carving_buster_btn));
        assertTrue(shown(a, R.id.mindful_eating_tool_btn));
        click(view(a, R.id.access_journal_btn));
        click(view(a, R.id.cancel_btn));
        assertTrue(current(a) instanceof MindFulEatingToolFragment);
    }

    @Test
    public void closingTheDropDownClearsTheChoiceSoTheJournalStaysPlain() {
        MainActivity a = openSecondScreen();
        click(view(a, R.id.default_dropdown));
        click(view(a, R.id.container2));
        idle(2);
        // Reopen, then close without choosing.
        click(view(a, R.id.default_dropdown));
        // Reopening the list clears the choice and shows both tool buttons; closing it again hides
        // the list and the advice.
        assertEquals("Please select", text(view(a, R.id.default_dropdown_content)));
        assertTrue(shown(a, R.id.carving_buster_btn));
        assertTrue(shown(a, R.id.mindful_eating_tool_btn));
        click(view(a, R.id.default_dropdown));
        assertFalse(shown(a, R.id.container2));
        assertFalse(shown(a, R.id.container3));
        idle(2);

        click(view(a, R.id.access_journal_btn));
        assertTrue(current(a) instanceof ThoughtJournalFragment);
        TextView thoughts = (TextView) view(a, R.id.thoughts_edittext);
        thoughts.setText("biscuits");
        click(view(a, R.id.cancel_btn));
        // Not coming from a diagnosis, cancel clears the fields and stays on the journal.
        assertTrue(current(a) instanceof ThoughtJournalFragment);
        assertEquals("", text(thoughts));

        // Back returns to the diagnosis screen, where both tool buttons still show.
        a.onBackPressed();
        idle(0);
        click(view(a, R.id.carving_buster_btn));
        assertTrue(current(a) instanceof CarvingBusterFragment);
    }

    private MainActivity openFromMenu() {
        MainActivity a = startMain(3);
        idle(0);
        // The menu selects the Hunger Diagnosis Tool when it opens.
        click(view(a, R.id.lowportion_continue_btn));
        assertTrue(current(a) instanceof HungerDiagnosisToolFragment);
        return a;
    }

    private MainActivity openSecondScreen() {
        MainActivity a = openFromMenu();
        // Let's begin moves to the second screen.
        click(view(a, R.id.letsbegin_btn));
        return a;
    }
}
