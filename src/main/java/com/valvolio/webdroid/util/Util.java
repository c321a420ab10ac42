/*
 * Static helpers for an Android file-sharing app: MD5 hashing, device identity, network and
 * hotspot address lookup, media scanning, local file operations, stream copying, HTTP Range
 * parsing, MIME lookup, and toasts and dialogs. Several helpers take their Context from
 * MainActivity.getInstance(). They throw, or do nothing, when that instance is null, so they need
 * a live main activity. Content types come from getContentType(File), which goes through
 * getExtendFileName and then getContentType(String). getLocalIpAddress tries getWifiIp, then an
 * interface scan, then "localhost". Both copy methods and convertStreamToString release their
 * streams through closeCloseable, which closes in reverse argument order and swallows close
 * errors.
 */
package com.valvolio.webdroid.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.CursorLoader;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.valvolio.webdroid.MainActivity;
import com.valvolio.webdroid.R;
import com.valvolio.webdroid.view.WebDroidAlertDialog;
import com.valvolio.webdroid.webserver.FeServletBase;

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

import org.apache.http.Header;
import org.apache.http.HttpRequest;

// base util functions 
public class Util {
    /**
     * Custom broadcast action that scanDirAsync sends with a file URI for a directory.
     */
    public static final String ACTION_MEDIA_SCANNER_SCAN_DIR = "android.intent.action.MEDIA_SCANNER_SCAN_DIR";

