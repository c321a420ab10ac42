/*
 * Handles the OK button of the port dialog. It parses the typed number, replaces values it rejects
 * with 8080 after showing an alert, saves the result to HttpSetting's shared store and refreshes
 * the summary on the owning screen.
 */
package com.valvolio.webdroid.settings;

import android.content.DialogInterface;
import android.widget.EditText;
import android.widget.Toast;

import com.valvolio.webdroid.R;
import com.valvolio.webdroid.util.DeviceHelper;

class PortInputListener implements DialogInterface.OnClickListener {
	final HttpSetting owner;
	private final EditText inputField;
	private final String prefName;

	PortInputListener(HttpSetting owner, EditText inputField, String prefName) {
		this.owner = owner;
		this.inputField = inputField;
		this.prefName = prefName;
	}

	
	public void onClick(DialogInterface dialog, int which) {
		String input = inputField.getText().toString();
		if (prefName.equals("HttpPort")) {
			int port;
			try {
				port = Integer.parseInt(input);
				// Ports 0 to 1023 fall back to 8080, so 80 becomes 8080.
				if (port >= 0 && port < 1024) {
					DeviceHelper.showAlert(owner, R.string.warning, R.string.port_root_warning);
					port = 8080;
				}
				// Values outside 0 to 65535 also fall back, so -1 or 70000 becomes 8080.
				if (port < 0 || port > 65535) {
					DeviceHelper.showAlert(owner, R.string.warning, R.string.illegal_port);
					port = 8080;
				}
				if (!inputField.getText().equals(port + "")) {
					inputField.setText(port + "");
				}
				HttpSetting.store.setHttpPort(port);
				owner.updateSummary(prefName, port + "");
				Toast.makeText(owner, R.string.set_restart, Toast.LENGTH_SHORT).show();
			} catch (Exception e) {
				DeviceHelper.showAlert(owner, R.string.warning, R.string.input_correct_value);
				if (!inputField.getText().equals("8080")) {
					inputField.setText("8080");
				}
				HttpSetting.store.setHttpPort(8080);
				owner.updateSummary(prefName, "8080");
			}
		}
	}
}
