/*
 * Catches uncaught exceptions for the whole process once init installs it as the default handler.
 * When a network is connected, it starts a SaveCrashLogThread, which fills extraInfo through
 * collectDeviceInfo, writes a crash log of device info and stack traces to external storage, then
 * zips and uploads it. The process is killed after a three-second wait. Without a network, the
 * exception goes to the handler that was installed before.
 */
package com.valvolio.webdroid;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.os.Process;
import android.util.Log;

import com.valvolio.GFile.FileFactory;
import com.valvolio.GFile.FileSink;
import com.valvolio.webdroid.feedback.FeedbackUploader;
import com.valvolio.webdroid.util.ZipUtils;
import com.valvolio.webdroid.util.ServerUrls;
import com.valvolio.webdroid.webserver.WebServerService;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Created eagerly; getInstance always returns this one object, so the state set by init is
	 * shared by every caller.
	 */
	private static CrashHandler INSTANCE = new CrashHandler();

	/**
	 * The handler that was installed before init; it receives the exceptions this class does not
	 * handle.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;
	
	/**
	 * Set by init and used for the network check and for device info, so init must run before any
	 * crash is handled.
	 */
	Context context;

	/**
	 * Key-to-string pairs written into each log as one "key=value" line per entry; a later
	 * collection overwrites entries with the same key.
	 */
	private Map extraInfo = new HashMap();

	/**
	 * Gives the readable part of log file names; the millisecond timestamp after it keeps two
	 * crashes in the same second apart.
	 */
	private SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");

	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		return INSTANCE;
	}

	// Lets the log thread write the crash log of this handler.
	static File saveCrashLog(CrashHandler handler, Throwable ex) {
		return handler.writeCrashLog(ex);
	}

	/**
	 * Zips the single file into "<name>.zip" beside it, uploads the zip to uploadUrl and deletes
	 * the zip. A missing file does nothing, and any exception is only printed.
	 */
	public static void uploadLogFile(File file, String uploadUrl) {
		List files = new ArrayList();
		if (file.exists()) {
			files.add(file);
		}
	    try {
		    if (!files.isEmpty()) {
		        Log.d("WebDroid", "发错误日志到服务器----start");
		        String zipFileName = file.getName() + ".zip";
		        File zipFile = FileFactory.create(file.getParent() + File.separator + zipFileName);
		        ZipUtils.zipPaths(files, new FileSink(zipFile));
		        (new FeedbackUploader()).upload(zipFile, uploadUrl);
		        if (zipFile.exists()) {
		        	zipFile.delete();
		        }
		        Log.d("WebDroid", "发错误日志到服务器----end");
		    }
	    } catch (Exception e) {
	    	e.printStackTrace();
	    }
	}

	/**
	 * Saves the current default handler before replacing it, so exceptions this class declines can
	 * still reach it.
	 */
	public void init(Context ctx) {
		context = ctx;
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread t, Throwable e) {
		if(handleException(e) || defaultHandler == null){
			try {
			    // Gives the log thread started by handleException three seconds to write and
			    // upload before exitApp kills the process.
			    Thread.sleep(3000L);
			} catch (InterruptedException ex) {
			}
            exitApp();

		}else{
			defaultHandler.uncaughtException(t, e);
		}
	}

	public boolean handleException(Throwable throwable) {
		// A null throwable or no connected network returns false, and uncaughtException then
		// passes the exception to the previous handler.
		if (throwable != null && isNetworkConnected(context)) {
			new SaveCrashLogThread(this, throwable).start();
			return true;
		}
		return false;
	}

	public void collectDeviceInfo(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				String versionName = pi.versionName == null ? "null" : pi.versionName;
				String versionCode = pi.versionCode + "";
				extraInfo.put("versionName", versionName);
				extraInfo.put("versionCode", versionCode);
			}
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		// Every declared field of Build is read by reflection; for static fields, Field.get
		// ignores its object argument.
		Field[] fields = Build.class.getDeclaredFields();
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				extraInfo.put(field.getName(), field.get("").toString());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		}
	}

	private File writeCrashLog(Throwable ex) {
		StringBuffer sb = new StringBuffer();
		for (Iterator iterator = extraInfo.entrySet().iterator(); iterator.hasNext();) {
			java.util.Map.Entry entry = (java.util.Map.Entry) iterator.next();
			String key = (String) entry.getKey();
			String value = (String) entry.getValue();
			sb.append(key + "=" + value + "\r\n");
		}
		Writer writer = new StringWriter();
		PrintWriter printWriter = new PrintWriter(writer);
		ex.printStackTrace(printWriter);
		for (Throwable cause = ex.getCause(); cause != null; cause = cause.getCause()) {
			cause.printStackTrace(printWriter);
		}
		printWriter.close();
		String result = writer.toString();
		sb.append(result);
		long timestamp = System.currentTimeMillis();
		String time = dateFormat.format(new Date());
		String fileName = (new StringBuilder("crash-")).append(time).append("-").append(timestamp).append(".log").toString();
		File file = null;
		// Without mounted external storage, nothing is written or uploaded and null is returned.
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			try {
				File dir = FileFactory.create((new StringBuilder(String.valueOf(Environment.getExternalStorageDirectory().getAbsolutePath()))).append(File.separator).append("crash").toString());
				if (!dir.exists()) {
					dir.mkdir();
				}
				file = FileFactory.createChild(dir, fileName);
				FileSink fileSink = new FileSink(file);
				fileSink.write(sb.toString().getBytes());
				fileSink.close();
				// The upload happens right after writing, on the log thread, before
				// SaveCrashLogThread deletes the file.
				CrashHandler.uploadLogFile(file, ServerUrls.getExceptionLogUrl());
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return file;
	}

	private void exitApp() {
		try {
			if (MainActivity.getInstance() != null) {
				MainActivity.getInstance().stopServiceAndExit();
			}
			if (WebServerService.getInstance() != null) {
				WebServerService.getInstance().onDestroy();
			}
		} catch (Exception e) {
			Log.d("WebDroid","exception "+e.getMessage());
		}
        // Errors during the shutdown calls above are only logged, so the process is killed either
        // way.
        Process.killProcess(Process.myPid());
        System.exit(1);
    }

	private static boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo[] info = manager.getAllNetworkInfo();
		if (info != null) {
			for (int i = 0; i < info.length; i++) {
				// Returns true as soon as any network reports CONNECTED; a null list gives false.
				if (info[i].getState() == NetworkInfo.State.CONNECTED) {
					return true;
				}
			}
		}
		return false;
	}
}
