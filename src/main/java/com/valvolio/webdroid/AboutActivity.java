/*
 * Shows an about screen with five rows. Tapping a row opens the help page in a browser, the
 * change-log dialog, an email chooser for bug reports, or one of two web pages. The activity is
 * the single click listener for every row, and onClick tells the rows apart by view id.
 */
package com.valvolio.webdroid;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.valvolio.webdroid.util.ServerUrls;
import com.valvolio.webdroid.view.DialogUtil;

public class AboutActivity extends Activity implements View.OnClickListener {
    private LinearLayout helpLayout, logLayout, bugLayout, webLayout, blogLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_about_act);

        helpLayout = (LinearLayout)findViewById(R.id.help);
        helpLayout.setOnClickListener(this);
        logLayout = (LinearLayout)findViewById(R.id.log);
        logLayout.setOnClickListener(this);
        bugLayout = (LinearLayout)findViewById(R.id.bug);
        bugLayout.setOnClickListener(this);
        webLayout = (LinearLayout)findViewById(R.id.web);
        webLayout.setOnClickListener(this);
        blogLayout = (LinearLayout)findViewById(R.id.blog);
        blogLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each row id maps to one action; a view id with no case is ignored.
        switch (v.getId()) {
        case R.id.btn_back:
            finish();
            break;
        case R.id.help:
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The help address is built from the context by ServerUrls, unlike the web and blog
            // addresses below, which are fixed strings.
            intent.setData(Uri.parse(ServerUrls.getHelpUrl(this)));
            startActivity(intent);
            break;
        case R.id.log:
            DialogUtil.showChangeLog(this, true, null);
            break;
        case R.id.bug:
            Uri uri = Uri.parse("mailto:support@vendor.example");
            // ACTION_SENDTO with a mailto URI limits the targets to apps that handle email.
            // Wrapping it in createChooser makes the picker appear every time instead of going
            // straight to a saved default.
            intent = new Intent(Intent.ACTION_SENDTO, uri);
            startActivity(Intent.createChooser(intent, getString(R.string.choose_email)));
            break;
        case R.id.web:
            startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.vendor.example/")));
            break;
        case R.id.blog:
            startActivity( new Intent(Intent.ACTION_VIEW, Uri.parse("http://blog.vendor.example/")));
            break;
        }
    }
}
