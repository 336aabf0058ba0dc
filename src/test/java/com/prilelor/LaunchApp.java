/*
 * Boots the app under Robolectric and shows what its first screen looks like. It picks an
 * activity, either the launcher one or the one named by a system property, and feeds the device a
 * GPS fix. It then drives the activity to visible and lets the main looper run for a set time.
 * Finally it prints the visible view tree, any showing dialog and the next started activity, and
 * writes a PNG of the decor view. Every setting comes from a system property, and the location is
 * delivered before the activity is built.
 */
package com.prilelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.prilelor.testing.AppTestRunner;
import com.prilelor.testing.Device;
import com.prilelor.utils.LocationUtil;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Not a test: starts the app (AppApplication, then the launcher SplashActivity, or the activity named by
 * -Dlaunch.activity=...) in Robolectric, with a device location (-Dlaunch.location=...), against the stand-in backend (AppTestRunner; -Dlaunch.backend=off
 * leaves the app on its own hosts), lets it run -Dlaunch.wait milliseconds (default 3000), prints the view
 * tree and the activity it started next, and saves a PNG of the window.
 * Run: mvn -q test -Dtest=LaunchApp [-Dlaunch.activity=com.prilelor.ui.activity.AgreementActivity]
 *      [-Dlaunch.qualifiers=w411dp-h891dp-xhdpi] [-Dlaunch.out=target/screenshots]
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp {

    @Test
    public void launch() throws Exception {
        String qualifiers = System.getProperty("launch.qualifiers", "");
        // Qualifiers are applied before the application and the activity are fetched, so both use
        // the chosen screen configuration; an empty value keeps the runner's default.
        if (!qualifiers.isEmpty()) RuntimeEnvironment.setQualifiers(qualifiers);
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        System.out.println("Backend: " + System.getProperty("prilelor.backend", "(the app's own hosts)"));

        String name = System.getProperty("launch.activity", "");
        Intent intent;
        if (name.isEmpty()) {
            // The launcher is found with a MAIN/LAUNCHER query limited to this package; if several
            // activities match, the first one is used.
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
            if (found.isEmpty()) throw new IllegalStateException("no launcher activity in the manifest");
            name = found.get(0).activityInfo.name;
            intent = main.setClassName(app, name);
        } else {
            intent = new Intent().setClassName(app, name);
        }
        System.out.println("Activity: " + name);

        // the device's location: GPS on, a fix and its city (-Dlaunch.location=latitude,longitude,city)
        String[] where = System.getProperty("launch.location", "30.2084,120.2110,杭州市").split(",");
        // The property must split into latitude, longitude and city; with fewer than three
        // comma-separated parts, where[2] throws ArrayIndexOutOfBoundsException.
        LocationManager lm = Device.gpsIn(where[2]);
        LocationUtil.startUpdates();                              // as InitializeService does after the consent
        // The fix is simulated only after updates have started, and the looper is idled so the
        // location listeners receive it before the activity exists.
        shadowOf(lm).simulateLocation(Device.fix(Double.parseDouble(where[0]), Double.parseDouble(where[1])));
        shadowOf(Looper.getMainLooper()).idle();

        @SuppressWarnings("unchecked")
        Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(name);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().visible().get();
        // Each pass of this wall-clock loop advances the looper's clock by 100 ms and sleeps 20 ms
        // of real time so other threads can post results. With the default 3000 ms that is at most
        // about 150 passes, so looper time can run well ahead of real time, up to about 15 s.
        long end = System.currentTimeMillis() + Long.getLong("launch.wait", 3000L);
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }

        View root = activity.getWindow().getDecorView();
        dump(root, "");
        // Only the most recent dialog is printed, and only while it is still showing.
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            dump(dialog.getWindow().getDecorView(), "  ");
        }
        Intent next = shadowOf(app).getNextStartedActivity();
        System.out.println("Started next: " + (next == null ? "nothing" : next.getComponent()));

        // Measure and layout are forced to the display's pixel size, so the bitmap and the drawn
        // view have exactly the same bounds.
        int w = app.getResources().getDisplayMetrics().widthPixels;
        int h = app.getResources().getDisplayMetrics().heightPixels;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                     View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The file is named after the activity's simple class name, so a later run for the same
        // activity overwrites the earlier PNG.
        File out = new File(System.getProperty("launch.out", "target/screenshots"), cls.getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (OutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        System.out.println("Screenshot: " + out.getAbsolutePath() + " (" + w + "x" + h + ")");
    }

    private static void dump(View v, String indent) {
        // A view that is invisible or gone is skipped together with its whole subtree; a TextView
        // also prints its text in quotes.
        if (v.getVisibility() != View.VISIBLE) return;
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println(indent + v.getClass().getSimpleName() + text);
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), indent + "  ");
        }
    }
}
