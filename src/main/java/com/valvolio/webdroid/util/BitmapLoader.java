/*
 * Produces small bitmaps for a file path. loadBitmap and loadBitmapFromFile first ask the
 * MediaStore for a micro thumbnail through loadThumbnail, and decode the file itself only when
 * none is found. That decode is two-pass: a bounds-only decode fills in the image size, and
 * computeSampleSize and calculateInSampleSize turn it into a sample size from a side limit and a
 * pixel limit chosen by type, which the second decode then uses. For type 3 the result is then
 * scaled and center-cropped to 60x60 by resizeBitmap and transformBitmap, which recycle the
 * bitmaps they replace. loadBitmap swallows failures and retries once through loadBitmapFromFile
 * on OutOfMemoryError.
 */
package com.valvolio.webdroid.util;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.provider.MediaStore;

import com.valvolio.GFile.FileFactory;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class BitmapLoader {
    /**
     * Rounds the raw factor from computeSampleSize: up to the next power of two while it is at
     * most 8, otherwise up to a multiple of 8. For example 3 becomes 4, 8 stays 8, and 9 becomes
     * (9+7)/8*8 = 16.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int maxSide, int maxPixels) {
      int initialSize = computeSampleSize(options, maxSide, maxPixels);

      int roundedSize;
      if (initialSize <= 8) {
        roundedSize = 1;
        while (roundedSize < initialSize) {
          roundedSize <<= 1;
        }
      } else {
        roundedSize = (initialSize + 7) / 8 * 8;
      }

      return roundedSize;
  }
    
    /**
     * Looks up the MediaStore row whose DATA column equals the exact path and returns that image's
     * micro thumbnail. It returns null when no row matches or when the query throws
     * IllegalStateException or NullPointerException; only the first row by _ID is used.
     */
    public static Bitmap loadThumbnail(Context context, String filename) {
    	Bitmap loadedBitmap = null;
        try {
        	String[] projection = new String[] 
        		{
        		MediaStore.Images.Media._ID,
        		MediaStore.Images.Media.DATA				
        		};
        	Cursor cur = MediaStore.Images.Media.query(context.getContentResolver(), MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, MediaStore.Images.Media.DATA + "=?" , new String[]{filename}, MediaStore.Images.Media._ID);
			if (cur != null && cur.getCount() > 0) {
				cur.moveToFirst();
				int id = cur.getInt(cur.getColumnIndex(MediaStore.Images.Media._ID));
				cur.close();
				loadedBitmap = MediaStore.Images.Thumbnails.getThumbnail(context.getContentResolver(), id, MediaStore.Images.Thumbnails.MICRO_KIND, null);
			} else if (cur != null) {
				cur.close();
			}
		} catch (IllegalStateException e) {
		} catch (java.lang.NullPointerException e) {
        }
        return loadedBitmap;
    }
    
    public static Bitmap loadBitmap(Context context, String filename, int type) {
    	Bitmap loadedBitmap = null;

    	// Type 1 allows 320 pixels per side and 196608 pixels in total, and every other type uses
    	// 60 and 3600; type 3 is additionally cropped after decoding.
    	boolean isHD = type == 1;
		int max_pix = isHD ? 320 : 60;
		int max_num_pixels = isHD ? 196608 : 3600;
		
    	BitmapFactory.Options options = null;
		
    	// A MediaStore thumbnail, when present, is returned as is, without the size limits or the
    	// type 3 crop.
    	loadedBitmap = loadThumbnail(context, filename);
    	if (loadedBitmap == null) {
    		try {
            	options = new BitmapFactory.Options();
                options.inSampleSize=2;
                // A bounds-only decode fills outWidth and outHeight before the sample size is
                // computed.
                options.inJustDecodeBounds = true;
                try (FileInputStream in = new FileInputStream(filename)) {
                	BitmapFactory.decodeStream(in, null, options);
                }
                // Example for a 4000x3000 image of type 1: the lower bound is
                // ceil(sqrt(12000000/196608)) = 8 and the upper bound is min(floor(12.5),
                // floor(9.375)) = 9, so 9 is returned and rounded to 16.
                options.inSampleSize=calculateInSampleSize(options,max_pix,max_num_pixels);
                options.inJustDecodeBounds = false;
                options.inDither=false;
                options.inPreferredConfig = Bitmap.Config.ARGB_8888;
    			
				File file = FileFactory.create(filename);
				
	            try (FileInputStream in = new FileInputStream(file)) {
	            	loadedBitmap = BitmapFactory.decodeStream(in, null, options);
	            }
	            if (type == 3) {
	            	// Mode 2 sets the recycle bit, so the decoded bitmap is recycled once a scaled
	            	// or cropped copy replaces it.
	            	loadedBitmap = resizeBitmap(loadedBitmap, 60, 60, 2);
	            }
			} catch (Exception e) {
				loadedBitmap = null;
			} catch (OutOfMemoryError e) {
				// On OutOfMemoryError the heap is collected and the load is repeated through
				// loadBitmapFromFile; any Throwable from that retry leaves the result null.
				System.gc();
				loadedBitmap = null;
				try {
					// 内存不足时以原始采样率重试
					loadedBitmap = loadBitmapFromFile(context, filename, type);
            	} catch (Throwable e1) {
				}
			}                                
            
    	}
        return loadedBitmap;
    }
    
    /**
     * Scales by the shorter side so that it meets the target, and returns null for a null source.
     * It then calls transformBitmap with bit 1 forced on, so the result is cropped rather than
     * padded; bit 2 of mode asks for the source to be recycled.
     */
    public static Bitmap resizeBitmap(Bitmap source, int pwidth, int pheight, int mode) {
    	if (source == null) {
    		return null;
    	}
    	float scale;
    	if (source.getWidth() < source.getHeight()) {
    		scale = (float)pwidth/(float)source.getWidth();
    	} else {
    		scale = (float)pheight/(float)source.getHeight();
    	}
    	Matrix matrix = new Matrix();
    	matrix.setScale(scale, scale);
    	Bitmap result = transformBitmap(matrix, source, pwidth, pheight, mode|1);
    	return result;
    }
    
    /**
     * Bit 1 of options selects cropping and bit 2 selects recycling of the source. Without the
     * crop bit, a source smaller than the target in either dimension is centered unscaled on a new
     * pwidth x pheight canvas.
     */
    private static Bitmap transformBitmap(Matrix scaler,
    		Bitmap source, int pwidth, int pheight, int options) {
        boolean recycle = (options & 2) != 0;
        boolean crop = (options & 1) != 0;

        int deltaX = source.getWidth() - pwidth;
        int deltaY = source.getHeight() - pheight;
        if (!crop && (deltaX < 0 || deltaY < 0)) {
            Bitmap b2 = Bitmap.createBitmap(pwidth, pheight, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(b2);

            int deltaXHalf = Math.max(0, deltaX / 2);
            int deltaYHalf = Math.max(0, deltaY / 2);
            Rect src = new Rect(deltaXHalf, deltaYHalf,
                    deltaXHalf + Math.min(pwidth, source.getWidth()),
                    deltaYHalf + Math.min(pheight, source.getHeight()));
            int width = src.width();
            int height = src.height();
            int left = (pwidth - width) / 2;
            int top = (pheight - height) / 2;

            // dst has the same size as src and is centered in the target. For example, a 40x80
            // source into 60x60 takes a 40x60 src starting at y=10 and draws it at x=10.
            Rect dst = new Rect(left, top, pwidth - left, pheight - top);
            c.drawBitmap(source, src, dst, null);
            if (recycle) {
                source.recycle();
            }
            return b2;
        }
        
        float bitmapWidthF = source.getWidth();
        float bitmapHeightF = source.getHeight();
        float bitmapAspect = bitmapWidthF / bitmapHeightF;
        float viewAspect   = (float) pwidth / pheight;
        // The scale is recomputed here, replacing the one set on the matrix passed in. A source
        // wider than the target aspect is scaled to the target height, otherwise to the target
        // width, so that it covers the target. Scales from 0.9 to 1 are skipped, and the source is
        // cropped unscaled.
        if (bitmapAspect > viewAspect) {
        	float scale = pheight / bitmapHeightF;
        	if (scale < .9F || scale > 1F) {
        		scaler.setScale(scale, scale);
        	} else {
        		scaler = null;
        	}
        } else {
        	float scale = pwidth / bitmapWidthF;
        	if (scale < .9F || scale > 1F) {
        		scaler.setScale(scale, scale);
        	} else {
        		scaler = null;
        	}
        }
        
        Bitmap b1;
        if (scaler != null) {
            b1 = Bitmap.createBitmap(source, 0, 0,
                source.getWidth(), source.getHeight(), scaler, true);
        } else {
            b1 = source;
        }

        if (recycle && b1 != source) {
            source.recycle();
        }

        int dx1 = Math.max(0, b1.getWidth() - pwidth);
        int dy1 = Math.max(0, b1.getHeight() - pheight);

        // Crops the centered pwidth x pheight window. For example, a 120x90 source into 60x60 is
        // scaled by 60/90 to 80x60 and cropped from x=10.
        Bitmap b2 = Bitmap.createBitmap(b1, dx1 / 2, dy1 / 2, pwidth, pheight);

        // The intermediate scaled bitmap is recycled after the crop; the source itself is recycled
        // only when the recycle bit is set.
        if (b2 != b1) {
            if (recycle || b1 != source) {
                b1.recycle();
            }
        }

        return b2;
    }
    
    /**
     * The lower bound is the factor that brings the pixel count under maxPixels, and the upper
     * bound is the largest factor that keeps both sides at least maxSide; -1 disables either
     * limit. When the bounds conflict the lower one wins: 100x80 with 60 and 3600 gives lower 2,
     * upper 1 and result 2.
     */
    private static int computeSampleSize(BitmapFactory.Options options, int maxSide, int maxPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
        int lowerBound = (maxPixels == -1) ? 1 :
      (int) Math.ceil(Math.sqrt(w * h / maxPixels));
    int upperBound;
    if (maxSide == -1) {
      upperBound = 128;
    } else {
      upperBound = (int) Math.min(Math.floor(w / maxSide),
        Math.floor(h / maxSide));
    }

    if (upperBound < lowerBound) {
      // return the larger one when there is no overlapping zone.
      return lowerBound;
    }

    // With both limits set and compatible, the upper bound is returned, the coarsest factor that
    // still leaves each side at least maxSide.
    if ((maxPixels == -1) && (maxSide == -1)) {
      return 1;
    } else if (maxSide == -1) {
      return lowerBound;
    } else {
      return upperBound;
    }
  }
    
    /**
     * Does the same two-pass decode as loadBitmap, but the bounds pass reads through decodeFile
     * and only IOException from the second decode is caught. Other exceptions and errors reach the
     * caller.
     */
    public static Bitmap loadBitmapFromFile(Context context, String filename, int type) {
		boolean isHD = type == 1;
		int max_pix = isHD ? 320 : 60;
		int max_num_pixels = isHD ? 196608 : 3600;
		
		Bitmap loadedBitmap = null;
    	BitmapFactory.Options options = null;

    	loadedBitmap = loadThumbnail(context, filename);
    	if (loadedBitmap == null) {
    		
        	options = new BitmapFactory.Options();
            options.inSampleSize = 1;
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filename, options);
            options.inSampleSize = calculateInSampleSize(options,max_pix,max_num_pixels);
            options.inJustDecodeBounds = false;
            options.inDither = false;
            options.inPreferredConfig = Bitmap.Config.ARGB_8888;
			File file = FileFactory.create(filename);
			
			try (FileInputStream in = new FileInputStream(file)) {
	            loadedBitmap = BitmapFactory.decodeStream(in, null, options);
	            if (type == 3) {
	            	loadedBitmap = resizeBitmap(loadedBitmap, 60, 60, 2);
	            }
			} catch (IOException e) {
				e.printStackTrace();
			}
    	} 
        return loadedBitmap;
    }
}
