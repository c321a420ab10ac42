/*
 * Runs the phone-side screen of a local web-sharing server and builds the HTML login page that
 * browsers receive. onCreate registers a connectivity receiver, checks for a version change and
 * handles pending updates. It then calls setupLayout, which picks a layout from camera support and
 * the saved visit type; layoutViews sizes the views, bindViews wires listeners, and resetState
 * starts sharing. Connectivity callbacks then move the screen between states through
 * setShareState. For login, buildLoginPage adds a random session id to the static sessionIds list,
 * and a later onLoginResult(-1, id) accepts only an id from that list, storing it as the
 * ServerSession token and clearing the list.
 */
package com.valvolio.webdroid;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.valvolio.webdroid.baidupush.PushRegistrar;
import com.valvolio.webdroid.stats.StatsReporter;
import com.valvolio.webdroid.receiver.ConnectivityListener;
import com.valvolio.webdroid.receiver.ConnectivityReceiver;
import com.valvolio.webdroid.servlet.login2;
import com.valvolio.webdroid.statistics.StatisticsEntry.Action_id;
import com.valvolio.webdroid.stats.StatsManager;
import com.valvolio.webdroid.util.DeviceHelper;
import com.valvolio.webdroid.util.ServerUrls;
import com.valvolio.webdroid.util.SharingController;
import com.valvolio.webdroid.view.DialogUtil;
import com.valvolio.webdroid.webserver.ServerSession;
import com.valvolio.webdroid.webserver.WebServerService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.UUID;

/**
 * Implements ConnectivityListener so the ConnectivityReceiver can drive the screen state through
 * onConnected and onDisconnected.
 */
public class MainActivity extends Activity implements ConnectivityListener {
    /**
     * Assigned in onCreate and read through getInstance. buildLoginPage uses it for the language
     * and falls back to the service when it is null.
     */
    private static MainActivity instance;
    /**
     * Set to true only when onNewIntent starts a forced update.
     */
    public static boolean dialogShown = false;

    /**
     * Recomputed by every setupLayout call. It chooses between the main and no_camera layouts and
     * decides which camera-only views are looked up and used.
     */
    public static boolean cameraReady = false;
    /**
     * Session ids issued by buildLoginPage that are still waiting for a login. verifySession
     * clears the list after the first successful match.
     */
    public static List sessionIds = new ArrayList<String>();
    /**
     * Filled from DeviceHelper.hasCamera in onCreate before the first setupLayout, which depends
     * on it.
     */
    public static boolean cameraSupported = false;
    private LinearLayout showLayout;
    private LinearLayout contentLayout;
    private LinearLayout topLayout;
    private TextView notConnectText;

    private ImageView notConnectImage;

    private Button notConnectButton;

    private TextView stepTitle;

    private TextView step1Info;

    private TextView step2Info;
    private TextView beforeText;
    private TextView afterText;
    private ImageView middleImage;
    private ImageView middleAnimImage;
    private AnimationDrawable middleAnimation;

    private Handler handler;
    private ConnectivityReceiver connectivityReceiver;
    private ImageView okImage;

    private Button disconnectButton;
    private TextView scannerText;
    private TextView changeLoginText, changeLoginButton;
    /**
     * Rebuilt on every showSharingState from the current local address and port.
     */
    String serverUrl = "";

