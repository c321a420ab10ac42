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

	public static int getIconResource(String extName) {
		String fileName = "name." + extName.toLowerCase();
		if (fileName.equals("_empty_folder_") || fileName.equals("_folder_")) {
			return R.drawable.img_folder_icon;
		}

		// music and image checks take the raw value, the others the built file name
		if (ApkUtils.isMusicFile(extName)) {
			return R.drawable.img_class_music_icon;
		} else if (ApkUtils.isImageFile(extName)) {
			return R.drawable.img_class_gallery_icon;
		} else if (ApkUtils.isPdfFile(fileName)) {
			return R.drawable.img_type_pdf_icon;
		} else if (ApkUtils.isArchiveFile(fileName)) {
			return R.drawable.img_class_rar_icon;
		} else if (ApkUtils.isDocFile(fileName)) {
			return R.drawable.img_type_doc_icon;
		} else if (ApkUtils.isPptFile(fileName)) {
			return R.drawable.img_type_ppt_icon;
		} else if (ApkUtils.isXlsFile(fileName)) {
			return R.drawable.img_type_xls_icon;
		} else if (ApkUtils.isSpreadsheetFile(fileName)) {
			return R.drawable.img_type_xls_icon;
		} else if (ApkUtils.isApkFile(fileName)) {
			return R.drawable.img_class_apk_icon;
		} else if (ApkUtils.isVideoFile(fileName)) {
			return R.drawable.img_class_video_icon;
		} else {
			return R.drawable.img_class_file_icon;
		}
	}

	@Override
	public void onComplete() {
		super.onComplete();
		int iconResourceId;
		final String sId = getParam("id");
		if (sId != null) {
			iconResourceId = Integer.parseInt(sId);

			input = new BufferedInputStream(MainActivity.getInstance().getResources().openRawResource(iconResourceId));
		} else {
			String fileName = getParam("type");
			if (fileName != null) {
				iconResourceId = getIconResource(fileName);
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
			OutputStreamWriter w;
			w = new OutputStreamWriter(out, "UTF-8");
			w.write("<html><body><h1>");
			w.write("File not found");
			w.write("</h1></body></html>");
			w.flush();
		} else {
			byte[] b = new byte[1024];
			int len;
			while ((len = input.read(b)) != -1) {
				out.write(b, 0, len);
			}
			input.close();
			out.flush();

		}
	}

}
