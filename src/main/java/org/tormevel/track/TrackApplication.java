/*
 * Application class that builds the tracking device header, records crash and lifecycle events,
 * and runs the in-app upgrade check. onCreate publishes INSTANCE, computes a udid/uuid pair from
 * the device id and MAC, and then calls trackIndo. trackIndo creates the tables, installs a crash
 * callback that saves the stack trace and reports it before exiting, and loads or builds the
 * static header bean in the database. It then fills the static REQUEST_HEADER and saves a STARTUP
 * event. checkUpdate asks the "upgrade" service for a newer version, downloads the APK with a
 * progress dialog, and installs it only when the package name and the signer set match this app;
 * exitApp saves an EXIT event and reports the tracked data.
 */
package org.tormevel.track;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import okhttp3.ResponseBody;

import org.tormevel.base.BaseApplication;
import org.tormevel.base.exception.CrashHandler;
import org.tormevel.base.http.HttpResult;
import org.tormevel.base.http.HttpUtils;
import org.tormevel.base.http.download.ProgressListener;
import org.tormevel.base.utils.Bytes;
import org.tormevel.base.utils.CommonUtil;
import org.tormevel.base.utils.Digests;
import org.tormevel.base.utils.Logger;
import org.tormevel.track.database.bean.TrackCrashLogBean;
import org.tormevel.track.database.bean.TrackEventBehaviourBean;
import org.tormevel.track.database.bean.TrackReportHeaderBean;
import org.tormevel.track.database.bean.UpgradeReceiveBean;
import org.tormevel.track.database.bean.UpgradeSendBean;
import org.tormevel.track.database.dao.BaseDao;
import org.tormevel.track.database.dao.TrackCrashLogDao;
import org.tormevel.track.database.dao.TrackEventBehaviourDao;
import org.tormevel.track.database.dao.TrackReportHeaderDao;
import org.tormevel.track.utils.EneticConstance;
import org.tormevel.track.utils.EventType;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;

/**
 * The static fields below are filled by onCreate and trackIndo, so they are only meaningful after
 * the Application has been created.
 */
public class TrackApplication extends BaseApplication {

    /**
     * Set in onCreate before trackIndo runs; checkUpdate reaches appKey and channelId through it,
     * so calling it before onCreate would throw NullPointerException.
     */
    public static TrackApplication INSTANCE;
    /**
     * Filled in onCreate from TelephonyManager when allowed and left empty otherwise; it feeds the
     * UDID computed there. trackIndo uses a local variable of the same name instead.
     */
    private String deviceId = "";
    /**
     * onCreate sets a provisional bean holding only udid and uuid; trackIndo replaces it with the
     * stored database row or a newly built one.
     */
    public static TrackReportHeaderBean TRACK_REPORT_HEADER_BEAN;
    /**
     * Filled at the end of trackIndo; it stays empty if trackIndo throws before reaching that
     * point.
     */
    public static JSONObject REQUEST_HEADER = new JSONObject();

    /**
     * 退出客户端
     */
    private void exit() {
        // 从操作系统中结束掉当前程序的进程
        android.os.Process.killProcess(android.os.Process.myPid());
        // 退出JVM(java虚拟机)，非0表示异常退出
        System.exit(10);
    }

    /**
     * 对"android."加当前包名做摘要，生成appKey
     */
    public String appKey() {
        // The input is "android." plus the package name, e.g. "android.org.tormevel.track". The key
        // is the same on every install of one package.
        return Bytes.encode(Digests.digest(("android." + getPackageName()).getBytes()));
    }

