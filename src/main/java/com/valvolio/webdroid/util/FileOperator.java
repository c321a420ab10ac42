/*
 * Maps file extensions to MIME types, opens a file in another app through a view intent, creates
 * folders, and copies or moves files and whole directory trees. To open a file,
 * perform_file_operation takes the extension from the name, looks up the type with getContentType,
 * and passes both to open_file_with_type, which builds the intent. localCopyTo calls itself once
 * for each child of a directory. For moves it tries a rename first and falls back to copying, and
 * plain copies go through copyFileUseChannel, which first checks free space. The static extension
 * arrays are public and mutable, so any caller can change them.
 */
package com.valvolio.webdroid.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import com.valvolio.webdroid.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;

public class FileOperator {
	public static final String TEMP_FOLDER_NAME = ".airBird";
	public static final String TEMP_DOWNLOAD_DIR = "Download";

	public static String apk_extend_name[] = { "apk", };
	public static String video_extend_name[] = { "mp4", "rmvb", "avi", "wmv",
			"rm", "3gp", "mpeg", "mpg", "mkv" };
	public static String audio_extend_name[] = { "mp3", "wav", "ogg", "wma",
			"flac", "aac", "mmf", "amr", "m4a", "m4r" };
	public static String image_extend_name[] = { "jpg", "bmp", "png", "jpeg",
			"gif" };

	public static String compressedFormats[] = { "zip", "rar", "tar", "tgz",
			"gz", "bz2", "tbz2" };

	public static String ebook_extend_name[] = { "txt", "doc", "html", "JAR",
			"JAD", "umd", "mdx", "chm", "pdb", "pdf", "brm", "epub", "mobi",
			"ebk2", "fb2", "cbr", "cbz", "OPDS" };
	public static String ebook_txt_extend_name[] = { "txt" };
	public static String ebook_pdf_extend_name[] = { "pdf" };
	public static String ebook_chm_extend_name[] = { "chm" };
	public static String ebook_umd_extend_name[] = { "umd" };
	public static String ebook_pdb_extend_name[] = { "pdb" };
	public static String ebook_ebk2_extend_name[] = { "ebk2" };
	public static String ebook_epub_extend_name[] = { "epub" };
	public static String ebook_other_extend_name[] = { "doc", "html", "JAR",
			"JAD", "mdx", "brm", "mobi", "fb2", "cbr", "cbz", "OPDS" };

	public static String doc_extend_name[] = { "txt", "doc", "pdf", "docx",
			"ppt", "pptx", "xls", "xlsx", "odt" };

	public static String doc_doc_extend_name[] = { "doc", "docx" };
	public static String doc_xls_extend_name[] = { "xls", "xlsx" };
	public static String doc_ppt_extend_name[] = { "ppt", "pptx" };
	public static String doc_pdf_extend_name[] = { "pdf" };

	public static String doc_other_extend_name[] = { "txt", "odt" };

	public boolean m_copy_exit = false;
	public boolean m_overwrite = false;

	/**
	 * Uses deleteIfExist false, so an existing folder makes this return false without touching it.
	 */
	static public boolean localCreateFolder(String FolderName, String Path) {
		return localCreateFolder(FolderName, Path, false);
	}

	static public boolean localCreateFolder(String FolderName, String Path,
			boolean deleteIfExist) {
		File folder = new File(Path, FolderName);
		// File.delete removes only an empty directory; for a non-empty one it fails, the folder
		// still exists, and mkdir then returns false.
		if (folder.exists() && deleteIfExist) {
			folder.delete();
		} else if (folder.exists() && !deleteIfExist)
			return false;
		return folder.mkdir();
	}

	/**
	 * Only a regular file is opened; a directory or a missing path returns false with no intent
	 * sent.
	 */
	static public boolean perform_file_operation(File target,
			MainActivity activity) {

		String extention;
		String type;

		boolean result = false;

		if (target.isFile()) {
			extention = getExtendFileName(target);
			type = getContentType(extention);
			result = open_file_with_type(target, type, activity);
		}

		return result;
	}

	static public boolean open_file_with_type(File target, String type,
			Activity parent) {
		if (parent == null || target == null)
			return false;
		// The request code is passed through, so any result comes back to the parent's
		// onActivityResult under that code.
		return open_local_file_with_type_ex(target, type, parent, 0x124);
	}

