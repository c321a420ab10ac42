/*
 * Serves the file-manager requests. onComplete reads the posted JSON, dispatches on its action,
 * and collects the reply fields and the status in one JSONObject that writeTo sends. Actions
 * needing no path (clipboard, message strings, sizes, gallery, media) return early. The rest
 * resolve the virtual path, then either list it or act on entries under it, and each fully
 * successful action is counted in the statistics.
 */
package com.valvolio.webdroid.servlet;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import com.valvolio.webdroid.MainActivity;
import com.valvolio.webdroid.MydroidApp;
import com.valvolio.webdroid.StoragePaths;
import com.valvolio.webdroid.servlet.strings.StringTable;
import com.valvolio.webdroid.statistics.StatisticsEntry.Action_id;
import com.valvolio.webdroid.stats.StatsReporter;
import com.valvolio.webdroid.traffic.TrafficRecord;
import com.valvolio.webdroid.util.ApkUtils;
import com.valvolio.webdroid.util.DeviceHelper;
import com.valvolio.webdroid.util.Medias;
import com.valvolio.webdroid.util.PackageUtils;
import com.valvolio.webdroid.webserver.RequestHandler;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The file manager: runs the posted action on the virtual paths of StoragePaths and replies JSON
 * with "status" success or fail. Nothing is changed at "/" or through a name that is not a plain
 * entry name.
 */
public class explorer extends RequestHandler {
	private final JSONObject reply = new JSONObject();

	/**
	 * Accepts a single entry name only: non-empty, without a separator, and neither . nor .., so
	 * names such as ../x or a/b cannot reach outside the resolved directory.
	 */
	private static boolean isPlainName(String name) {
		return name.length() > 0 && !name.contains(File.separator) && !name.equals(".") && !name.equals("..");
	}

	@Override
	public void onComplete() {
		boolean ok = false;
		try {
			// Any exception, such as a missing JSON key, is swallowed and leaves ok false, so the
			// reply still carries a fail status next to any fields already put.
			ok = perform(getJsonMessage());
		} catch (Exception e) {
		}
		try {
			reply.put("status", ok ? "success" : "fail");
		} catch (JSONException e) {
		}
	}

