/*
 * Builds and shows the app's alert dialogs (rate and share prompt, update prompt, change log,
 * plain message and confirm dialogs) and starts the store or update flows. Button actions go to
 * the small listener classes in this package, and RateClickListener calls back into openAppStore.
 * showRateDialog and showChangeLog both read and write values in MydroidApp.getSettings() on each
 * call, and that stored state decides whether their dialog appears.
 */
package com.valvolio.webdroid.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.widget.TextView;

import com.valvolio.webdroid.MainActivity;
import com.valvolio.webdroid.MydroidApp;
import com.valvolio.webdroid.R;
import com.valvolio.webdroid.UpdateChecker;
import com.valvolio.webdroid.task.UpdateProgressTask;
import com.valvolio.webdroid.util.DeviceHelper;
import com.valvolio.webdroid.util.PackageUtils;

public class DialogUtil {
    @SuppressLint("InlinedApi")
    public static AlertDialog.Builder createDialogBuilder(Context context) {
        // The two-argument constructor that takes a theme exists only from API 11, so older
        // devices get the default-themed builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);
        } else {
            return new AlertDialog.Builder(context);
        }
    }

    /**
     * Counts calls and shows the prompt on every fourth counted call. Trace: stored 3 becomes 4, 4
     * > 3 shows the dialog and resets to 0; the next calls store 1, 2 and 3 without showing, then
     * 4 shows it again. A stored -2 skips everything, so the counter is never changed.
     */
    public static void showRateDialog(final Activity activity) {
        int lastOpenCount = MydroidApp.getSettings().getLastOpenCount();
        if (lastOpenCount != -2) {
            ++lastOpenCount;
            MydroidApp.getSettings().setLastOpenCount(lastOpenCount);

            if (lastOpenCount > 3) {
                createDialogBuilder(activity)
                        .setTitle(R.string.rate_and_share_title)
                        .setMessage(activity.getString(R.string.rate_and_share))
                        .setNeutralButton(R.string.share, new ShareClickListener(activity))
                        .setNegativeButton(R.string.cancel, new NoOpClickListener())
                        .setPositiveButton(R.string.rate, new RateClickListener(activity))
                        .create().show();

                // The reset comes after show(), so the next prompt needs four more calls.
                MydroidApp.getSettings().setLastOpenCount(0);
            }
        }
    }

    /**
     * OK passes the URL to UpdateClickListener, which starts UpdateService; Cancel only dismisses.
     */
    public static void showUpdateDialog(final Activity activity, final String apkUrl) {
        DialogUtil.createDialogBuilder(activity).setTitle(R.string.update).setMessage(R.string.dialog_update)
                .setNeutralButton(android.R.string.ok, new UpdateClickListener(activity, apkUrl))
                .setNegativeButton(android.R.string.cancel, new CancelClickListener())
                .create().show();
    }

    /**
     * Mode 1 runs UpdateProgressTask; mode 0 opens the store app's market intent when that app is
     * installed and otherwise falls back to UpdateProgressTask; any other mode does nothing. Both
     * task paths cast the activity to MainActivity, so another Activity type throws
     * ClassCastException there.
     */
    public static void startUpdate(final Activity activity, final String apkUrl, final int mode) {
        if (mode == 1) // From Web
            new UpdateProgressTask((MainActivity)activity, apkUrl).execute();
        else if (mode == 0) { // From MarketPlace
            if (PackageUtils.isPackageInstalled("com.android.vending", activity.getPackageManager())) {
                activity.startActivity(PackageUtils.getMarketIntent("com.valvolio.webdroid"));
            } else {
                new UpdateProgressTask((MainActivity)activity, apkUrl).execute();
            }
        }
    }

    public static void openAppStore(Activity activity, boolean resultNeeded) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        String storeUrl = "https://play.google.com/store/apps/details?id=com.valvolio.webdroid";

        // The channel check wins first; otherwise an installed store app gets a market URI pinned
        // to that package, and failing both the https page opens in whatever handles web links.
        if (UpdateChecker.isAmazonChannel()) {
            storeUrl = "http://www.amazon.com/gp/mas/dl/android?p=com.valvolio.webdroid";
        } else if (PackageUtils.isPackageInstalled("com.android.vending", activity.getPackageManager())) {
            storeUrl = "market://details?id=com.valvolio.webdroid";
            intent.setPackage("com.android.vending");
        }
        intent.setData(Uri.parse(storeUrl));

        if (resultNeeded) {
            // The result comes back to the activity's onActivityResult under request code 294.
            activity.startActivityForResult(intent, 294);
        } else {
            activity.startActivity(intent);
        }
    }
    
    /**
     * Without force, the log is shown only when a version is stored and differs from the current
     * one. The new version is saved before the forced recursive call, so the log shows once per
     * upgrade. Example: stored 10, current 11 saves 11 and shows; the next call sees 11 == 11 and
     * does nothing. A stored -1 only records the version and shows nothing.
     */
    public static void showChangeLog(Activity activity, boolean force,
                                     final Runnable onOkCallback) {
        int currentVersion = DeviceHelper.getAppVersionCode(activity);
        int lastVersion = MydroidApp.getSettings().getLastVersion();
        if (!force) {
            if (lastVersion != -1) {
                if (lastVersion != currentVersion) {
                    MydroidApp.getSettings().setLastVersion(currentVersion);
                    showChangeLog(activity, true, onOkCallback);
                }
            } else {
                MydroidApp.getSettings().setLastVersion(currentVersion); // first
                // launch
            }
        } else {
            String log = activity.getString(R.string.log);

            // The log is put in a custom TextView rather than setMessage so that its size, padding
            // and color can be set.
            TextView tv = new TextView(activity);
            tv.setTextSize(18);
            tv.setPadding(15, 15, 15, 15);
            tv.setText(log);
            tv.setTextColor(Color.BLACK);

            DialogUtil.createDialogBuilder(activity)
                    .setTitle(R.string.change_log).setView(tv)
                    .setPositiveButton(R.string.Okay, new RunnableOkListener(onOkCallback)).create().show();
        }
    }

    /**
     * A title id of 0 means no title. Any exception while building or showing is swallowed, so a
     * failure gives no dialog and no error. It uses a plain builder, not createDialogBuilder, so
     * the Holo light theme is not applied.
     */
    public static void showMessage(Context context, int titlteResId, int messageResId) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if (titlteResId != 0) {
                builder.setTitle(titlteResId);
            }
            builder.setMessage(messageResId);
            builder.setPositiveButton(R.string.Okay, null);
            builder.create().show();
        } catch (Exception e) {
        }
    }

    /**
     * Each button is added only for a nonzero resource id, and a null runnable makes its button
     * only dismiss. Exceptions are swallowed the same way as in showMessage.
     */
    public static void showConfirmDialog(Context context, int titlteResId, int messageResId, int positiveResId, int negativeResId, Runnable okRunnable, Runnable noRunnable) {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(context);
            if (titlteResId != 0) {
                builder.setTitle(titlteResId);
            }
            builder.setMessage(messageResId);
            if (negativeResId != 0) {
                builder.setNegativeButton(negativeResId, new NegativeRunnableClickListener(noRunnable));
            }

            if (positiveResId != 0) {
                builder.setPositiveButton(positiveResId, new PositiveRunnableClickListener(okRunnable));
            }

            builder.create().show();
        } catch (Exception e) {
        }
    }
}