    /**
     * 检查版本更新
     *
     * @param showUpdateResult 是否显示检查更新结果
     * @param context          相关上下文
     */
    public void checkUpdate(final boolean showUpdateResult, final Context context) {
        // The installed version code; the returned versionCode must be strictly greater for the
        // update dialog to appear.
        final int versionCode = CommonUtil.getVersionCode(context);

        // Request body for the "upgrade" service; the numeric versionCode and SDK level are sent
        // as strings.
        UpgradeSendBean upgradeBean = new UpgradeSendBean();
        upgradeBean.appkey = TrackApplication.INSTANCE.appKey();
        upgradeBean.versionCode = "" + versionCode;
        upgradeBean.packageName = getPackageName();
        upgradeBean.osVersion = android.os.Build.VERSION.SDK_INT + "";
        upgradeBean.channel = TrackApplication.INSTANCE.channelId();

        //版本更新
        ((Observable<HttpResult<UpgradeReceiveBean>>) HttpUtilsHolder.getHttpUtils().executeService(HttpApiService.class, "upgrade", new Class[]{UpgradeSendBean.class}, new Object[]{upgradeBean})).subscribe(new Action1<HttpResult<UpgradeReceiveBean>>() {
            // No observeOn is applied to this chain, so this handler runs on whichever thread the
            // returned Observable emits on.
            @Override
            public void call(HttpResult<UpgradeReceiveBean> tUpdateHttpResult) {

                // Only a "1000" result has its data read; for example, installed 12 and returned
                // 13 opens the dialog, while returned 12 shows the server message only when
                // showUpdateResult is true.
                if (tUpdateHttpResult.code.equals("1000")) {
                    final UpgradeReceiveBean version = tUpdateHttpResult.data;
                    if (version.versionCode > versionCode) {
                        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
                        dialogBuilder.setTitle("发现新版本");
                        dialogBuilder.setMessage(version.description);
                        // Cancel only closes the prompt; nothing is downloaded.
                        dialogBuilder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        // The update path closes the prompt, streams the APK to external storage
                        // behind a progress dialog, and verifies the file before installing it.
                        dialogBuilder.setPositiveButton("更新", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                                dialog.dismiss();

                                final ProgressDialog progressDialog = new ProgressDialog(context);
                                progressDialog.setTitle("下载中请等待");
                                progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                                progressDialog.setCanceledOnTouchOutside(false);
                                // The range is 0–100 because onProgress reports a percentage, not
                                // bytes.
                                progressDialog.setMax(100);


                                // This is a fixed path under the external storage root, and the
                                // success handler reads the file back from this same path.
                                final String savePath = Environment.getExternalStorageDirectory().getPath() + File.separator + "tryke.apk";

                                HttpUtilsHolder.getHttpUtils().downloadInIO(version.fileUrl, savePath, new ProgressListener() {
                                    @Override
                                    public void onProgress(long progress, long total, boolean done) {
                                        // The multiplication comes before the division in long
                                        // arithmetic. For example, 3,500,000 of 7,000,000 bytes
                                        // gives 350,000,000 / 7,000,000 = 50, whereas dividing
                                        // first would give 0 until the download finishes.
                                        long percent = 100 * progress / total;
                                        progressDialog.setProgress((int) percent);
                                    }
                                }).doOnSubscribe(new Action0() {
                                    @Override
                                    public void call() {
                                        // Shown on subscription, so the dialog appears as soon as
                                        // the download starts.
                                        progressDialog.show();
                                    }
                                }).observeOn(AndroidSchedulers.mainThread()).subscribe(new Action1<ResponseBody>() {
                                                 @Override
                                                 public void call(ResponseBody responseBody) {
                                                     // Installs only when the file exists and passes the
                                                     // package and signature check; any other outcome
                                                     // shows the failure toast. The progress dialog is
                                                     // closed by the completion action, not here.
                                                     File apkFile = new File(savePath);
                                                     if (apkFile.exists() && isSignedLikeThisApp(apkFile)) {
                                                         CommonUtil.installApk(apkFile, context);
                                                     } else {
                                                         Toast.makeText(context, "更新失败", Toast.LENGTH_SHORT).show();
                                                     }
                                                 }
                                             }, new Action1<Throwable>() {
                                                 @Override
                                                 public void call(Throwable throwable) {
                                                     throwable.printStackTrace();
                                                     // The dialog is dismissed here as well because,
                                                     // under the Rx contract, the completion action does
                                                     // not run after an error.
                                                     progressDialog.dismiss();
                                                     Toast.makeText(context, "更新失败", Toast.LENGTH_SHORT).show();
                                                 }
                                             },
                                        new Action0() {
                                            @Override
                                            public void call() {
                                                // Completion follows the single ResponseBody
                                                // delivery and closes the progress dialog on the
                                                // success path.
                                                progressDialog.dismiss();
                                            }
                                        });

                            }
                        });
                        AlertDialog dialog = dialogBuilder.create();
                        // Touching outside does not dismiss the prompt, so the user must choose
                        // cancel or update.
                        dialog.setCanceledOnTouchOutside(false);
                        dialog.show();
                    } else {
                        if (showUpdateResult) {
                            Toast.makeText(context, tUpdateHttpResult.message, Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                //检查是否是最新版本
                if (tUpdateHttpResult.code.equals("204")) {
                    // A "204" result only produces feedback on manual checks. The "1000" and "204"
                    // tests are independent, and any other code gives no feedback at all.
                    if (showUpdateResult) {
                        Toast.makeText(context, tUpdateHttpResult.message, Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }, new Action1<Throwable>() {
            @Override
            public void call(Throwable throwable) {
                // Request or parse errors are only printed; no message is shown, even when
                // showUpdateResult is true.
                throwable.printStackTrace();
            }
        });

    }


    /**
     * 下载的安装包须与当前应用包名相同且签名一致
     */
    private boolean isSignedLikeThisApp(File apkFile) {
        PackageManager pm = getPackageManager();
        // Reads the downloaded archive's manifest and signatures without installing it.
        PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_SIGNATURES);
        // The archive is rejected when it cannot be parsed, carries no signatures, or declares a
        // different package name.
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            // Compares signers as sets, so order and duplicates do not matter: {A,B} equals {B,A},
            // but {A} does not equal {A,B}.
            Signature[] installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES).signatures;
            return installed != null && installed.length > 0
                    && new HashSet<Signature>(Arrays.asList(installed)).equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            // If this app's own package cannot be found, the archive is treated as not matching.
            return false;
        }
    }

    /**
     * 线上接口地址
     *
     * @return baseHostUrl
     */
    public String getBaseHostURl() {
        return "return baseHostUrl";
    }


    /**
     * Tracker初始化
     */
    public void trackIndo() {
        // One try covers all of initialisation; an exception stops everything after it, leaving
        // the onCreate header bean and possibly an empty REQUEST_HEADER.
        try {

            final TrackCrashLogDao trackCrashLogDao = new TrackCrashLogDao();
            final BaseDao<TrackReportHeaderBean> trackReportHeaderDao = new TrackReportHeaderDao();
            final BaseDao<TrackEventBehaviourBean> trackEventBehaviourDao = new TrackEventBehaviourDao();

            // The tables are created before the findAll and save calls below, and before the crash
            // callback can save a log.
            trackCrashLogDao.createTable();
            trackReportHeaderDao.createTable();
            trackEventBehaviourDao.createTable();

            //把当前的crash日志上传到服务器
            this.mCrashHandler.setCallback(new CrashHandler.CrashCallback() {
                // Runs on an uncaught crash. It collects the full trace text, stores it, and exits
                // the process only once reportCrashLog calls back.
                @Override
                public void doCallback(final Throwable ex) {
                    StringWriter writer = new StringWriter();
                    PrintWriter pw = new PrintWriter(writer);
                    ex.printStackTrace(pw);
                    Throwable cause = ex.getCause();
                    // 循环着把所有的异常信息写入writer中
                    while (cause != null) {
                        cause.printStackTrace(pw);
                        cause = cause.getCause();
                    }
                    try {
                        // Saved before reportCrashLog is called; a save failure is printed and the
                        // report still goes ahead.
                        TrackCrashLogBean trackCrashLogBean = TrackCrashLogBean.generateEventBean(ex.toString(), writer.toString());
                        trackCrashLogDao.save(trackCrashLogBean);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // 记得关闭
                    pw.close();
                    Tracker.getInstance(getApplicationContext()).reportCrashLog(new ReportCallback() {
                        @Override
                        public void callback() {
                            // Calls BaseApplication.exitApp directly, skipping this class's
                            // override, so no EXIT event is saved and no track data is reported on
                            // a crash.
                            TrackApplication.super.exitApp();
                        }
                    });
                }
            });


            // Default coordinates from the overridable getters (0 here), kept when there is no
            // permission, no last known fix, or an error.
            double lat = getLatitude();
            double lng = getLongitude();
            try {
                // 获取位置管理服务
                LocationManager locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
                // 有定位权限时取最近一次网络定位
                Location location = null;
                // Either coarse or fine permission is enough; only the network provider's cached
                // fix is read, and no new fix is requested.
                if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
                    location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                }
                if (location != null) {
                    lat = location.getLatitude();
                    lng = location.getLongitude();
                }
            } catch (Exception e) {
                // Falls back to the defaults on any error, such as a null LocationManager or a
                // SecurityException.
                lat = getLatitude();
                lng = getLongitude();
            }

            // Only the first row is ever used, and an empty list is treated as a first launch.
            List<TrackReportHeaderBean> trackReportHeaderBeans = trackReportHeaderDao.findAll();
            TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
            Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            PackageManager packageManager = getApplicationContext().getPackageManager();
            // Throws NameNotFoundException if the package is not found; the outer catch handles
            // it.
            PackageInfo packageInfo = packageManager.getPackageInfo(getPackageName(), 0);

            String deviceId = "";
            String subscriberId = "";
            String mobile = "";
            // Without READ_PHONE_STATE, deviceId, subscriberId and mobile stay as empty strings.
            if (tm != null && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                deviceId = tm.getDeviceId();
                //SIM卡用户标识
                subscriberId = tm.getSubscriberId();
                mobile = tm.getLine1Number();
            }

            // udid comes from deviceId plus MAC, and uuid from appKey plus udid. Both are stored
            // only in a newly created header row, and existing rows keep their saved values.
            String mac = EneticConstance.getMacAddress();
            String udid = EneticConstance.UDID(deviceId, mac);
            String uuid = EneticConstance.UUID(appKey(), udid);

            String networkType = HttpUtils.getNetworkType();
            // Saved as "width*height", for example "1080*1920", and only when a new row is
            // created.
            int width = display.getWidth();
            int height = display.getHeight();
            String appVersionName = packageInfo.versionName;
            int versionCode = packageInfo.versionCode;

            boolean devicesInited = false;

            Logger.d("获取设备信息...");

            // For an existing row, only the values that can change between launches are refreshed:
            // versions, OS, SIM, phone number, network, user and location. Identity fields such as
            // udid, uuid, deviceId and mac keep their stored values.
            if (trackReportHeaderBeans != null && !trackReportHeaderBeans.isEmpty()) {
                //原生获取了设备信息并存储到了数据库
                devicesInited = true;

                TRACK_REPORT_HEADER_BEAN = trackReportHeaderBeans.get(0);
                TRACK_REPORT_HEADER_BEAN.setAppVersion(appVersionName);
                TRACK_REPORT_HEADER_BEAN.setAppVersionCode("" + versionCode);
                TRACK_REPORT_HEADER_BEAN.setOsVersion(android.os.Build.VERSION.RELEASE);
                TRACK_REPORT_HEADER_BEAN.setSimCardId(subscriberId);
                TRACK_REPORT_HEADER_BEAN.setMobile(mobile);
                TRACK_REPORT_HEADER_BEAN.setSdkInt(android.os.Build.VERSION.SDK_INT + "");
                TRACK_REPORT_HEADER_BEAN.setNetworkType(networkType);
                TRACK_REPORT_HEADER_BEAN.setUserId("" + getUserId_2());
                TRACK_REPORT_HEADER_BEAN.setLat(lat + "");
                TRACK_REPORT_HEADER_BEAN.setLng(lng + "");

                trackReportHeaderDao.update(TRACK_REPORT_HEADER_BEAN);
            }

            // First launch, or an empty table: build the complete header and insert it.
            if (!devicesInited) {

                TRACK_REPORT_HEADER_BEAN = new TrackReportHeaderBean();
                TRACK_REPORT_HEADER_BEAN.setAppVersion(appVersionName);
                TRACK_REPORT_HEADER_BEAN.setAppVersionCode("" + versionCode);
                TRACK_REPORT_HEADER_BEAN.setUdid(udid);
                TRACK_REPORT_HEADER_BEAN.setUuid(uuid);
                TRACK_REPORT_HEADER_BEAN.setDeviceId(deviceId);
                TRACK_REPORT_HEADER_BEAN.setOsName("Android");
                TRACK_REPORT_HEADER_BEAN.setOsVersion(android.os.Build.VERSION.RELEASE);
                TRACK_REPORT_HEADER_BEAN.setDeviceManufacturer(android.os.Build.MANUFACTURER);
                TRACK_REPORT_HEADER_BEAN.setDeviceModel(android.os.Build.MODEL);
                TRACK_REPORT_HEADER_BEAN.setScreen(width + "*" + height);
                TRACK_REPORT_HEADER_BEAN.setSimCardId(subscriberId);
                TRACK_REPORT_HEADER_BEAN.setMobile(mobile);
                TRACK_REPORT_HEADER_BEAN.setSdkInt(android.os.Build.VERSION.SDK_INT + "");
                TRACK_REPORT_HEADER_BEAN.setNetworkType(networkType);
                TRACK_REPORT_HEADER_BEAN.setMac(mac);
                TRACK_REPORT_HEADER_BEAN.setAppkey(appKey());
                // The app's display label is taken from the manifest's application info.
                TRACK_REPORT_HEADER_BEAN.setAppName(packageInfo.applicationInfo.loadLabel(getPackageManager()).toString());
                TRACK_REPORT_HEADER_BEAN.setPackageName(getPackageName());
                TRACK_REPORT_HEADER_BEAN.setLat(lat + "");
                TRACK_REPORT_HEADER_BEAN.setLng(lng + "");
                TRACK_REPORT_HEADER_BEAN.setUserId("" + getUserId_2());
                TRACK_REPORT_HEADER_BEAN.setChannelId(channelId());
                trackReportHeaderDao.save(TRACK_REPORT_HEADER_BEAN);

            }

            Logger.d("获取完毕！");
            REQUEST_HEADER.put("Content-Type", "application/json");
            // Taken from the stored bean, so on later launches uuid and udid come from the
            // database rather than from the values computed in onCreate.
            REQUEST_HEADER.put("uuid", TRACK_REPORT_HEADER_BEAN.getUuid());
            REQUEST_HEADER.put("udid", TRACK_REPORT_HEADER_BEAN.getUdid());
            REQUEST_HEADER.put("appkey", appKey());

            // A STARTUP event is saved each time initialisation gets this far.
            TrackEventBehaviourBean trackEventBehaviourBean = TrackEventBehaviourBean.generateEventBean(EventType.STARTUP, getClass().getName());
            trackEventBehaviourDao.save(trackEventBehaviourBean);

            Logger.d(TRACK_REPORT_HEADER_BEAN.toString());

        } catch (Exception e) {
            // Failures are only printed, and the app carries on with whatever state was set.
            e.printStackTrace();
        }
    }


    @Override
    public void onCreate() {
        // Base setup runs before INSTANCE is published and before trackIndo uses the inherited
        // mCrashHandler.
        super.onCreate();

        // Must be set before the INSTANCE.appKey call and the trackIndo call below, which both go
        // through it.
        INSTANCE = this;

        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        // From Android M onwards READ_PHONE_STATE is a runtime permission, so it is checked first;
        // below M it is granted at install, and the id is read whenever the service exists.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            if (tm != null && ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                deviceId = tm.getDeviceId();
            } else {
                deviceId = "";
            }
        } else {
            if (tm != null) {
                deviceId = tm.getDeviceId();
            }
        }

        final String mac = EneticConstance.getMacAddress();
        String udid = EneticConstance.UDID(deviceId, mac);
        String uuid = EneticConstance.UUID(INSTANCE.appKey(), udid);
        // A provisional header holding only udid and uuid; trackIndo replaces it when it succeeds.
        TRACK_REPORT_HEADER_BEAN = new TrackReportHeaderBean();
        TRACK_REPORT_HEADER_BEAN.setUdid(udid);
        TRACK_REPORT_HEADER_BEAN.setUuid(uuid);

        TrackApplication.INSTANCE.trackIndo();
    }

    @Override
    public void exitApp() {
        super.exitApp();

        //Application退出的时候，保存事件分析日志
        TrackEventBehaviourDao trackEventBehaviourDao = new TrackEventBehaviourDao();
        // The EXIT event is saved to the database before reportTrackData is called.
        TrackEventBehaviourBean trackEventBehaviourBean = TrackEventBehaviourBean.generateEventBean(EventType.EXIT, getClass().getName());
        trackEventBehaviourDao.save(trackEventBehaviourBean);

        // The report callback only logs; it does not stop the process.
        Tracker.getInstance(TrackApplication.this).reportTrackData(new ReportCallback() {
            @Override
            public void callback() {
                Logger.d("退出应用");
            }
        });
    }

    /****给分析器提供的外部参数开始****/
    public String channelId() {
        // Returns a constant string, used as the channel in both the upgrade request and new
        // header rows.
        return "return channelId";
    }

    public double getLatitude() {
        // The default latitude, used by trackIndo when no network fix is available; getLongitude
        // plays the same role for longitude.
        return 0;
    }

    public double getLongitude() {
        return 0;
    }

    public String getUserId_2() {
        // Stored as the header's userId on every trackIndo run, for both new and existing rows.
        return "return userId";
    }
    /****给分析器提供的外部参数结束****/

}