	static private boolean open_local_file_with_type_ex(File target,
			String type, Activity parent, int code) {

		if (parent == null || target == null)
			return false;

		Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
		File myFile = new File(target.getPath());

		intent.setDataAndType(Uri.fromFile(myFile), type);
		// When no app can handle the intent, startActivityForResult throws
		// ActivityNotFoundException, which is caught here and reported as false.
		try {
			parent.startActivityForResult(intent, code);
		} catch (Exception e) {
			return false;
		}

		return true;
	}

	static public boolean extendFileNameCompare(String filename,
			String ExtendName) {
		boolean result = false;
		if (filename != null) {
			// A name with no dot, or whose only dot is its first character such as ".profile", is
			// taken to have no extension.
			if ((filename.lastIndexOf('.') == -1) || (filename.lastIndexOf('.') == 0)) {
				if (ExtendName == "")
					result = true;
			} else {
				// The text after the last dot is lowercased and must equal ExtendName exactly, so
				// "Movie.MP4" matches "mp4" but not "MP4".
				String filePreName = filename.substring(
						filename.lastIndexOf('.') + 1, filename.length());

				if (filePreName.toLowerCase().equals(ExtendName))
					result = true;
			}
		}
		return result;
	}

	static public String getExtendFileName(File target) {

		String filePreName = target.getName();

		// With no dot, lastIndexOf gives -1 and the substring starts at 0, so the whole name comes
		// back lowercased: "README" becomes "readme".
		filePreName = filePreName.substring(filePreName.lastIndexOf('.') + 1,
				filePreName.length());
		return filePreName.toLowerCase();

	}

	static public String getExtendFileName(String filename) {

		String filePreName = "";

		if (filename == null || filename.length() == 0)
			return filePreName;

		// A trailing '/' is dropped from the result: in "a/b.DIR/" the last dot is at index 3, so
		// substring(4, 7) gives "DIR", returned as "dir".
		if (filename.toCharArray()[filename.length() - 1] != '/')
			filePreName = filename.substring(filename.lastIndexOf('.') + 1,
					filename.length());
		else
			filePreName = filename.substring(filename.lastIndexOf('.') + 1,
					filename.length() - 1);

		return filePreName.toLowerCase();

	}

	static public boolean isAudioFile(String path) {
		String extend = FileOperator.getExtendFileName(path);
		String contentType = FileOperator.getContentType(extend);
		// Any extension getContentType doesn't know maps to application/octet-stream, so it counts
		// as not audio.
		return contentType.indexOf("audio") != -1;
	}
	
	static public boolean isVideoFile(String path) {
		String extend = FileOperator.getExtendFileName(path);
		String contentType = FileOperator.getContentType(extend);
		return contentType.indexOf("video") != -1;
	}
	
	static public boolean isApkPackage(String path) {
		return extendFileNameCompare(path, "apk");
	}

	static public boolean isRarFile(String path) {
		// The name says rar, but zip and gz archives also return true.
		return extendFileNameCompare(path, "rar")
				|| extendFileNameCompare(path, "zip")
				|| extendFileNameCompare(path, "gz");
	}
	
	
	static public boolean isPdfFile(String path) {
		return extendFileNameCompare(path, "pdf");
	}

	static public boolean isWordFile(String path) {
		boolean b = extendFileNameCompare(path, "doc");
		if (!b)
			b = extendFileNameCompare(path, "docx");
		return b;
	}

	static public boolean isPowerPointFile(String path) {
		return extendFileNameCompare(path, "ppt");
	}

	static public boolean isExcelFile(String path) {
		return extendFileNameCompare(path, "xls");
	}

	static public boolean isExcel07File(String path) {
		return extendFileNameCompare(path, "xlsx");
	}

	static public boolean isImageFile(String path) {
		// True when the MIME type contains "image", so this covers every image type that
		// MimeTypeMap knows, not just the image_extend_name list.
		String contentType = getContentType(getExtendFileName(path));
		if (contentType.indexOf("image") != -1) {
			return true;
		}
		return false;
	}

