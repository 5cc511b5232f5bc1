package com.belrelix.hungerdiagnosistool;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.belrelix.hungerdiagnosistool.helpers.SoundPlayer;
import com.belrelix.hungerdiagnosistool.helpers.TooolsSQLiteHelper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Robolectric gives every test a new application and data folder, but the helpers' singletons
 * are static: clear them so each test opens its own copy of the database.
 * Also the small steps the tests share: the app's prefs, starting the main screen, idling the
 * main looper, clicking and reading views.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void resetSingletons() throws Exception {
        for (String name : new String[]{"sInstance", "sInstanceW", "mDataBase"}) {
            set(TooolsSQLiteHelper.class, name, null);
        }
        set(TooolsSQLiteHelper.class, "writable", false);
        set(SoundPlayer.class, "instance", null);
    }

    private static void set(Class<?> type, String name, Object value) throws Exception {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    /** The app's own preferences file. */
    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("hungerdiagnosistoool", Context.MODE_PRIVATE);
    }

    /** Builds MainActivity through its whole start with the intent; Robolectric names the activity if it does not. */
    public static MainActivity startMain(Intent intent) {
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** Builds MainActivity through its whole start on the page of its "fragment" extra. */
    public static MainActivity startMain(int fragment) {
        return startMain(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("fragment", fragment));
    }

    /** Runs the main looper's tasks that are due now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Moves the main looper's clock on by the given time, running the tasks that fall due. */
    public static void idleFor(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
    }

    /** Moves the main looper's clock on by whole seconds, 0 included. */
    public static void idle(int seconds) {
        idleFor(Duration.ofSeconds(seconds));
    }

    /** Clicks the view, which must handle the click, then idles for 0 seconds. */
    public static void click(View v) {
        assertTrue(v.performClick());
        idle(0);
    }

    /** The fragment shown in MainActivity's container. */
    public static Fragment current(MainActivity a) {
        return a.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer);
    }

    /** A view of the fragment shown in MainActivity's container. */
    public static View view(MainActivity a, int id) {
        return current(a).getView().findViewById(id);
    }

    /** Whether the view of the shown fragment is VISIBLE. */
    public static boolean shown(MainActivity a, int id) {
        return view(a, id).getVisibility() == View.VISIBLE;
    }

    /** The text of a TextView. */
    public static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** The text of the TextView with the id under root. */
    public static String text(View root, int id) {
        return text(root.findViewById(id));
    }

    /** The text of the activity's TextView with the id. */
    public static String text(Activity a, int id) {
        return text(a.findViewById(id));
    }
}
