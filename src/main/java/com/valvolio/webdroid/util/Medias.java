package com.valvolio.webdroid.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.provider.MediaStore;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * description : provide methods to operate the media metadatas
 */
public class Medias {
	/**
	 * Return the id, path and display name of images from android MediaStore's database
	 * 
	 * @param context the context of activity
	 * @param selection where condition,such as "_id !=? and _size<?"
	 * @param selectionArgs args,a new String[]{"1"," 3000"}
	 * @return Cursor 
	 */
	public static Cursor queryImages(Context context,String selection,String[] selectionArgs){
		// The projection order is _id, _data, _display_name. Callers look columns up by name, so
		// the order does not matter to them.
		String[] IMAGE_ITEM_COLS = new String[]{
				MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA,
				MediaStore.Images.Media.DISPLAY_NAME,
		};
		ContentResolver resolver = context.getContentResolver();
		// The result is ordered by ascending _id. The resolver may return null, which
		// getAllImageId checks for but the single-id lookups do not.
		Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_ITEM_COLS, selection, selectionArgs,"_id ASC");
		return cursor;
	}	

	/**
	 * Get image's path represented by the given image_id
	 * 
	 * @param context the context of activity
	 * @param image_id the image's _id provided by Android
	 * @return String the image's path ,eg:"/data/data/com.example.test/image2.png"
	 */
	public static String queryImageByImageId(Context context,int image_id){
		// Returns null when no image has this id. The cursor is closed on both paths.
		String image_path;
		String selection = MediaStore.Images.Media._ID+" = ?";
		String[] selectionArgs = new String[]{image_id+""};
		Cursor cursor = queryImages(context, selection, selectionArgs);
		if (cursor.moveToFirst()) {
			image_path = cursor.getString(cursor.getColumnIndexOrThrow("_data"));
			cursor.close();
		} else {
			image_path = null;
			cursor.close();
		}
		return image_path;
	}
	
	/**
	 * Get image's display name represented by the given image_id
	 * 
	 * @param context the context of activity
	 * @param image_id the image's _id provided by Android
	 * @return String the image's display name ,eg:"image2.png"
	 */
	public static String queryImageNameByImageId(Context context,int image_id){
		// Returns null when no image has this id. The cursor is closed on both paths.
		String image_name;
		String selection = MediaStore.Images.Media._ID+" = ?";
		String[] selectionArgs = new String[]{image_id+""};
		Cursor cursor = queryImages(context, selection, selectionArgs);
		if (cursor.moveToFirst()) {
			image_name = cursor.getString(cursor.getColumnIndexOrThrow("_display_name"));
			cursor.close();
		} else {
			image_name = null;
			cursor.close();
		}
		return image_name;
	}

	/**
	 * get all the id and name of images in Android
	 * 
	 * @param context the context of activity
	 * @return JSONArray containing all the image's id and name,like the following format:
	 * 				[{'id':1625, 'name':'image1.jpg'},{'id':3221,'name':'image2.jpg'},{'id':3256, 'name':'image3.jpg'}]
	 * 
	 */
	public static JSONArray getAllImageId(Context context){
		// Gives an empty array when there are no images or the query returns null. A row whose
		// fields fail to serialise is still added, possibly with no entries.
		JSONArray records = new JSONArray();
		Cursor cursorImage = queryImages(context, null, null);
		if(cursorImage != null && cursorImage.moveToFirst()){
			do{
				JSONObject record = new JSONObject();
				int image_id = cursorImage.getInt(cursorImage.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
				String image_name = cursorImage.getString(cursorImage.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
				try {
					record.put("id", image_id);
					record.put("name", image_name);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				records.put(record);			
			}while(cursorImage.moveToNext());
		}
		if (cursorImage != null)
			cursorImage.close();
		return records;
	}
	
	/**
	 * get a image path represented by its db ID
	 * 
	 * @param context the context of activity
	 * @return String eg:"/data/data/com.example.test/image2.png"
	 */
	
	public static String getImagePath(Context context,int id){
		String image_path = queryImageByImageId(context, id);
		return image_path;
	}
	
	/**
	 * get the image's name by the image's id
	 * @param context the context of activity
	 * @return String eg:"image1.jpg"
	 */
	public static String getImageName(Context context,int id){
		String imageName = queryImageNameByImageId(context,id);
		return imageName;
	}

	
	/**
	 * Decode a Bitmap from the file path with the option
	 * The bitmap will be decoded and scaled to fit the given displayWidth X displayHeight
	 * 
	 * @param path the path of file to open,check that the path can be used 
	 * @param displayWidth final bitmap's width
	 * @param displayHeight final bitmap's height
	 * @return Bitmap scaled to fit the specific width and height
	 */
	public static Bitmap decodeBitmap(String path, int displayWidth, int displayHeight) {
		BitmapFactory.Options op = new BitmapFactory.Options();
		// First pass reads only the dimensions, without allocating pixels.
		op.inJustDecodeBounds = true;
		Bitmap bmp = BitmapFactory.decodeFile(path, op); // 获取尺寸信息
		// op的outWidth, outHeight 就是图片本来的宽高
		int wRatio = (int) Math.ceil(op.outWidth / (float) displayWidth); 
		//得到宽缩小的比例
		int hRatio = (int) Math.ceil(op.outHeight / (float) displayHeight); 
		// 如果超出指定大小，则缩小相应的比例
		if (wRatio > 1 && hRatio > 1) {
			if (wRatio > hRatio) {
				op.inSampleSize = wRatio; 
				//再加载一下的时候就要按比例加载
			} else {
				op.inSampleSize = hRatio;
			}
		}
		op.inJustDecodeBounds = false;
		bmp = BitmapFactory.decodeFile(path, op);
		// The final bitmap is stretched to exactly displayWidth x displayHeight, so the aspect
		// ratio is not kept. If decoding fails, bmp is null and this call throws.
		Bitmap bmp2=Bitmap.createScaledBitmap(bmp, displayWidth, displayHeight, true);
		return bmp2;
	}
}