    /**
     * Holds 0 until onCreate reads the HTTP port from settings, which happens after the first
     * setupLayout. The setupLayout in onResume then uses the stored value.
     */
    private int port;
    /**
     * Every call issues a new UUID session and appends it to sessionIds, so the list grows with
     * each page served until a login succeeds. The language resource maps English to "en",
     * TradChinese to "tw" and SimpChinese to "zh"; any other value, or no available context, keeps
     * "en".
     */
    public static String buildLoginPage(String status) {
        boolean closed = false;
        // The page is built as rejected only for the exact status "closed" while a token already
        // exists. A null or other status, or no token, gives a normal login page.
        if (status != null && status.equals("closed") && ServerSession.getToken() != null) {
            closed = true;
        }
        String sessionId = UUID.randomUUID().toString();
        Log.d("devtag", "uuid create sesion");
        sessionIds.add(sessionId);

        String language = "en";
        // Falls back to the server service so the language can still be resolved when no activity
        // has been created.
        Context context = MainActivity.getInstance();
        if (context == null) {
            context = WebServerService.getInstance();
        }

        if (context != null) {
            String curLang = context.getString(R.string.language);
            if (curLang.equals("English")) {
                language = "en";
            } else if (curLang.equals("TradChinese")) {
                language = "tw";
            } else if (curLang.equals("SimpChinese")) {
                language = "zh";
            }
        }

        // The session id, language and reject flag are embedded as script variables. When the page
        // is not rejected, it posts {"sessionid": id} to /webapps/login2; on "success" it stores
        // the SessionID cookie and reloads, otherwise it shows the reject image and message.
        String content = new StringBuffer()
                .append("<!DOCTYPE html><html><head><meta charset=\"utf-8\" /><title>Web PC Suite Login</title><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, maximum-scale=1.0, user-scalable=no\"/>")
                .append("<script type=\"text/javascript\">var _session='").append(sessionId).append("';var _lang='")
                .append(language).append("';var reject='")
                .append(closed ? "1" : "0")
                .append("';document.cookie='wpslang='+_lang;</script>")
                .append("</head><body style=\"background-color: #334051;color:#FFFFFF\">")
                .append("<h3 style=\"text-align: center; padding-top: 20px;\"></h3>")
                .append("<p style=\"text-align: center;\"><img src=\"img/ui/onepx.png\"/></p>")
                .append("<script type=\"text/javascript\"src=\"lang/lang.js\"></script>")
                .append("<script type=\"text/javascript\"src=\"js/jquery-1.10.2.min.js\"></script>")
                .append("<script type=\"text/javascript\"src=\"js/core.js\"></script>")
                .append("<script type=\"text/javascript\"src=\"js/jquery.common.js\"></script>")
                .append("<script type=\"text/javascript\">")
                .append("$(function(){")
                .append("document.title=XWindows.tit;")
                .append("if(reject=='1'){")
                .append("$('img').attr('src','img/ui/closed.png');")
                .append("$('h3').html(SystemMSG.noscan_close);")
                .append("document.cookie = 'Socketclose=none';")
                .append("}else{")
                .append("$('h3').html(SystemMSG.noscan_tip);$('img').attr('src','img/ui/noscan_'+_lang+'.png');")
                .append("var msg={\"sessionid\":_session};")
                .append("$.severHandler(msg,null,function(msg){")
                .append("if(msg.status==\"success\"){")
                .append("document.cookie='SessionID='+_session;")
                .append("location.href=location.href")
                .append("}else{")
                .append("$('img').attr('src','img/ui/reject.png');")
                .append("$('h3').html(SystemMSG.noscan_r)}")
                .append("},")
                .append("\"/webapps/login2\")")
                .append("}});</script></body></html>")
                .toString();
        return content;
    }
    /**
     * Action 0 marks the login as failed and -1 checks the session id. Any other action leaves
     * login2.loginStatus as it was.
     */
    public static void onLoginResult(int action, String sessionID) {
        switch (action) {
            case 0:
                login2.loginStatus = "fail";
                break;
            case -1:
                verifySession(sessionID);
                break;
            default:
                break;
        }
    }

