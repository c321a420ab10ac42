/*
 * Asks the media scanner to index a file or a directory by broadcast, looks up an image's file
 * path or display name in MediaStore by its _ID, and decodes an image scaled to a given size.
 * getImagePath and getImageName share queryImages and differ only in the column they read;
 * findImagePath and findImageName just call them.
 */
package com.valvolio.webdroid.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.valvolio.GFile.FileFactory;

import java.io.File;

public class MediaUtils {

    public static void scanFile(Context context, String path) {
        Intent intentScanFile = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
        File f = FileFactory.getFile(path);
        Uri contentUri = Uri.fromFile(f);
        intentScanFile.setData(contentUri);
        context.sendBroadcast(intentScanFile);
    }

    public static void scanDirectory(Context context, String path) {
        Intent intentScanDir = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_DIR");
        File f = FileFactory.getFile(path);
        Uri contentUri = Uri.fromFile(f);
        intentScanDir.setData(contentUri);
        context.sendBroadcast(intentScanDir);
    }

    public static String getImagePath(Context context, int imageID) {

        // The id is bound as a selection argument. No matching row gives null, and the cursor is
        // closed on both branches.
        Cursor cursor = queryImages(context, MediaStore.Images.ImageColumns._ID + " = ?", new String[]{"" + imageID});
        String path = null;
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            path = cursor.getString(column_index);
            cursor.close();
        } else {
            cursor.close();
        }
        return path;
    }

    public static String getImageName(Context context, int imageID) {

        Cursor cursor = queryImages(context, MediaStore.Images.ImageColumns._ID + " = ?", new String[]{"" + imageID});
        String path = null;
        if (cursor.moveToFirst()) {
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME);
            path = cursor.getString(column_index);
            cursor.close();
        } else {
            cursor.close();
        }
        return path;
    }

    public static Cursor queryImages(Context context, String selection, String[] args) {
        final String[] columns           = { MediaStore.Images.Media._ID,
                MediaStore.Images.Media.DATA,
                MediaStore.Images.Media.DISPLAY_NAME };

        // _ID is unique, so a lookup by id yields at most one row, and the ascending order matters
        // only for wider selections.
        String orderBy = MediaStore.Images.Media._ID + " ASC";
        return  context.getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                columns,
                selection,
                args,
                orderBy);
    }

    public static Bitmap decodeThumbnail(String path, int width, int height) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the dimensions, without allocating pixels, so that a sample
        // size can be chosen.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        int x = (int) Math.ceil((float) options.outWidth / width);
        int y = (int) Math.ceil((float) options.outHeight / height);
        // Sampling applies only when both sides exceed the target, and the larger ratio wins. For
        // example, 4000x3000 to 200x200 gives x 20 and y 15, so inSampleSize is 20, which the
        // decoder rounds down to 16.
        if (x > 1 && y > 1) {
            if (x > y) {
                options.inSampleSize = x;
            } else {
                options.inSampleSize = y;
            }
        }

        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        // The final scale sets exactly width by height, so the aspect ratio is not kept.
        bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);

        return bitmap;
    }

    public static String findImagePath(Context context, int imageID) {
        return getImagePath(context, imageID);
    }

    public static String findImageName(Context context, int imageID) {
        return getImageName(context, imageID);
    }
}
