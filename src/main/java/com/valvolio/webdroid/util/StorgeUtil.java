/*
 * Locates removable storage by scanning vold fstab files under /system/etc and by checking usual
 * mount directories. The private parsers read one fstab file line by line and pick entries whose
 * label or mount point looks like an SD card or USB disk. The public methods try vold.fstab first
 * and then the other vold fstab files. getExUsbDiskPath further drops paths that don't exist or
 * report zero capacity through StatFs.
 */
package com.valvolio.webdroid.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Collect all kinds of Storge API
 * There are methods that get the external sd, 
 * external USB disk path, and etc.
 */
public class StorgeUtil {
	/**
	 * Parent directory of the primary external storage, e.g. a primary directory of /mnt/sdcard
	 * gives /mnt.
	 */
	public static final String STORGE_PATH_ALL = Environment.getExternalStorageDirectory().getParent();
	/**
	 * Returns the mount point of the first entry that looks like an SD card and is not the primary
	 * external storage, or null for a missing, unreadable or failing file. For the line "dev_mount
	 * sdcard2 /mnt/ext_sd auto", the label "sdcard2" contains "sd", so "/mnt/ext_sd" is returned.
	 */
	private static String getExternalSdCardPath(File file) {
		File mountFile = file;
		if (mountFile == null || !mountFile.exists() || !mountFile.canRead()) {  
			return null;  
		}  

		String path = null;
		BufferedReader bufferedReader;

		try {  
			bufferedReader = new BufferedReader(new FileReader(mountFile)); 
		} catch (FileNotFoundException e) {
			return path;
		}

		try {  
			String line;  
			while ((line = bufferedReader.readLine()) != null) {  
				line = line.trim();
				if (line.startsWith("#"))
				  continue;
				String[] args = line.split(line.contains("\t")?"\t":" ");  
				if (args.length >= 3 && args[0].contains("mount")
						&& (args[1].toLowerCase().contains("sd") ||
								 args[1].toLowerCase().contains("card") || args[1].toLowerCase().contains("ext"))) {  
					// Keeps only the text before the first colon, so "/mnt/ext_sd:auto" becomes
					// "/mnt/ext_sd".
					path = args[2].split(":")[0];
					if (!path.equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath())) {
						return path;
					}
				}  
			}  
		} catch (IOException e) {  
			return null;  
		} finally {  
			try {  
				bufferedReader.close();  
			} catch (IOException e) {  
			}  
		}  
		// no mount entry other than the primary external storage
		return null;  
	}  

	/**
	 * Tries vold.fstab first, then each other /system/etc file whose name contains both "vold" and
	 * "fstab", in File.list order. Returns null when nothing matches or the directory can't be
	 * listed.
	 */
	public static String getExternalSdCardPath() {  
		File mountFile  = new File("/system/etc/vold.fstab"); 
		String path = getExternalSdCardPath(mountFile);
		if (path != null && path != "")
			return path;
		String[] files = new File("/system/etc").list();
		if (files == null)
			return null;
		for (String file : files) {
			if (file.toLowerCase().contains("vold")
					&& file.toLowerCase().contains("fstab")) {
				if (!"vold.fstab".equalsIgnoreCase(file)) {
					path = getExternalSdCardPath(new File("/system/etc/"+file));
					if (path != null && path != "")
						return path;
				}
			}
		}
		return null;
	} 
	
	public static String getExsdPath() {
		String exsdpath = getExternalSdCardPath();
		if (exsdpath == null) {
			exsdpath = null;
		}
		return exsdpath;
	}
	
	/**
	 * Holds an fstab label and its mount point. It defines no equals or hashCode, so a set of
	 * these keeps every added entry.
	 */
	public static class UsbDisks {
		public UsbDisks(String name, String path) {
			mUsbDiskName = name;
			mUsbDiskPath = path;
		}
		public String getmUsbDiskName() {
			return mUsbDiskName;
		}
		public void setmUsbDiskName(String mUsbDiskName) {
			this.mUsbDiskName = mUsbDiskName;
		}
		public String getmUsbDiskPath() {
			return mUsbDiskPath;
		}
		public void setmUsbDiskPath(String mUsbDiskPath) {
			this.mUsbDiskPath = mUsbDiskPath;
		}
		private String mUsbDiskName;
		private String mUsbDiskPath;
	}
	/**
	 * Collects, in file order, entries whose label contains "usb" or "disk" or whose mount point
	 * contains "usb". It skips the primary external storage and any label containing "sd" or
	 * "card". Returns null instead of an empty set, and also for a missing, unreadable or failing
	 * file.
	 */
	private static Set<UsbDisks> getExternalUsbDiskPath(File file) {
		File mountFile = file;
		if (mountFile == null || !mountFile.exists() || !mountFile.canRead()) {  
			return null;  
		}  

		Set<UsbDisks> usbdisks = null;
		BufferedReader bufferedReader;

		try {  
			bufferedReader = new BufferedReader(new FileReader(mountFile)); 
		} catch (FileNotFoundException e) {
			return usbdisks;
		}

		try {  
			String line;  
			usbdisks = new LinkedHashSet<UsbDisks>();
			while ((line = bufferedReader.readLine()) != null) {  
				line = line.trim();
				if (line.startsWith("#"))
				  continue;
				String[] args = line.split(line.contains("\t")?"\t":" ");  
				if (args.length >= 3 && args[0].contains("mount")
						&& (args[2].toLowerCase().contains("usb") ||
								 args[1].toLowerCase().contains("usb") || args[1].toLowerCase().contains("disk"))) {  
					String path = args[2].split(":")[0];
					if (!path.equalsIgnoreCase(Environment.getExternalStorageDirectory().getAbsolutePath())
							&& !args[1].toLowerCase().contains("sdcard")
							&& !args[1].toLowerCase().contains("sd")
							&& !args[1].toLowerCase().contains("card")) {
						UsbDisks ud = new UsbDisks(args[1], path);
						usbdisks.add(ud);
					}
				}  
			}  
			if (usbdisks.isEmpty() || usbdisks.size() == 0)
				return null;
		} catch (IOException e) {  
			return null;  
		} finally {  
			try {  
				bufferedReader.close();  
			} catch (IOException e) {  
			}  
		}  
		return usbdisks;  
	}
	
	/**
	 * Returns the usbDiskNum-th USB mount point, counting from 1 in file order. If vold.fstab
	 * lists fewer entries, "" is returned at once, so with two entries 2 gives the second path and
	 * 3 gives "". Otherwise each other vold fstab file is counted afresh from 1, and null means no
	 * match.
	 */
	public static String getExternalUsbDiskPath(int usbDiskNum) {
		String path = null;
		int count = 0;
		File mountFile = new File("/system/etc/vold.fstab"); 
		Set<UsbDisks> usbdisk = getExternalUsbDiskPath(mountFile);
		if (usbdisk != null) {
			if (usbDiskNum > usbdisk.size()) {
				usbdisk.clear();
				return "";
			}
			if (!usbdisk.isEmpty() && usbdisk.size() != 0) {
				for (UsbDisks ud : usbdisk) {
					count++;
					if (ud != null) {
						if (count == usbDiskNum) {
							if (ud.getmUsbDiskPath() != null) {
								path = ud.getmUsbDiskPath();
								usbdisk.clear();
								return path;
							}
						}
					}
				}
			}
			usbdisk.clear();
		}
		// not found in vold.fstab, try the other vold fstab files
		String [] files = new File("/system/etc").list();
		if (files == null)
			return null;
		Set<UsbDisks> usbdisks = null;
		for (String file : files) {
			if (file.toLowerCase().contains("vold")
					&& file.toLowerCase().contains("fstab")) {
				if (!"vold.fstab".equalsIgnoreCase(file)) {
					usbdisks = getExternalUsbDiskPath(new File("/system/etc/"+file));
					if (usbdisks != null && !usbdisks.isEmpty()
							&& usbdisks.size() != 0) {
						count = 0;
						for (UsbDisks ud : usbdisks) {
							count++;
							if (ud != null) {
								if (count == usbDiskNum) {
									if (ud.getmUsbDiskPath() != null) {
										path = ud.getmUsbDiskPath();
										usbdisks.clear();
										return path;
									}
								}
							}
						}
					}
				}
			}
		}
		if (usbdisks != null)
			usbdisks.clear();
		return path;
	}
	
	/**
	 * Keeps the path only when it exists and StatFs reports a non-zero capacity; otherwise returns
	 * null, including for the "" of an out-of-range number.
	 */
	public static String getExUsbDiskPath(int usbDiskNum) {
		String path = getExternalUsbDiskPath(usbDiskNum);
		if (path != null && path != "") {
			File f = new File(path);
			if (f.exists()) {
				long usedbytes = getDirTotalSize(f.getAbsolutePath());
				if (usedbytes == 0)
					path = null;
			} else {
				path = null;
			}
		} else {
			path = null;
		}
		return path;
	}

	/**
	 * Gives total capacity, not space used: block size times block count as longs, e.g. 4096 ×
	 * 1,000,000 = 4,096,000,000 bytes.
	 */
	public static long getDirTotalSize(String filePath) {
		StatFs sf = new StatFs(filePath);
		sf.restat(filePath);
		long blockSize = sf.getBlockSize();
		long blockCount = sf.getBlockCount();
		return blockSize * blockCount;
	}

	public static String getEMMCPath() {
		// Returns "/mnt/emmc" when it exists, else "/emmc" when that exists.
		if (localDirExist("/mnt/emmc") || localDirExist("/emmc")) {
			return localDirExist("/mnt/emmc") ? "/mnt/emmc" : "/emmc";
		}
		return null;
	}
	
	/**
	 * Returns null when none of the three locations exists. Otherwise it returns the primary
	 * external storage path when that storage is mounted, or File.separator when it is not.
	 */
	public static String getSdPath() {
		String strSDPath = null;
		if(localDirExist ("/mnt/sdcard") || localDirExist ("/sdcard") || localDirExist(Environment.getExternalStorageDirectory().getAbsolutePath())){
			String sdStatus = Environment.getExternalStorageState(); 
			if(!Environment.MEDIA_MOUNTED.equals(sdStatus)) { // 检测sd是否可用   
				strSDPath = File.separator;
			} else {
				strSDPath = Environment.getExternalStorageDirectory().getPath();
			}
		}
		return strSDPath;
	}

	private static boolean localDirExist(String path) {
		File f = new File(path);
		return f.exists();
	}
}
