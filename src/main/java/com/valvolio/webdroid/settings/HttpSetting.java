/*
 * Settings screen backed by a static PreferenceStore. onCreate inflates the preference XML,
 * creates the store, looks up each preference by key and binds this activity as change and click
 * listener. Checkbox changes are written straight to the store. Port and visit-type edits go
 * through dialogs whose listeners write the store and call updateSummary back on this activity.
 */
package com.valvolio.webdroid.settings;

import android.app.ActionBar;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.text.InputType;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.Toast;

import com.valvolio.webdroid.AboutActivity;
import com.valvolio.webdroid.FeedbackActivity;
import com.valvolio.webdroid.MainActivity;
import com.valvolio.webdroid.R;
import com.valvolio.webdroid.TotalActivity;
import com.valvolio.webdroid.util.DeviceHelper;
import com.valvolio.webdroid.view.DialogUtil;

/**
 * The Settings screen.
 */
public class HttpSetting extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {
	private CheckBoxPreference wakelockPref;
	private CheckBoxPreference showHiddenPref;
	private Preference aboutPref, visitPref, totalPref, scorePref, feedbackPref, sharePref;
	/**
	 * Public and static so the dialog listeners can read and write settings; it is null until
	 * onCreate has run.
	 */
	public static PreferenceStore store;
	private Preference httpPortPref;
	private ActionBar actionBar;
	/**
	 * Set in onCreate and cleared in onDestroy, so it holds a screen only while that screen
	 * exists.
	 */
	private static HttpSetting instance = null;

	/**
	 * Null or empty values are ignored. For VisitSetting, a device without a camera gets the
	 * preference disabled and the easy summary whatever the value. Otherwise "0" gives the scanner
	 * summary and any other number gives easy. The method is package-visible so the listeners can
	 * refresh summaries.
	 */
	final void updateSummary(String prefName, String value) {
		if (value != null && !value.equals("")) {
			if (prefName.equals("HttpPort")) {
				httpPortPref.setSummary(value);
			} else if(prefName.equals("VisitSetting")){
				if (!MainActivity.cameraSupported) {
					visitPref.setEnabled(false);
					String visitInfo = new StringBuilder().append(getString(R.string.set_visit_type_summer))
														  .append(" ").append(getString(R.string.set_visit_type_easy)).toString();
					visitPref.setSummary(visitInfo);
				}else {
					if (Integer.parseInt(value) == 0) {
						String visitInfo = new StringBuilder().append(getString(R.string.set_visit_type_summer))
						.append(" ").append(getString(R.string.set_visit_type_scanner)).toString();
						visitPref.setSummary(visitInfo);
					}else {
						String visitInfo = new StringBuilder().append(getString(R.string.set_visit_type_summer))
						.append(" ").append(getString(R.string.set_visit_type_easy)).toString();
						visitPref.setSummary(visitInfo);
					}
				}
			}
		}
	}

