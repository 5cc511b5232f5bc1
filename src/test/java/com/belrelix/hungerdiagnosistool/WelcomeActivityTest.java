/*
 * Robolectric tests of WelcomeActivity: the greeting and photo shown from saved preferences, the
 * five buttons each starting MainActivity on its page, the mute button, and the sound and vibrate
 * preferences set on start. Each test resets the singletons, and start then builds the activity
 * through create, start and resume and idles. Sounds are checked on the SoundPool held by
 * SoundPlayer's singleton, reached by reflection so that Robolectric's shadow can tell which raw
 * resources were played.
 */
package com.belrelix.hungerdiagnosistool;

import static com.belrelix.hungerdiagnosistool.TestSupport.idle;
import static com.belrelix.hungerdiagnosistool.TestSupport.prefs;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.SoundPool;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.belrelix.hungerdiagnosistool.helpers.SoundPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    private Context app;
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.resetSingletons();
        app = RuntimeEnvironment.getApplication();
        prefs = prefs();
    }

    private WelcomeActivity start() {
        WelcomeActivity activity = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        idle();
        return activity;
    }

    /** The SoundPool of SoundPlayer's singleton, whose plays Robolectric records. */
    static SoundPool soundPool() throws Exception {
        // Reads the private field by name, so renaming mSoundPool in SoundPlayer makes this throw
        // NoSuchFieldException.
        Field f = SoundPlayer.class.getDeclaredField("mSoundPool");
        f.setAccessible(true);
        return (SoundPool) f.get(SoundPlayer.getInstance());
    }

    @Test
    public void greetingAndPhotoShowOnlyWhenSaved() throws Exception {
        // The controller is kept so the same instance can later be taken through a stop and
        // restart.
        ActivityController<WelcomeActivity> controller = Robolectric.buildActivity(WelcomeActivity.class).setup();
        idle();
        WelcomeActivity welcome = controller.get();
        // With no name or photo saved, the greeting, name and photo are all hidden.
        assertEquals(View.GONE, welcome.findViewById(R.id.hi).getVisibility());
        assertEquals(View.GONE, welcome.findViewById(R.id.name).getVisibility());
        assertEquals(View.GONE, welcome.findViewById(R.id.userImageView).getVisibility());

        // A real 40×40 JPEG in the app's files folder, so the path saved under "image" names a
        // file that decodes to a bitmap.
        File photo = new File(app.getFilesDir(), "profile.jpg");
        Bitmap bitmap = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        try (FileOutputStream out = new FileOutputStream(photo)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Saved only after the first start, so the checks below pass only if the screen reads the
        // preferences again on its way back to the foreground.
        prefs.edit().putString("username", "Anna").putString("image", photo.getPath()).commit();

        // back from Settings to the same screen
        controller.pause().stop().restart().start().resume();
        idle();
        assertEquals(View.VISIBLE, welcome.findViewById(R.id.hi).getVisibility());
        assertEquals("Anna", ((TextView) welcome.findViewById(R.id.name)).getText().toString());
        ImageView image = (ImageView) welcome.findViewById(R.id.userImageView);
        assertEquals(View.VISIBLE, image.getVisibility());
        assertNotNull(image.getDrawable());

        // A saved path whose file is gone hides the photo again.
        assertTrue(photo.delete());
        // The "image" preference still holds the path; a fresh start hides the photo because the
        // file is gone.
        assertEquals(View.GONE, start().findViewById(R.id.userImageView).getVisibility());
    }

    @Test
    public void eachButtonOpensMainActivityOnItsPage() {
        WelcomeActivity activity = start();
        int[] buttons = {R.id.myjorunal_btn, R.id.mytracker_btn, R.id.howdoesitwork_btn,
                R.id.letsgetstarted_btn, R.id.settings_btn};
        // The page number is the button's place in the array: journal 0, tracker 1, how it works
        // 2, get started 3, settings 4.
        for (int page = 0; page < buttons.length; page++) {
            activity.findViewById(buttons[page]).performClick();
            // Each call takes the next started intent off the queue, so each round of the loop
            // sees only its own button's start.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(page, started.getIntExtra("fragment", -1));
        }
    }

    @Test
    public void muteStoresSoundOffWithToast() {
        WelcomeActivity activity = start();
        // Start has turned sound on, so the mute below changes a stored true to false.
        assertTrue(prefs.getBoolean("sound", false));

        activity.findViewById(R.id.mute_btn).performClick();

        assertFalse(prefs.getBoolean("sound", true));
        assertEquals("Sound muted, to unmute go to settings", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void startTurnsSoundAndVibrateOnUntilTheUserChangedSettings() throws Exception {
        // Both are stored off before start; start turns them on again because settingsModified is
        // unset.
        prefs.edit().putBoolean("sound", false).putBoolean("vibrate", false).commit();
        WelcomeActivity fresh = start();
        assertTrue(prefs.getBoolean("sound", false));
        assertTrue(prefs.getBoolean("vibrate", false));
        fresh.findViewById(R.id.letsgetstarted_btn).performClick();
        // The click plays R.raw.computer on the singleton's pool.
        assertTrue(shadowOf(soundPool()).wasResourcePlayed(R.raw.computer));

        // A mute the user keeps through Settings survives the next start, and clicks stay silent.
        prefs.edit().putBoolean("settingsModified", true).putBoolean("sound", false).commit();
        // Clears the plays recorded above so the later check can only see plays from the second
        // activity.
        shadowOf(soundPool()).clearPlayed();
        WelcomeActivity muted = start();
        assertFalse(prefs.getBoolean("sound", true));
        muted.findViewById(R.id.letsgetstarted_btn).performClick();
        // The muted activity's click plays nothing.
        assertFalse(shadowOf(soundPool()).wasResourcePlayed(R.raw.computer));
    }
}
