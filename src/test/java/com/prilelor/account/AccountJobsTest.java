/*
 * Runs each account task through the app's real activities by typing and clicking, one test per
 * task, each on a fresh server user. Every test checks both sides: local state (prefs,
 * CURRENT_USER, the next started activity) and the server's view through direct HTTP calls. A
 * screen is either started directly with start or reached by a click and taken with next. Each
 * asynchronous step is marked done by the condition given to Ui.until. The Gallery provider and
 * the download helper let the avatar and privacy-page checks run without a device gallery or
 * browser.
 */
package com.prilelor.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.prilelor.R;
import com.prilelor.constants.Constants;
import com.prilelor.testing.AppTestRunner;
import com.prilelor.testing.TestUser;
import com.prilelor.testing.Ui;
import com.prilelor.ui.activity.AboutUsActivity;
import com.prilelor.ui.activity.AgreementActivity;
import com.prilelor.ui.activity.ChangeNickNameActivity;
import com.prilelor.ui.activity.ChangeSexActivity;
import com.prilelor.ui.activity.FAQActivity;
import com.prilelor.ui.activity.LoginActivity;
import com.prilelor.ui.activity.LogoutConfirmActivity;
import com.prilelor.ui.activity.LogoutLicenseActivity;
import com.prilelor.ui.activity.LogoutSuccessActivity;
import com.prilelor.ui.activity.LogoutVerifyActivity;
import com.prilelor.ui.activity.Main2Activity;
import com.prilelor.ui.activity.RegistActivity;
import com.prilelor.ui.activity.RegisterActivity;
import com.prilelor.ui.activity.ResetPasswordActivity;
import com.prilelor.ui.activity.UserDetailsActivity;
import com.prilelor.ui.activity.UserSettingActivity;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.tormevel.ui.widget.pulltorefresh.PullToLoadView;

/** The account jobs, one test each, run through the app's screens against the stand-in server. */
@RunWith(AppTestRunner.class)
public class AccountJobsTest extends AccountTestBase {

    /**
     * Reads a TextView's text as a String; the cast fails if the id belongs to another kind of
     * view.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The image code is loaded asynchronously; Ui.until is given the condition that the ImageView
     * has a drawable, which marks the code as ready for imageCode().
     */
    private static void waitForImageCode(Activity a, int id) {
        Ui.until(() -> ((ImageView) a.findViewById(id)).getDrawable() != null);
    }

    @Test
    public void signUpFromTheLoginScreenOpensTheMainScreen() throws Exception {
        // Starts on the login screen and clicks through to sign-up, so the navigation between the
        // two screens is covered as well.
        click(start(LoginActivity.class, new Intent(app(), LoginActivity.class)), R.id.mReg);
        RegisterActivity a = next(RegisterActivity.class);
        waitForImageCode(a, R.id.mApplyImageCode);
        String mobile = TestUser.freshMobile();
        type(a, R.id.mPhoneNum, mobile);
        type(a, R.id.mInputImageCode, imageCode());
        click(a, R.id.mGetCode);
        // The countdown label, together with the button being disabled, shows that the SMS code
        // was sent.
        Ui.until(() -> text(a, R.id.mGetCode).endsWith("秒后获取"));
        assertFalse(a.findViewById(R.id.mGetCode).isEnabled());

        // smsCode gets code type 1, the type this file uses with sign-up, and the number, and
        // returns the code the server issued.
        type(a, R.id.mPhoneCode, smsCode("1", mobile));
        type(a, R.id.mUserPwd, "abc123");
        // The agreement box is ticked before submitting.
        click(a, R.id.mAgreementBox);
        click(a, R.id.mSrueBtn);
        Ui.until(a::isFinishing);

        // Once the screen has finished, the next started activity must be Main2Activity, and the
        // in-memory user, the stored user and the stored user id must all match the server's login
        // answer.
        assertEquals(Main2Activity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals(mobile, Constants.Companion.getCURRENT_USER().mobile);
        assertEquals(mobile, prefs().getUser().mobile);
        assertEquals(serverLogin(mobile, "abc123").get("userId").getAsString(), prefs().getUserId());
    }

    @Test
    public void theOlderScreenSignsUpAndResetsThePasswordWithAnSmsCodeAlone() throws Exception {
        String mobile = TestUser.freshMobile();
        // Screen type 0 signs up with code type 1, then screen type 1 resets the password with
        // code type 3; the final login with new333 shows the reset replaced abc123.
        String[][] steps = {{"0", "1", "abc123"}, {"1", "3", "new333"}};   // the screen's type, the code's type, the password
        for (String[] step : steps) {
            RegistActivity a = start(RegistActivity.class, new Intent(app(), RegistActivity.class).putExtra("type", Integer.parseInt(step[0])));
            type(a, R.id.mPhoneNum, mobile);
            click(a, R.id.mGetCode);   // this screen has no image code
            Ui.until(() -> text(a, R.id.mGetCode).endsWith("秒后获取"));
            type(a, R.id.mPhoneCode, smsCode(step[1], mobile));
            type(a, R.id.mUserPwd, step[2]);
            click(a, R.id.mSrueBtn);
            Ui.until(a::isFinishing);
        }
        assertEquals(mobile, Constants.Companion.getCURRENT_USER().mobile);   // signed in by the sign-up
        assertTrue(logIn(mobile, "new333").isFinishing());
    }

    @Test
    public void logInStoresTheLoginAndAnnouncesTheUser() throws Exception {
        String mobile = TestUser.register(null, "pass02").mobile;
        // The receiver is registered before the login so the CURRENT_USER broadcast cannot be
        // missed; the count only has to be above zero.
        AtomicInteger announced = new AtomicInteger();
        LocalBroadcastManager.getInstance(app()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                announced.incrementAndGet();
            }
        }, new IntentFilter("CURRENT_USER"));

