/*
 * Serves a PNG preview for a stored file named by the path request parameter. onComplete resolves
 * the file, adds a download header, and loads either an APK icon or a scaled image into the bitmap
 * field. writeTo then compresses that bitmap into the response stream and closes it. The field
 * links the two steps, so writeTo must run after onComplete.
 */
package com.valvolio.webdroid.servlet;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.valvolio.webdroid.MainActivity;
import com.valvolio.webdroid.R;
import com.valvolio.webdroid.StoragePaths;
import com.valvolio.webdroid.util.BitmapLoader;
import com.valvolio.webdroid.util.PackageUtils;
import com.valvolio.webdroid.webserver.RequestHandler;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class webthumbnail extends RequestHandler {
	/**
	 * Stays null when a parameter is missing, the file doesn't exist, or type is neither "apk" nor
	 * "img"; writeTo then writes nothing.
	 */
	private Bitmap bitmap = null;
	
	private Bitmap loadApkBitmap(String path) {
		Bitmap bitmap = null;
		PackageManager pm = MainActivity.getInstance().getPackageManager();
		Drawable drawable = PackageUtils.getApkIcon(pm, path);
		if (drawable instanceof BitmapDrawable) {
			bitmap = ((BitmapDrawable) drawable).getBitmap();
		}
		return bitmap;
	}

	private Bitmap loadImageThumbnail(String path) {
		Bitmap bitmap = BitmapLoader.loadBitmap(MainActivity.getInstance(), path, 3);
		// Falls back to the bundled gallery icon when the image can't be loaded.
		if (bitmap == null) {
			Drawable drawable = MainActivity.getInstance().getResources().getDrawable(
					R.drawable.img_class_gallery_icon);
			if (drawable instanceof BitmapDrawable) {
				bitmap = ((BitmapDrawable) drawable).getBitmap();
			}
		}
		return bitmap;
	}

	@Override
	public void onComplete() {
		String path = getParam("path");
		if (path != null) {
			String type = getParam("type");
			if (type != null) {
				File f = StoragePaths.getFile(path);
				if (f.exists()) {
					String name = f.getAbsolutePath();
					getResponse().addHeader("Content-Disposition", "attachment; filename="
							+ f.getName());
					if (type.equals("apk")) {
						bitmap = loadApkBitmap(name);
					} else if (type.equals("img")) {
						bitmap = loadImageThumbnail(name);
					}
				}
			}
		}
	}

	@Override
	public boolean matches() {
		return true;
	}

	public void writeTo(OutputStream outstream) throws IOException {
		try {
			if (bitmap != null) {
				// PNG is lossless, so Bitmap.compress ignores the quality argument 0.
				bitmap.compress(Bitmap.CompressFormat.PNG, 0, outstream);
			}
		} catch (Exception e) {
			// compression failures are ignored; the stream is still closed
		} finally {
			outstream.close();
		}
	}

	@Override
	public String getContentType() {
		return "image/png";
	}

}
