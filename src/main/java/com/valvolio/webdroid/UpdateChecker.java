/*
 * Asks the server, on a background thread, whether an app update is available and stores the
 * answer in public fields. It also picks the distribution channel used in requests and for the
 * server environment. buildParams reads the static channel, so initChannel only affects requests
 * built after it runs. Callers start a check with startIfAvailable and poll isFinished before
 * reading forceUpdate, updateUrl, useApk and submitFlag. showUpdate then acts on the url and
 * useApk values.
 */
package com.valvolio.webdroid;

import android.app.Activity;
import android.content.Context;
import android.os.Build;

import java.io.IOException;
import java.io.InputStream;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

import com.valvolio.webdroid.codec.CodeUtil;
import com.valvolio.webdroid.util.DeviceHelper;
import com.valvolio.webdroid.util.NetworkUtils;
import com.valvolio.webdroid.util.PackageUtils;
import com.valvolio.webdroid.util.ServerUrls;
import com.valvolio.webdroid.view.DialogUtil;

public class UpdateChecker extends Thread {
    public static long lastCheck = 0;
    /**
     * Stays -1 unless a status 200 reply contains an Update object; updateUrl (null) and useApk
     * follow the same rule.
     */
    public int forceUpdate = -1;
    public String updateUrl = null;
    public int useApk = -1;
    /**
     * Set from Submit only when the status is 200; otherwise it stays -1.
     */
    public int submitFlag = -1;

    private String deviceCode;

    private int versionCode;

    public Context context;

    /**
     * Set true once run ends, whether the request succeeded or threw, so pollers know the result
     * fields will not change further.
     */
    private AtomicBoolean finished;

    public static boolean checked = false;

    public UpdateChecker(Context context) {
        this.context = context;
        finished = new AtomicBoolean(false);
    }

    /**
     * Posts params as JSON to the server's contact URL and returns the reply as a JSONObject.
     */
    public static JSONObject request(JSONObject params) {
        return NetworkUtils.postJson(ServerUrls.getContactUrl(), null, params, false);
    }

    /**
     * useApk 1 always shows the in-app download dialog; 0 opens the store page only when the
     * store is installed and the language is not SimpChinese, else the dialog. Other values do
     * nothing.
     */
    public static void showUpdate(Activity activity, String url, int useApk) {
        if (useApk == 1) {
            // Skipped while UpdateService is already running, so a second download dialog is not
            // opened.
            if (!UpdateService.isRunning) {
                DialogUtil.showUpdateDialog((MainActivity)activity, url);
            }
        } else if (useApk == 0) {
            if (PackageUtils.isPackageInstalled("com.android.vending", activity.getPackageManager())) {
                if (!activity.getString(R.string.language).equals("SimpChinese")) {
                    activity.startActivity(PackageUtils.getMarketIntent("com.valvolio.webdroid"));
                } else {
                    if (!UpdateService.isRunning) {
                        DialogUtil.showUpdateDialog((MainActivity)activity, url);
                    }
                }
            } else {
                if (!UpdateService.isRunning) {
                    DialogUtil.showUpdateDialog((MainActivity)activity, url);
                }
            }

        }
    }

    /**
     * Holds "test" until initChannel assigns the resolved value.
     */
    public static String channel = "test";

    /**
     * Reads channel.txt from assets. For the AndroidMarket value that asset is always kept;
     * otherwise a stored utm source overrides it when present. For example, asset "amazon" with
     * stored source "x" gives "x", while asset "AndroidMarket" ignores the stored source.
     */
    public static void initChannel(Context context) {
        String defaultChannel = "test";
        try {
            InputStream file = context.getAssets().open("channel.txt");
            defaultChannel = DeviceHelper.readText(file, "UTF-8", "");
        } catch (IOException e) {
        }

        String channel = MydroidApp.getSettings().getUtmSource();
        if (!defaultChannel.equals("AndroidMarket")) {
            if (channel == null) {
                UpdateChecker.channel = defaultChannel;
            } else {
                UpdateChecker.channel = channel;
            }
        } else {
            UpdateChecker.channel = defaultChannel;
        }
        // Server URLs are switched to match the channel just chosen.
        ServerUrls.setEnvironment(UpdateChecker.channel);
    }

    /**
     * Returns null without starting a thread when offline, so callers must check for null before
     * polling.
     */
    public static UpdateChecker startIfAvailable(Context context) {
        if (!NetworkUtils.isNetworkConnected(context)) {
            return null;
        }

        UpdateChecker checker = new UpdateChecker(context);
        checker.start();
        return checker;
    }

    public static boolean isAmazonChannel() {
        return channel.equals("amazon");
    }

    /**
     * Also caches deviceCode and versionCode in fields as a side effect. Market is 1 when the Play
     * Store package is installed.
     */
    private JSONObject buildParams() throws JSONException {
        deviceCode = DeviceHelper.getDeviceId(context);
        versionCode = DeviceHelper.getAppVersionCode(context);
        boolean isMarketExist = PackageUtils.isPackageInstalled("com.android.vending", context.getPackageManager());

        JSONObject params = new JSONObject();
        params.put("Code", CodeUtil.encode(deviceCode));
        params.put("MCode", deviceCode);
        params.put("Channel", channel);
        params.put("OS", Build.VERSION.SDK_INT);
        params.put("Version", versionCode);
        params.put("Market", isMarketExist ? 1 : 0);
        params.put("UpdateCode", "official");

        return params;
    }

    public boolean isFinished() {
        return finished.get();
    }

    public String getUpdateUrl() {
        return updateUrl;
    }

    /**
     * Any exception, including a null or malformed reply, is swallowed and still marks the check
     * finished. The result fields then keep their defaults, or are partly set if parsing stopped
     * midway.
     */
    public void run() {
        // Does nothing here, because no Runnable was passed to this thread.
        super.run();
        try {
            JSONObject params = buildParams();
            if (params != null) {
                JSONObject result = UpdateChecker.request(params);
                int status = result.getInt("Status");
                if (status == 200) {
                    // The Update object is optional, but Submit is read whenever the status is
                    // 200.
                    if (result.has("Update")) {
                        JSONObject update = result.getJSONObject("Update");
                        forceUpdate = update.getInt("Force");
                        updateUrl = update.getString("Url");
                        useApk = update.getInt("UseApk");
                    }
                    submitFlag = result.getInt("Submit");
                }
                finished.set(true);
            }
        } catch (Exception e) {
            finished.set(true);
        }
    }
}