        assertTrue(logIn(mobile, "pass02").isFinishing());

        assertEquals(serverLogin(mobile, "pass02").get("userId").getAsString(), prefs().getUserId());
        // The stored token must be one the server accepts with 1000, not just a non-empty string.
        assertEquals("1000", TestUser.http("GET", "/api/v1/user/token/" + prefs().getToken(), null, null, null).get("code").getAsString());
        assertEquals(mobile, prefs().getUser().mobile);
        assertEquals(mobile, Constants.Companion.getCURRENT_USER().mobile);
        assertTrue(announced.get() > 0);
    }

    @Test
    public void resetPasswordThenLogInWithTheNewOne() throws Exception {
        String mobile = TestUser.register(null, "old111").mobile;
        // The reset screen is reached through the login screen's lost-password link, then goes
        // through the same image-code and SMS steps as sign-up, with code type 3.
        click(start(LoginActivity.class, new Intent(app(), LoginActivity.class)), R.id.mLosePwd);
        ResetPasswordActivity a = next(ResetPasswordActivity.class);
        waitForImageCode(a, R.id.mApplyImageCode);
        type(a, R.id.mPhoneNum, mobile);
        type(a, R.id.mInputImageCode, imageCode());
        click(a, R.id.mGetCode);
        Ui.until(() -> text(a, R.id.mGetCode).endsWith("秒后获取"));
        type(a, R.id.mPhoneCode, smsCode("3", mobile));
        type(a, R.id.mUserPwd, "new222");
        click(a, R.id.mSrueBtn);
        Ui.until(a::isFinishing);

        // The login with the new password finishing, and CURRENT_USER holding this number, show
        // the reset took effect.
        assertTrue(logIn(mobile, "new222").isFinishing());
        assertEquals(mobile, Constants.Companion.getCURRENT_USER().mobile);
    }

    @Test
    public void editProfileChangesNicknameSexAndAvatar() throws Exception {
        String mobile = TestUser.register(null, "pass04").mobile;
        logIn(mobile, "pass04");
        // The controller is kept in details so the screen can be paused and resumed after the
        // child screens finish.
        ActivityController<UserDetailsActivity> details =
                Robolectric.buildActivity(UserDetailsActivity.class, new Intent(app(), UserDetailsActivity.class)).setup();
        UserDetailsActivity d = details.get();
        assertEquals(mobile, text(d, R.id.user_phone));

        click(d, R.id.modify_nickname_layout);
        ChangeNickNameActivity n = next(ChangeNickNameActivity.class);
        type(n, R.id.mInputUserNickName, "晾衣架");
        click(n, R.id.btn_sumit);
        Ui.until(n::isFinishing);
        click(d, R.id.modify_sex_layout);
        ChangeSexActivity s = next(ChangeSexActivity.class);
        click(s, R.id.mSexMan);
        click(s, R.id.btn_sumit);
        Ui.until(s::isFinishing);
        // The pause and resume come before the checks, so the details screen shows the values set
        // by the nickname and sex screens.
        details.pause().resume();
        assertEquals("晾衣架", text(d, R.id.user_nickname));
        assertEquals("男", text(d, R.id.user_sex));
        JsonObject server = serverUser(mobile, "pass04");
        assertEquals("晾衣架", server.get("nickName").getAsString());
        // Sex 1 on the server matches the male option that was clicked.
        assertEquals(1, server.get("sex").getAsInt());

        // the gallery answers with a content URI whose DATA column names the picture
        File picture = new File(app().getExternalCacheDir(), "picked.png");
        // A real 40x30 PNG is written, so the uploaded avatar can be compared byte for byte with
        // what was picked.
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // Provider registered under the authority media; it answers any query with this file's
        // path.
        ShadowContentResolver.registerProviderInternal("media", new Gallery(picture.getAbsolutePath()));
        // The storage permission is granted before the avatar row is clicked.
        shadowOf(app()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(d, R.id.user_icon_layout);
        // The second row of the popup menu's content must be the gallery entry, checked against
        // its string resource before it is clicked.
        View galleryRow = ((ViewGroup) shadowOf(app()).getLatestPopupWindow().getContentView()).getChildAt(1);
        assertEquals(app().getString(R.string.image_library), ((TextView) galleryRow).getText().toString());
        galleryRow.performClick();
        // The app must open the picker with ACTION_PICK; the result sent back is image id 7 under
        // the external images URI, which Gallery answers.
        Intent pick = shadowOf(d).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(d).receiveResult(pick, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "7")));
        // The upload counts as done once the in-memory portrait contains avatar-.
        Ui.until(() -> Constants.Companion.getCURRENT_USER().portrait.contains("avatar-"));

        String portrait = serverUser(mobile, "pass04").get("portrait").getAsString();
        assertEquals(portrait, Constants.Companion.getCURRENT_USER().portrait);
        // The avatar downloaded from the server must equal the bytes of picked.png in the app's
        // files directory.
        assertArrayEquals(Files.readAllBytes(new File(app().getFilesDir(), "picked.png").toPath()), download(portrait));
    }

    @Test
    public void settingsAreStoredCacheIsClearedAndLogOutOpensLogin() throws Exception {
        TestUser user = TestUser.register(null, "pass05");
        String mobile = user.mobile;
        logIn(mobile, "pass05");
        String token = prefs().getToken();
        // A 2048-byte file in the cache directory makes the cache size non-zero, so the clear can
        // be seen bringing the shown size back to 0.00.
        File junk = new File(app().getCacheDir(), "junk.bin");
        Files.write(junk.toPath(), new byte[2048]);

        UserSettingActivity st = start(UserSettingActivity.class, new Intent(app(), UserSettingActivity.class));
        // Each click turns one setting off; the checks read the keys with a default of true, so
        // false proves the value was written.
        click(st, R.id.mNotiyBox);
        click(st, R.id.mUpataBox);
        click(st, R.id.mAdBox);
        assertFalse(prefs().getBoolean("Jpush", true));
        assertFalse(prefs().getBoolean("appUpdate_box", true));
        assertFalse(prefs().getBoolean("ad_person", true));
        assertNotEquals("0.00", text(st, R.id.mCleanCache));
        click(st, R.id.mCleanCache);
        assertFalse(junk.exists());
        assertEquals("0.00", text(st, R.id.mCleanCache));

        click(st, R.id.mLogout);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // checkedPerformClick clicks the confirm view inside the logout dialog.
        shadowOf((View) dialog.findViewById(R.id.confirm)).checkedPerformClick();
        Ui.until(st::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(app()).getNextStartedActivity().getComponent().getClassName());
        assertEquals("", prefs().getToken());
        assertNull(Constants.Companion.getCURRENT_USER());
        // The old token must now be refused with 401, and the user's push registration id on the
        // server must become logout_android.
        assertEquals("401", TestUser.http("GET", "/api/v1/user/token/" + token, null, null, null).get("code").getAsString());
        Ui.until(() -> "logout_android".equals(AppTestRunner.Backend.server.registrationId(user.id)));   // its push id let go
    }

    @Test
    public void cancelTheAccount() throws Exception {
        String mobile = TestUser.register(null, "pass06").mobile;
        logIn(mobile, "pass06");
        click(start(UserSettingActivity.class, new Intent(app(), UserSettingActivity.class)), R.id.mAccountLogout);
        LogoutConfirmActivity c = next(LogoutConfirmActivity.class);
        click(c, R.id.logout_confirm_text2);
        LogoutLicenseActivity license = next(LogoutLicenseActivity.class);
        // The license page is loaded from the app's assets; opening the asset shows the file is
        // really packaged.
        String page = shadowOf((WebView) license.findViewById(R.id.logout_license_webview)).getLastLoadedUrl();
        assertTrue(page.endsWith("android_asset/logout_license.html"));
        app().getAssets().open("logout_license.html").close();

        click(c, R.id.logout_confirm_next); // box not ticked: a tip, no next page
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
        assertNull(shadowOf(app()).getNextStartedActivity());
        // Once the box is ticked, next goes on to the verify screen.
        click(c, R.id.logout_confirm_text);
        click(c, R.id.logout_confirm_next);

        LogoutVerifyActivity v = next(LogoutVerifyActivity.class);
        waitForImageCode(v, R.id.logout_verify_refresh);
        // The phone number is shown masked: its first three digits, four stars, then the digits
        // from the eighth one on. For example, 13812345678 gives 138****5678.
        assertTrue(text(v, R.id.logout_verify_phone).contains(mobile.substring(0, 3) + "****" + mobile.substring(7)));
        type(v, R.id.logout_verify_image_code, imageCode());
        click(v, R.id.logout_verify_get_code);
        Ui.until(() -> text(v, R.id.logout_verify_get_code).endsWith("秒后获取"));
        type(v, R.id.logout_verify_phone_code, smsCode("4", mobile));
        click(v, R.id.logout_verify_logout);
        // peekNextStartedActivity only looks at the intent without taking it, so next can still
        // take LogoutSuccessActivity.
        Ui.until(() -> shadowOf(app()).peekNextStartedActivity() != null);

        next(LogoutSuccessActivity.class);
        assertEquals("", prefs().getToken());
        assertNull(Constants.Companion.getCURRENT_USER());
        // Once cancelled, the account gives code 204 to a login.
        assertEquals("204", serverLogin(mobile, "pass06").get("code").getAsString());
        // After 3000 ms have passed, the success screen must have started the login screen with
        // the logout extra set to true.
        Ui.pass(3000);
        Intent login = shadowOf(app()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertTrue(login.getBooleanExtra("logout", false));
    }

    @Test
    public void aboutFaqAndAgreementsShowTheServersTexts() throws Exception {
        FAQActivity f = start(FAQActivity.class, new Intent(app(), FAQActivity.class));
        // The FAQ rows live in a PullToLoadView; the adapter being set on its RecyclerView marks
        // the first load as done.
        RecyclerView rows = ((PullToLoadView) f.findViewById(R.id.list)).getRecyclerView();
        Ui.until(() -> rows.getAdapter() != null);
        // isLoading being false shows the callback has finished its load.
        assertFalse(((PullToLoadView) f.findViewById(R.id.list)).getPullCallback().isLoading());   // the spinner stops
        JsonArray faq = TestUser.http("GET", "/api/v1/app/question", null, null, null).getAsJsonArray("data");
        assertEquals(faq.size(), rows.getAdapter().getItemCount());
        // The list is measured and laid out by hand at 1080x1920, so a view holder exists for
        // position 0.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        View first = rows.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(faq.get(0).getAsJsonObject().get("title").getAsString(),
                ((TextView) first.findViewById(R.id.ask)).getText().toString());

        // Screen types 1 and 2 must show the server's help and service-terms texts; type 3 is only
        // checked for how its text begins; type 4 loads a page from the server into a WebView.
        String[] expected = {
                TestUser.http("GET", "/api/v1/app/help", null, null, null).get("data").getAsString(),
                TestUser.http("GET", "/api/v1/app/serviceTerms", null, null, null).get("data").getAsString()};
        for (int type = 1; type <= 3; type++) {
            AgreementActivity g = start(AgreementActivity.class,
                    new Intent(app(), AgreementActivity.class).putExtra("type", type).putExtra("title", "协议"));
            Ui.until(() -> text(g, R.id.agreement).length() > 0);
            if (type < 3) assertEquals(expected[type - 1], text(g, R.id.agreement));
            else assertTrue(text(g, R.id.agreement).startsWith("充值协议"));
        }
        AgreementActivity privacy = start(AgreementActivity.class, new Intent(app(), AgreementActivity.class).putExtra("type", 4));
        String page = shadowOf((WebView) privacy.findViewById(R.id.agreement_privacy)).getLastLoadedUrl();
        assertEquals(AppTestRunner.Backend.server.url() + "/private/private.html", page);
        assertTrue(new String(download(page), "UTF-8").contains("隐私协议"));

        AboutUsActivity a = start(AboutUsActivity.class, new Intent(app(), AboutUsActivity.class));
        Ui.until(() -> text(a, R.id.content_company).length() > 0);
        String about = TestUser.http("GET", "/api/v1/app/about", null, null, null).get("data").getAsString();
        // The about text is shown with its CRLF pairs removed.
        assertEquals(about.replace("\r\n", ""), text(a, R.id.content_company));
    }

    /**
     * The whole response is read into memory 8 KB at a time; the loop stops once read returns 0 or
     * less, which includes -1 at the end of the stream.
     */
    private static byte[] download(String url) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (InputStream in = new URL(url).openStream()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) b.write(buf, 0, n);
        }
        return b.toByteArray();
    }

    /** The system gallery's provider as the app reads it: one picture, its file in the DATA column. */
    private static final class Gallery extends ContentProvider {
        /**
         * The one picture's file path, returned for every query whatever its URI, projection or
         * selection.
         */
        private final String path;

        Gallery(String path) {
            this.path = path;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // Only the DATA column is offered; a query asking for other columns still gets this
            // one-row cursor.
            MatrixCursor c = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            c.addRow(new Object[] {path});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // The type is fixed as PNG to match the file the test writes.
            return "image/png";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes change nothing: insert returns null, and delete and update report 0 rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