    /**
     * Succeeds only for a non-null id that buildLoginPage issued and that is still pending. For
     * example, after pages with ids A and B are served, verifying B makes B the token and drops A.
     */
    private static void verifySession(String sessionID) {
        Log.d("devtag", "opeaResult: create_sessionId");
        Log.d("devtag", "opeaResult: web session");
        if (sessionID == null || sessionIds == null) {
            login2.loginStatus = "fail";
            return;
        } else if (sessionIds.isEmpty() || !sessionIds.contains(sessionID)) {
            login2.loginStatus = "fail";
            return;
        } else {
            ServerSession.setToken(sessionID);
            login2.loginStatus = "success";
            // Clearing the list makes every other page issued so far unable to log in with its id.
            sessionIds.clear();
        }

    }

    public static MainActivity getInstance() {
        return instance;
    }

    public static String getLocalAddress(Context context) {
        String address = "";
        if (DeviceHelper.isNetworkAvailable(context)) {
            address = DeviceHelper.getHostIp();
        } else if (DeviceHelper.isWifiApEnabled(context)) {
            address = DeviceHelper.getLocalIpAddress();
        }
        return address;
    }

    /**
     * cameraReady is true only when the device has a camera and the saved visit type is 0. A
     * device without a camera also has visit type 1 written to settings.
     */
    private void setupLayout() {

        if (!cameraSupported) {
            MydroidApp.getSettings().setCurVisitType(1);
            cameraReady = false;
        } else if (MydroidApp.getSettings().getCurVisitType() == 0) {
            cameraReady = true;
        } else {
            cameraReady = false;
        }


        if (cameraReady) {
            setContentView(R.layout.main);
        } else {
            setContentView(R.layout.no_camera);
        }

        // layoutViews must run before bindViews, because bindViews sets listeners on
        // disconnectButton, scannerText, changeLoginButton and notConnectButton, which layoutViews
        // looks up.
        layoutViews();
        bindViews();
        this.resetState();
    }

    /**
     * Registers for system connectivity broadcasts and sets this activity as the listener. onPause
     * and onResume later unregister and register the same receiver.
     */
    private void registerConnectivity() {
        connectivityReceiver = new ConnectivityReceiver(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectivityReceiver, filter);
        connectivityReceiver.register(this);
        connectivityReceiver.setListener(this);
    }

