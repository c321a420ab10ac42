/*
 * Handles a choice in the visit-type dialog. It saves index 0 or 1 to the shared store, refreshes
 * the owner's summary and shows a toast only when the choice differs from the previously stored
 * type.
 */
package com.valvolio.webdroid.settings;

import android.content.DialogInterface;

import com.valvolio.webdroid.R;
import com.valvolio.webdroid.util.DeviceHelper;

class VisitTypeListener implements DialogInterface.OnClickListener {
	final HttpSetting owner;
	private final String prefName;

	VisitTypeListener(HttpSetting owner, String prefName) {
		this.owner = owner;
		this.prefName = prefName;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
		// The old value is read before saving so it can be compared with the new choice.
		int curVisitType = HttpSetting.store.getCurVisitType();
		if (prefName.equals("VisitSetting")) {
			// Only indexes 0 and 1 are saved; any other index leaves the stored value as it was.
			switch (which) {
			case 0:
				HttpSetting.store.setCurVisitType(0);
				break;
			case 1:
				HttpSetting.store.setCurVisitType(1);
				break;
			}
			owner.updateSummary(prefName, HttpSetting.store.getCurVisitType() + "");
			if (curVisitType != which) {
				DeviceHelper.showToast(owner, R.string.refresh_pc_web);
			}
		}

	}
}
