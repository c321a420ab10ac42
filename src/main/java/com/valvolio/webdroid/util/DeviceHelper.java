/*
 * Static helpers shared by the web server and the UI: byte-size formatting, MIME lookup by
 * extension, stream reading and copying, MD5 hex, renaming and creating entries confined to a
 * directory, HTTP Range parsing, network and device identity, media-size totals, and app chores
 * such as sharing, toasts and update downloads. The class holds no state of its own. Methods
 * without a Context parameter, such as isWifiEnabled, getWifiIpAddress, toastOnUiThread and
 * openAsset, reach the app through MainActivity.getInstance() and need it set. getHostIp chains
 * getWifiIpAddress, intToInetAddress and findNonLocalAddress. The copy methods close their streams
 * through closeAll and rethrow IO failures unchecked through sneakyThrow.
 */
package com.valvolio.webdroid.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.valvolio.GFile.FileFactory;
import com.valvolio.webdroid.MainActivity;
import com.valvolio.webdroid.R;
import com.valvolio.webdroid.StoragePaths;
import com.valvolio.webdroid.UpdateChecker;
import com.valvolio.webdroid.UpdateService;
import com.valvolio.webdroid.view.DialogUtil;
import com.valvolio.webdroid.webserver.RequestHandler;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.UnknownHostException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.Enumeration;

import org.apache.http.HttpRequest;
import org.json.JSONObject;

public class DeviceHelper {
	/**
	 * Returns byte j of i counting from the least significant one; the cast keeps the low 8 bits,
	 * e.g. byteAt(0x0A0B0C0D, 1) is 0x0C. Java masks int shift counts to five bits, so j = 4
	 * shifts by 32, which acts as 0 and gives byte 0 again.
	 */
	public static byte byteAt(int i, int j) {
		return (byte) (i >> j * 8);
	}
	

	
	/**
	 * Uses the fixed package name, not context.getPackageName(), for the lookup in PackageUtils.
	 */
	public static int getAppVersionCode(Context context) {
		return PackageUtils.getVersionCode("com.valvolio.webdroid",context.getPackageManager());
	}

	@SuppressWarnings("deprecation")
	public static Cursor queryCursor(Activity activity, Uri baseUri,String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// Below API 11, managedQuery is used directly. Otherwise the query runs on the UI thread
		// and this thread waits up to 5 s for the cursor that it delivers to this call's waiter.
		if (getSdkVersion() < Build.VERSION_CODES.HONEYCOMB) {
			return activity.managedQuery(baseUri, projection, selection, selectionArgs,sortOrder);
		}
		UiThreadWaiter waiter = new UiThreadWaiter(activity, 5000L);
		waiter.setTask(new CursorQueryTask(activity, baseUri, projection, selection,
				selectionArgs, sortOrder, waiter));
	    waiter.await();
	    
	    // Each call has its own waiter, so overlapping queries never see each other's cursor; a
	    // query that is not done within the wait gives null.
	    return (Cursor) waiter.result;
	}
	
	/**
	 * Picks the largest unit the size reaches in steps of 1024 and prints two decimals, e.g. 1023
	 * gives "1023 Bytes" and 1536 gives "1.50 KB". The "######0.00" pattern keeps at least one
	 * integer digit, and the decimal separator follows the default locale. Negative sizes fall
	 * into the Bytes branch.
	 */
	public static String formatFileSize(long size) {
		DecimalFormat df = new DecimalFormat("######0.00");
		String str;
		if (size < 1024) {
			str = new String(size + " Bytes");
		} else if (size < 1024 * 1024) {
			str = new String(df.format((double) size / 1024) + " KB");
		} else if (size < 1024 * 1024 * 1024) {
			str = new String(df.format((double) size / (1024 * 1024)) + " MB");
		} else {
			// GB is the top unit, so 2 TB prints as "2048.00 GB".
			str = new String(df.format((double) size / (1024 * 1024 * 1024))
					+ " GB");
		}

		return str;
	}
	
	/**
	 * A name without a dot yields the whole lower-cased name as the extension, so it usually ends
	 * in the octet-stream fallback.
	 */
	public static String getFileMimeType(File file) {
		String ext = getExtensionFromName(file.getName());
		return getMimeTypeByExtension(ext);
	}
	
	public static String readText(InputStream input) throws IOException {
		return readText(input, "UTF-8");
	}
	
	public static String readText(InputStream input, String charset) throws IOException {
		return readText(input,charset,"\n");	
	} 
	
