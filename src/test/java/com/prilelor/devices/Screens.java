package com.prilelor.devices;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.prilelor.R;
import com.prilelor.testing.Ui;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Small steps the device tests take on the app's screens. */
final class Screens {
    private Screens() {}

    static <A extends Activity> A start(Class<A> c, Intent i) {
        return Robolectric.buildActivity(c, i == null ? new Intent() : i).setup().visible().get();
    }

    /** Lays the list out on a phone-sized area, so that its rows exist. */
    static RecyclerView layout(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return list;
    }

    /** The list's row whose R.id.laundry_address reads text. */
    static View row(RecyclerView list, String text) {
        layout(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.laundry_address);
            if (t != null && text.contentEquals(t.getText())) return list.getChildAt(i);
        }
        throw new AssertionError("no row " + text);
    }

    static int count(RecyclerView list) {
        return list.getAdapter() == null ? -1 : list.getAdapter().getItemCount();
    }

    /** Waits for the activity to start another one and returns its intent. */
    static Intent next(Activity a) {
        Ui.until(() -> shadowOf(a).peekNextStartedActivity() != null);
        return shadowOf(a).getNextStartedActivity();
    }

    /** Waits for a dialog (other than the app's loading spinner) and returns its message. */
    static String dialogMessage() {
        Ui.until(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog
                || ShadowDialog.getLatestDialog() instanceof android.app.AlertDialog);
        Dialog d = ShadowDialog.getLatestDialog();
        TextView m = d.findViewById(android.R.id.message);
        return m.getText().toString();
    }

    static String className(Intent i) {
        return i.getComponent().getClassName();
    }

    /** Taps the latest dialog's positive button. */
    static void confirm() {
        Dialog d = ShadowDialog.getLatestDialog();
        if (d instanceof androidx.appcompat.app.AlertDialog) {
            ((androidx.appcompat.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) d).getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        }
        Ui.pass(100);
    }
}