	/**
	 * return the MIME type for a file extension
	 */
	public static String getContentType(String fileType) {
		// The fixed table below is checked before MimeTypeMap, so it overrides the platform
		// mapping for those extensions. fileType must be non-null and lowercase, since every
		// comparison is case-sensitive.
		MimeTypeMap mapper = MimeTypeMap.getSingleton();
		String type = "";
		if ("rm".equals(fileType)) {
			type = "video/rm";
		} else if ("html".equals(fileType)) {
			type = "text/html";
		} else if ("epub".equals(fileType)) {
			type = "application/epub+zip";
		} else if ("jar".equals(fileType)) {
			type = "application/java-archive";
		} else if ("jad".equals(fileType)) {
			type = "text/vnd.sun.j2me.app-descriptor";
		} else if ("umd".equals(fileType)) {
			type = "application/umd";
		} else if ("chm".equals(fileType)) {
			type = "application/vnd.ms-htmlhelp";
		} else if ("pdb".equals(fileType)) {
			type = "application/vnd.palm";
		} else if ("rmvb".equals(fileType)) {
			type = "video/rmvb";
		} else if ("mkv".equals(fileType)) {
			type = "video/x-matroska";
		} else if ("flv".equals(fileType)) {
			type = "video/x-flv";
		} else if ("aac".equals(fileType)) {
			type = "audio/x-aac";
		} else if (fileType.equals("js")) {
			type = "application/x-javascript";
		} else if ("ogg".equals(fileType)) {
			type = "audio/x-ogg";
		} else if (mapper.hasExtension(fileType)) {
			type = mapper.getMimeTypeFromExtension(fileType);
		} else {
			// Unknown extensions fall back to the generic binary type, so callers always get a
			// non-null string.
			type = "application/octet-stream";
		}
		return type;
	}

	/**
	 * Copies or moves src_path/src_name into dst_path under the same name. It returns false when
	 * the source doesn't exist, and exceptions from the byte copies reach the caller.
	 */
	public static boolean localCopyTo(Context context, String src_path,
			String src_name, String dst_path, boolean del_after_copy,
			boolean topCall, boolean skipExisting) throws Exception {

		File src_file = new File(src_path, src_name);
		File dst_file = new File(dst_path, src_name);
		boolean nOperatorResult = true;

		if (!src_file.exists())
			return false;

		if (src_file.isDirectory()) {

			String src_full_path;

			// Joins the parent path and name without doubling the slash: "/" with "sdcard" gives
			// "/sdcard", and "/mnt/" or "/mnt" with "a" both give "/mnt/a".
			if (src_path.compareTo("/") == 0)
				src_full_path = src_path + src_name;
			else {
				if (src_path.charAt(src_path.length() - 1) == '/')
					src_full_path = src_path + src_name;
				else
					src_full_path = src_path + "/" + src_name;
			}

			/* Refuse to copy a directory into itself */
			if (dst_path.length() >= src_full_path.length()) {
				// The trailing "/" on both paths stops "/mnt/ab" from counting as inside "/mnt/a".
				// A destination of "/mnt/a/b" gives "/mnt/a/b/", which contains "/mnt/a/", so the
				// call is refused.
				String src_check = src_full_path + "/";
				String dst_check = dst_path + "/";

				if (dst_check.contains(src_check)) {
					nOperatorResult = false;
					return nOperatorResult;
				}

			}

			if (del_after_copy) {
				nOperatorResult = true;
				// A rename is tried first. If the destination then exists, the move is done when
				// the source is gone.
				src_file.renameTo(dst_file);
				File newFile = new File(dst_file.getPath());

				if (newFile.exists())
					nOperatorResult = !src_file.exists();

				else {
					// If the rename did not happen, the directory is rebuilt at the destination
					// child by child. The loop does not stop on failure, and the source directory
					// is deleted only when every child succeeded.
					newFile.mkdir();
					File[] srcDirList = src_file.listFiles();

					for (int i = 0; i < srcDirList.length; i++) {

						// Picks the separator so the child's destination is dst_path/src_name with
						// a single slash.
						if (dst_path.charAt(dst_path.length() - 1) != '/')
							nOperatorResult = localCopyTo(
									context,
									src_full_path,
									srcDirList[i].getName(),
									dst_path + "/" + src_name,
									del_after_copy, false, skipExisting) && nOperatorResult;
						else
							nOperatorResult = localCopyTo(context,
									src_full_path, srcDirList[i].getName(),
									dst_path + src_name, del_after_copy, false,
									skipExisting) && nOperatorResult;
					}
					// If any child failed, the source directory is kept, together with the
					// children that could not be moved.
					if (nOperatorResult == true)
						src_file.delete();
				}
			}

			else {
				// An existing destination folder is reused. Children are copied in list order, and
				// the loop stops at the first failure, so the children copied before it stay in
				// place.
				if (dst_file.exists()
						|| localCreateFolder(src_name, dst_path)) {
					String[] SrcDirContents = src_file.list();
					for (int index = 0; index < SrcDirContents.length; index++) {
						if (dst_path.charAt(dst_path.length() - 1) != '/')
							nOperatorResult = localCopyTo(context,
									src_full_path, SrcDirContents[index],
									dst_path + "/" + src_name,
									del_after_copy, false, skipExisting);
						else
							nOperatorResult = localCopyTo(context,
									src_full_path, SrcDirContents[index],
									dst_path + src_name, del_after_copy, false,
									skipExisting);
						if (nOperatorResult == false)
							break;
					}
				} else
					nOperatorResult = false;
			}
		}

		else if (src_file.isFile()) {
			// An existing destination file fails the whole call unless skipExisting is set. With
			// skipExisting the file is left untouched and the call still returns true.
			if (dst_file.exists()) {
				if (skipExisting == false) {
					nOperatorResult = false;
					return nOperatorResult;
				}
			}
			if (del_after_copy) {
				if (skipExisting && dst_file.exists()) {

				} else {
					// A rename is tried first. If the destination then exists, the move is
					// complete and the rename's result is returned.
					nOperatorResult = src_file.renameTo(dst_file);
					File newFile = new File(dst_file.getPath());
					if (newFile.exists() == false) {
						// rename failed (e.g. across file systems): copy, then delete the source
						FileInputStream fosfrom = new FileInputStream(src_file);
						FileOutputStream fosto = new FileOutputStream(dst_file);

						Util.moveInputToOutput(fosfrom, fosto, 4096,
								src_file.length());

						// After the fallback copy, the result reflects only whether the source
						// could be deleted.
						nOperatorResult = src_file.delete();
					}
				}
			}

			else {
				if (skipExisting && dst_file.exists()) {

				} else {
					// A plain copy keeps the source and uses the chunked channel copy.
					nOperatorResult = copyFileUseChannel(src_file, dst_file);
				}
			}
		}

		return nOperatorResult;

	}