	private boolean perform(JSONObject msg) throws Exception {
		Context ctx = MainActivity.getInstance();
		String action = msg.getString("action");
		if (action.equals("putclip")) {
			// The clipboard copy runs as its own task and success is replied without waiting for
			// it; the session counter record is created on first use.
			new ClipboardCopyTask(this, msg.getString("text")).start();
			if (StatsReporter.sessionRecord == null) {
				StatsReporter.sessionRecord = new TrafficRecord();
			}
			StatsReporter.sessionRecord.putClip++;
			return true;
		} else if (action.equals("messages")) {
			JSONObject texts = new JSONObject();
			for (Map.Entry<String, Integer> entry : StringTable.getMessages().entrySet()) {
				texts.put(entry.getKey(), ctx.getString(entry.getValue()));
			}
			reply.put("msg", texts);
			return true;
		} else if (action.equals("desktop")) {
			DeviceHelper.putMediaSizes(ctx, reply);
			return true;
		} else if (action.equals("gallery")) {
			reply.put("images", Medias.getAllImageId(ctx));
			return true;
		} else if (action.equals("media")) {
			// A type of music chooses audio, and anything else, including no type, chooses video.
			// Each row becomes id, name, path and size, and a null cursor yields an empty array.
			Cursor c = ctx.getContentResolver().query("music".equals(msg.optString("type")) ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
					new String[] { "_id", "_data", "_display_name", "_size" }, null, null, null);
			JSONArray items = new JSONArray();
			while (c != null && c.moveToNext()) {
				items.put(new JSONObject().put("id", c.getLong(0)).put("name", c.getString(2)).put("path", c.getString(1)).put("size", c.getLong(3)));
			}
			if (c != null) {
				c.close();
			}
			reply.put("items", items);
			return true;
		}

		String path = msg.getString("path");
		String real = StoragePaths.resolvePath(path);
		// Root is tested on the virtual path as sent, so it is true only when the path is exactly
		// the separator.
		boolean root = File.separator.equals(path);
		if (real == null) {
			return false;
		}
		if (action.equals("list") || action.equals("dirs")) {
			boolean list = action.equals("list");
			// A listing, or any request at root, uses the virtual listing from StoragePaths; dirs
			// below root lists the real directory through DirectoryFilter.
			List<File> files = new ArrayList<File>(list || root ? StoragePaths.listFiles(path) : Arrays.asList(new File(real).listFiles(new DirectoryFilter(this))));
			Collections.sort(files, new FileComparator(this));
			JSONArray items = new JSONArray();
			for (File f : files) {
				// At root, each entry is shown by its virtual mount name without the leading
				// slash, falling back to the file name when no mount matches.
				String mount = root ? StoragePaths.getVirtualPath(f.getPath()) : null;
				String name = mount != null ? mount.substring(1) : f.getName();
				if (name.startsWith(".") && !MydroidApp.getSettings().isShowHiddenDirs()) {
					continue;
				}
				if (!list) {
					items.put(name);
				} else if (root) {
					items.put(new JSONObject().put("name", name).put("dir", true).put("size", f.length()).put("time", f.lastModified())
							.put("space", DeviceHelper.getDiskSpaceInfo(ctx, f.getPath())));
				} else {
					items.put(new JSONObject().put("name", name).put("dir", f.isDirectory()).put("size", f.length()).put("time", f.lastModified()));
				}
			}
			if (list) {
				reply.put("path", path).put("parent", DeviceHelper.getParentPath(path)).put("files", items);
			} else {
				reply.put("dirs", items);
			}
			return true;
		}
		// Every action past this point acts on entries, and none is allowed at root.
		if (root) {
			return false;
		}

		boolean ok = true;
		int stat;
		if (action.equals("new")) {
			stat = Action_id.ACTION_ID_NEW;
			ok = isPlainName(msg.getString("name")) && DeviceHelper.createDirectory(msg.getString("name"), real, false);
		} else if (action.equals("rename")) {
			stat = Action_id.ACTION_ID_RENAME;
			ok = isPlainName(msg.getString("old")) && isPlainName(msg.getString("name"))
					&& DeviceHelper.renameFile(msg.getString("old"), msg.getString("name"), real);
		} else if (action.equals("install")) {
			stat = Action_id.ACTION_ID_INSTALL;
			File apk = new File(real);
			ok = apk.isFile();
			if (ok) {
				PackageUtils.installApk(apk, ctx);
			}
		} else if (action.equals("delete") || action.equals("copy") || action.equals("cut")) {
			boolean cut = action.equals("cut");
			stat = action.equals("delete") ? Action_id.ACTION_ID_DELETE : cut ? Action_id.ACTION_ID_CUT : Action_id.ACTION_ID_COPY;
			String to = stat == Action_id.ACTION_ID_DELETE ? null : StoragePaths.resolvePath(msg.getString("to"));
			// Copy and cut need a target that resolves and is not the root; delete ignores the to
			// field.
			if (stat != Action_id.ACTION_ID_DELETE && (to == null || File.separator.equals(msg.getString("to")))) {
				return false;
			}
			JSONArray names = msg.getJSONArray("names");
			// Every name is tried even after a failure, because each call comes before && ok. For
			// example, with three names where the second fails, the third is still processed and
			// ok ends false.
			for (int i = 0; i < names.length(); i++) {
				String name = names.getString(i);
				if (!isPlainName(name)) {
					ok = false;
				} else if (stat == Action_id.ACTION_ID_DELETE) {
					ok = DeviceHelper.deleteRecursive(new File(real, name)) && ok;
				} else {
					ok = ApkUtils.transfer(ctx, real, name, to, cut, false, false) && ok;
				}
			}
		} else {
			return false;
		}
		// A successful action counts once, however many names it touched.
		if (ok) {
			StatsReporter.addCount(stat, 1);
		}
		return ok;
	}

	@Override
	public boolean matches() {
		return false;
	}

	public void writeTo(OutputStream out) {
		writeTextAndClose(reply.toString(), out);
	}
}
