package com.ralsarex.mobile72.ah.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.ralsarex.mobile72.ah.R;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Random;
import java.util.UUID;

public class Utilities {

    /**
     * Pattern of formatNow(null). It holds no comma, because the time is one of the
     * comma-separated parts of the request field "extend".
     */
    private static final String DEFAULT_TIME_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private static final Random sRandom = new Random();

    /**
     * Lower-case hex of the MD5 digest of the UTF-8 bytes, e.g. "abc" gives
     * "900150983cd24fb0d6963f7d28e17f72". The servers hash the same way.
     */
    public static String md5(String s) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] bytes = digest.digest(s.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder(bytes.length * 2);
            for (byte b : bytes) {
                sb.append(Character.forDigit((b >> 4) & 0xf, 16));
                sb.append(Character.forDigit(b & 0xf, 16));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The current local time in the given pattern; null means DEFAULT_TIME_FORMAT.
     */
    public static String formatNow(String pattern) {
        if (pattern == null) {
            pattern = DEFAULT_TIME_FORMAT;
        }
        return new SimpleDateFormat(pattern).format(new Date());
    }

    /**
     * A non-negative random number.
     */
    public static int randomInt() {
        return sRandom.nextInt(Integer.MAX_VALUE);
    }

    public static String model() {
        return Build.MODEL;
    }

    public static String sdk() {
        return String.valueOf(Build.VERSION.SDK_INT);
    }

    /**
     * The device id of the phone. Where it cannot be read (no permission, no telephony, or
     * Android 10 and later, which refuse it to ordinary apps) the ANDROID_ID is used, and when
     * that is empty too, a random id made once and kept in the preferences file "device".
     */
    public static String getIMEI(Context context) {
        String id = null;
        try {
            TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (tm != null) {
                id = tm.getDeviceId();
            }
        } catch (Exception e) {
            L.w("Utilities", "device id not readable: " + e);
        }
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        if (TextUtils.isEmpty(id)) {
            SharedPreferences sp = context.getSharedPreferences("device",
                    Context.MODE_PRIVATE);
            id = sp.getString("device_id", null);
            if (id == null) {
                id = UUID.randomUUID().toString().replace("-", "");
                sp.edit().putString("device_id", id).commit();
            }
        }
        return id;
    }

    /**
     * The parameter "clientinfo" of the version check: a JSON object with the keys os
     * ("android"), package, version_name, version_code, model and sdk.
     */
    public static String getClientInfo(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("os", "android");
            json.put("package", context.getPackageName());
            String versionName = "";
            int versionCode = 0;
            try {
                PackageInfo info = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0);
                versionName = info.versionName;
                versionCode = info.versionCode;
            } catch (Exception e) {
                L.w("Utilities", "package info not readable: " + e);
            }
            json.put("version_name", versionName == null ? "" : versionName);
            json.put("version_code", versionCode);
            json.put("model", model());
            json.put("sdk", sdk());
        } catch (JSONException e) {
            L.e("Utilities", e);
        }
        return json.toString();
    }

    /**
     * How long ago the date was: seconds, minutes or hours ("5min ago") on the same day,
     * "Yesterday HH:mm" for the day before, days ("3d ago") up to 30 days, and the plain date
     * "yyyy-MM-dd" beyond. A date in the future counts as now.
     */
    public static String getRelativeDate(Context context, Date date) {
        long now = System.currentTimeMillis();
        long diff = now - date.getTime();
        if (diff < 0) {
            diff = 0;
        }
        String suffix = context.getString(R.string.created_at_beautify_suffix);
        long seconds = diff / 1000;
        if (seconds < 60) {
            return seconds + context.getString(R.string.created_at_beautify_sec) + suffix;
        }
        long minutes = seconds / 60;
        if (minutes < 60) {
            return minutes + context.getString(R.string.created_at_beautify_min) + suffix;
        }

        Calendar today = Calendar.getInstance();
        today.setTimeInMillis(now);
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        long startOfToday = today.getTimeInMillis();
        today.add(Calendar.DAY_OF_MONTH, -1);
        long startOfYesterday = today.getTimeInMillis();

        if (date.getTime() >= startOfToday) {
            return minutes / 60 + context.getString(R.string.created_at_beautify_hour) + suffix;
        }
        if (date.getTime() >= startOfYesterday) {
            return context.getString(R.string.time_yesterday) + " "
                    + new SimpleDateFormat("HH:mm").format(date);
        }
        long days = (startOfToday - date.getTime()) / (24L * 60 * 60 * 1000) + 1;
        if (days <= 30) {
            return days + context.getString(R.string.created_at_beautify_day) + suffix;
        }
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }
}
