/*
 * Tests the Mindful Eating timer, which shows a green phase and then an amber countdown, in a
 * loop, until stopped. Each test reaches the tool from the menu and starts and stops it with the
 * start button. It follows the phases through the seconds label and the plate's background. The
 * amber length comes from a text field that accepts 1 to 59 and otherwise shows a toast. Leaving
 * the tool stops the loop and releases the wake lock taken while it is open.
 */
package com.belrelix.hungerdiagnosistool;

import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.TransitionDrawable;
import android.view.View;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import static com.belrelix.hungerdiagnosistool.TestSupport.click;
import static com.belrelix.hungerdiagnosistool.TestSupport.current;
import static com.belrelix.hungerdiagnosistool.TestSupport.idle;
import static com.belrelix.hungerdiagnosistool.TestSupport.shown;
import static com.belrelix.hungerdiagnosistool.TestSupport.startMain;
import static com.belrelix.hungerdiagnosistool.TestSupport.text;
import static com.belrelix.hungerdiagnosistool.TestSupport.view;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MindfulEatingTest {

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
    }

    @Test
    public void startRunsTheGreenAndAmberCycleAndStopRestoresStart() {
        MainActivity a = open();
        assertEquals("Mindful Eating Tool", text(a.findViewById(R.id.topbar_title)));
        assertTrue(a.findViewById(R.id.dialog).isShown());
        click(view(a, R.id.start_btn));
        assertEquals("STOP", text(view(a, R.id.start_btn)));
        assertFalse(shown(a, R.id.timerEditText));
        // While running, the plate background is a TransitionDrawable fading between its green and
        // amber layers.
        assertTrue(view(a, R.id.platebg).getBackground() instanceof TransitionDrawable);
        // The seconds label reads "00" throughout green.
        assertEquals("00", seconds(a));

        // Green lasts 5 s, then the amber countdown starts from its length, 30 s by default.
        idle(4);
        assertEquals("00", seconds(a));
        idle(1);
        // The first amber second shown is the length minus one: 30 gives 29.
        assertEquals("29", seconds(a));
        idle(1);
        assertEquals("28", seconds(a));
        // 29 - 28 leaves "00" at the end of amber.
        idle(28);
        assertEquals("00", seconds(a));
        // Green again for 5 s, then the next amber phase.
        idle(5);
        assertEquals("00", seconds(a));
        idle(1);
        assertEquals("29", seconds(a));

        click(view(a, R.id.start_btn));
        assertEquals("START", text(view(a, R.id.start_btn)));
        assertTrue(shown(a, R.id.timerEditText));
        // Stopping puts back a plain gray ColorDrawable in place of the transition.
        assertEquals(0xFFCCCCCC, ((ColorDrawable) view(a, R.id.platebg).getBackground()).getColor());
        idle(60);
        // A minute after stopping the label still shows its last value, so no countdown keeps
        // running.
        assertEquals("29", seconds(a));
        assertTrue(view(a, R.id.platebg).getBackground() instanceof ColorDrawable);
    }

    @Test
    public void amberLengthIsTypedInSecondsFrom1To59() {
        MainActivity a = open();
        EditText input = (EditText) view(a, R.id.timerEditText);
        // Typed one character at a time. "4" then "5" forms 45 with no toast, so the first amber
        // second is 44.
        input.setText("4");
        input.append("5");
        assertNull(ShadowToast.getLatestToast());
        assertEquals(44, firstAmberSecond(a));

        // "75" is over 59, so it is rejected and the field goes back to "7". A length of 7 shows 6
        // first.
        input.setText("7");
        input.append("5");
        assertEquals("Invalid input", ShadowToast.getTextOfLatestToast());
        assertEquals("7", input.getText().toString());
        assertEquals(6, firstAmberSecond(a));

        ShadowToast.reset();
        input.setText("0");
        assertEquals("Invalid input", ShadowToast.getTextOfLatestToast());
        // After "0" is rejected the length reads as the 30 s default, not the earlier 7.
        assertEquals(29, firstAmberSecond(a));

        ShadowToast.reset();
        input.setText("x");
        assertEquals("Invalid input", ShadowToast.getTextOfLatestToast());
        assertEquals(29, firstAmberSecond(a));

        // Appending "0" to "0" is refused, so the text stays "0" and the default 30 s length
        // applies.
        input.setText("0");
        input.append("0");
        assertEquals("0", input.getText().toString());
        assertEquals(29, firstAmberSecond(a));
    }

    @Test
    public void aRestartThatBeginsWithAmberTurnsBackToGreen() {
        MainActivity a = open();
        click(view(a, R.id.start_btn));
        // Green, amber, then stopped 2 s into green: the restart begins with amber.
        idle(37);
        click(view(a, R.id.start_btn));
        click(view(a, R.id.start_btn));
        // 255 means the transition heads for amber right after the restart.
        assertEquals(255, plateTarget(a));
        idle(30);
        // After amber's 30 s the transition heads back to green, 0.
        assertEquals(0, plateTarget(a));
    }

    @Test
    public void leavingEndsTheCycleAndReleasesTheWakeLock() {
        MainActivity a = open();
        // The lock is held as soon as the tool is open, before Start.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        click(view(a, R.id.start_btn));
        idle(5);
        View seconds = view(a, R.id.seconds_bnt);
        assertEquals("29", text(seconds));
        a.loadFragment(MainActivity.FRAGMENT_LETS_START);
        // idle(0) runs the fragment change without moving the clock.
        idle(0);
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        // The label captured before leaving still reads "29" after a minute, so the countdown
        // ended with the fragment.
        idle(60);
        assertEquals("29", text(seconds));
    }

    /** The layer the plate's transition heads for: 0 green, 255 amber. */
    private static int plateTarget(MainActivity a) {
        // Reads TransitionDrawable's private field by reflection, so it depends on the framework
        // keeping that field name.
        return ReflectionHelpers.getField(view(a, R.id.platebg).getBackground(), "mTo");
    }

    /** Starts the tool, waits for the amber phase, reads its first second and stops again. */
    private static int firstAmberSecond(MainActivity a) {
        click(view(a, R.id.start_btn));
        // Waits out the 5 s green phase. The value read is the amber length minus one, for example
        // 44 for 45.
        idle(5);
        int shown = Integer.parseInt(seconds(a));
        click(view(a, R.id.start_btn));
        return shown;
    }

    private static MainActivity open() {
        // Page 3 is the menu; item 1 there is the Mindful Eating tool.
        MainActivity a = startMain(3);
        idle(0);
        click(view(a, R.id.mainicon_1));
        click(view(a, R.id.lowportion_continue_btn));
        assertTrue(current(a) instanceof MindFulEatingToolFragment);
        return a;
    }

    private static String seconds(MainActivity a) {
        return text(view(a, R.id.seconds_bnt));
    }
}
