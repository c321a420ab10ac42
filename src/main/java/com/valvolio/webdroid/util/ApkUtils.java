/*
 * Groups file extensions by kind, maps an extension to a MIME type, opens files in other apps, and
 * copies or moves files and directory trees. getMimeType goes through getExtension to
 * getMimeTypeFromExt, and openFile passes that type through openWithApp to startViewIntent for an
 * ACTION_VIEW intent. transfer and copyFile walk directories by recursion, and transfer makes
 * target folders through createDirectory. The is* checks test either one exact lowercase extension
 * through hasExtension or a word inside the MIME type.
 */
package com.valvolio.webdroid.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.valvolio.GFile.FileFactory;
import com.valvolio.GFile.FileSink;
import com.valvolio.webdroid.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class ApkUtils {

    public static String[] apkFiles				= { "apk"};
    public static String[] videoFiles			= { "mp4", "rmvb", "avi", "wmv", "rm", "3gp", "mpeg", "mpg", "mkv" };
    public static String[] audioFiles			= { "mp3", "wav", "ogg", "wma", "flac", "aac", "mmf", "amr", "m4a", "m4r" };
    public static String[] imageFiles			= { "jpg", "bmp", "png", "jpeg", "gif" };
    public static String[] archiveFiles			= { "zip", "rar", "tar", "tgz", "gz", "bz2", "tbz2" };
	public static String[] documentFiles		= { "txt", "doc", "html", "JAR", "JAD", "umd", "mdx", "chm", "pdb", "pdf", "brm", "epub", "mobi", "ebk2", "fb2", "cbr", "cbz", "OPDS" };
	public static String[] textFiles			= { "txt" };
	public static String[] pdfFiles				= { "pdf" };
	public static String[] chmFiles				= { "chm" };
	public static String[] umdFiles				= { "umd" };
	public static String[] pdbFiles				= { "pdb" };
	public static String[] ebk2Files			= { "ebk2" };
	public static String[] epubFiles			= { "epub" };
	public static String[] ebookFiles			= { "doc", "html", "JAR", "JAD", "mdx", "brm", "mobi", "fb2", "cbr", "cbz", "OPDS" };
	public static String[] officeFiles          = { "txt", "doc", "pdf", "docx", "ppt", "pptx", "xls", "xlsx", "odt" };
	public static String[] wordFiles            = { "doc", "docx"};
	public static String[] excelFiles           = { "xls", "xlsx"};
	public static String[] pptFiles             = { "ppt", "pptx"};
	public static String[] pdfFormats			= { "pdf"};
	public static String[] odtTextFiles         = { "txt", "odt"};

    /**
     * Returns the lowercased text after the last dot anywhere in the path, dropping one trailing
     * slash; null or empty input gives an empty string. With no dot, lastIndexOf gives -1 and the
     * substring starts at 0, so the whole path comes back: "/sdcard/Clip.MP4" gives "mp4",
     * "backup.d/" gives "d", and "notes" gives "notes".
     */
    public static String getExtensionFromPath(String filename) {
        String path = filename;
        String extension = "";
        if (path == null || path.length() == 0) {
            extension = "";
        } else {
            int loc = path.lastIndexOf('.');
            
            if(path.toCharArray()[path.length()-1] == '/'){
            	extension = path.substring(loc +1, path.length()-1);
            }else{            
            	extension = path.substring(loc +1, path.length());
            }
            
        }
        return extension.toLowerCase();
    }

    /**
     * Follows the same rule as getExtensionFromPath, but applies it to getName(), so dots in
     * parent folders never count; "README" returns the whole name lowercased, "readme".
     */
    public static String getExtension(File file) {
        String path = file.getName();
        int loc = path.lastIndexOf('.');
        String extension = path.substring(loc +1, path.length());
        return extension.toLowerCase();
    }

    // Determines the MIME-Type of an arbitration file
    public static String getMimeType(File file) {
        return getMimeTypeFromExt(getExtension(file));
    }
    
    /**
     * Checks a fixed set of extensions first, then Android's MimeTypeMap, and falls back to
     * application/octet-stream. Matching is case-sensitive, so the extension must be lowercase, as
     * both extension helpers return it. It must also be non-null, because the js test calls equals
     * on it. Example: "rm" gives "video/rm" before MimeTypeMap is consulted.
     */
    public static String getMimeTypeFromExt(String extension)
    {
        MimeTypeMap mime = MimeTypeMap.getSingleton();

        if ("rm".equals(extension)) return "video/rm";
		if ("html".equals(extension)) return "text/html";
		if ("epub".equals(extension)) return "application/epub+zip";
		if ("jar".equals(extension)) return "application/java-archive";
		if ("jad".equals(extension)) return "text/vnd.sun.j2me.app-descriptor";

		if ("umd".equals(extension)) return "application/umd";
		if ("chm".equals(extension)) return "application/vnd.ms-htmlhelp";
		if ("pdb".equals(extension)) return "application/vnd.palm";
		if ("rmvb".equals(extension)) return "video/rmvb";
		if ("mkv".equals(extension)) return "video/x-matroska";
		if ("flv".equals(extension)) return "video/x-flv";
		if ("aac".equals(extension)) return "audio/x-aac";
		if (extension.equals("js")){		
			return "application/x-javascript";}
		if ("ogg".equals(extension))return "audio/x-ogg";

        if (mime.hasExtension(extension)) {
            return mime.getMimeTypeFromExtension(extension);
        } else {
            return "application/octet-stream";
        }
    
    }

    public static boolean openFile(File file, MainActivity webdroid) {

    	boolean returnV = false;
        if (file.isFile())
            returnV = openWithApp(file, getMimeType(file), webdroid);

        return returnV;
    }

    /**
     * Copies rootPath/srcFile to destPath/srcFile, or moves it when cut is set. Returns false when
     * the source is missing, when a file's target exists and overwriteOld is false, or when the
     * destination lies inside the source directory. FileNotFoundException comes from opening a
     * source file for reading.
     */
    public static boolean transfer(Context context, String rootPath, String srcFile, String destPath,
                                   boolean cut, boolean deleteEmptyRootFile, boolean overwriteOld)
            throws FileNotFoundException {

        boolean success = true;
        File source = FileFactory.getFile(rootPath, srcFile);
        File dest = FileFactory.getFile(destPath, srcFile);

        String path = rootPath;
        if (!source.exists()) {
            return false;
        } else {
            if (source.isDirectory()) {

                // Builds the source's full path with exactly one slash: rootPath "/sdcard" and
                // srcFile "Music" give "/sdcard/Music", and rootPath "/" gives "/Music".
                if (rootPath.compareTo("/") == 0) {
                    path = rootPath + srcFile;
                } else if (rootPath.charAt(rootPath.length() - 1) == '/'){
                    path = rootPath + srcFile;
                }else{
                    path = rootPath + "/" + srcFile ;
                }

                // Refuses a destination at or below the source folder, which would recurse into
                // its own copy. With path "/sdcard/Music" and destPath "/sdcard/Music/old",
                // "/sdcard/Music/old/" contains "/sdcard/Music/", so the call returns false. The
                // added slashes keep "/sdcard/Musical" from matching.
                if (destPath.length() >= path.length()){
                    if((destPath + "/").contains(path + "/")){
                        return false;
                    }
                }

                if (cut) {
                    source.renameTo(dest);
                    // A fresh File for the target shows whether the rename worked. If it did not,
                    // the tree is moved piece by piece: the target folder is made and each child
                    // is transferred with cut into destPath/srcFile.
                    File currendFile = FileFactory.getFile(dest.getPath());
                    if (!currendFile.exists()) {
                        currendFile.mkdir();
                        File[] listFile = source.listFiles();

                        success = true;
                        // The recursive call comes before && success, so every child is still
                        // tried after one fails, while success stays false from then on.
                        for (int i = 0; i < listFile.length; i++) {
                            if (destPath.charAt(destPath.length() - 1) != '/'){
                            	success = transfer(context, path, listFile[i].getName(),
                                        destPath + "/" + srcFile, cut, false, overwriteOld) && success;
                            }else{
                            	success = transfer(context, path, listFile[i].getName(),
                                        destPath + srcFile, cut, false, overwriteOld) && success;

                            }
                        }

                        // The source folder is deleted only when every child moved, so a partial
                        // tree stays in place otherwise.
                        if (success) {
                            source.delete();
                        }
                    } else {
                        success = !source.exists();
                    }
                } else {
                    // Copy mode reuses an existing target folder or makes destPath/srcFile, then
                    // copies each child name into it.
                    if (dest.exists() || createDirectory(srcFile, destPath)) {

                        String[] list = source.list();
                        for (int i = 0; i < list.length; i++) {
                            if (destPath.charAt(destPath.length() - 1) != '/'){
                            	success = transfer(context, path, list[i], destPath + "/" + srcFile,
                                        cut, false, overwriteOld);
                            }else{
                            	success = transfer(context, path, list[i], destPath + srcFile,
                                        cut, false, overwriteOld);

                            }
                            // Unlike the move branch, copying stops at the first child that fails.
                            if (!success) {
                                break;
                            }
                        }
                    } else {
                        success = false;
                    }
                }
            } else if (source.isFile()) {
                // An existing target blocks the transfer unless overwriteOld is set. In that case
                // the target is deleted before the copy or the move.
                if (!(dest.exists() && !overwriteOld)) {

                    if (!cut) {
                        if (overwriteOld && dest.exists()) {
                        	dest.delete();
                        }
                        // copyStreamWithProgress copies 4096 bytes at a time with the source
                        // length as the total; a false result from it makes the transfer fail.
                        if (!DeviceHelper.copyStreamWithProgress(new FileInputStream(source), new FileSink(
                                dest), 4096, source.length())) {
                            success = false;
                        }
                    } else {
                        if (overwriteOld && dest.exists()) {
                        	dest.delete();
                        }
                        success = source.renameTo(dest);
                        File currentfile = FileFactory.getFile(dest.getPath());
                        // If the rename left no target, the file is copied and the source deleted,
                        // and success is then the result of that delete.
                        if (!currentfile.exists()) {
                            DeviceHelper.copyStreamWithProgress(
                                    new FileInputStream(source), new FileSink(dest), 4096, source
                                            .length());
                            success = source.delete();
                        }
                    }
                } else {
                    success = false;
                }
            }
        }
        return success;
    }

	/**
	 * Copies file to newFile, recursing into directories. It returns false only when an argument
	 * is null; otherwise it returns true, and the results of the nested copies do not change that.
	 */
	public static boolean copyFile(File file, File newFile) throws IOException {
		boolean returnV = false;
		if (file != null && newFile != null ){

			if (file.isDirectory()){
				newFile.mkdir();
				File[] listFile = file.listFiles();
				for (File f : listFile) {
					if (f.isDirectory()){			
						copyFile(f, FileFactory.getFile(newFile.getAbsolutePath(), f.getName()));
					} else {
						File df = FileFactory.getFile(newFile.getAbsolutePath(), f.getName());
						df.createNewFile();
						DeviceHelper.copyStream(new FileInputStream(f), new FileSink(df), 4096);
					}
				}
			} else {
				newFile.createNewFile();
				DeviceHelper.copyStream(new FileInputStream(file), new FileSink(newFile), 4096);
			}
			returnV = true;
		}
		return returnV;
	}

	public static boolean openWithApp(final File file, String mimeType, Activity activity)
    {
        if (activity == null || file == null) {
            return false;
        }
        return startViewIntent(file, mimeType, activity, 0x124);
    }

    private static boolean startViewIntent(File file, String mimeType, Activity activity, int requestCode) {
        boolean success = false;
        if (activity != null && file != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            file = FileFactory.getFile(file.getPath());
            intent.setDataAndType(Uri.fromFile(file), mimeType);
            // A failure to start the activity, such as no app handling the type and URI, is caught
            // and reported as false rather than thrown.
            try {
                activity.startActivityForResult(intent, requestCode);
                success = true;
            } catch (Exception e1) {
                success = false;
            }
        }
        return success;
    }

    /**
     * Compares the lowercased text after the last dot with extension as given, so extension must
     * be lowercase: ("A.PDF", "pdf") is true and ("a.pdf", "PDF") is false. A name with no dot, or
     * whose only dot is its first character such as ".nomedia", never matches a non-empty
     * extension. A null name gives false.
     */
    public static boolean hasExtension(String name, String extension) {

        if (name != null) {
            if (name.lastIndexOf('.') == -1 || name.lastIndexOf('.') == 0) {
                if (extension == "") {
                    return true;
                } else {
                    return false;
                }
            }
            String path = name;
            int loc = path.lastIndexOf('.');
            String ext = path.substring(loc +1, path.length());

            ext = ext.toLowerCase();
            if (ext.equals(extension)) {
                return true;
            }
        }
        return false;
    }

    public static boolean createDirectory(String name, String path1) {
        return createDirectoryOrReplace(name, path1 , false);
    }

    /**
     * Makes path1/name with mkdir, so the parent must already exist. An existing entry returns
     * false unless replace is set. With replace it is deleted first; deleting a non-empty folder
     * fails, and the mkdir that follows then returns false.
     */
    public static boolean createDirectoryOrReplace(String name, String path1, boolean replace) {
        File path = FileFactory.getFile(path1, name);
        if (path.exists() && replace) {
            path.delete();
        } else if (path.exists() && !replace) {
            return false;
        }

        return path.mkdir();
    }

    public static boolean isWord(String path) {
        return hasExtension(path, "doc") || (hasExtension(path, "docx") ? true : false);
    }

    public static boolean isPdf(String path) {
        return hasExtension(path, "pdf") ? true : false;
    }

    public static boolean isApk(String path) {
        return hasExtension(path, "apk") ? true : false;
    }

    /**
     * The image, audio and video checks go through the MIME type and look for the word anywhere in
     * it. For example, "song.ogg" maps to "audio/x-ogg" and passes isAudio, and "clip.rm" maps to
     * "video/rm" and passes isVideo.
     */
    public static boolean isImage(String path) {
    	String extension = getExtensionFromPath(path);
    	String mimeType = getMimeTypeFromExt(extension);
    	return mimeType.contains("image");
    }

    public static boolean isAudio(String path) {
    	String extension = getExtensionFromPath(path);
    	String mimeType = getMimeTypeFromExt(extension);
    	return mimeType.contains("audio");
    }
        
    public static boolean isVideo(String path) {
    	String extension = getExtensionFromPath(path);
    	String mimeType = getMimeTypeFromExt(extension);
    	return mimeType.contains("video");
    }
    
    /**
     * Only rar, zip and gz count here, fewer than the archiveFiles list holds.
     */
    public static boolean isArchive(String path) {
        return hasExtension(path, "rar") || hasExtension(path, "zip") || hasExtension(path, "gz") ? true : false;
    }
    
    public static boolean isPpt(String path) {
        return hasExtension(path, "ppt") ? true : false;
    }
    
    public static boolean isExcel(String path) {
        return hasExtension(path, "xls") ? true : false;
    }
    
    public static boolean isExcelX(String path) {
        return hasExtension(path, "xlsx") ? true : false;
    }
    
}