    /**
     * Hashes the string's bytes in the platform default charset, so non-ASCII input can hash
     * differently across charsets. On NoSuchAlgorithmException it prints the trace and returns
     * null.
     */
    public static String getMD5(String md5) {
        String resultMD5 = null;
        try {
            java.security.MessageDigest md = java.security.MessageDigest
                    .getInstance("MD5");
            // A null argument throws NullPointerException here; it is not caught.
            md.update(md5.getBytes());
            resultMD5 = getHashString(md);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return resultMD5;
    }

    /**
     * Turns the finished digest into lowercase hex, two characters per byte, high nibble first. So
     * an MD5 result is always 32 characters.
     */
    private static String getHashString(MessageDigest digest) {
        StringBuilder builder = new StringBuilder();
        for (byte b : digest.digest()) {
            // The mask removes sign extension: byte 0xF3 (-13) gives (b >> 4) & 0xf = 15, so "f",
            // and b & 0xf = 3, so "3", giving "f3".
            builder.append(Integer.toHexString((b >> 4) & 0xf));
            builder.append(Integer.toHexString(b & 0xf));
        }
        return builder.toString();
    }

    /**
     * Hands the app's fixed package name and the caller's PackageManager to
     * PackageUtil.getVersionCode and returns whatever that gives.
     */
    public static int getVersionCode(Context mContext) {
        return PackageUtil.getVersionCode("com.valvolio.webdroid",
                mContext.getPackageManager());
    }

    /**
     * Reads the ANDROID_ID value from Settings.Secure through the caller's content resolver.
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * Tries the telephony device id first. An empty or all-zero id falls back to the Wi-Fi MAC
     * address when connection info exists. Otherwise it falls back to Build.SERIAL, or "Emulator"
     * when the serial is empty.
     */
    public static String getUniqueDeviceId(Context context) {
        TelephonyManager telMgr = (TelephonyManager) context.getSystemService(
                Context.TELEPHONY_SERVICE);
        String deviceId = telMgr.getDeviceId();
        //if it's empty, get its macaddress
        if (TextUtils.isEmpty(deviceId)
                || deviceId.equals("000000000000000") || deviceId.equals("00000000000000")) {
            WifiManager wim = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wim.getConnectionInfo();
            if (info != null)
                deviceId = info.getMacAddress();
            else {
                // The placeholder makes the check below pass, so the SERIAL branch is taken. Below
                // GINGERBREAD, "android_id" itself is returned.
                deviceId = "android_id";
                if (TextUtils.isEmpty(deviceId)
                        || "android_id".equals(deviceId)) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                        deviceId = android.os.Build.SERIAL;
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
     * Runs the scan on a new thread, so the caller returns at once. A null context falls back to
     * the MainActivity instance, and when both are null nothing is scanned.
     */
    public static void scanSdCard(final Context con) {
        Thread t = new Thread() {
            public void run() {
                Context c;
                if (con == null)
                    c = MainActivity.getInstance();
                else
                    c = con;
                if (c != null)
                    MediaScannerConnection.scanFile(c, new String[] { Environment.getExternalStorageDirectory().getPath() },
                            null, null);
            }
        };

        t.start();
    }

    /**
     * Sends the broadcast and returns at once; the result depends on whichever receivers handle
     * this action.
     */
    public static void scanDirAsync(Context ctx, String dir) {
        Intent scanIntent = new Intent(ACTION_MEDIA_SCANNER_SCAN_DIR);
        scanIntent.setData(Uri.fromFile(new File(dir)));
        ctx.sendBroadcast(scanIntent);
    }

    /**
     * Compared against both NetworkInfo.getType() in isWifiConnected and the reflected AP state in
     * isWifiApConnected.
     */
    public static final int WIFI_AP_STATE_ENABLED_TOO = 13;
    public static final int WIFI_AP_STATE_ENABLED = 3;

    /**
     * Only the active network counts. A type equal to WIFI_AP_STATE_ENABLED_TOO or TYPE_ETHERNET
     * returns true at once, while TYPE_WIFI also needs isConnected(). Any other type, such as
     * mobile data, or no active network, returns false.
     */
    public static boolean isWifiConnected(final Context context) {
        final ConnectivityManager conMan = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo ni = conMan.getActiveNetworkInfo();
        boolean connected = false;
        if (ni != null) {
            if (ni.getType() == WIFI_AP_STATE_ENABLED_TOO)
                connected = true;     // Hotspot Mode
            else if (ni.getType() == ConnectivityManager.TYPE_WIFI)
                connected = ni.isConnected();
            else if (ni.getType() == ConnectivityManager.TYPE_ETHERNET)
                connected = true; // ethernet port
        }
        return connected;
    }

    public static boolean isWifiApConnected(final Context context) {
        // getWifiApState is hidden, so it is called by reflection;
        // 13 or 3 means the hotspot is on
        final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        // Any failure in the reflective lookup or call, such as a missing method or a cast
        // failure, leaves this false.
        boolean wifiApIsOn = false;
        try {
            final Method method = wifiManager.getClass().getMethod("getWifiApState");
            final int tmp = ((Integer) method.invoke(wifiManager));
            wifiApIsOn = ((tmp == WIFI_AP_STATE_ENABLED_TOO) || (tmp == WIFI_AP_STATE_ENABLED));
        } catch (final Exception ignore) {
        }
        return wifiApIsOn;
    }

    public static String getWifiApIp() {
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress()
                            && inetAddress instanceof Inet4Address
                            && inetAddress.getHostAddress().toString().startsWith("192")) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception ignore) {
        }
        return "";
    }

    /**
     * Reports true only for WIFI_STATE_ENABLED, so the enabling and disabling states count as off.
     */
    public static boolean isWifiEnabled() {

        Context myContext = MainActivity.getInstance();
        if (myContext == null) {
            // The explicit throw gives a clear message instead of a later failure on the null
            // context.
            throw new NullPointerException("Global context is null");
        }

        WifiManager wifiMgr = (WifiManager) myContext.getSystemService(Context.WIFI_SERVICE);
        return wifiMgr.getWifiState() == WifiManager.WIFI_STATE_ENABLED;

    }

    /**
     * Returns byte number `which` (0 is the lowest) of the int; callers pass 0 to 3. Shifting
     * right and casting keeps only the low 8 bits of the shifted value.
     */
    public static byte byteOfInt(int value, int which) {
        int shift = which * 8;
        return (byte) (value >> shift);
    }

    public static InetAddress intToInet(int value) {
        byte[] bytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            bytes[i] = byteOfInt(value, i);
        }
        try {
            return InetAddress.getByAddress(bytes);
        } catch (UnknownHostException e) {
            // This only happens if the byte array has a bad length
            return null;
        }
    }

    /**
     *
     * @return null if there's no IP address
     * @throws NullPointerException
     *             if the global MainActivity instance is null
     */
    public static InetAddress getWifiIp() {

        Context myContext = MainActivity.getInstance();
        if (myContext == null) {
            throw new NullPointerException("Global context is null");
        }

        InetAddress inetaddr = null;
        WifiManager wifiMgr = (WifiManager) myContext.getSystemService(Context.WIFI_SERVICE);
        // isWifiEnabled repeats the instance check and also throws NullPointerException when the
        // instance is null.
        if (isWifiEnabled()) {
            int ipAsInt = wifiMgr.getConnectionInfo().getIpAddress();
            // Zero is what getIpAddress reports when no address is assigned, so it maps to null
            // instead of 0.0.0.0.
            if (ipAsInt != 0) {
                inetaddr = intToInet(ipAsInt);
            }
        }
        return inetaddr;
    }

    /**
     * Returns the first non-loopback address of any family whose text does not begin with "172".
     * Any exception, for example substring on text shorter than three characters, ends the whole
     * scan and returns null.
     */
    private static InetAddress getLocalInetAddress() {
        InetAddress inetaddr = null;
        try {
            for (Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                NetworkInterface intf = en.nextElement();
                for (Enumeration<InetAddress> enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                    InetAddress inetAddress = enumIpAddr.nextElement();
                    if (!inetAddress.isLoopbackAddress() && inetAddress.getHostAddress().toString().substring(0, 3).compareTo("172") != 0) {
                        return inetAddress;
                    }
                }
            }
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Fallback order: the Wi-Fi address, then the interface scan, then the literal "localhost". A
     * null MainActivity instance makes getWifiIp throw NullPointerException before any fallback
     * runs.
     */
    public static String getLocalIpAddress() {
        InetAddress addr = Util.getWifiIp();
        if (addr == null) {
            addr = getLocalInetAddress();
            if (addr == null) {
                return "localhost";
            }
        }
        return addr.getHostAddress();
    }

    /**
     * Returns the parent path, or the separator when there is none. For example, "/sdcard/Music"
     * gives "/sdcard", and "Music" or "/" gives "/".
     */
    public static String getPreviousDir(String dir) {
        try {
            File file = new File(dir);
            String prev = file.getParent();
            if (prev == null)
                return File.separator;
            else
                return prev;
        } catch (Exception ex) {
            return File.separator;
        }
    }

    /**
     * The extension is taken from the name only, so a directory named "a.mp3" still maps to an
     * audio type.
     */
    public static String getContentType(File file) {
        return getContentType(getExtendFileName(file.getName()));
    }

    /**
     * Block size and count are widened to long before multiplying, so large volumes do not
     * overflow int arithmetic. For example, 4096 bytes times 2,000,000 blocks gives 8,192,000,000.
     */
    public static long getDirTotalSize(String dir) {
        StatFs fs = new StatFs(dir);
        fs.restat(dir);
        long bsize = fs.getBlockSize();
        long bcount = fs.getBlockCount();
        return bsize * bcount;
    }

    /**
     * Uses getAvailableBlocks, the blocks an app can use, not every free block on the volume.
     */
    public static long getDirFreeSize(String dir) {
        StatFs fs = new StatFs(dir);
        fs.restat(dir);
        long bsize = fs.getBlockSize();
        long bfree = fs.getAvailableBlocks();
        return bsize * bfree;
    }

    /***
     * @description move intput to output
     * @param intput
     * @param output
     * @param buffer
     * @param mTotalSize
     * @throws IOException
     */
    public static void moveInputToOutput(InputStream intput,
                                         OutputStream output, int buffer, long mTotalSize) throws IOException {

        // buffer must be positive: zero makes the division below throw ArithmeticException.
        // mTotalSize only affects the counters, not what is copied.
        int size = 0;
        long __percent = 20;

        if (intput == null || output == null) {
            throw new IOException("intput or output is null !");
        }
        BufferedOutputStream bos = new BufferedOutputStream(output);
        BufferedInputStream bis = new BufferedInputStream(intput);
        // The total size divided by the buffer gives the chunk count. At 20 or fewer chunks __base
        // is 1; otherwise it is that count divided by 20, so 1000 chunks give 50.
        long __base = mTotalSize / buffer;
        if (__base <= __percent) {
            __base = 1;
        } else {
            __base = __base / __percent;
        }

        byte[] __buffer = new byte[buffer];
        int x = 1, y = 1;

        try {
            do {
                // Reads go through the BufferedInputStream and writes through the
                // BufferedOutputStream. Bytes still buffered in bos reach output only when the
                // finally block flushes it.
                size = bis.read(__buffer);
                if (-1 != size) {
                    try {
                        bos.write(__buffer, 0, size);
                    } catch (IOException e) {
                        throw e;
                    }

                    x++;
                    if (x == __base) {
                        x = 0;
                        y++;
                    }

                } else {
                    break;
                }
            } while (true);

        } finally {
            // Closing order is buffered output first so its pending bytes reach the raw stream,
            // then the raw output, then both inputs. A failed flush or close skips no other close.
            try {
                bos.flush();
                output.flush();
            } catch (IOException e) {
            }
            closeCloseable(intput, bis, output, bos);
        }
    }

    /**
     * Renames a file inside one directory. Equal names return true without touching the disk. A
     * missing source or an existing target returns false, so nothing is ever overwritten.
     * Otherwise it returns the result of File.renameTo.
     */
    static public boolean localRename(String oriName, String desName,
                                      String path) {
        boolean success = false;
        if (oriName.equals(desName))
            return true;
        File Operator1 = new File(path, oriName);
        File Operator2 = new File(path, desName);
        if (!Operator1.exists()) {
            return false;
        }
        if (Operator2.exists()) {
            return false;
        }
        try {
            success = Operator1.renameTo(Operator2);
        } catch (Exception ex) {
            success = false;
        }
        return success;
    }

    /** get content-type */
    public static String getContentType(String fileSuf) {
        String mime_type_temp = null;
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        if ("rm".equals(fileSuf))// real Player
            mime_type_temp = "video/rm";
        else if ("html".equals(fileSuf))
            mime_type_temp = "text/html";
        else if ("epub".equals(fileSuf)) // Electronic Publication
            mime_type_temp = "application/epub+zip";
        else if ("jar".equals(fileSuf))
            mime_type_temp = "application/java-archive";
        else if ("jad".equals(fileSuf))
            mime_type_temp = "text/vnd.sun.j2me.app-descriptor";
        else if ("umd".equals(fileSuf))
            mime_type_temp = "application/umd";
        else if ("chm".equals(fileSuf))
            mime_type_temp = "application/vnd.ms-htmlhelp";
        else if ("pdb".equals(fileSuf))
            mime_type_temp = "application/vnd.palm";
        else if ("rmvb".equals(fileSuf))
            mime_type_temp = "video/rmvb";
        else if ("mkv".equals(fileSuf)) // Matroska Video
            mime_type_temp = "video/x-matroska";
        else if ("flv".equals(fileSuf)) // Flash video
            mime_type_temp = "video/x-flv";
        else if ("aac".equals(fileSuf)) // Advanced Audio Coding
            mime_type_temp = "audio/x-aac";
        else if (fileSuf.equals("js"))
            mime_type_temp = "application/x-javascript";
        else if ("ogg".equals(fileSuf)) // Ogg Vorbis audio
            mime_type_temp = "audio/x-ogg";
        else if (mime.hasExtension(fileSuf)) {
            mime_type_temp = mime.getMimeTypeFromExtension(fileSuf);
        } else
            mime_type_temp = "application/octet-stream";
        return mime_type_temp;
    }

    /**
     * With bOverwrite an existing entry is deleted first. File.delete removes only files and empty
     * folders, so a non-empty folder survives and mkdir then returns false. Without bOverwrite an
     * existing entry returns false.
     */
    public static boolean localCreateFolder(String FolderName, String Path,
                                            boolean bOverwrite) {
        File operator = new File(Path, FolderName);

        if (operator.exists() && bOverwrite) {
            operator.delete();
        } else if (operator.exists() && !bOverwrite) {
            return false;
        }
        return operator.mkdir();
    }

    // delete Dir(remove files in this dir) or File
    public static boolean delete(File file) {
        // Depth-first: every child must be deleted before the directory itself, since File.delete
        // only removes empty folders. The first failure stops the walk and returns false, leaving
        // earlier deletions in place.
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            for (int i = 0; i < files.length; i++) {
                if (!delete(files[i])) {
                    return false;
                }
            }
        }
        boolean hasSucc = false;
        try {
            hasSucc = file.delete();
        } catch (Exception ex) {
            hasSucc = false;
        }
        if (hasSucc)
            return true;
        else
            return false;
    }

    /**
     * @description get the file name which is according to the target File
     * @param target
     * @return
     */

    public static String getExtendFileName(File target) {
        // A null File gives null here, while the String overload gives an empty string for null or
        // empty input.
        if (target == null)
            return null;
        return getExtendFileName(target.getName());
    }

    /**
     * Returns the lowercased text after the last '.' (char 46). A trailing '/' (char 47) is
     * dropped first. For example, "Song.MP3" gives "mp3" and "dir.D/" gives "d". A name with no
     * dot is returned whole and lowercased, because lastIndexOf gives -1 and the substring then
     * starts at 0.
     */
    public static String getExtendFileName(String name) {
        if (name == null || name.length() == 0)
            return "";
        char[] chars = name.toCharArray();
        if (chars[chars.length - 1] != 47) {
            name = name.substring(name.lastIndexOf(46) + 1, name.length());
        } else {
            name = name.substring(name.lastIndexOf(46) + 1, name.length() - 1);
        }
        name = name.toLowerCase();
        return name;
    }

    public static String convertStreamToString(InputStream is)
            throws IOException {
        return convertStreamToString(is, "UTF-8");
    }

    public static String convertStreamToString(InputStream is, String encoding)
            throws IOException {
        return convertStreamToString(is, encoding, "\n");
    }

    /**
     * Reads line by line and appends `enter` after every line, including the last. So "a\r\nb"
     * becomes "a\nb\n" with the default. A null stream returns an empty string.
     */
    public static String convertStreamToString(InputStream is, String encoding,
                                               String enter) throws IOException {
        if (is != null) {
            StringBuilder sb = new StringBuilder();
            String line;
            BufferedReader reader = null;
            InputStreamReader inreader = null;
            try {
                try {
                    inreader = new InputStreamReader(is, encoding);
                } catch (UnsupportedEncodingException exception) {
                    // An unknown encoding name falls back to UTF-8 instead of failing.
                    inreader = new InputStreamReader(is, "UTF-8");
                }
                reader = new BufferedReader(inreader);
                while ((line = reader.readLine()) != null) {
                    sb.append(line).append(enter);
                }
            } finally {
                // closeCloseable closes in reverse order: reader, then inreader, then the caller's
                // stream. Each close error is ignored.
                closeCloseable(is, reader, inreader);
            }
            return sb.toString();
        } else {
            return "";
        }
    }

    /**
     * Closes from the last argument to the first, so callers list outer wrappers last. Null
     * entries are skipped, and a failing close does not stop the rest.
     */
    private static void closeCloseable(Closeable... c) {
        if (c == null || c.length == 0)
            return;
        for (int i = c.length - 1; i > -1; i--) {
            closeIO(c[i]);
        }
    }

    private static void closeIO(Closeable c) {
        if (c == null)
            return;
        try {
            c.close();
        } catch (IOException e) {
        }
    }

    /**
     * get the rangle value of bytes
     *
     * @param servlet
     * @return <p>
     *         range[0] means starting position range[1] means the end position
     *         </p>
     */
    public static long[] getRangeTotalRead(FeServletBase servlet) {
        long start = 0;
        long end = 0;
        HttpRequest req;
        String byterange;
        Header h[];
        long range[] = new long[2];

        if (servlet != null) {
            req = servlet.getHttpRequest();
            if (req.containsHeader("Range")) {
                h = req.getHeaders("Range");
                if (h == null || h.length == 0 || h[0].getValue() == null) {
                    return range;
                }
                long length = servlet.getFile().length();
                // Splitting "bytes=200-299" on "=" and then "-" gives start 200 and end 299.
                // "bytes=-500" gives an empty start, read as 0, so on a 1000 byte file it yields
                // {0, 500}.
                String[] parts = h[0].getValue().split("=");
                if (parts.length < 2) {
                    return range;
                }
                byterange = parts[1].trim();
                String[] nums = byterange.split("-");
                try {
                    if (nums.length > 0 && nums[0] != null && !nums[0].trim().equals("")) {
                        start = Long.parseLong(nums[0].trim());
                    } else {
                        start = 0;
                    }
                    if (nums.length > 1 && nums[1] != null && !nums[1].trim().equals("")) {
                        end = Long.parseLong(nums[1].trim());
                    } else {
                        // An open end such as "bytes=500-" runs to the last byte, so the
                        // Content-Range for a 1000 byte file reads "bytes 500-999/1000".
                        end = length - 1;
                    }
                } catch (NumberFormatException e) {
                    return range;
                }
                // An empty file has length 0. An open end becomes -1 and fails here, and a given
                // end is clamped to -1 and fails the start > end check, so every range returns {0,
                // 0}.
                if (start < 0 || end < 0) {
                    return range;
                }
                // An end beyond the file is clamped to the last byte, so "bytes=0-99999" on a 1000
                // byte file yields {0, 999}.
                if (end > length - 1) {
                    end = length - 1;
                }
                if (start > end) {
                    return range;
                }
                // The header reports the inclusive end and the full file length, for example
                // "bytes 200-299/1000".
                servlet.getHttpResponse().addHeader("Content-Range",
                        "bytes " + start + "-" + end + "/"
                                + servlet.getFile().length());
                range[0] = start;
                range[1] = end;
            }
        }
        return range;
    }

    /***
     * @description move intput to output
     * @param intput
     * @param output
     * @param buffersize
     * @throws IOException
     */
    public static void moveInputToOutput(InputStream intput,
                                         OutputStream output, int buffersize) throws IOException {

        // buffersize must be positive: a zero-length buffer makes read return 0 without reaching
        // end of stream.
        int size = 0;

        if (intput == null || output == null) {
            throw new IOException("intput or output is null !");
        }

        final int MAX_BUFFER_SIZE = 1024 * 1024;

        // Caps the buffer at 1 MiB, so a request for 4 MiB allocates 1 MiB and a 8192 request is
        // kept as is.
        int bufferSize = (buffersize > MAX_BUFFER_SIZE) ? MAX_BUFFER_SIZE
                : buffersize;
        byte[] __buffer = new byte[bufferSize];

        try {
            do {
                // Copies straight between the caller's streams without extra buffering, unlike the
                // four-argument overload.
                size = intput.read(__buffer);
                if (-1 != size) {
                    try {
                        output.write(__buffer, 0, size);
                    } catch (IOException e) {
                        throw e;
                    }

                } else {
                    break;
                }
            } while (true);

        } finally {
            try {
                // The output is flushed and both streams are always closed, even if the copy or
                // the flush fails. Close errors are swallowed.
                output.flush();
            } catch (IOException e) {
            }
            // closeCloseable closes in reverse, so the input is closed first and then the output.
            closeCloseable(output, intput);
        }
    }

    /**
     * Below HONEYCOMB it uses activity.managedQuery. From HONEYCOMB on it starts a CursorLoader
     * inside a UiSyncTask with a 5000 ms argument and returns whatever cursor the loader delivered
     * by the time waitFor returns.
     */
    @SuppressLint("NewApi")
    public static Cursor getManagedCursorUsingLoader(final Activity activity, final Uri uri, final String[] projection,
                                                     final String selection, final String[] selectionArgs, final String sortOrder) {

        Cursor cursor = null;
        if (Util.getSDKVersion() < Build.VERSION_CODES.HONEYCOMB) {
            cursor = activity.managedQuery(uri, projection, selection,
                    selectionArgs, sortOrder);
        } else {

            final UiSyncTask task = new UiSyncTask(activity, 5000L);
            // A one-element array lets the anonymous loader write the cursor back to this method's
            // local scope.
            final Cursor[] result = new Cursor[1];
            task.setRunnable(new Runnable() {

                @SuppressLint("NewApi")
                @Override
                public void run() {
                    CursorLoader cl = new CursorLoader(activity, uri,
                            projection, selection, selectionArgs, sortOrder) {
                        @Override
                        public void deliverResult(Cursor cursor) {
                            super.deliverResult(cursor);
                            // The result is kept for this call alone; on timeout the caller gets null.
                            result[0] = cursor;
                            // goOn is called right after the cursor is stored, so waitFor can
                            // return with result[0] already set.
                            task.goOn();
                        }
                    };
                    cl.startLoading();

                }
            });
            task.waitFor();
            cursor = result[0];
        }
        return cursor;
    }


    public static void showToast(final Context context, final int resid) {
        Toast.makeText(context, context.getString(resid), Toast.LENGTH_SHORT).show();
    }

    public static boolean isSDCardInstalled() {
        String state = Environment.getExternalStorageState();
        return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * Uses 1024-based units and always two decimals. For example, 500 gives "500 Bytes", 1536
     * gives "1.50 KB", and 1048576 gives "1.00 MB".
     */
    public static String getPrettyFileSize(long size) {
        final double KB = 1024;
        final double MB = KB * KB;
        final double GB = KB * KB * KB;

        DecimalFormat df = new DecimalFormat("######0.00");
        String showSize = null;
        if (size < KB) {
            showSize = new String(size + " Bytes");
        } else if (size < MB) {
            showSize = new String(df.format(size / KB) + " KB");
        } else if (size < GB) {
            showSize = new String(df.format(size / MB) + " MB");
        } else {
            showSize = new String(df.format(size / GB) + " GB");
        }
        return showSize;
    }

    /**
     * Uses the ".airBird" folder under external storage when it is mounted. Otherwise it uses the
     * app's private "webdroid_private" directory through MainActivity, which needs a non-null
     * instance.
     */
    public static String getTempDirName() {
        return isSDCardInstalled() ? Environment.getExternalStorageDirectory().getPath()
                + File.separator + ".airBird"
                : MainActivity.getInstance().getDir("webdroid_private",
                Context.MODE_PRIVATE).getAbsolutePath();
    }

    /**
     * Only builds the path; it neither checks that storage is mounted nor creates the folder.
     */
    public static String getTempDownload() {
        return Environment.getExternalStorageDirectory().getPath()
                + File.separator + "Download";
    }

    /**
     * mkdir creates only the last path element, so the parent must already exist. Its result is
     * ignored.
     */
    public static void createTempDir(final String tempDir) {
        File operator = new File(tempDir);
        if (!operator.exists()) {
            operator.mkdir();
        }
    }

    /**
     * The package prefix that servlet class names are appended to.
     */
    public static String getServletAds() {
        return "com.valvolio.webdroid.servlet.";
    }

    /**
     * Joins the frames with crlf and adds no separator after the last one. An empty array returns
     * null, not an empty string.
     */
    public static String generateStackTrace(StackTraceElement[] ces, String crlf) {
        String res = null;
        for (StackTraceElement ce : ces) {
            if (res == null)
                res = ce.toString();
            else
                res = res + crlf + ce.toString();
        }
        return res;

    }

    /**
     * Any exception while building or showing the dialog is swallowed, so callers never see a
     * failure. The button has no listener, so pressing it only dismisses the dialog.
     */
    public static void showTipDialog(Context context, final int title, final int msg) {
        try {
            AlertDialog.Builder ab = WebDroidAlertDialog.getDialog(context);
            ab.setTitle(title);
            ab.setMessage(msg);
            ab.setPositiveButton(R.string.Okay, null);
            ab.create().show();
        } catch (Exception ex) {
        }
    }

    /**
     * Returns the SSID exactly as WifiInfo reports it, or null when there is no connection info or
     * no SSID.
     */
    public static String getWifissIDInfo(Context context) {

        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        String reasult = null;
        if (info != null) { // in case mobile network is used, for getSSID()
            String str = info.getSSID();
            if (str != null)
                reasult = str;
        }
        return reasult;
    }

    public static void showToast(Context mContext, String str) {

        Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
    }

    public static int getSDKVersion() {

        return Build.VERSION.SDK_INT;
    }

    /**
     * Builds one "KEY: value" line per Build field, each ending in a newline, for eight lines in
     * all.
     */
    public static String getSysInfo() {
        String info = new String();
        info += "BOARD: " + Build.BOARD + '\n';
        info += "BRAND: " + Build.BRAND + '\n';
        info += "DEVICE: " + Build.DEVICE + '\n';
        info += "ID: " + Build.ID + '\n';
        info += "MODEL: " + Build.MODEL + '\n';
        info += "MANUFACTURER: " + Build.MANUFACTURER + '\n';
        info += "PRODUCT: " + Build.PRODUCT + '\n';
        info += "DISPLAY: " + Build.DISPLAY + '\n';
        return info;

    }

    /**
     * Sends the standard single-file scan broadcast and returns without waiting for the scan.
     */
    public static void scanFileAsync(Context ctx, String filePath) {
        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        scanIntent.setData(Uri.fromFile(new File(filePath)));
        ctx.sendBroadcast(scanIntent);
    }

    /** Check if this device has a camera */
    public static boolean checkCameraHardware(Context context) {
        if (context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Takes its context from MainActivity and posts the toast to the UI thread, so any thread may
     * call it. It does nothing when there is no instance, and it uses LENGTH_LONG, unlike the two
     * showToast overloads.
     */
    public static void showToastSafeWay(final int strid) {
        final MainActivity fl = MainActivity.getInstance();
        if (fl != null) {
            fl.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    Toast.makeText(fl, fl.getString(strid), Toast.LENGTH_LONG).show();

                }
            });

        }

    }

    /**
     * Offers the share_msg text through a chooser. With callback set, the chooser starts for a
     * result with request code 293, which the activity's onActivityResult receives; otherwise no
     * result comes back.
     */
    public static void share_to_friend(Activity context, boolean callback) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");

        String msg = context.getString(R.string.share_msg);
        intent.putExtra(Intent.EXTRA_TEXT, msg);
        if (callback) {
            context.startActivityForResult(Intent.createChooser(intent, context
                    .getString(R.string.share_to)), 293);
        }

        else {
            context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_to)));
        }
    }
}