	/**
	 * Copies src to dst in chunks, and refuses with false when the source is at least as large as
	 * the free space reported for the destination's parent. A remainder below 32768 bytes is read
	 * in one final buffer, and anything larger uses 524288-byte buffers. For example, with 600000
	 * bytes the first read fills 524288, and the 75712 left still use a 524288 buffer because they
	 * are not below 32768.
	 */
	protected static boolean copyFileUseChannel(File src, File dst)
			throws Exception {
		boolean result = false;
		if (src != null && dst != null) {
			long pageSize = 32768;
			long old_pageSize = 524288;
			if (src.length() >= Util.getDirFreeSize(dst.getParent())) {
				return result;
			}
			FileInputStream in = new FileInputStream(src);
			FileOutputStream out = new FileOutputStream(dst);
			FileChannel inC = in.getChannel();
			FileChannel outC = out.getChannel();

			while (true) {
				// The loop ends when the input position reaches the size. A short read leaves the
				// position behind, so the loop simply runs again.
				if (inC.position() == inC.size()) {
					break;
				}
				if ((inC.size() - inC.position()) < pageSize) {
					pageSize = (inC.size() - inC.position());
				} else {
					pageSize = old_pageSize;
				}
				// A new direct buffer is allocated for each chunk, sized to the current pageSize.
				ByteBuffer b = ByteBuffer.allocateDirect((int) pageSize);
				inC.read(b);
				b.flip();
				outC.write(b);
				// force(false) flushes the written content to storage after every chunk, but not
				// the file's metadata.
				outC.force(false);
			}
			inC.close();
			outC.close();
			in.close();
			out.close();
			// true is set only after every stream is closed. Exceptions thrown earlier propagate
			// and leave the streams open.
			result = true;
		}
		return result;
	}

}
