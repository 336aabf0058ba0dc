/*
 * Reads device facts on request: build properties, storage size, heap size, time zone, language,
 * and two marks taken from the kernel boot id and the access time of /data/data.
 * getSystemUpdateTime builds on readBuildProp; the other methods stand alone. Failures print their
 * stack trace and give back an empty map, "Unknown", null or an empty string.
 */
package com.prilelor.utils;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.system.Os;
import android.system.StructStat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class DeviceUtil {
    public static Map<String, String> readBuildProp() {
        Map<String, String> propMap = new HashMap<>();

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader("/system/build.prop"));
            String line = null;
            while ((line = reader.readLine()) != null) {
                // A line that splits into anything other than two parts is skipped. For example
                // "a=b=c" gives three parts, and "key=" gives one, because split drops trailing
                // empty strings.
                String[] keyValues = line.split("=");
                if (keyValues.length == 2) {
                    propMap.put(keyValues[0], keyValues[1]);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (null != reader) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return propMap;
    }

    public static String getSystemUpdateTime() {
        // The whole file is read again on each call.
        Map<String, String> buildProp = readBuildProp();
        String updateTime = "Unknown";
        if (buildProp.containsKey("ro.build.date.utc")) {
            updateTime = buildProp.get("ro.build.date.utc");
        }
        return updateTime;
    }

    public static long getDeviceTotalStorage() {
        String path = Environment.getExternalStorageDirectory().getPath();
        StatFs statFs = new StatFs(path);
        long blockSize = statFs.getBlockSizeLong();
        // Block count times block size gives bytes; for example 1,000,000 blocks of 4096 bytes is
        // 4,096,000,000.
        return statFs.getBlockCountLong() * blockSize;
    }

    public static long getDeviceMinMemory() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // This is the heap the runtime has taken for this process so far, not the device's
            // memory.
            return Runtime.getRuntime().totalMemory();
        }
        return 0;
    }

    public static String getDeviceTimeZone() {
        return TimeZone.getDefault().getID();
    }

    public static String getDeviceLanguage() {
        return Locale.getDefault().getDisplayLanguage();
    }

    public static String getBootMark() {
        try {
            String path = "/proc/sys/kernel/random/boot_id";
            StringBuilder output = new StringBuilder();
            // Lines are joined with no separator between them.
            BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File(path))));
            String line = "";
            while ((line = reader.readLine()) != null) {
                output.append(line);
            }
            reader.close();
            return output.toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String getUpdateMark() {
        try {
            StructStat st = Os.stat("/data/data");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
                // From O_MR1 on, the seconds and nanoseconds of the access time are joined, as in
                // "1700.123". Before that, only whole seconds are given, followed by ".0".
                return st.st_atim.tv_sec + "." + st.st_atim.tv_nsec;
            } else {
                return st.st_atime + ".0";
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }

}