	private void initPreferences() {
		// The action bar exists from API 11, and its icon is set only from API 14.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			actionBar = getActionBar();
			if (actionBar != null) {
				actionBar.setTitle(R.string.setting);
				actionBar.setDisplayHomeAsUpEnabled(true);
				actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.current_bg));
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					actionBar.setIcon(getResources().getDrawable(R.drawable.icon_main));
				}
			}
		}

		// These keys must match the inflated XML: findPreference returns null for an unknown key,
		// and bindListeners would then fail.
		wakelockPref = (CheckBoxPreference) findPreference("Wakelock");
		showHiddenPref = (CheckBoxPreference) findPreference("ShowHiddenDirs");
		httpPortPref = findPreference("HttpPort");
		aboutPref = findPreference("About_info");
		totalPref = findPreference("Total");
		visitPref = findPreference("VisitSetting");
		scorePref = findPreference("score");
		feedbackPref = findPreference("feedback");
		sharePref = findPreference("Share_wps");
	}

	private void bindListeners() {
		wakelockPref.setOnPreferenceChangeListener(this);
		// Checkbox states and summaries come from the store, so bindListeners needs the store
		// created first.
		wakelockPref.setChecked(store.isWakelock());
		showHiddenPref.setOnPreferenceChangeListener(this);
		showHiddenPref.setChecked(store.isShowHiddenDirs());
		updateSummary("HttpPort", store.getHttpPort() + "");
		updateSummary("VisitSetting", store.getCurVisitType() + "");

		httpPortPref.setOnPreferenceClickListener(this);
		aboutPref.setOnPreferenceClickListener(this);
		visitPref.setOnPreferenceClickListener(this);
		totalPref.setOnPreferenceClickListener(this);
		scorePref.setOnPreferenceClickListener(this);
		feedbackPref.setOnPreferenceClickListener(this);
		sharePref.setOnPreferenceClickListener(this);
	}

	 public void showInputDialog(String prefName){
         final EditText inputField = new EditText(this);
         String title="";
         
         // Only HttpPort gets a title, numeric input and the current value; any other name shows
         // an empty untitled field.
         if (prefName.equals("HttpPort")) {
        	 title = getString(R.string.http_port);
        	 inputField.setInputType(InputType.TYPE_CLASS_NUMBER);
			 inputField.setText(store.getHttpPort()+"");
		}
  	  
         DialogUtil.createDialogBuilder(this).setTitle(title).setView(inputField)
                 .setPositiveButton(R.string.Okay, new PortInputListener(this, inputField, prefName))
                 .setNegativeButton(R.string.cancel, null)
                 .show();
     }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: the XML must be inflated before findPreference, and the store must
		// exist before bindListeners reads it.
		addPreferencesFromResource(R.xml.web_share_settings);
		store = new PreferenceStore(this);
		instance = this;
		initPreferences();
		bindListeners();
	}

	@Override
	protected void onDestroy() {
		instance = null;
		super.onDestroy();
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		if (item.getItemId() == android.R.id.home) {
			finish();
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}

	/**
	 * Returning false stops the framework from applying the new value itself, so the checkbox is
	 * set by hand and the value is saved through the store.
	 */
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		final String prefName = preference.getKey();
		if (prefName.equals("Wakelock")) {
			wakelockPref.setChecked((Boolean) newValue);
			store.setWakelock((Boolean) newValue);
			Toast.makeText(this, R.string.set_restart, Toast.LENGTH_SHORT).show();
		} else if (prefName.equals("ShowHiddenDirs")) {
			showHiddenPref.setChecked((Boolean) newValue);
			store.setShowHiddenDirs((Boolean) newValue);
		}
		return false;
	}

	public boolean onPreferenceClick(Preference preference) {
		final String prefName = preference.getKey();
		// A listener is built on every click, though only the VisitSetting dialog uses it.
		VisitTypeListener visitTypeListener = new VisitTypeListener(this, prefName);
		if (prefName.equals("HttpPort")) { // input http port
			showInputDialog(prefName);
		} else if (prefName.equals("About_info")) {
			startActivity(new Intent(this, AboutActivity.class));
		} else if (prefName.equals("Total")) {
			startActivity(new Intent(this, TotalActivity.class));
		} else if (prefName.equals("score")) {
			DialogUtil.openAppStore(this, false);
		} else if (prefName.equals("feedback")) {
			startActivity(new Intent(this,FeedbackActivity.class));
		} else if (prefName.equals("Share_wps")) {
			DeviceHelper.shareApp(this, false);
		} else if (prefName.equals("VisitSetting")) {
			// The dialog preselects the stored visit type; without a camera only a toast is shown.
			if (MainActivity.cameraSupported) {
				DialogUtil.createDialogBuilder(this)
						.setTitle(R.string.set_visit_type_title).setSingleChoiceItems(R.array.visit_mode, 
						store.getCurVisitType(), visitTypeListener)
						.show();
			}else
				DeviceHelper.showToast(this, R.string.info_not_set);
		}
		return true;
	}
	
}
