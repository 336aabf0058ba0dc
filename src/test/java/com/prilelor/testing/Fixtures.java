package com.prilelor.testing;

import android.content.Context;
import androidx.core.content.FileProvider;
import com.prilelor.constants.Constants;
import com.prilelor.utils.data.Preferences;
import java.lang.reflect.Field;
import java.util.Map;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The app's static state, reset between tests. */
public final class Fixtures {
    private Fixtures() {}

    /** No signed-in user, empty settings (the static Preferences would keep the last test's context), no toast, no FileProvider roots of an earlier test. */
    public static void reset() {
        try {
            Field f = Preferences.class.getDeclaredField("prefsInstance");
            f.setAccessible(true);
            f.set(null, null);
            Field paths = FileProvider.class.getDeclaredField("sCache");   // the roots of an earlier test's app folders
            paths.setAccessible(true);
            ((Map<?, ?>) paths.get(null)).clear();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        Constants.Companion.setCURRENT_USER(null);
        RuntimeEnvironment.getApplication().getSharedPreferences("nebula", Context.MODE_PRIVATE).edit().clear().commit();
        ShadowToast.reset();
    }
}
