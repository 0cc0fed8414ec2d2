/*
 * Static helpers for the app: number and date parsing that fall back to a default, stream copying,
 * the external files path, and connectivity and version lookups. The path and connectivity helpers
 * reach the application Context through newsApp.getInstance(), while getAppVersion takes its
 * Context as a parameter.
 */
package com.belrarix.newsApp.library.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.util.Log;

import com.belrarix.newsApp.library.newsApp;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Utils {
    /**
     * Returns defaultValue and logs the failure when num is not a decimal int. For example, "12x",
     * "" and null all give defaultValue, since Integer.parseInt throws NumberFormatException for
     * each of them.
     */
    public static int parseIntWithDefaultValue(String num, int defaultValue){
        int res = defaultValue;

        try {
            res = Integer.parseInt(num);
        } catch (NumberFormatException e){
            e.printStackTrace();
            Log.e("newsApp_Utils", "Utils.getIntFromString... con: " + num, e);
        }

        return res;
    }

    /**
     * Returns the parsed date as epoch milliseconds, or defaultValue on ParseException.
     * SimpleDateFormat is not thread-safe, so a parser shared between threads must not be used
     * here concurrently.
     */
    public static long parseDateWithDefaultValue(String date, long defaultValue, SimpleDateFormat parser) {
        long res = defaultValue;

        try {
            Date d;

            d = parser.parse(date);
            res = d.getTime();
        } catch (ParseException e){
            e.printStackTrace();
            Log.e("newsApp_Utils", "Utils.getLongFromString... con: " + date, e);
        }

        return res;
    }

    /**
     * Copies is to os in chunks of up to 1024 bytes until read returns -1. Neither stream is
     * flushed or closed here.
     */
    public static void CopyStream(InputStream is, OutputStream os) throws IOException {
        final int buffer_size = 1024;
        byte[] bytes = new byte[buffer_size];

        while(true) {
            int count = is.read(bytes, 0, buffer_size);
            if(count == -1) return;
            os.write(bytes, 0, count);
        }
    }

    /**
     * Builds <external storage>/Android/data/<package>/files/ with a trailing separator, or
     * returns null when storage is not mounted, so callers must handle null.
     */
    public static String getExternalAppPath() {
        String strState = Environment.getExternalStorageState();
        String url = null;

        if (strState.equals(Environment.MEDIA_MOUNTED)) {
            url = Environment.getExternalStorageDirectory() + File.separator + "Android" + File.separator + "data" + File.separator + newsApp.getInstance().getPackageName() + File.separator + "files" + File.separator;
        }

        return url;

    }

    public static boolean isConnected() {
        final ConnectivityManager manager = (ConnectivityManager) newsApp.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo networkInfo = manager.getActiveNetworkInfo();

        // getActiveNetworkInfo returns null when no network is active, so that case counts as
        // offline.
        return (networkInfo != null) && networkInfo.isConnected();
    }

    /**
     * Returns the package's versionName, or "" when the package lookup throws
     * NameNotFoundException.
     */
    public static String getAppVersion(Context context) {
        String version = "";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return version;
    }
}
