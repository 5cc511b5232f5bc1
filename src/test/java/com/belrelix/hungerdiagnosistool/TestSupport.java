package com.belrelix.hungerdiagnosistool;

import com.belrelix.hungerdiagnosistool.helpers.SoundPlayer;
import com.belrelix.hungerdiagnosistool.helpers.TooolsSQLiteHelper;

import java.lang.reflect.Field;

/**
 * Robolectric gives every test a new application and data folder, but the helpers' singletons
 * are static: clear them so each test opens its own copy of the database.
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
}
