package com.prilelor.devices;

import static com.prilelor.devices.ScanCodeTest.scan;
import static com.prilelor.devices.Screens.className;
import static com.prilelor.devices.Screens.dialogMessage;
import static com.prilelor.devices.Screens.next;
import static com.prilelor.devices.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import androidx.appcompat.app.AppCompatActivity;
import com.prilelor.model.dto.LaundryBean;
import com.prilelor.testing.AppTestRunner;
import com.prilelor.testing.Fixtures;
import com.prilelor.testing.TestUser;
import com.prilelor.testing.Ui;
import com.prilelor.ui.activity.BlowerModeActivity;
import com.prilelor.ui.activity.ChoseModeActivity;
import com.prilelor.ui.activity.DeviceStatusKt;
import com.prilelor.ui.activity.InputNumActivity;
import com.prilelor.ui.activity.ZxingActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.lqos.zxing.activity.QRCodeFragment;
import org.robolectric.shadows.ShadowDialog;

/** The rules the device jobs rest on: reading a scanned text, and which screen a device opens. */
@RunWith(AppTestRunner.class)
public class DeviceRulesTest {

    @Before
    public void setUp() {
        DevicesBackend.freeDevices();
        Fixtures.reset();
        TestUser.register(null).logIn();
    }

    /** The laundryId of the mode screen that the scanned text leads to. */
    private static String scannedDevice(String text) {
        return next(scan(text)).getStringExtra("laundryId");
    }

    @Test
    public void scannedTextIsCutToTheDeviceCode() {
        assertEquals("103", scannedDevice("A003"));                                       // the code itself
        assertEquals("104", scannedDevice("http://wash.example/d/A004"));                // a URL's last segment
        assertEquals("202", scannedDevice("https://wash.example/?machcode=C002"));       // machcode= at the end
        assertEquals("201", scannedDevice("https://wash.example/s?v=1&machcode=C001&t=9")); // machcode= before &

        ZxingActivity z = scan("https://wash.example/d/NOPE1");
        assertEquals("查询失败", dialogMessage());
        assertNull(shadowOf(z).getNextStartedActivity());

        z = scan("A-003 !");
        assertEquals("不识别此二维码 ： A-003 !", dialogMessage());
        QRCodeFragment camera = (QRCodeFragment) z.getSupportFragmentManager().findFragmentByTag("QRCodeFragment");
        assertFalse(camera.isScanning());
        Screens.confirm();
        assertTrue(camera.isScanning());          // OK lets the camera read again
        assertNull(shadowOf(z).getNextStartedActivity());
    }

    private static LaundryBean device(int type, int processType, int onOff, int washStatus) {
        LaundryBean b = new LaundryBean();
        b.setId("9" + type);
        b.setType(type);
        b.setProcessType(processType);
        b.setOnOffStatus(onOff);
        b.setWashStatus(washStatus);
        return b;
    }

    /** Where a scanned device leads: the mode screen's class, or the status dialog's text. */
    private static String afterScan(LaundryBean b) {
        ShadowDialog.reset();
        ZxingActivity z = start(ZxingActivity.class, null);
        z.routeByLaundryStatus(b);
        Intent i = shadowOf(z).getNextStartedActivity();
        return i != null ? i.getComponent().getShortClassName() : dialogMessage();
    }

    /** Where a device picked from a list leads (DeviceStatus.getDeviceDetail, with the server's record of it). */
    private static String afterPick(String id) {
        ShadowDialog.reset();
        Activity host = start(AppCompatActivity.class, null);
        DeviceStatusKt.getDeviceDetail(id, host, false);
        Ui.until(() -> shadowOf(host).peekNextStartedActivity() != null || ShadowDialog.getLatestDialog() != null);
        Intent i = shadowOf(host).getNextStartedActivity();
        return i != null ? i.getComponent().getShortClassName() : dialogMessage();
    }

    @Test
    public void whichScreenADeviceOpens() {
        // scanned or typed: processType 2 (dryers, blowers) always goes to BlowerModeActivity
        assertEquals(".ui.activity.BlowerModeActivity", afterScan(device(4, 2, 0, 1)));
        assertEquals(".ui.activity.ChoseModeActivity", afterScan(device(1, 1, 1, 2)));
        assertEquals("已预约", afterScan(device(1, 1, 1, 3)));
        assertEquals("离线", afterScan(device(1, 1, 0, 2)));
        InputNumActivity typed = start(InputNumActivity.class, null);
        typed.handleLaundryData(device(4, 2, 1, 1));
        assertEquals(BlowerModeActivity.class.getName(), className(shadowOf(typed).getNextStartedActivity()));

        // picked from a list: blowers (type 3) go to BlowerModeActivity, free others to ChoseModeActivity
        assertEquals(".ui.activity.BlowerModeActivity", afterPick("105"));
        assertEquals(".ui.activity.ChoseModeActivity", afterPick("103"));
        assertEquals("离线", afterPick("203"));
    }
}