    /**
     * Swaps between the animated and the static middle image only when the running state actually
     * changes, so repeated calls neither restart nor stop the animation again.
     */
    private void setAnimating(boolean animating) {
        if (!animating) {
            if (middleAnimation.isRunning()) {
                middleAnimation.stop();
                middleAnimImage.setVisibility(View.GONE);
                middleImage.setVisibility(View.VISIBLE);
            }
        } else {
            if (!middleAnimation.isRunning()) {
                middleAnimation.stop();
                middleAnimation.start();
                middleAnimImage.setVisibility(View.VISIBLE);
                middleImage.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Must follow layoutViews for the current layout. step2Info and changeLoginText are looked up
     * only in the camera layout; in the no_camera layout they keep whatever they held before.
     */
    private void bindViews() {
        middleAnimImage = (ImageView) findViewById(R.id.img_show_middle_anim);
        middleAnimation = (AnimationDrawable) middleAnimImage.getDrawable();
        stepTitle =  (TextView) findViewById(R.id.tv_step1_title);
        step1Info = ((TextView) findViewById(R.id.edit_step1_info));
        if (cameraReady) {
            step2Info = ((TextView) findViewById(R.id.edit_step2_info));
        }
        beforeText = (TextView) findViewById(R.id.before_tv);
        afterText = (TextView) findViewById(R.id.after_tv);
        middleImage = (ImageView) findViewById(R.id.img_show_middle);
        middleAnimImage = (ImageView) findViewById(R.id.img_show_middle_anim);
        middleAnimation = (AnimationDrawable) middleAnimImage.getDrawable();
        disconnectButton.setOnClickListener(new StopServerListener(this));
        if (cameraReady) {
            scannerText.setOnClickListener(new ScanQrListener(this));
            changeLoginText = (TextView)findViewById(R.id.tv_change_login);
            changeLoginText.setOnClickListener(new ActionClickListener(this));
        } else {
            changeLoginButton.setOnClickListener(new SecondActionClickListener(this));
        }

        settingsImage = (ImageView) findViewById(R.id.set);
        settingsImage.setOnClickListener(new HttpSettingListener(this));

        notConnectButton.setOnClickListener(new WifiSettingsClickListener(this));
    }

    private ImageView settingsImage;

    /**
     * Flips the saved visit type between 0 and 1 and rebuilds the whole layout. Any other stored
     * value is left unchanged, but the layout is still rebuilt. Without a camera, only a toast is
     * shown.
     */
    final void switchCameraMode() {
        if (cameraSupported) {
            switch (MydroidApp.getSettings().getCurVisitType()) {
                case 0:
                    MydroidApp.getSettings().setCurVisitType(1);
                    break;
                case 1:
                    MydroidApp.getSettings().setCurVisitType(0);
                    break;
                default:
                    break;
            }

            DeviceHelper.showToast(this, R.string.refresh_pc_web);
            setupLayout();
        } else {
            DeviceHelper.showToast(this, R.string.info_not_camera);
        }
    }

    /**
     * Always starts sharing and shows the sharing screen, whatever the connectivity. A later
     * connectivity callback moves the screen to the state that fits.
     */
    private void resetState() {
        startSharing();
        setShareState(SharingState);
    }

    private void startSharing() {
        SharingController.startSharing();
    }

    /**
     * The hotspot check comes first, so a device that runs a hotspot shows the hotspot text even
     * while it is connected. Otherwise it shows the Wi-Fi SSID when connected, or the no-network
     * text.
     */
    private void updateNetworkText() {
        if (DeviceHelper.isWifiApEnabled(instance)) {
            beforeText.setText(R.string.current_net);
            afterText.setText(R.string.wifi_hostport);
        } else if (connectivityReceiver.isConnected()) {
            String wifiSsid = DeviceHelper.getWifiSsid(this);
            beforeText.setText(R.string.current_net);
            afterText.setText(" " + wifiSsid);
        } else {
            beforeText.setText(R.string.no_net);
            afterText.setText("");
        }
    }

    /**
     * The state codes 1 to 4 are the values setShareState accepts; any other value does nothing.
     */
    private static final int SharingState = 1;

    private static final int IdleState = 2;

    private static final int NoNetworkState = 3;

    private static final int AutoSwitchState = 4;

    /**
     * Only AutoSwitchState and NoNetworkState update the sharing notification. SharingState and
     * IdleState change just the screen.
     */
    public void setShareState(int state) {
        switch (state) {
            case SharingState:
                showSharingState();
                setAnimating(true);
                break;
            case IdleState:
                showIdleState();
                setAnimating(true);
                break;
            case AutoSwitchState:
                // With no token yet, the sharing screen shows the URL to log in from. Once a token
                // exists, the idle screen with the disconnect button is shown instead.
                if (ServerSession.isTokenEmpty()) {
                    showSharingState();
                    setAnimating(true);
                } else {
                    showIdleState();
                    setAnimating(true);
                }
                MydroidApp.getNotificationHelper().showSharingNotification(this, true);

                break;
            case NoNetworkState:
                showNoNetState();
                setAnimating(false);
                MydroidApp.getNotificationHelper().showSharingNotification(this, false);
                break;
            default:
                break;
        }
    }

    /**
     * Reads the transfer statistics map, keyed by action id, into upload and download counts and
     * byte totals. Each value goes through a string before parsing, and Integer.parseInt throws
     * for a count outside the int range.
     */
    public void showExitDialog(Activity activity) {
        final StringBuilder builder = new StringBuilder();
        final String exit_content = activity.getString(R.string.exit_content);
        if (StatsReporter.transferStats != null && StatsReporter.transferStats.size() > 0) {
            int serverCount = 0;
            int clientCount = 0;
            long serverSpeed = 0;
            long clientSpeed = 0;
            Set<Integer> keySets = StatsReporter.transferStats.keySet();
            for (int key : keySets) {
                String value = String.valueOf(StatsReporter.transferStats.get(key).longValue());
                switch (key) {
                    case Action_id.ACTION_ID_UPLOAD:
                        serverCount = Integer.parseInt(value);
                        break;
                    case Action_id.ACTION_ID_DOWNLOAD:
                        clientCount = Integer.parseInt(value);
                        break;
                    case Action_id.ACTION_ID_UPLOAD_SIZE:
                        serverSpeed = Long.parseLong(value);
                        break;
                    case Action_id.ACTION_ID_DOWNLOAD_SIZE:
                        clientSpeed = Long.parseLong(value);
                        break;
                    default:
                        break;
                }
            }

            // A line is added only for a non-zero count. For example, serverCount 3 with
            // serverSpeed 2048 gives exit_one_1, 3, exit_one_2 and the formatted size of 2048
            // bytes, followed by a blank line.
            if (serverCount > 0) {
                String speed = DeviceHelper.formatFileSize(serverSpeed);
                builder.append(activity.getString(R.string.exit_one_1));
                builder.append(" ");
                builder.append("" + serverCount);
                builder.append(" ");
                builder.append(activity.getString(R.string.exit_one_2));
                builder.append(" ");
                builder.append(speed);
                builder.append("\n");
                builder.append("\n");
            }

            if (clientCount > 0) {
                String speed = DeviceHelper.formatFileSize(clientSpeed);
                builder.append(activity.getString(R.string.exit_two));
                builder.append(" ");
                builder.append("" + clientCount);
                builder.append(" ");
                builder.append(activity.getString(R.string.exit_one_2));
                builder.append(" ");
                builder.append(speed);
                builder.append("\n");
                builder.append("\n");
            }
        }
        builder.append(exit_content);

        // The positive button cancels, the negative button exits and the neutral button keeps the
        // app running in the background. The dialog is built on this activity rather than on the
        // activity argument.
        DialogUtil.createDialogBuilder(this)
                .setTitle(R.string.app_name)
                .setMessage(builder)
                .setPositiveButton(R.string.cancel, new DismissDialogListener(this))
                .setNegativeButton(R.string.exit, new ExitDialogListener2(this))
                .setNeutralButton(R.string.background_run, new ExitDialogListener(this))
                .create()
                .show();
    }

    public Handler getHandler() {
        return handler;
    }

    /**
     * All positions are fractions of the screen height in pixels, truncated to int. For a height
     * of 1920: the top view is 844, the show layout margin is 96, the content margin is 1132 with
     * a camera or 1152 without, the bottom controls sit at 1612 and the not-connected text at
     * 1056.
     */
    public void layoutViews() {
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        int height = metric.heightPixels;
        topLayout = (LinearLayout) findViewById(R.id.top_view);
        LayoutParams topLayoutParams = topLayout.getLayoutParams();
        topLayoutParams.height = (int)(height * 0.44);
        topLayout.setLayoutParams(topLayoutParams);

        showLayout = (LinearLayout) findViewById(R.id.show_layout);
        LinearLayout.LayoutParams showLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        showLayoutParams.setMargins(10, (int)(height * 0.05), 10, 0);
        showLayout.setLayoutParams(showLayoutParams);


        contentLayout = (LinearLayout) findViewById(R.id.content_tv);
        RelativeLayout.LayoutParams contentLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        if (cameraReady) {
            contentLayoutParams.setMargins(10, (int) (height * 0.59), 10, 0);
        } else {
            contentLayoutParams.setMargins(10, (int) (height * 0.60), 10, 0);
        }
        contentLayout.setLayoutParams(contentLayoutParams);

        // The same params object is shared by the scanner text or change-login button, the
        // not-connected button and the disconnect button, so they occupy one spot. The state
        // methods keep only one of them visible at a time.
        RelativeLayout.LayoutParams textLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        textLayoutParams.setMargins(30, (int) (height * 0.84), 30, 14);
        scannerText = (TextView) findViewById(R.id.sccaner);
        changeLoginButton = (TextView) findViewById(R.id.btn_change_login);
        if (cameraReady) {
            scannerText.setLayoutParams(textLayoutParams);
        } else {
            changeLoginButton.setLayoutParams(textLayoutParams);

            // On devices with no camera, the switch button is drawn in its disabled colours and
            // icon.
            if (!cameraSupported) {
                changeLoginButton.setTextColor(getResources().getColor(R.color.btn_not_eable));
                changeLoginButton.setBackgroundResource(R.drawable.btn_eable_false);
                Drawable icon = getResources().getDrawable(R.drawable.wps_switching_login_non_point);
                icon.setBounds(0, 0, icon.getMinimumWidth(), icon.getMinimumHeight());
                changeLoginButton.setCompoundDrawables(icon, null, null, null);
            }
        }
        RelativeLayout.LayoutParams noconnectInfoLayoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        noconnectInfoLayoutParams.topMargin = (int) (height * 0.55);
        notConnectText = (TextView) findViewById(R.id.tv_not_connect);
        notConnectText.setLayoutParams(noconnectInfoLayoutParams);
        notConnectImage = (ImageView) findViewById(R.id.img_not_connect);
        notConnectButton = (Button) findViewById(R.id.btn_not_connect);
        notConnectButton.setLayoutParams(textLayoutParams);
        okImage = (ImageView) findViewById(R.id.ok_img);
        disconnectButton = (Button) findViewById(R.id.disconnect);
        disconnectButton.setLayoutParams(textLayoutParams);
    }



    public void showNotice() {
        DialogUtil.showChangeLog(this, true, null);
    }

    /**
     * The current version is saved before the comparison, so the change log appears once after
     * each version change, including the first run, when the stored value is -1.
     */
    public void checkVersionChange() {
        int currentVersionCode = DeviceHelper.getAppVersionCode(this);
        int lastVersionCode = MydroidApp.getSettings().getLastVersion();
        MydroidApp.getSettings().setLastVersion(currentVersionCode);
        if (lastVersionCode == -1 || lastVersionCode != currentVersionCode) {
            showNotice();
        }
    }

    /**
     * Shows the idle screen: the OK image and disconnect button, with the sharing details and the
     * login-switch controls hidden.
     */
    public void showIdleState() {
        updateNetworkText();
        okImage.setVisibility(View.VISIBLE);
        disconnectButton.setVisibility(View.VISIBLE);
        this.hideNoNetState();
        contentLayout.setVisibility(View.GONE);

        if (cameraReady) {
            scannerText.setVisibility(View.GONE);
            changeLoginText.setVisibility(View.GONE);
        } else {
            changeLoginButton.setVisibility(View.GONE);
        }
    }

    public void showSharingState() {
        updateNetworkText();
        stepTitle.setText(R.string.web_share_note2);
        if (cameraReady) {
            step2Info.setText(ServerUrls.getBaseHost());
            scannerText.setVisibility(View.VISIBLE);
            changeLoginText.setVisibility(View.VISIBLE);
        } else {
            changeLoginButton.setVisibility(View.VISIBLE);
        }
        // Built on every call, so the shown URL follows changes to the address or port.
        serverUrl = "http://" + getLocalAddress(instance) + ":" + this.port;
        step1Info.setText(serverUrl);
        okImage.setVisibility(View.GONE);
        disconnectButton.setVisibility(View.GONE);
        this.hideNoNetState();
        contentLayout.setVisibility(View.VISIBLE);
    }

    public void hideControls() {
        okImage.setVisibility(View.GONE);
        disconnectButton.setVisibility(View.GONE);
        contentLayout.setVisibility(View.GONE);

        if (cameraReady) {
            scannerText.setVisibility(View.GONE);
            changeLoginText.setVisibility(View.GONE);
        } else {
            changeLoginButton.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the not-connected text, image and button, then hides every sharing and idle control.
     */
    public void showNoNetState() {
        updateNetworkText();
        notConnectText.setVisibility(View.VISIBLE);
        notConnectImage.setVisibility(View.VISIBLE);
        notConnectButton.setVisibility(View.VISIBLE);
        this.hideControls();

    }

    public void hideNoNetState() {
        notConnectText.setVisibility(View.GONE);
        notConnectImage.setVisibility(View.GONE);
        notConnectButton.setVisibility(View.GONE);
    }

    @Override
    public void onConnected() {
        this.setShareState(AutoSwitchState);
    }

    @Override
    public void onDisconnected() {
        this.setShareState(NoNetworkState);
    }

    /** methods for save and stats dispose while exiting **/
    public void stopServiceAndExit() {
        if (SharingController.isSharing()) {
            SharingController.stopSharing();
        }

        final StatsManager statsManager = new StatsManager(this);
        statsManager.saveRecord(StatsReporter.sessionRecord);
        StatsReporter.saveStats(MydroidApp.getSettings(), statsManager);
        String utm = MydroidApp.getSettings().getUtmSource();
        if (utm != null) {
            StatsReporter.reportUtmSource(utm);
        }

        MydroidApp.getInstance().releaseResources();
        WebServerService.getInstance().stopSelf();
        ServerSession.reset();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent content) {
        super.onActivityResult(requestCode, resultCode, content);
        switch (requestCode) {
            case 293:
                Log.d("devtag", "SHARE_TO_FRIEND onActivityResult resultCode " + resultCode);
                if (resultCode == RESULT_OK) {
                    MydroidApp.getSettings().setLastOpenCount(-2);
                }
                break;
            case 294:
                Log.d("devtag", "SCORE_TO_ACTIVITY onActivityResult resultCode " + resultCode);
                if (resultCode == RESULT_OK) {
                    MydroidApp.getSettings().setLastOpenCount(-2);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainActivity.instance = this;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        cameraSupported = DeviceHelper.hasCamera(this);
        registerConnectivity();
        checkVersionChange();
        DeviceHelper.runInBackground(this);
        onNewIntent(this.getIntent());
        this.setupLayout();
        handler = new MainHandler(this);
        this.port = MydroidApp.getSettings().getHttpPort();
        // The rate dialog and push registration run only when connected at startup.
        if (this.connectivityReceiver.isConnected()) {
            DialogUtil.showRateDialog(this);
            PushRegistrar.register(this);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean processed = true;
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (this.connectivityReceiver.isConnected()) {
                    this.showExitDialog(this);
                } else {
                    this.stopServiceAndExit();
                    this.finish();
                }
                break;
            default:
                processed = super.onKeyDown(keyCode, event);
                break;
        }
        return processed;
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        super.onNewIntent(intent);
        this.setIntent(intent);
        // In this channel, no update prompts are shown at all.
        if (UpdateChecker.isAmazonChannel()) {
            return;
        }

        try {
            final UpdateChecker checker = MydroidApp.getUpdateChecker();
            if (checker != null && checker.isFinished() && checker.forceUpdate != -1 && checker.useApk != -1) {
                if (checker.forceUpdate == 1) {
                    dialogShown = true;
                    DialogUtil.startUpdate(this, checker.getUpdateUrl(), checker.useApk);
                } else if (checker.forceUpdate == 0) {
                    UpdateChecker.showUpdate(this, checker.getUpdateUrl(), checker.useApk);
                }
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        connectivityReceiver.unregister(this);
    }

    /**
     * Re-registers the receiver and rebuilds the whole layout and sharing state each time the
     * activity returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
        connectivityReceiver.register(this);
        this.setupLayout();
    }
}
