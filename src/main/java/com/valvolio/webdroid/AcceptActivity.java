/*
 * Shows a prompt to accept or dismiss a login for the session id passed in the starting intent,
 * with a countdown shown near the buttons. A tap on either button interrupts the countdown thread,
 * reports the choice with the same session through MainActivity's static onLoginResult, and closes
 * the screen. The countdown runs on a background thread built from CountdownTask, and an
 * AcceptCountdownHandler is created first on the UI thread.
 */
package com.valvolio.webdroid;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

public class AcceptActivity extends Activity implements View.OnClickListener {
	private Button acceptButton;
	private Button disButton;
	private ImageView imageView;
	TextView timerText;
	/**
	 * Seconds left; 25 is also the number first shown in the timer text.
	 */
	int countdown = 25;
	Handler handler;
	String session = null;
	
	private Thread timerThread = null;

	/**
	 * Makes the image square at the screen width less 50 pixels, but only when the drawable is
	 * wider than that. For example, a 480-pixel width gives 430, so a 500-pixel bitmap becomes 430
	 * by 430; narrower bitmaps keep the layout's own size.
	 */
	private void adjustLayout() {
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		int h = metrics.heightPixels;
		int w = metrics.widthPixels;

		imageView = (ImageView)findViewById(R.id.imageView);
		w = w - 50;
		Bitmap bitmap = BitmapFactory.decodeResource(AcceptActivity.this.getResources(), R.drawable.accept_img);
		RelativeLayout.LayoutParams relativeParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
		if ( w < bitmap.getWidth()) {
			relativeParams.height = w;
			relativeParams.width = w;
		}
		imageView.setLayoutParams(relativeParams);

		LinearLayout bottomLayout = (LinearLayout) findViewById(R.id.bottom);
		RelativeLayout.LayoutParams relativeParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		// Places the button row 90 percent of the way down the screen, with 10-pixel side margins;
		// an 800-pixel display gives a top margin of 720.
		int dis = (int) (h * 0.9);
		relativeParams2.setMargins(10, dis, 10, 0);
		bottomLayout.setLayoutParams(relativeParams2);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_dis:
				if (timerThread != null) {
					timerThread.interrupt();
				}
				// Code 0 reports a dismissal; the accept branch below reports -1.
				MainActivity.onLoginResult(0, session);
				AcceptActivity.this.finish();
				break;
			case R.id.btn_accept:
				if (timerThread != null) {
					timerThread.interrupt();
				}
				MainActivity.onLoginResult(-1, session);
				AcceptActivity.this.finish();
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accept_layout);
		session = this.getIntent().getStringExtra("server_session");
		String userEmail = this.getIntent().getStringExtra("address");
		userEmail.substring(userEmail.lastIndexOf("/") + 1);
		
		acceptButton = (Button) findViewById(R.id.btn_accept);
		acceptButton.setOnClickListener(this);

		disButton = (Button) findViewById(R.id.btn_dis);
		disButton.setOnClickListener(this);

		adjustLayout();

		timerText = (TextView) findViewById(R.id.timer);
		// The language string resource picks the countdown wording; any value other than the two
		// Chinese ones gets English.
		if (getString(R.string.language).equals("TradChinese")) {
			timerText.setText(countdown + "秒後自動關閉");
		} else if (getString(R.string.language).equals("SimpChinese")){
			timerText.setText(countdown + "秒后自动关闭");
		}else {
			timerText.setText("Reject in " + countdown + " seconds");
		}
		// Created here on the UI thread, so the handler is bound to the main looper before the
		// countdown thread starts.
		handler = new AcceptCountdownHandler(this);
		timerThread = new Thread(new CountdownTask(this));
		timerThread.start();
	}	

	@Override
	protected void onDestroy() {
		// Left by Back without a choice: the countdown stops and reports nothing later.
		timerThread.interrupt();
		super.onDestroy();
	}
}
