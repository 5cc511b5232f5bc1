/*
 * Robolectric tests that drive the craving tool's three screens through MainActivity: the first
 * rating circle, the timed exercise with its dots and dials, and the second rating with its
 * advice. Results are read back through shared preferences, the current fragment and the four
 * score digits. Each MediaPlayer the app creates is recorded, so a test can reach the exercise
 * music. The helpers turn and tap fake dial drags and repeated clicks, and both end with idle(0)
 * so that queued UI work runs before the assertions.
 */
package com.belrelix.hungerdiagnosistool;

import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.List;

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
public class CarvingBusterTest {

    private final List<MediaPlayer> players = new ArrayList<>();
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        // Robolectric's player plays only sources it knows: let every tone last a second.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // Players are kept in creation order; the second test takes the last one as the exercise
        // music.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        prefs = prefs();
    }

    @Test
    public void ratingIsStoredAndThePopupOpensTheExercise() {
        MainActivity a = openFromMenu();
        assertEquals("Welcome to Craving Buster", text(a.findViewById(R.id.topbar_title)));
        View circle = view(a, R.id.carving_circle);
        // The circle starts at 1, so nine clicks step it through 2 to 10 and the tenth click, just
        // below, wraps it back to 1.
        for (int i = 2; i <= 10; i++) {
            click(circle);
            assertEquals("" + i, text(circle));
        }
        click(circle);
        assertEquals("1", text(circle));
        // One more click makes the rating 2, which Next then stores under carvingPre.
        click(circle);
        click(view(a, R.id.next_btn));
        assertEquals(2, prefs.getInt("carvingPre", 0));
        // With dontShowCarvingDialog unset, Next first shows the popup and stays on the first
        // screen; only its OK button moves on to the exercise.
        assertTrue(a.findViewById(R.id.dialogCarving).isShown());
        assertTrue(current(a) instanceof CarvingBusterFragment);
        click(a.findViewById(R.id.ok_btn_carving));
        assertFalse(a.findViewById(R.id.dialogCarving).isShown());
        assertTrue(current(a) instanceof CarvingBuster2Fragment);
    }

    @Test
    public void exerciseScoresAndTimesOutThenTheSecondRatingIsAdvisedAndReplayed() {
        // The stored flag skips the popup so Next goes straight to the exercise, and sound on
        // makes the exercise start its music.
        prefs.edit().putBoolean("dontShowCarvingDialog", true).putBoolean("sound", true).commit();
        MainActivity a = openFromMenu();
        // Four clicks from the starting 1 give the rating 5.
        for (int i = 0; i < 4; i++) click(view(a, R.id.carving_circle));
        click(view(a, R.id.next_btn));
        assertEquals(5, prefs.getInt("carvingPre", 0));
        assertTrue(current(a) instanceof CarvingBuster2Fragment);
        MediaPlayer music = players.get(players.size() - 1);
        assertTrue("music plays", music.isPlaying());
        // The four 1 s plays end long before the exercise; leaving it then must not touch the
        // released player, which throws on a device.
        shadowOf(music).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        // The timer starts at five minutes.
        assertEquals("05:00", text(view(a, R.id.minutes_bnt)) + ":" + text(view(a, R.id.seconds_bnt)));

        // One click on each of the four dots gives 10 points in all.
        for (int dot : new int[]{R.id.dot1, R.id.dot2, R.id.dot3, R.id.dot4}) click(view(a, dot));
        assertEquals(10, score(a));
        turn(view(a, R.id.green_circle), -360);
        int afterTurn = score(a);
        // The assertion accepts 10 to 13 points for one full turn, not exactly 10.
        assertTrue("a full turn adds 10 to 13, got " + afterTurn, afterTurn >= 20 && afterTurn <= 23);

        // 300 s minus 61 s leaves 239 s, shown as 03:59; the next 240 s run the timer out, and the
        // third screen loads.
        idle(61);
        assertEquals("03:59", text(view(a, R.id.minutes_bnt)) + ":" + text(view(a, R.id.seconds_bnt)));
        idle(240);
        assertTrue(current(a) instanceof CarvingBuster3Fragment);

        // The second rating counts up from 0, so two taps rate 2, below the first rating of 5. The
        // advice shows only after a short delay.
        tap(a, R.id.carving_circle, 2);
        assertFalse(shown(a, R.id.container));
        idle(2);
        assertTrue(shown(a, R.id.container));
        assertTrue(text(view(a, R.id.advice_content)).startsWith("Excellent your craving has reduced"));

        // Replay stores the second rating as the new carvingPre and starts the exercise again.
        click(view(a, R.id.replay_btn));
        assertEquals(2, prefs.getInt("carvingPre", 0));
        assertTrue(current(a) instanceof CarvingBuster2Fragment);
    }

    @Test
    public void onlyAFullTurnInTheCirclesOwnDirectionScores() {
        MainActivity a = openExercise();
        View green = view(a, R.id.green_circle);
        View blue = view(a, R.id.blue_circle);
        // A full turn the wrong way on either dial, and a half turn out and back, leave the score
        // at 0. The green dial scores only anticlockwise and the blue one only clockwise.
        turn(green, 360);
        turn(blue, -360);
        turn(green, -180);
        turn(green, 180);
        assertEquals(0, score(a));
        turn(green, -360);
        int afterGreen = score(a);
        assertTrue("green anticlockwise, got " + afterGreen, afterGreen >= 10 && afterGreen <= 13);
        turn(blue, 360);
        int gain = score(a) - afterGreen;
        assertTrue("blue clockwise, got " + gain, gain >= 10 && gain <= 13);
    }

    @Test
    public void targetsGiveBonusesCapTheDigitsAndEndTheExerciseEarly() {
        MainActivity a = openExercise();
        // A hundred taps at 4 points each make 400, and the spent target hides.
        tap(a, R.id.dot4, 100);
        assertEquals(400, score(a));
        assertFalse(shown(a, R.id.dot4));
        // The tap on dot2 adds 1 and brings in the 100-point bonus: 400 + 100 + 1 = 501.
        tap(a, R.id.dot2, 1);
        // The 100-point bonus shows with the next tap.
        assertEquals(501, score(a));
        // 3200 more taps would need a fifth digit, so the score stops at 9999.
        tap(a, R.id.dot1, 3200);
        assertEquals(9999, score(a));
        tap(a, R.id.dot2, 99);
        tap(a, R.id.dot3, 100);

        // Twenty anticlockwise turns hide the green dial. Nineteen blue turns keep the exercise
        // going, and the twentieth ends it long before the timer does.
        for (int i = 0; i < 20; i++) turn(view(a, R.id.green_circle), -360);
        assertFalse(shown(a, R.id.green_circle));
        for (int i = 0; i < 19; i++) turn(view(a, R.id.blue_circle), 360);
        assertTrue(current(a) instanceof CarvingBuster2Fragment);
        turn(view(a, R.id.blue_circle), 360);
        assertTrue(current(a) instanceof CarvingBuster3Fragment);
        int entries = a.getSupportFragmentManager().getBackStackEntryCount();
        // The timer was cancelled: its end does not load the third screen again.
        idle(360);
        assertEquals(entries, a.getSupportFragmentManager().getBackStackEntryCount());
    }

    @Test
    public void secondRatingIsComparedWithTheFirstAndExitOpensTheMenu() {
        prefs.edit().putInt("carvingPre", 5).commit();
        MainActivity a = openFromMenu();
        // The second rating is compared with the carvingPre of 5 that the test stored.
        a.loadFragment(MainActivity.FRAGMENT_CARVING_BUSTER3);
        idle(0);
        // Five taps equal the stored 5; one more tap makes 6, above it.
        tap(a, R.id.carving_circle, 5);
        idle(2);
        assertTrue(text(view(a, R.id.advice_content)).startsWith("As your craving has remained the same"));
        tap(a, R.id.carving_circle, 1);
        idle(2);
        assertTrue(text(view(a, R.id.advice_content)).startsWith("As your craving has increased"));

        click(view(a, R.id.exit_btn));
        assertTrue(current(a) instanceof MainFragment);
        // Exit leaves carvingPre as it was.
        assertEquals(5, prefs.getInt("carvingPre", 0));
    }

    private MainActivity openFromMenu() {
        // Clicking mainicon_2 picks the craving tool on the menu, and Continue opens it.
        MainActivity a = startMain(3);
        idle(0);
        click(view(a, R.id.mainicon_2));
        click(view(a, R.id.lowportion_continue_btn));
        assertTrue(current(a) instanceof CarvingBusterFragment);
        return a;
    }

    private MainActivity openExercise() {
        prefs.edit().putBoolean("dontShowCarvingDialog", true).commit();
        MainActivity a = openFromMenu();
        click(view(a, R.id.next_btn));
        assertTrue(current(a) instanceof CarvingBuster2Fragment);
        return a;
    }

    /** Drags a finger around the dial's centre through the given degrees, clockwise if positive. */
    private static void turn(View dial, int degrees) {
        idle(0);
        ViewGroup parent = (ViewGroup) dial.getParent();
        float cx = dial.getLeft() + dial.getWidth() / 2f;
        float cy = dial.getTop() + dial.getHeight() / 2f;
        // A radius of a third of the width keeps the finger inside the dial.
        float r = dial.getWidth() / 3f;
        long t = SystemClock.uptimeMillis();
        // The turn runs in 5-degree steps. For 360 that makes 72 steps: k = 0 is DOWN at 12
        // o'clock, k = 1 to 72 are MOVEs, and k = 73 is UP at the final angle, because min(k,
        // steps) stops growing there.
        int steps = Math.abs(degrees) / 5;
        for (int k = 0; k <= steps + 1; k++) {
            // A negative value gives signum -1, so the drag goes anticlockwise.
            double angle = Math.toRadians(Math.signum(degrees) * 5 * Math.min(k, steps));
            int action = k == 0 ? MotionEvent.ACTION_DOWN : k > steps ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent e = MotionEvent.obtain(t, t + k, action,
                    (float) (cx + r * Math.sin(angle)), (float) (cy - r * Math.cos(angle)), 0);
            // The coordinates are in the parent's space, since getLeft and getTop are, so the
            // event goes through the parent to reach the dial.
            parent.dispatchTouchEvent(e);
            e.recycle();
        }
        idle(0);
    }

    private static void tap(MainActivity a, int id, int times) {
        View v = view(a, id);
        // performClick calls the listener directly with no touch events, and the test idles once
        // after all the taps.
        for (int i = 0; i < times; i++) v.performClick();
        idle(0);
    }

    /** The four score digits read as one number. */
    private static int score(MainActivity a) {
        // The four digits are joined and parsed, so "0010" reads as 10.
        return Integer.parseInt(text(view(a, R.id.score1)) + text(view(a, R.id.score2))
                + text(view(a, R.id.score3)) + text(view(a, R.id.score4)));
    }
}
