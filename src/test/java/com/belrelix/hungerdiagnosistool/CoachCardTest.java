/*
 * Robolectric tests of the wellness coach card, which NotifyService adds to the window manager as
 * an overlay when it is created. The three wellnesscoach prefs decide whether a card appears and
 * whether it beeps and vibrates. cards() lists the overlay views from the shadow WindowManager,
 * and the tip shown must be a row of the wellness_coach table in the app's hunger.sqlite. The
 * share tests run first with no app to take ACTION_SEND, then with two registered apps.
 */
package com.belrelix.hungerdiagnosistool;

import static com.belrelix.hungerdiagnosistool.TestSupport.prefs;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.ToneGenerator;
import android.os.Vibrator;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToneGenerator;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CoachCardTest {

    private Application app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        prefs = prefs();
    }

    private void coach(boolean on, boolean sound, boolean vibration) {
        // commit writes the prefs at once, before the service created next reads them.
        prefs.edit().putBoolean("wellnesscoach", on).putBoolean("wellnesscoachsound", sound)
                .putBoolean("wellnesscoachvibration", vibration).commit();
    }

    static List<View> cards() {
        WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
        // These are the views the code under test added through WindowManager.addView, in the
        // order added.
        return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
    }

    private long vibratedMs() {
        // Length of the last vibration in ms, 0 if none.
        return shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds();
    }

    /**
     * Creating the service alone must add exactly one card.
     */
    private View showCard() {
        Robolectric.buildService(NotifyService.class).create();
        assertEquals(1, cards().size());
        return cards().get(0);
    }

    @Test
    public void cardShowsAdviceFromDatabaseBeepsVibratesAndCloses() {
        coach(true, true, true);
        // The controller is kept so the test can check the self-stop and then destroy the service.
        ServiceController<NotifyService> service = Robolectric.buildService(NotifyService.class).create();
        View card = cards().get(0);

        String tip = ((TextView) card.findViewById(R.id.message)).getText().toString();
        // The tip goes in as a bound argument; it must match an advice row.
        Cursor advice = SQLiteDatabase.openDatabase(app.getDatabasePath("hunger.sqlite").getPath(), null,
                SQLiteDatabase.OPEN_READONLY).rawQuery("SELECT id FROM wellness_coach WHERE advice = ?", new String[]{tip});
        assertTrue(tip, advice.moveToNext());
        advice.close();
        assertEquals(ToneGenerator.TONE_PROP_BEEP2, ShadowToneGenerator.getPlayedTones().get(0).type());
        assertEquals(800, vibratedMs());

        card.findViewById(R.id.close).performClick();
        assertTrue(cards().isEmpty());
        // The closed card's service stops, so the next alarm creates it again with a new card.
        assertTrue(shadowOf(service.get()).isStoppedBySelf());
        // The service is destroyed before showCard creates it again, and showCard then finds a
        // single fresh card, the closed one having been removed.
        service.destroy();
        showCard();
    }

    @Test
    public void prefsDecideCardBeepAndVibration() {
        coach(false, true, true);
        // With the coach off, creating the service adds no card, plays no tone and gives no
        // vibration, even with sound and vibration on.
        Robolectric.buildService(NotifyService.class).create().destroy();
        assertTrue(cards().isEmpty());
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());
        assertEquals(0, vibratedMs());

        coach(true, false, false);
        // With the coach on but sound and vibration off, the card still shows, but silently.
        showCard();
        assertTrue(ShadowToneGenerator.getPlayedTones().isEmpty());
        assertEquals(0, vibratedMs());
    }

    /**
     * Registers a fake activity answering a text/plain ACTION_SEND, so the card's lookup for a
     * share app finds it.
     */
    private void install(String pkg, String activity) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = activity;
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = pkg;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"), info);
    }

    @Test
    public void shareButtonsUseTheAppsOrElseTheWeb() {
        coach(true, false, false);
        View card = showCard();
        // With no share app, each button opens a web address with ACTION_VIEW instead.
        card.findViewById(R.id.facebook_btn).performClick();
        Intent facebook = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, facebook.getAction());
        assertEquals("https://www.facebook.com/sharer/sharer.php?u=http://www.facebook.com/examplepage",
                facebook.getDataString());
        // The start comes from a non-activity context, which the platform allows only with
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue((facebook.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        card.findViewById(R.id.twitter_btn).performClick();
        Intent twitter = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, twitter.getAction());
        assertTrue(twitter.getDataString(), twitter.getDataString().startsWith("http://m.twitter.com/?status="));

        // Once both apps are registered, the buttons send the text straight to them: one by
        // package, the other by explicit component.
        install("com.facebook.katana", "com.facebook.composer.ShareActivity");
        install("com.twitter.android", "com.twitter.android.PostActivity");
        card.findViewById(R.id.facebook_btn).performClick();
        facebook = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, facebook.getAction());
        assertEquals("com.facebook.katana", facebook.getPackage());
        assertEquals("http://www.facebook.com/examplepage", facebook.getStringExtra(Intent.EXTRA_TEXT));
        card.findViewById(R.id.twitter_btn).performClick();
        twitter = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, twitter.getAction());
        assertEquals(new ComponentName("com.twitter.android", "com.twitter.android.PostActivity"), twitter.getComponent());
    }
}
