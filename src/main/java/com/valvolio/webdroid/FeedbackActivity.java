/*
 * Collects a feedback message and a contact email, trims both to size, and hands them to
 * FeedbackThread. sendFeedback posts them as JSON together with the device id and a code computed
 * from that id. It reports success only when the reply carries a 200 status.
 */
package com.valvolio.webdroid;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.valvolio.webdroid.codec.CodeUtil;
import com.valvolio.webdroid.util.DeviceHelper;
import com.valvolio.webdroid.util.NetworkUtils;
import com.valvolio.webdroid.util.ServerUrls;

import org.json.JSONException;
import org.json.JSONObject;

public class FeedbackActivity extends Activity {
    private EditText mailField;
    private EditText msgField;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.feedback);
        
        mailField = (EditText)findViewById(R.id.fb_user_mail);
        msgField = (EditText)findViewById(R.id.fb_msg);
    }

    /**
     * Takes the device id from MainActivity's instance, not from this activity. Returns false for
     * a null reply or any status other than 200; a reply without Status makes getInt throw
     * JSONException.
     */
    final boolean sendFeedback(String msg, String mail) throws JSONException {
        JSONObject params = new JSONObject();
        
        String deviceId = DeviceHelper.getDeviceId(MainActivity.getInstance());
        // The code is derived from the device id that is also sent, so both come from the same
        // getDeviceId call.
        params.put("Code", CodeUtil.encode(deviceId));
        params.put("MCode", deviceId);
        params.put("Content", msg);
        params.put("Email", mail);
        
        JSONObject reply = NetworkUtils.postJson(
                ServerUrls.getFeedBackUrl(), null, params, false);
        if (reply != null && reply.getInt("Status") == 200)
            return true;
        else
            return false;
    }

    /**
     * Public, void, with a single View argument: the form that a layout android:onClick handler
     * needs.
     */
    public void btnClear(View v)
    {
        msgField.setText("");
        mailField.setText("");
    }

    public void btnOK(View v)
    {
        String content = msgField.getText().toString();
        String mail = mailField.getText().toString();

        if (content == null || content.length() == 0)
        {
            DeviceHelper.showToast(this, R.string.feedback_content);
            return;
        }

        // The message is capped at 2000 characters and the email at 100 before sending; an empty
        // email is not rejected.
        if (content.length() > 2000)
            content = content.substring(0, 2000);

        if (mail.length() > 100)
            mail = mail.substring(0, 100);

        FeedbackThread ft = new FeedbackThread(this, content, mail);
        ft.start();
    }
}
