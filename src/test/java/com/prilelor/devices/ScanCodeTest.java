/*
 * Feeds text to the scanner as if its camera had read it, or types a code on the input screen, and
 * checks which mode screen and device id the app opens. scan starts ZxingActivity and hands the
 * text to QRCodeFragment's onTextRead; DeviceRulesTest reuses it. Each result is read with
 * Screens.next, which waits for the device lookup to answer before taking the started intent.
 */
package com.prilelor.devices;

import static com.prilelor.devices.Screens.className;
import static com.prilelor.devices.Screens.confirm;
import static com.prilelor.devices.Screens.dialogMessage;
import static com.prilelor.devices.Screens.next;
import static com.prilelor.devices.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import com.prilelor.R;
import com.prilelor.testing.AppTestRunner;
import com.prilelor.testing.Fixtures;
import com.prilelor.testing.TestUser;
import com.prilelor.ui.activity.BlowerModeActivity;
import com.prilelor.ui.activity.ChoseModeActivity;
import com.prilelor.ui.activity.InputNumActivity;
import com.prilelor.ui.activity.ZxingActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lqos.zxing.activity.QRCodeFragment;

/** Job: a scanned or typed device code looks the device up and opens its mode screen. */
@RunWith(AppTestRunner.class)
public class ScanCodeTest {

    /**
     * Same order as the other device tests: free the devices, reset fixtures, then log a new user
     * in.
     */
    @Before
    public void setUp() {
        DevicesBackend.freeDevices();
        Fixtures.reset();
        TestUser.register(null).logIn();
    }

    /** Opens the scanner and lets its camera read text. */
    static ZxingActivity scan(String text) {
        // The fragment is found by the tag "QRCodeFragment", so the scanner must have added it
        // under that tag by the time setup returns.
        ZxingActivity z = start(ZxingActivity.class, null);
        ((QRCodeFragment) z.getSupportFragmentManager().findFragmentByTag("QRCodeFragment")).onTextRead(text);
        return z;
    }

    @Test
    public void scannedOrTypedCodeOpensTheDevicesModeScreen() {
        // machcode=B001 is followed by &v=2, so only B001 is taken and it leads to blower 105.
        ZxingActivity z = scan("https://wash.example/s?machcode=B001&v=2");
        Intent blower = next(z);
        assertEquals(BlowerModeActivity.class.getName(), className(blower));
        assertEquals("105", blower.getStringExtra("laundryId"));
        // The scanner closes itself once it has routed to a device.
        assertTrue(z.isFinishing());

        z = scan("A002");
        Intent washer = next(z);
        assertEquals(ChoseModeActivity.class.getName(), className(washer));
        assertEquals("102", washer.getStringExtra("laundryId"));

        // A code no device has: the lookup fails and a dialog shows instead of a screen.
        z = scan("ZZZ999");
        assertEquals("查询失败", dialogMessage());
        confirm();   // OK: the camera reads again
        assertTrue(((QRCodeFragment) z.getSupportFragmentManager().findFragmentByTag("QRCodeFragment")).isScanning());

        // typed: the scanner's "type the code" opens the input screen
        z.findViewById(R.id.title_right_btn).performClick();
        // Only recorded, so the input screen is started from this intent by hand.
        Intent input = shadowOf(z).getNextStartedActivity();
        assertEquals(InputNumActivity.class.getName(), className(input));
        InputNumActivity typed = start(InputNumActivity.class, input);
        ((EditText) typed.findViewById(R.id.number)).setText("A001");
        // Submits the typed code A001, which leads to washer 101.
        typed.findViewById(R.id.one_key_pay).performClick();
        Intent chosen = next(typed);
        assertEquals(ChoseModeActivity.class.getName(), className(chosen));
        assertEquals("101", chosen.getStringExtra("laundryId"));
        // The input screen closes itself after routing, as the scanner does.
        assertTrue(typed.isFinishing());
    }
}
