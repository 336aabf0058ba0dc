/*
 * Drives the sign-up and login screens into their failure cases and checks three things each time:
 * what the user is shown, that no token was stored locally, and what the server then says about
 * the account. Screen helpers such as start, type, click, logIn and serverLogin come from
 * AccountTestBase. toastAfter picks out the toast caused by one action.
 */
package com.prilelor.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;
import com.prilelor.R;
import com.prilelor.testing.AppTestRunner;
import com.prilelor.testing.TestUser;
import com.prilelor.testing.Ui;
import com.prilelor.ui.activity.LoginActivity;
import com.prilelor.ui.activity.RegistActivity;
import com.prilelor.ui.activity.RegisterActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The error paths the account jobs rest on: the server's refusals reach the user and nothing is stored. */
@RunWith(AppTestRunner.class)
public class AccountErrorsTest extends AccountTestBase {

    /**
     * The toast record is reset first, so a toast from an earlier step cannot satisfy the check;
     * Ui.until is then given the condition that a new toast exists, and that toast's text is
     * returned.
     */
    private static String toastAfter(Runnable action) {
        ShadowToast.reset();
        action.run();
        Ui.until(() -> ShadowToast.getLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void theOlderSignUpScreenSaysWhatIsWrong() {
        RegistActivity a = start(RegistActivity.class, new Intent(app(), RegistActivity.class));
        type(a, R.id.mPhoneNum, "12345");
        // A five-digit number must produce this toast as soon as a code is asked for.
        assertEquals("请输入正确手机号", toastAfter(() -> click(a, R.id.mGetCode)));

        type(a, R.id.mPhoneNum, TestUser.freshMobile());          // no SMS code asked for: the server refuses
        type(a, R.id.mPhoneCode, "123456");
        type(a, R.id.mUserPwd, "abc123");
        assertEquals("短信验证码错误", toastAfter(() -> click(a, R.id.mSrueBtn)));
        // The token staying empty shows that the refused sign-up stored nothing.
        assertEquals("", prefs().getToken());
    }

    @Test
    public void signUpShowsWrongImageCodeTakenNumberAndWrongSmsCode() throws Exception {
        RegisterActivity a = start(RegisterActivity.class, new Intent(app(), RegisterActivity.class));
        Ui.until(() -> ((ImageView) a.findViewById(R.id.mApplyImageCode)).getDrawable() != null);
        String mobile = TestUser.freshMobile();
        type(a, R.id.mPhoneNum, mobile);
        // Whichever of 0000 or 1111 differs from the real image code is typed, so the entry is
        // wrong whatever code the server generated.
        type(a, R.id.mInputImageCode, "0000".equals(imageCode()) ? "1111" : "0000");
        assertEquals("图形验证码错误", toastAfter(() -> click(a, R.id.mGetCode)));
        // The button is still enabled after the refusal, so no countdown was started.
        assertTrue(a.findViewById(R.id.mGetCode).isEnabled());

        // This number has to be one the server already holds, which gives the second refusal.
        type(a, R.id.mPhoneNum, "13800000001");
        type(a, R.id.mInputImageCode, imageCode());
        assertEquals("该手机号已注册", toastAfter(() -> click(a, R.id.mGetCode)));
        assertTrue(a.findViewById(R.id.mGetCode).isEnabled());

        type(a, R.id.mPhoneNum, mobile);
        click(a, R.id.mGetCode);
        Ui.until(() -> ((TextView) a.findViewById(R.id.mGetCode)).getText().toString().endsWith("秒后获取"));
        String code = smsCode("1", mobile);
        // The first digit of the real SMS code is swapped so the code is wrong in exactly one
        // place: 9 becomes 0 and any other digit becomes 9. For example, 912345 becomes 012345 and
        // 123456 becomes 923456.
        type(a, R.id.mPhoneCode, code.startsWith("9") ? "0" + code.substring(1) : "9" + code.substring(1));
        type(a, R.id.mUserPwd, "abc123");
        click(a, R.id.mAgreementBox);
        assertEquals("短信验证码错误", toastAfter(() -> click(a, R.id.mSrueBtn)));
        // The screen stays open, nothing is stored, and a server login with the new number must
        // answer 1002.
        assertFalse(a.isFinishing());
        assertEquals("", prefs().getToken());
        assertEquals("1002", serverLogin(mobile, "abc123").get("code").getAsString());
    }

    @Test
    public void logInShowsWrongPasswordAndUndoesPendingCancellationOnYes() throws Exception {
        String mobile = TestUser.register(null, "pass07").mobile;
        LoginActivity wrong = logIn(mobile, "wrong7");
        // The wrong password leaves the login screen open with no token stored.
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertFalse(wrong.isFinishing());
        assertEquals("", prefs().getToken());

        // the account asks to be cancelled, as LogoutVerifyActivity does
        String token = serverLogin(mobile, "pass07").get("token").getAsString();
        // Cancellation is requested directly over HTTP with a fresh SMS code of type 4 and the
        // account name, and the server must accept it with 1000.
        assertEquals("1000", TestUser.http("POST", "/api/v1/user/unregister?token=" + token, null, null, "{\"authCode\":\""
                + TestUser.askSmsCode(mobile, "4") + "\",\"accountName\":\"" + mobile + "\"}").get("code").getAsString());

        logIn(mobile, "pass07");
        AlertDialog no = ShadowAlertDialog.getLatestAlertDialog();
        // Logging in to an account with a pending cancellation brings up a dialog whose message
        // ends with the given text; its negative button declines to continue.
        assertTrue(shadowOf(no).getMessage().toString().endsWith("是否放弃注销，继续登录？"));
        no.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Ui.pass(100);
        assertFalse(no.isShowing());
        assertEquals("", prefs().getToken());
        // After declining, the dialog is closed, no token is stored, and the server still answers
        // 204 for this account.
        assertEquals("204", serverLogin(mobile, "pass07").get("code").getAsString());

        LoginActivity a = logIn(mobile, "pass07");
        // This time the positive button is pressed: the login screen finishes, the user is stored,
        // and the server's answer changes from 204 to 1000.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Ui.until(a::isFinishing);
        assertEquals(mobile, prefs().getUser().mobile);
        assertEquals("1000", serverLogin(mobile, "pass07").get("code").getAsString());
    }
}
