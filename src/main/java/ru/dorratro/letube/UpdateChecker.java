/*
 * Asks a remote JSON endpoint whether the installed build is older than a required minimum and
 * reports the answer through Callback. check starts a worker thread that reads the app's
 * versionCode, downloads the JSON body, fills any missing fields with built-in defaults and
 * compares the code with min_version. Both the success path and the exception path end by posting
 * an onResult call to the main looper.
 */
package ru.dorratro.letube;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class UpdateChecker {
    private static final String TAG = "UpdateChecker";
    private static final String VERSION_URL = "https://streamapp.example/api/app_version.php";

    public interface Callback {
        /**
         * needsUpdate is true only when the installed code is strictly below min_version; after a
         * failure it is false and every string is empty.
         */
        void onResult(boolean needsUpdate, String title, String message, String button, String url, String apkUrl, String serverVersionName);
    }

    // Fetches the version info on a background thread and delivers the result on the main thread.
    public static void check(Context context, Callback callback) {
        new Thread(() -> {
            try {
                int currentCode = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
                // When the system property version_url is set, it replaces the built-in endpoint.
                HttpURLConnection con = (HttpURLConnection) new URL(System.getProperty("version_url", VERSION_URL)).openConnection();
                // Each timeout is 7 seconds, so a stalled server delays the callback by at most
                // about 14 seconds (connect plus read).
                con.setConnectTimeout(7000);
                con.setReadTimeout(7000);
                con.setRequestProperty("Accept", "application/json");
                StringBuilder sb = new StringBuilder();
                // Lines are joined without separators, which leaves JSON valid because line breaks
                // there are only whitespace.
                try (BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream(), "UTF-8"))) {
                    String line;
                    while ((line = br.readLine()) != null) sb.append(line);
                } finally {
                    con.disconnect();
                }

                JSONObject obj = new JSONObject(sb.toString());
                // A missing min_version falls back to 1, so any installed versionCode of 1 or more
                // needs no update; with min_version 12 and versionCode 11, needsUpdate becomes
                // true.
                int minVersion = obj.optInt("min_version", 1);
                String title   = obj.optString("update_title",   "Доступно обновление");
                String message = obj.optString("update_message", "Скачайте новую версию LeTube.");
                String button  = obj.optString("update_button",  "Обновить");
                String url     = obj.optString("update_url",      "https://streamapp.example/app");
                String apkUrl    = obj.optString("apk_url",    "https://streamapp.example/uploads/app/LeTube.apk");
                // latest_name reaches the callback as serverVersionName and takes no part in the
                // comparison.
                String latestName = obj.optString("latest_name", "");

                boolean needsUpdate = currentCode < minVersion;
                Log.d(TAG, "currentCode=" + currentCode + " minVersion=" + minVersion + " needsUpdate=" + needsUpdate);

                final boolean fNeedsUpdate  = needsUpdate;
                final String  fTitle        = title;
                final String  fMessage      = message;
                final String  fButton       = button;
                final String  fUrl          = url;
                final String  fApkUrl       = apkUrl;
                final String  fLatestName   = latestName;
                new Handler(Looper.getMainLooper()).post(() ->
                    callback.onResult(fNeedsUpdate, fTitle, fMessage, fButton, fUrl, fApkUrl, fLatestName)
                );
            } catch (Exception e) {
                // Network errors, HTTP error statuses, bad JSON or a missing package all end here,
                // reporting no update.
                Log.w(TAG, "version check failed: " + e.getMessage());
                new Handler(Looper.getMainLooper()).post(() ->
                    callback.onResult(false, "", "", "", "", "", "")
                );
            }
        }).start();
    }
}
