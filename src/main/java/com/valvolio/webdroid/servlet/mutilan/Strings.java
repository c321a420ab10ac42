package com.valvolio.webdroid.servlet.mutilan;

import com.valvolio.webdroid.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Static lookup tables from web page placeholder keys to localized string resource ids, filled
 * once when the class loads.
 */
public class Strings {
	private final static Map<String, Integer> values1;
	private final static Map<String, Integer> values2;
	static {
		values1 = new HashMap<String, Integer>(30);
		values2 = new HashMap<String, Integer>(30);
		init1();
		init2();
	}

	/**
	 * Holds only static tables, so it is never instantiated.
	 */
	private Strings() {

	}

	/**
	 * Keys without the ## markers; "fileExpert" is put twice with the same id, so the second put
	 * changes nothing.
	 */
	private static void init2() {
		values2.put("deleteWarnning", R.string.delete_warn);
		values2.put("newFolderTip", R.string.input_new_folder_name);
		values2.put("addFiles", R.string.addfiles);
		values2.put("startUpload", R.string.startupload);
		values2.put("newName", R.string.new_name);
		values2.put("requiredTip", R.string.required_tip);
		values2.put("oldName", R.string.old_name);
		values2.put("uploadTo", R.string.upload_to);
		values2.put("pasteTo", R.string.paste_to);
		values2.put("fileExpert", R.string.app_name);
		values2.put("ajaxerror", R.string.ajaxerror);
		values2.put("installingapk", R.string.installing);
		values2.put("installok", R.string.web_install_ok);

		values2.put("installingtip", R.string.web_installingtip);
		values2.put("fileExpert", R.string.app_name);
		values2.put("gallery", R.string.gallery);
		values2.put("showDesktop", R.string.show_Desktop);
	}

	/**
	 * Keys wrapped in ## markers, matching placeholder tokens in page text.
	 */
	private static void init1() {

		values1.put("##upload##", R.string.web_send);
		values1.put("##cut##", R.string.cut);
		values1.put("##copy##", R.string.copy);
		values1.put("##paste##", R.string.paste);
		values1.put("##delete##", R.string.delete);
		values1.put("##rename##", R.string.rename);
		values1.put("##download##", R.string.download);
		values1.put("##refresh##", R.string.refresh);
		values1.put("##newFolder##", R.string.new_folder);
		values1.put("##cancel##", R.string.cancel);
		values1.put("##create##", R.string.create_somthing);
		values1.put("##tip##", R.string.tip);
		values1.put("##help##", R.string.help_tip);
		values1.put("##downloadzip##", R.string.download_as_zip);
		values1.put("##installapk##", R.string.web_install_apk);

	}

	/**
	 * Returns a fresh copy each call, so callers may modify it without touching the shared table.
	 */
	public static Map<String, Integer> getMutilan1() {
		return new HashMap<String, Integer>(values1);
	}

	public static Map<String, Integer> getMutilan2() {
		return new HashMap<String, Integer>(values2);
	}
}
