/*
 * Installs itself as the process-wide handler for uncaught exceptions and turns each crash into
 * toasts, a log file and a callback. init must run first, because it stores the Context and the
 * previous default handler that the other methods read. On a crash, uncaughtException calls
 * handleException. That shows a toast on its own Looper thread, fills deviceInfo with package and
 * Build values, and writes them with the stack trace through saveCrashLog. A second toast follows,
 * then a short sleep, then the registered CrashCallback.
 */
package org.tormevel.base.exception;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.tormevel.base.utils.Logger;

public class CrashHandler
  implements Thread.UncaughtExceptionHandler
{
  /**
   * The one shared instance that getInstance returns, so callback, context and deviceInfo are
   * shared across the whole process.
   */
  public static final CrashHandler instance = new CrashHandler();
  public CrashCallback callback;
  public Context context;
  public Thread.UncaughtExceptionHandler defaultHandler;
  /**
   * Keys are versionName, versionCode and the names of Build fields; a later collection overwrites
   * entries of the same name, so the map does not grow from crash to crash.
   */
  public Map<String, String> deviceInfo = new HashMap();
  public boolean debug = true;
  public java.text.DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

  private void showToast()
  {
    // A toast needs a Looper on the calling thread, and prepare throws if the thread already has
    // one, so this runs on a fresh thread; loop then blocks to keep that thread alive while the
    // toast shows.
    Looper.prepare();
    Toast toast = Toast.makeText(context, "出现异常！", Toast.LENGTH_LONG);
    toast.setGravity(Gravity.CENTER, 0, 0);
    toast.show();
    Looper.loop();
  }

  public static CrashHandler getInstance()
  {
    return instance;
  }

  public void collectDeviceInfo(Context context)
  {
    PackageInfo packageInfo;
    try
    {
      packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
      if (packageInfo != null)
      {
          String str1 = packageInfo.versionName;
          String str3 = "null";
          // A missing versionName is stored as the text null rather than left out.
          if (str1 == null)
              str1 = str3;
          String str4 = str1;
          String str5 = "" + packageInfo.versionCode;
          deviceInfo.put("versionName", str4);
          deviceInfo.put("versionCode", str5);
      }
    }
    catch (PackageManager.NameNotFoundException ignored)
    {
    }
    // Build's fields are static, so get(null) reads them; a field whose value is null throws on
    // toString, and that field is skipped by the empty catch, as is any field that cannot be read.
    for (Field field : Build.class.getDeclaredFields()) {
      try {
        field.setAccessible(true);
        deviceInfo.put(field.getName(), field.get(null).toString());
      } catch (Exception e) { }

    }
  }

    public final boolean handleException(final Throwable e) {
        if(e == null) {
            return false;
        }
        // This method runs on the crashing thread, so the toast gets a new thread with its own
        // Looper.
        new Thread(){
            @Override
            public void run() {
                Looper.prepare();
                Toast.makeText(context.getApplicationContext(),"很抱歉,程序出现异常,即将退出.", Toast.LENGTH_LONG).show();
                Looper.loop();
            }
        }.start();
        collectDeviceInfo(context);
        saveCrashLog(e);
        // Returns false only for a null throwable.
        return true;
    }

  public void init(Context context)
  {
    this.context = context;
    // Keeps the handler installed before this one so that uncaughtException can hand over to it;
    // the value is null when none was set.
    defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
    Thread.setDefaultUncaughtExceptionHandler(this);
  }

  public final String saveCrashLog(Throwable throwable) {
    StringBuffer report = new StringBuffer();
    for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
      String str6 = entry.getKey();
      String str7 = entry.getValue();
      report.append(str6 + "=" + str7 + "\n");
    }
    StringWriter stackTrace = new StringWriter();
    PrintWriter printWriter = new PrintWriter(stackTrace);
    throwable.printStackTrace(printWriter);
    // Each cause in the chain is printed again after the top-level trace.
    for (Throwable cause = throwable.getCause(); cause != null; cause = cause.getCause()) {
      cause.printStackTrace(printWriter);
    }
    printWriter.close();
    String str1 = stackTrace.toString();
    report.append(str1);
    try {
      // The formatted time plus the current milliseconds keeps names from the same second
      // distinct.
      String fileName = "crash-" + dateFormat.format(new Date()) + "-" + System.currentTimeMillis() + ".log";
      // Without mounted external storage nothing is written, yet the file name is still returned.
      if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
        // getExternalCacheDir can return null; the exception that follows lands in the catch
        // below, which logs the report instead and returns null.
        String crashDir = context.getExternalCacheDir().getPath() + "/crash/";
        File dir = new File(crashDir);
        if (!dir.exists()) {
          dir.mkdirs();
        }
        try (FileOutputStream out = new FileOutputStream(crashDir + fileName)) {
          out.write(report.toString().getBytes());
        }
      }
      return fileName;
    }
    catch (Exception e) {
      Logger.logException("error : ", e);
      Logger.logError("error : " + report.toString());
      return null;
    }
  }

  public void setCallback(CrashCallback callback)
  {
    this.callback = callback;
  }

  public void setDebug(boolean debug)
  {
    this.debug = debug;
  }

  @Override
  public void uncaughtException(Thread thread, Throwable throwable)
  {
    // handleException returns true for every non-null throwable, so real crashes take the else
    // branch. The previous handler is reached only for a null throwable while debug is true.
    if ((!handleException(throwable)) && (debug))
    {
      defaultHandler.uncaughtException(thread, throwable);
    }
    else
    {
      new Thread(this::showToast).start();
      try
      {
        // Gives the toast threads time to appear before the callback runs.
        Thread.sleep(666L);
      }
      catch (InterruptedException e)
      {
        e.printStackTrace();
      }
      CrashCallback localCallback = callback;
      if (localCallback != null)
        localCallback.doCallback(throwable);
    }
  }

  /**
   * Receives the throwable after logging and the toasts, and runs on the crashing thread.
   */
  public static abstract interface CrashCallback
  {
    public abstract void doCallback(Throwable throwable);
  }
}
