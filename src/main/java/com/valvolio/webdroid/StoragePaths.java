/*
 * Maps virtual paths such as "/name" onto real directories kept in one static map that addMount
 * fills. resolvePath turns a virtual path into a real one and rejects results whose canonical form
 * falls outside their root. getFile and listFiles build on resolvePath, and getVirtualPath does
 * the reverse lookup. The separator alone stands for the list of all mounted roots.
 */
package com.valvolio.webdroid;

import com.valvolio.GFile.FileFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class StoragePaths {
    /**
     * The key is the separator plus the mount name; the value is the real path.
     */
    private static final Map pathMap = new HashMap();
    public static String sdcardPath;
    public static String extcardPath;
    
    static {
    	// Read when the class loads, so MainActivity's instance must exist before StoragePaths is
    	// first used.
    	sdcardPath = MainActivity.getInstance().getString(R.string.path_sdcard);
    	extcardPath = MainActivity.getInstance().getString(R.string.path_extcard);
    }

    /**
     * Returns the first key whose real path equals realPath exactly, or null.
     */
    public static String getVirtualPath(String realPath) {
        if (!pathMap.isEmpty()) {
            for (Iterator iterator = pathMap.keySet().iterator(); iterator.hasNext();) {
                String vpath = (String) iterator.next();
                if (realPath.equals(pathMap.get(vpath))) {
                    return vpath;
                }
            }
        }
        return null;
    }

    private static List listRoots() {
        List result = new ArrayList();
        for (Iterator iterator = pathMap.keySet().iterator(); iterator.hasNext();) {
            String key = (String) iterator.next();
            result.add(FileFactory.create((String)pathMap.get(key)));
        }
        return result;
    }

    public static void addMount(String mountPoint, String realPath) {
		if (!pathMap.containsKey(mountPoint)) {
			// The key gets a leading separator; for example, mount "sdcard" is stored as
			// "/sdcard".
			pathMap.put(File.separator + mountPoint, realPath);
		}
    }

    public static File getFile(String virtualPath) {
        String realPath = resolvePath(virtualPath);
        return realPath == null ? null : FileFactory.create(realPath);
    }

    // Maps a virtual path to the real one; the root separator is returned unchanged
    public static String resolvePath(String path) {
        if (pathMap.isEmpty()) {
            return null;
        }
        if (File.separator.equals(path)) {
            return path;
        }
        String realRoot = null;
        // The first key in the map's iteration order that prefixes the path is the one used.
        for (Iterator iterator = pathMap.keySet().iterator(); iterator.hasNext();) {
            String key = (String) iterator.next();
            if (path.startsWith(key)) {
                realRoot = (String) pathMap.get(key);
                // The key itself, for example "/sdcard", maps to the real root unchanged.
                if (path.length() <= key.length()) {
                    return realRoot;
                }
                // For example, "/sdcard/a/b.txt" with real root R becomes R + "/a/b.txt".
                path = (new StringBuilder(String.valueOf(realRoot))).append(path.substring(key.length())).toString();
                return isWithinRoot(realRoot, path) ? path : null;
            }
        }
        return null;
    }

    private static boolean isWithinRoot(String root, String candidate) {
        try {
            String rootPath = new File(root).getCanonicalPath();
            String targetPath = new File(candidate).getCanonicalPath();
            // The trailing separator keeps "/rootX" from passing as a path inside "/root".
            String prefix = rootPath.endsWith(File.separator) ? rootPath : rootPath + File.separator;
            return targetPath.equals(rootPath) || targetPath.startsWith(prefix);
        } catch (IOException e) {
            // A path that cannot be canonicalized counts as outside the root.
            return false;
        }
    }

    public static List listFiles(String path) {
        if (File.separator.equals(path)) {
            return listRoots();
        }
        List result = new ArrayList();
        path = resolvePath(path);
        if (path != null) {        	
            File folder = FileFactory.create(path);
            File[] files = folder.listFiles();
            if (files != null && files.length > 0) {
                for (File file : files) {
                    result.add(file);
                }
            }
        }
        // The list is empty when the path does not resolve, the folder cannot be listed, or the
        // folder is empty.
        return result;
    }
}
