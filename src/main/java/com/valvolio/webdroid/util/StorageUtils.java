/*
 * Finds storage roots on the device. getExternalStoragePath probes fixed paths and the
 * Environment's external directory. getSecondaryStoragePath prefers the SECONDARY_STORAGE variable
 * and otherwise picks from getMountedVolumes, which runs the mount command, parses its output with
 * MountInfo.parseMounts and keeps writable mount points other than primary storage.
 * getExistingVolumeFiles turns those paths into File objects that exist.
 */
package com.valvolio.webdroid.util;

import android.os.Environment;

import com.valvolio.GFile.FileFactory;
import com.valvolio.webdroid.MainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * android存储的一些工具方法
 */
public class StorageUtils {
	/**
	 * 返回 内存存储的首选目录
	 */
	public static String getExternalStoragePath() {
		String path = null;
		// Returns null when none of the three candidates exists, and File.separator when one
		// exists but the state is not MEDIA_MOUNTED.
		if (isExistingPath("/mnt/sdcard") || isExistingPath("/sdcard")
				|| isExistingPath(Environment.getExternalStorageDirectory().getAbsolutePath())) {
			if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) { //已挂载
				path = Environment.getExternalStorageDirectory().getPath();
			} else {
				path = File.separator;
			}
		}
		return path;
	}
	
	private static boolean isExistingPath(String path) {
		File f = FileFactory.create(path);
		return f.exists();
	}

	/**
	 * Parent of the primary external storage directory, computed once when the class loads.
	 */
	public static final String storageRoot = Environment.getExternalStorageDirectory().getParent();

	/**
	 * 取得外部存储的路径，可能是SD卡，或者USB存储
	 */
	public static String getSecondaryStoragePath() {
		try {
			final String secondaryStorage = System.getenv("SECONDARY_STORAGE");
			// The variable is used only when it is set and its path exists; anything thrown while
			// checking falls through to the mount scan.
			if (secondaryStorage != null && new File(secondaryStorage).exists()) {
				return secondaryStorage;
			}
		} catch (Exception ignored) {
		}

		// Fallback: the first mount point, in mount output order, whose lower-cased path contains
		// sd, card or ext; null if there is none.
		for (String mountPath : getMountedVolumes()) {
			String lowerPath = mountPath.toLowerCase();
			if (lowerPath.contains("sd") ||
					lowerPath.contains("card") ||
					lowerPath.contains("ext")) {
				return mountPath;
			}
		}
		return null;
	}

	/**
	 * 取得所有的已挂载的存储的根路径
	 */
	public static List<String> getMountedVolumes() {
		List<String> paths = new ArrayList<>();
		Process process = null;
		try {
			process = Runtime.getRuntime().exec("mount");
			// The output is read only after the process exits. Any exception leaves the list empty
			// or partly filled, and the process is destroyed in finally either way.
			final int exitValue = process.waitFor();
			if (null != process && exitValue >= 0) { //返回值>=0 表示执行成功
				String result = DeviceHelper.readText(process.getInputStream());
				Iterator<MountInfo> iter = MountInfo.parseMounts(result).iterator();
				while (iter.hasNext()) {
					MountInfo e = iter.next();
					File f = new File(e.mountPoint);
					if (f.canWrite()) {
						if (!e.mountPoint.equals(Environment.getExternalStorageDirectory().getAbsolutePath()) && /*排除内部存储*/
							!DeviceHelper.getDiskSpaceInfo(MainActivity.getInstance(), e.mountPoint).equals(DeviceHelper.getDiskSpaceInfo(MainActivity.getInstance(), Environment.getExternalStorageDirectory().getAbsolutePath()))/*有的系统，内外存储mount了相同路径*/) {
							paths.add(e.mountPoint);
						}
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (process != null) {
				process.destroy();
			}
		}
		return paths;
	}
	/**
	 * 取得当前存在的所有存储的路径
	 */
	public static List<File> getExistingVolumeFiles() {
		List<File> fileList = new ArrayList<>();
		Iterator<String> iterator = getMountedVolumes().iterator();
		while (iterator.hasNext()) {
			String path = iterator.next();
			if (path != null) {
				File f = FileFactory.create(path);
				if (f.exists()) { //存在此路径
					fileList.add(f);
				}
			}
		}
		return fileList;
	}
}
