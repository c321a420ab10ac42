/*
 * Serves PNG icon drawables. The drawable is chosen either by a numeric resource id or by a
 * file-type keyword that getIconResource maps to a drawable. onComplete opens the chosen raw
 * resource, and writeTo copies it or writes an HTML not-found page.
 */
package com.valvolio.webdroid.servlet;

import com.valvolio.webdroid.MainActivity;
import com.valvolio.webdroid.R;
import com.valvolio.webdroid.util.ApkUtils;
import com.valvolio.webdroid.webserver.RequestHandler;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;

public class resources extends RequestHandler {

	private BufferedInputStream input = null;

	/**
	 * A null extName throws at toLowerCase. The two folder sentinels are checked first. Only
	 * fileName is lowercased, so for "PDF" the later checks see "name.pdf", while isAudio and
	 * isImage get "PDF" unchanged. Anything unmatched gets the generic file icon.
	 */
	public static int getIconResource(String extName) {
		String fileName = "name." + extName.toLowerCase();
		if (extName.equals("_empty_folder_") || extName.equals("_folder_")) {
			return R.drawable.img_folder_icon;
		}

		// music and image checks take the raw value, the others the built file name
		if (ApkUtils.isAudio(extName)) {
			return R.drawable.img_class_music_icon;
		} else if (ApkUtils.isImage(extName)) {
			return R.drawable.img_class_gallery_icon;
		} else if (ApkUtils.isPdf(fileName)) {
			return R.drawable.img_type_pdf_icon;
		} else if (ApkUtils.isArchive(fileName)) {
			return R.drawable.img_class_rar_icon;
		} else if (ApkUtils.isWord(fileName)) {
			return R.drawable.img_type_doc_icon;
		} else if (ApkUtils.isPpt(fileName)) {
			return R.drawable.img_type_ppt_icon;
		} else if (ApkUtils.isExcel(fileName)) {
			return R.drawable.img_type_xls_icon;
		} else if (ApkUtils.isExcelX(fileName)) {
			return R.drawable.img_type_xls_icon;
		} else if (ApkUtils.isApk(fileName)) {
			return R.drawable.img_class_apk_icon;
		} else if (ApkUtils.isVideo(fileName)) {
			return R.drawable.img_class_video_icon;
		} else {
			return R.drawable.img_class_file_icon;
		}
	}

	@Override
	public void onComplete() throws IOException {
		super.onComplete();
		int iconResourceId;
		final String id = getParam("id");
		if (id != null) {
			// parseInt throws NumberFormatException for a non-numeric id. openRawResource throws
			// Resources.NotFoundException for an id with no resource.
			iconResourceId = Integer.parseInt(id);

			input = new BufferedInputStream(MainActivity.getInstance().getResources().openRawResource(iconResourceId));
		} else {
			// Used only when no id is given; with neither parameter, input stays null and the
			// response is 404.
			String type = getParam("type");
			if (type != null) {
				iconResourceId = getIconResource(type);
				input = new BufferedInputStream(MainActivity.getInstance().getResources().openRawResource(iconResourceId));
			}
		}
	}

	@Override
	public boolean matches() {
		return true;
	}

	@Override
	public String getContentType() {
		return "image/png";
	}

	@Override
	public int getStatusCode() {
		if (input == null) {
			return 404;
		}
		return super.getStatusCode();
	}

	@Override
	public void writeTo(OutputStream out) throws IOException {
		if (input == null) {
			OutputStreamWriter w = new OutputStreamWriter(out, "UTF-8");
			w.write("<html><body><h1>");
			w.write("File not found");
			w.write("</h1></body></html>");
			w.flush();
		} else {
			// 1024-byte copy; the resource stream is closed in finally even if the client write
			// fails.
			byte[] b = new byte[1024];
			int len;
			try {
				while ((len = input.read(b)) != -1) {
					out.write(b, 0, len);
				}
			} finally {
				input.close();
			}
			out.flush();

		}
	}

}