	/**
	 * Reads line by line and appends line_separator after every line, the last one included, so
	 * "\r\n" and "\n" endings both become line_separator. Empty input gives "", and a null stream
	 * also gives "". An unknown charset name falls back to UTF-8. The input is closed whether
	 * reading succeeds or fails.
	 */
	public static String readText(InputStream input, String charset,
			String line_separator) throws IOException {
		if (null != input) {// 有文本文件
			StringBuilder buffer = new StringBuilder();
			InputStreamReader in = null;
			try {
				in = new InputStreamReader(input, charset);
			} catch (UnsupportedEncodingException e) {
				in = new InputStreamReader(input, "UTF-8");
			}
			BufferedReader br = null;
			try {
				br = new BufferedReader(in);
				String line = null;
				while ((line = br.readLine()) != null) {
					buffer.append(line).append(line_separator);
				}
			} finally {
				// closeAll goes in reverse order, so in is closed first, then br, then input;
				// IOExceptions from these closes are swallowed.
				closeAll(input, br, in);
			}

			return buffer.toString();
		} else {
			return "";
		}
	}	
	
	/**
	 * Hashes origin's bytes in the platform default charset and gives 32 lowercase hex characters,
	 * or null if MD5 is unavailable. A null origin throws NullPointerException.
	 */
	public static String md5(String origin){
		String result = null;
		try {
			MessageDigest instance = MessageDigest.getInstance("MD5");
			instance.update(origin.getBytes());
			result = digestToHex(instance);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return result; 
	}

	/**
	 * Writes each byte as two hex digits, high nibble first, and digest() also resets the digest.
	 * Masking with 0xf0 before the shift drops the sign extension: byte 0xAB (-85) gives "a" then
	 * "b", and 0x05 keeps its leading "0".
	 */
	private static String digestToHex(MessageDigest digest) {
		StringBuilder hex = new StringBuilder();
		byte[] digResult = digest.digest();
		for (byte dig : digResult) {
			hex.append(Integer.toHexString((0xf0 & dig) >> 4));
			hex.append(Integer.toHexString(0x0f & dig));
		}
		return hex.toString();
	}

	/**
	 * Puts line_separator between the frames' toString forms, with none trailing; an empty array
	 * returns null, not "".
	 */
	public static String joinStackTrace(StackTraceElement[] stackTraceElements,
			String line_separator) {
		String stack = null;

		for (StackTraceElement stackTraceElement : stackTraceElements) {
			if (stack == null) {
				stack = stackTraceElement.toString();
			} else {
				stack += line_separator + stackTraceElement.toString();
			}
		}
		return stack;
	}
	
	/**
	 * Takes the int's lowest byte as the first octet, as getWifiIpAddress needs for WifiInfo's
	 * value, e.g. 0x0101A8C0 becomes 192.168.1.1.
	 */
	public static InetAddress intToInetAddress(int hostAddress) {
        byte[] addressBytes = { byteAt(hostAddress, 0),
                                byteAt(hostAddress, 1),
                                byteAt(hostAddress, 2),
                                byteAt(hostAddress, 3) };

        // getByAddress rejects only an illegal array length, and four bytes is a legal length, so
        // the null branch is not reached.
        try {
            return InetAddress.getByAddress(addressBytes);
        } catch (UnknownHostException e) {
            return null;
        }
    } 

	
	/**
	 * Appends a link to the share message chosen by the language string resource and
	 * UpdateChecker.isAmazonChannel(). English and SimpChinese choose by channel; any other
	 * language gets the same link as SimpChinese off that channel.
	 */
	public static void shareApp(Activity activity, boolean isSameBg) {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		String shareBody = activity.getString(R.string.share_msg);

		if (activity.getString(R.string.language).equals("English")) {
			if (UpdateChecker.isAmazonChannel()) {
				shareBody += " http://www.amazon.com/gp/mas/dl/android?p=com.valvolio.webdroid";
			} else {
				shareBody += " https://play.google.com/store/apps/details?id=com.valvolio.webdroid"
					+ "&referrer=utm_source%3Dwps";
			}
		} else if (activity.getString(R.string.language).equals("SimpChinese")) {
			if (UpdateChecker.isAmazonChannel()) {
				shareBody += " http://www.amazon.com/gp/mas/dl/android?p=com.valvolio.webdroid";
			} else {
				shareBody  +=  " http://wps.vendor.example";
			}
		} else {
			shareBody  +=  " http://wps.vendor.example";
		}
		sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
		// With isSameBg the chooser is started for a result under request code 293, so the
		// activity's onActivityResult receives it; otherwise no result comes back.
		if (isSameBg)
			activity.startActivityForResult(Intent.createChooser(sharingIntent,
					activity.getString(R.string.share_to)),
					293);
		else
			activity.startActivity(Intent.createChooser(sharingIntent,
					activity.getString(R.string.share_to)));
	}
	
	public static void showToast(Context context, int resid) {
		Toast.makeText(context, context.getString(resid), Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * The OK button has a null listener, so it only dismisses the dialog. Any exception while
	 * building or showing the dialog is swallowed, and no alert appears.
	 */
	public static void showAlert(Context context,int title, int message){
		try {
			AlertDialog.Builder builder = DialogUtil.createDialogBuilder(context);
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setPositiveButton(R.string.Okay, null);
			builder.create().show();
		} catch (Exception e) {
			return;
		}
	}
	
	public static void showToast(Context context,String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
	
	
	// 图片、音乐、视频的总大小，byte为单位
	public static void putMediaSizes(Context context, JSONObject json)
	{
		// Runs one query each on the external image, video and audio tables and sums the SIZE
		// column over every row; each sum starts at zero, so a table that gives no rows leaves 0.
		long imageSize = 0;
		long music_size = 0;
		long video_size = 0;

		Uri media_uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] projection_size = { MediaStore.Images.Media.SIZE };
		ContentResolver cr = context.getContentResolver();
		
		Cursor cursor_size = cr.query(media_uri, projection_size, null, null, null);
		// query may return null (storage unavailable, permission missing), which counts as no
		// media, as an empty table does.
		if(cursor_size != null && cursor_size.moveToFirst())
		{
			do
			{
				imageSize += cursor_size.getLong(cursor_size.getColumnIndex(projection_size[0]));
			}
			while(cursor_size.moveToNext());
		}

		if(cursor_size != null && !cursor_size.isClosed())
			cursor_size.close();

		Uri mediavideo_uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		String[] projection_size1 = {MediaStore.Video.Media.SIZE};

		Cursor cursor_size1 = cr.query(mediavideo_uri, projection_size1, null, null, null);
		if(cursor_size1 != null && cursor_size1.moveToFirst())
		{
			do
			{
				video_size += cursor_size1.getLong(cursor_size1.getColumnIndex(projection_size1[0]));
			}
			while(cursor_size1.moveToNext());
		}

		if(cursor_size1 != null && !cursor_size1.isClosed()){
			cursor_size1.close();
		}

		Uri media_uri2 = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
		String[] projection_size2 = { MediaStore.Audio.Media.SIZE };

		Cursor cursor_size2 = cr.query(media_uri2, projection_size2, null, null, null);
		if(cursor_size2 != null && cursor_size2.moveToFirst())
		{
			do
			{
				music_size += cursor_size2.getLong(cursor_size2.getColumnIndex(projection_size2[0]));
			}
			while(cursor_size2.moveToNext());
		}

		if(cursor_size2 != null && !cursor_size2.isClosed()){
			cursor_size2.close();
		}
		
		// A failed put is ignored, and keys already written stay in json.
		try {
			json.put("image", imageSize);
			json.put("music", music_size);
			json.put("video", video_size);
		} catch (Exception e){ }
	}

	/**
	 * The server thread is started only on KitKat (API 19) or later; on older releases this call
	 * does nothing.
	 */
	public static void runInBackground(MainActivity activity) {
		if (isKitKatOrLater()) {
			new Thread(new WebServerStarter(activity)).start();
		}
	}
	
	/**
	 * Ignores a null target and swallows IOException from close; any other exception still
	 * propagates.
	 */
	private static void closeQuietly(Closeable target) {
		if (null != target) {
			try {
				target.close();
			} catch (IOException e) {
			}
		}
	}
	
	// IOException is rethrown to the caller without being declared
	public static void copyStream(InputStream input, OutputStream output,int bufferSize) 
	{
		try {
			// Null streams are reported as an IOException, which the outer catch rethrows
			// unchecked.
			if( ( null == input ) || ( null == output ) ){
				throw new IOException("intput or output is null !");
			}
		    // The buffer length is min(bufferSize, MAX_BUFFER_SIZE), so a 4 MB request gets 1 MB;
		    // a negative bufferSize throws NegativeArraySizeException.
		    byte[] buffer = new byte[bufferSize>MAX_BUFFER_SIZE?MAX_BUFFER_SIZE:bufferSize]; 
		    try {
				int count = 0;
				while(-1 != ( count = input.read(buffer) ) ) {
					output.write(buffer, 0, count);
				}
				// a failed last flush (disk full, peer gone) reaches the caller
				output.flush();
			} catch (IOException e) {
				throw e;
			}finally{
				// Runs on success and failure alike and closes output before input, so the caller
				// must not reuse either stream.
				closeAll(input, output);
			}
		} catch (Throwable t) {
			// Lets a checked IOException leave a method that declares none. The compiler rejects
			// catch (IOException) around a call to this method, so a caller that wants the error
			// must catch Exception or Throwable.
			throw DeviceHelper.<RuntimeException>sneakyThrow(t);
		}
	}

	/**
	 * Caps only copyStream's buffer; copyStreamWithProgress allocates bufferSize as given.
	 */
	private static final int MAX_BUFFER_SIZE = 1024 * 1024; // 1MB
	
	/**
	 * Closes in reverse argument order, so wrappers listed after their inner streams close first.
	 * An IOException from one close does not stop the rest.
	 */
	private static void closeAll( Closeable... targets ) {
	    if ( ( null == targets ) || ( 0 == targets.length ) ) {
	        return;
	    }
	    
	    for ( int i = targets.length-1; -1 < i; i-- ) {
	        closeQuietly( targets[i] );
	    }
	}
	
	public static boolean isKitKatOrLater() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	// IOException is rethrown to the caller without being declared
	public static boolean copyStreamWithProgress(InputStream input, OutputStream output,int bufferSize,long size)
	{
		try {
			if( ( null == input ) || ( null == output ) ){
				throw new IOException("intput or output is null !");
			}
			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(output);
			BufferedInputStream bufferInputStream = new BufferedInputStream(input);
			// bufferSize must be positive, because zero makes this division throw
			// ArithmeticException. unit is one twentieth of the buffer count, and at least 1: 10
			// MB copied with 8 KB buffers is 1280 buffers, which gives a unit of 64.
			long largerSize = size / bufferSize;
			long unit = largerSize > 20 ? largerSize / 20 : 1;//进度约分20步
		    byte[] buffer = new byte[bufferSize];
		    try {
				int count = 0;
				int progress = 1;
				int i = 1;
				while(-1 != ( count = bufferInputStream.read(buffer) ) ) {
					bufferedOutputStream.write(buffer, 0, count);
					if (++i == unit ) {
						i=0;
						progress++;
					}
				}
				// a failed last flush (disk full) reaches the caller instead of true
				bufferedOutputStream.flush();
			} catch (IOException e) {
				throw e;
			}finally{
				// The buffered wrappers are closed before the raw streams, each on its own, so a
				// failed close leaves no stream open.
				closeAll(input, bufferInputStream, output, bufferedOutputStream);
			}
			// true is the only value returned; every failure leaves as an exception.
			return true;
		} catch (Throwable t) {
			throw DeviceHelper.<RuntimeException>sneakyThrow(t);
		}
	}

	/**
	 * At the call sites T is inferred as RuntimeException, so the compiler treats the throw as
	 * unchecked. The cast is erased, so the original Throwable is thrown unchanged, checked or
	 * not. The RuntimeException return type lets callers write "throw sneakyThrow(t)", so the
	 * compiler sees that path end.
	 */
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
		throw (T) thrown;
	}

	/**
	 * Returns the first non-loopback address of either IP version, in the order the system lists
	 * interfaces, skipping any whose text starts with "172". Gives null if none is found or
	 * enumeration fails.
	 */
	private static InetAddress findNonLocalAddress() {
		InetAddress inetAddress = null;
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> ipEnum = intf.getInetAddresses(); ipEnum.hasMoreElements();) {
					inetAddress = ipEnum.nextElement();
					if (!inetAddress.isLoopbackAddress()) {
						if (inetAddress.getHostAddress().toString().substring(0, 3).compareTo("172") == 0) {
							continue;
						}
						return inetAddress;
					}
				}
			}

		} catch (Exception e) {
		}
		return null;
	}

	// 返回是否重命名成功
	public static boolean renameFile(String oldName, String newName,String dir) {
		// An unchanged name counts as success without touching the disk, even if no such file
		// exists.
		if ( oldName.equals(newName) )
			return true;

		File oldFd = FileFactory.getChild(dir, oldName);
		File newFd = FileFactory.getChild(dir, newName);
		// Both paths must stay inside dir after canonicalization, so names such as "../x" or
		// "a/../../x" are refused.
		if (!isWithinDir(dir, oldFd) || !isWithinDir(dir, newFd)) {
			return false;
		}
		// Never overwrites: fails when the target already exists or the source is missing.
		if ((oldFd.exists()) && (!newFd.exists())) {
			try{
			return oldFd.renameTo(newFd);
			} catch (Exception e) {
				return false;
			}
		} else {
			return false;
		}
	}
	
	/**
	 * With isOverWrite an existing entry is deleted first, which succeeds only for a file or an
	 * empty directory; otherwise mkdir then fails because the entry is still there. Without
	 * isOverWrite, an existing entry returns false, since !file.exists() is false there. mkdir
	 * does not create missing parents.
	 */
	public static boolean createDirectory(String name, String dir, boolean isOverWrite) {
		File file = FileFactory.getChild(dir, name);
		if (!isWithinDir(dir, file)) {
			return false;
		}
		boolean ret = true;
		if (file.exists() && isOverWrite) file.delete();
		else if(file.exists() && !isOverWrite) return !file.exists();
		ret = file.mkdir();
		return ret;
	}
	
	/**
	 * Accepts a child whose canonical parent is dir or lies below it. The separator added to the
	 * prefix stops "/sdcard/a" from matching a parent "/sdcard/ab". Names "." and "..", files
	 * without a parent, and any canonicalization error all count as outside.
	 */
	private static boolean isWithinDir(String dir, File child) {
		File parent = child.getParentFile();
		String name = child.getName();
		if (parent == null || ".".equals(name) || "..".equals(name)) {
			return false;
		}
		try {
			String base = FileFactory.getFile(dir).getCanonicalPath();
			String parentPath = parent.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return parentPath.equals(base) || parentPath.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Reads the first Range header, e.g. "bytes=100-199" gives {100, 199}, and also adds a
	 * matching Content-Range header to the response. Returns {0, 0} when request is null or has no
	 * Range header.
	 */
	public static long[] parseRange(RequestHandler request) // position 0 start,
															// position 1 end
	{
		long[] startEnd = new long[2];
		if (request != null) {
			HttpRequest httpRequest = request.getRequest();
			if (httpRequest.containsHeader("Range")) {
				String[] range = null;
				range = ((httpRequest.getHeaders("Range")[0]).getValue()).split("=");
				// split drops trailing empty strings, so "100-" gives only ["100"]. Reading
				// temp[1] then throws ArrayIndexOutOfBoundsException, which the end block below
				// catches.
				String[] temp = range[1].split("-");
				long start = 0;
				long end = 0;

				try {
					if ((temp[0] != null) && !(temp[0].equals(""))) {
						start = Long.valueOf(temp[0]);
					} else {
						// a suffix range such as "bytes=-500" asks for the last 500 bytes
						start = Math.max(0, request.getFile().length() - Long.valueOf(temp[1]));
					}
				} catch (java.lang.IndexOutOfBoundsException e) {
					// Reached for "bytes=-", where "-" splits into an empty array. start falls
					// back to 0 and end, below, to the last byte, so the whole file is covered.
					start = 0;
				}

				// An open-ended range such as "bytes=100-" and a suffix range end at the last byte,
				// file length minus one.
				try {
					if (!(temp[0].equals("")) && (temp[1] != null) && !(temp[1].equals(""))) {
						end = Long.valueOf(temp[1]);
					} else {
						end = request.getFile().length() - 1;
					}
				} catch (java.lang.IndexOutOfBoundsException e) {
					end = request.getFile().length() - 1;
				}
				// The total always reports the full file length, e.g. "bytes 100-199/1000".
				request.getResponse().addHeader("Content-Range",
						"bytes " + start + "-" + end + "/" + request.getFile().length());
				startEnd[0] = start;
				startEnd[1] = end;
			}
		}

		return startEnd;
	}

	/**
	 * Returns the first non-loopback IPv4 address whose text starts with "192", or "" if none
	 * matches or enumeration fails; addresses in other ranges, such as 10.x, are never returned.
	 */
	static public String getLocalIpAddress() {
		try {
			for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements();) {
				NetworkInterface intf = en.nextElement();
				for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements();) {
					InetAddress inetAddress = enumIpAddr.nextElement();
					if ((!inetAddress.isLoopbackAddress())) {
						if ((inetAddress instanceof Inet4Address)) {
							if (inetAddress.getHostAddress().toString().startsWith("192")) {
								return inetAddress.getHostAddress().toString();
							}
						}
					}
				}
			}
		} catch (Exception ex) {
		}
		return "";
	}

	/**
	 * Prefers the telephony device id. An empty id or either of the two zero-filled values falls
	 * back to the Wi-Fi MAC address whenever connection info exists.
	 */
	static public String getDeviceId(Context context) {
		// get IMEI
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		String deviceId = tm.getDeviceId();

		if (TextUtils.isEmpty(deviceId) || deviceId.equals("000000000000000") || deviceId.equals("00000000000000")) {
			// get mac address
			WifiManager wm = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
			WifiInfo wi = wm.getConnectionInfo();
			if (wi != null) {
				deviceId = wi.getMacAddress();
			} else {
				// Without connection info the id becomes Build.SERIAL from API 9 (GINGERBREAD), or
				// "Emulator" if that is empty. Below API 9 the literal "android_id" is returned.
				deviceId = "android_id";
				if (TextUtils.isEmpty("android_id") || "android_id".equals("android_id")) {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
						deviceId = Build.SERIAL;
					}
					if (TextUtils.isEmpty(deviceId)) {
						deviceId = "Emulator";
					}
				}
			}
		}
		return deviceId;
	}

	/**
	 * Formats as "available / total", e.g. "1.50 GB / 16.00 GB"; a null path gives "0 Bytes / 0
	 * Bytes".
	 */
	public static String getDiskSpaceInfo(Context context, String path) {
		long avilablesSpace = getAvailableSpace(path);
		long totalSpace = getTotalSpace(path);
		return formatFileSize(avilablesSpace).trim() + " / " + formatFileSize(totalSpace).trim();
	}

	/**
	 * Falls back to the root separator when getParent is null or any exception occurs.
	 */
	public static String getParentPath(String path) {
		try
		{
			String parent = FileFactory.getFile(path).getParent();
			if (parent == null)
				return File.separator;
			return parent;
		}
		catch (Exception e) {}
		
		return File.separator;
	}
	
	/**
	 * Posts the toast to the UI thread, so it can be called from any thread. It does nothing when
	 * MainActivity has no instance.
	 */
	public static void toastOnUiThread(int resid) {
		MainActivity activity = MainActivity.getInstance();
		if (activity != null)
			activity.runOnUiThread(new ToastRunnable(activity, resid));
	}
	
	/**
	 * Deletes children depth first and returns false at the first child that fails, leaving the
	 * remaining children and the directory in place. Otherwise the result is whether deleting the
	 * entry itself succeeded.
	 */
	public static boolean deleteRecursive(File fileOrDirectory) {
		boolean result_all = true;
		if (fileOrDirectory.isDirectory()) {
			File[] childs = fileOrDirectory.listFiles();
			for (int i = 0; childs != null && i < childs.length; i++) {
				boolean result = deleteRecursive(childs[i]);
				if (result == false) {
					return result;
				}
			}
		}
		boolean result_itself = false;
		try
		{
			result_itself = fileOrDirectory.delete();
		}
		catch (Exception e) {}
		if (result_all && result_itself) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Both factors are widened to long before multiplying, so large volumes do not overflow int:
	 * 4096-byte blocks times 4,000,000 blocks give 16,384,000,000 bytes. A null path gives 0.
	 */
	public static long getTotalSpace(String sdcard) {
		long totalSize;
		if (sdcard == null) {
			totalSize = 0;
		} else {
			StatFs fs = new StatFs(sdcard);
			fs.restat(sdcard);
			totalSize = (long) fs.getBlockSize() * (long) fs.getBlockCount();
		}
		return totalSize;
	}

	/**
	 * Null gives null; otherwise behaves as getExtensionFromName, so a dotless name yields the
	 * whole lower-cased name.
	 */
	public static String getFileExtension(File file) // get file extension
	{

		String extension = null;
		if (file == null)
			return null;

		if (file != null) {
			String name = file.getName();
			extension = getExtensionFromName(name);
		}
		return extension;
	}
	/**
	 * Returns at once; the scan request is made on a new thread.
	 */
	public static void scanMediaFiles(Context context) {
		MediaScanThread thread = new MediaScanThread(context);
		thread.start();
	}

	/**
	 * Only WIFI_STATE_ENABLED counts, so enabling, disabling and unknown states give false.
	 */
	public static boolean isWifiEnabled() {
		Context context = MainActivity.getInstance();
		if (context == null) {
			throw new NullPointerException("Global context is null");
		}

		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		return wifiManager.getWifiState() == WifiManager.WIFI_STATE_ENABLED;
	}

	/**
	 * Counts only blocks available to apps, which can be fewer than all free blocks, using the
	 * same long widening as getTotalSpace.
	 */
	public static long getAvailableSpace(String sdcard)
	{
		long availableSize;
		if (sdcard == null) {
			availableSize = 0;
		} else {
			StatFs fs = new StatFs(sdcard);

			fs.restat(sdcard);
			availableSize = (long) fs.getBlockSize() * (long) fs.getAvailableBlocks();
		}

		return availableSize;
	}

	/**
	 * Null when Wi-Fi is off or has no address yet, which WifiInfo reports as 0; otherwise the int
	 * is decoded by intToInetAddress.
	 */
	public static InetAddress getWifiIpAddress() {
		Context context = MainActivity.getInstance();
		if (context == null) {
			throw new NullPointerException("Global context is null");
		}

		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		InetAddress inetAddress = null;
		if (isWifiEnabled()) {
			WifiInfo wifiInfo = wifiManager.getConnectionInfo();
			int ipAddr = wifiInfo.getIpAddress();
			if (ipAddr == 0) {
				inetAddress = null;
			} else {
				inetAddress = intToInetAddress(ipAddr);
			}
		} else {
			inetAddress = null;
		}

		return inetAddress;
	}
	
	/**
	 * Unlike deleteRecursive, carries on past failures and reports nothing, so some entries may
	 * remain.
	 */
	public static void deleteDirectory(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory()) {
			File[] childFiles = fileOrDirectory.listFiles();
			if ((childFiles != null) && (childFiles.length > 0)) {
				for (File child : childFiles) {
					deleteDirectory(child);
				}
			}
		}
		fileOrDirectory.delete();
	}
	
	/**
	 * Type 13 and Ethernet count as available without checking connection state, and Wi-Fi only
	 * when connected. Every other type, mobile included, and no active network give false.
	 */
	public static boolean isNetworkAvailable(Context c) {
		boolean available = false;
		ConnectivityManager conn = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = conn.getActiveNetworkInfo();
		if (info == null) {
			available = false;
		} else {
			if (info.getType() == 13)
				return true;
			if (info.getType() == ConnectivityManager.TYPE_WIFI)
				available = info.isConnected();
			else if (info.getType() == ConnectivityManager.TYPE_ETHERNET)
				return true;
		}

		return available;
	}
	
	/**
	 * Tries the Wi-Fi address, then findNonLocalAddress, and finally the literal "localhost".
	 */
	public static String getHostIp() {
		InetAddress inetAddress = null;
		inetAddress = getWifiIpAddress();
		if (inetAddress == null) {
			inetAddress = findNonLocalAddress();
			if (inetAddress == null) {
				return "localhost";
			}
		}
		return inetAddress.getHostAddress();
	}
	
	/**
	 * getWifiApState is looked up and called by reflection. The state counts as enabled when it is
	 * 13 or 3, and an absent method or any failed call gives false.
	 */
	public static boolean isWifiApEnabled(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		boolean isWifiAPEnabled = false;
		int WIFI_AP_STATE_ENABLED = 3;
		try {
			Method method = wifiManager.getClass().getMethod("getWifiApState");
			int state = (Integer) method.invoke(wifiManager);
			isWifiAPEnabled = ((state == 13) || (state == WIFI_AP_STATE_ENABLED));
		} catch (Exception e) {
			isWifiAPEnabled = false;
		}
		return isWifiAPEnabled;
	}
	
	/**
	 * Checks a fixed list of extensions first, then MimeTypeMap, then falls back to
	 * application/octet-stream. Matching is case-sensitive, so callers should pass lower-cased
	 * extensions such as those from getExtensionFromName. A null extension reaches
	 * extension.equals("js") and throws NullPointerException.
	 */
	@SuppressLint("DefaultLocale")
	public static String getMimeTypeByExtension(String extension) {
		MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();
		if( "rm".equals( extension ) ) {  
			return "video/rm";  
		}  
		else if( "html".equals( extension ) ) {  
			return "text/html";  
		}  
		else if( "epub".equals( extension ) ) {  
			return "application/epub+zip";  
		}  
		else if( "jar".equals( extension ) ) {  
			return "application/java-archive";  
		}  
		else if( "jad".equals( extension ) ) {  
			return "text/vnd.sun.j2me.app-descriptor";  
		}  
		else if( "umd".equals( extension ) ) {  
			return "application/umd";  
		}  
		else if( "chm".equals( extension ) ) {  
			return "application/vnd.ms-htmlhelp";  
		}  
		else if( "pdb".equals( extension ) ) {  
			return "application/vnd.palm";  
		}  
		else if( "rmvb".equals( extension ) ) {  
			return "video/rmvb";  
		}  
		else if( "mkv".equals( extension ) ) {  
			return "video/x-matroska";  
		}  
		else if( "flv".equals( extension ) ) {  
			return "video/x-flv";  
		}  
		else if ("aac".equals(extension)) {
			return "audio/x-aac";
		}else if (extension.equals("js")) {
			return "application/x-javascript";
		}else if ("ogg".equals(extension)) {
			return "audio/x-ogg";
		}else if (mimeTypeMap.hasExtension(extension)) {
			return mimeTypeMap.getMimeTypeFromExtension(extension);
		}else {
			return "application/octet-stream";
		}  
	}

	/**
	 * Null when there is no connection info or no SSID.
	 */
	public static String getWifiSsid(Context context) {
		WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
		WifiInfo wifiInfo = wifiManager.getConnectionInfo();
		if (wifiInfo != null) {
			String ssid = wifiInfo.getSSID();
			if (ssid != null) {
				return ssid;
			}
		}

		return null;
	}
	
	/**
	 * Takes the text after the last dot, drops one trailing "/" and lower-cases it: "Photo.JPG"
	 * gives "jpg" and "dir.d/" gives "d". With no dot the whole name is kept, so "README" gives
	 * "readme". Null or "" gives "".
	 */
	public static String getExtensionFromName(String name) {
		String extension = "";
		if (name == null || name.length() == 0) {
			return extension;
		}
		char[] temp = name.toCharArray();
		if (temp[name.length() - 1] != '/') {
			extension = name.substring(name.lastIndexOf('.') + 1, name.length());
		} else {
			extension = name.substring(name.lastIndexOf('.') + 1, name.length() - 1);
		}
		return extension.toLowerCase();
	}
	
	public static boolean isExternalStorageMounted() {
		String state = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			return true;
		}
		return false;
	}
	public static String getDownloadPath() {
		return Environment.getExternalStorageDirectory().getPath()+ File.separator + "Download";
	}

	/**
	 * mkdir creates only the last level, so the directory is not made when its parent is missing,
	 * and nothing reports that.
	 */
	public static void createDirIfMissing(String dir) {
		File directory = FileFactory.getFile(dir);
		if (false == directory.exists()) {
			directory.mkdir();
		}
	}

	public static boolean hasCamera(Context context) {
		boolean bHasCamera = context.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA);
		return bHasCamera;
	}
	
	/**
	 * Returns null when the asset is missing or MainActivity has no instance; the caller must
	 * close the stream it gets.
	 */
	public static InputStream openAsset(String filename) {
		InputStream inputStream = null;
		try {
			inputStream = MainActivity.getInstance().getResources().getAssets().open(filename);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return inputStream;
	}
	
	/**
	 * Built from StoragePaths.sdcardPath with a leading separator, unlike getDownloadPath, which
	 * starts from the platform's external storage directory.
	 */
	public static String getAppDownloadDir() {
		return File.separator + StoragePaths.sdcardPath+File.separator+"Download";
	}

	/**
	 * With external storage mounted, uses a hidden ".wps" folder at its root and creates it if
	 * missing; a failed mkdir is not reported. Otherwise returns the app-private "fe_private"
	 * directory from getDir.
	 */
	public static String getPrivateStorageDir(Context context) {
		if (isExternalStorageMounted()) {
			String downloadDir = null;
			downloadDir = Environment.getExternalStorageDirectory().getPath()+File.separator+".wps";
			File file = FileFactory.getFile(downloadDir);
			if (false == file.exists()) {
				file.mkdir();
			}
			return downloadDir;
		} else {
			String root= context.getDir("fe_private",
					Context.MODE_PRIVATE).getAbsolutePath();
			return root;
		}
	}

	
	public static String getServletPackagePrefix() {
		String packageName = "com.valvolio.webdroid.servlet";
		return packageName + ".";
	}

	/**
	 * Picks the download URL from the language string resource and passes it to UpdateService with
	 * the titleId and img extras.
	 */
	public static void startPluginUpdate(Context context) {
		String url;
		if (context.getString(R.string.language).equals("SimpChinese")) {
			url = "https://download.mirror.example/extPatch_latest.apk";
		} else {
			url = "https://www.vendor.example/software/extPatch_latest.apk";
		}
		Intent intent = new Intent(context, UpdateService.class);
		intent.putExtra("titleId", R.string.download_plug);
		intent.putExtra("downloadUrl", url);
		intent.putExtra("img", R.drawable.icon);
		context.startService(intent);
	} 
	
	public static int getSdkVersion() {
		return android.os.Build.VERSION.SDK_INT;
	} 

	/**
	 * Looks only for an su binary in /system/bin or /system/xbin. The return in finally ends every
	 * path with the current value, so any throwable gives false.
	 */
	public static boolean isRooted() {
		boolean isRooted = false;
		try {
		    if ((!new File("/system/bin/su").exists()) && (!new File("/system/xbin/su").exists())){
		    	isRooted = false;
		    } else {
		    	isRooted = true;
		    }
		} catch (Exception e) {
		} finally {
		    return isRooted;
		}
	}
}
