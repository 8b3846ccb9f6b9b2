/*
 * Static helpers for bitmaps and touch geometry: reading image bounds, scaling, resizing through
 * OpenCV, rotating and saving as PNG, hit-testing pointer positions, sampling quantized gray and
 * tinting. The file operations chain together: resizeFileInPlace decodes and resizes with
 * loadResizedBitmap, which calls resizeBitmap, and then overwrites the same path through
 * saveBitmapAsPng. The hit tests build on isTouchNearCenter, and the shifted variants move a copy
 * of the top-left point before delegating to it. No state is shared apart from the log tag.
 */
package com.welledor.songreader.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.TypedValue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.opencv.android.Utils;
import org.opencv.core.Mat;
import org.opencv.core.Size;
import org.opencv.imgproc.Imgproc;

public class PaintUtil {

	private static String logTag = "PaintUtil";

	/**
	 * Divide difference between given param. by 2
	 * 
	 * @param y
	 * @param x
	 * @return
	 */
	public static float halfDifference(float y, float x) {
		return quotientOfDifference(y, x, 2);
	}

	/**
	 * Quotient of difference between given param. by divisor
	 * 
	 * @param y
	 * @param x
	 * @param divisor
	 * @return
	 */
	public static float quotientOfDifference(float y, float x, float divisor) {
		// halfDifference(10, 4) gives (10 - 4) / 2 = 3. Because this is float division, a zero
		// divisor yields infinity or NaN and does not throw.
		return (y - x) / divisor;
	}

	/**
	 * Get horizontal and vertical size of given pictute (based on file path)
	 * 
	 * @param filePath
	 * @return
	 */
	public static Point getImageSize(String filePath) {

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only decoding fills outWidth and outHeight without allocating any pixels, so the
		// decode call's return value is not needed.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filePath, options);

		return new Point(options.outWidth, options.outHeight);
	}

	/**
	 * 
	 * Scale input bitmap to given height
	 * 
	 * @param b
	 *            input bitmap
	 * @param maxHeight
	 *            max height of bitmap
	 * @return scale bitmap
	 */
	public static Bitmap scaleToHeight(Bitmap b, float maxHeight) {

		int inHeight = b.getHeight();
		int inWidth = b.getWidth();
		int outWidth = inWidth;
		int outHeight = inHeight;

		boolean scaleResult;
		Matrix mtx = new Matrix();

		// The factor keeps the aspect ratio. For example, a 300x400 input with maxHeight 200 gets
		// scale 0.5 and comes out 150x200. A non-positive maxHeight falls back to a factor of 0.1.
		float scale = maxHeight / inHeight;

		if (scale <= 0) {
			scale = 0.1f;
		}

		scaleResult = mtx.postScale(scale, scale);

		Logger.logDebug(logTag, "scale height:" + scale + ", width:" + inWidth + " height:" + inHeight + ", scaleResult:" + scaleResult);

		Bitmap bOut;
		try {
			// The source region is always the full input size, and the matrix does the shrinking.
			// If createBitmap rejects the arguments, a blank ARGB_4444 bitmap of at least 1x1 at
			// the source size is returned, not a scaled one.
			bOut = Bitmap.createBitmap(b, 0, 0, outWidth, outHeight, mtx, false);
		} catch (IllegalArgumentException iae) {
			if (outWidth < 1) 
				outWidth = 1;
			if (outHeight < 1) 
				outHeight = 1;
					
			Bitmap.Config conf = Bitmap.Config.ARGB_4444;
			Logger.logInfo(logTag, "cant do original bitmap, create dummy:" + outWidth + ", height:" + outHeight);
			bOut = Bitmap.createBitmap(outWidth, outHeight, conf);
		}

		return bOut;

	}

	/**
	 * Resize bitmap
	 * 
	 * @param image
	 * @param newWidth
	 * @param newHeight
	 * @return
	 */
	public static Bitmap resizeBitmap(Bitmap image, int newWidth, int newHeight) {

		// The output is stretched to exactly newWidth x newHeight without keeping the aspect
		// ratio. It is copied into an RGB_565 bitmap, so any alpha is dropped.
		Mat source = new Mat();
		Utils.bitmapToMat(image, source);
		Mat resized = new Mat();
		Imgproc.resize(source, resized, new Size(newWidth, newHeight));
		Bitmap bitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.RGB_565);
		Utils.matToBitmap(resized, bitmap);
		return bitmap;
	}

	/**
	 * Load and resize bitmap from given file
	 * 
	 * @param filePath
	 * @param newWidth
	 * @param newHeight
	 * @return
	 */
	public static Bitmap loadResizedBitmap(String filePath, int newWidth, int newHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The file is decoded at full size before resizing. A failed decode returns null, which is
		// passed straight on to resizeBitmap.
		Bitmap image = BitmapFactory.decodeFile(filePath, options);
		return resizeBitmap(image, newWidth, newHeight);
	}

	/**
	 * Save bitmap to png file specified by outFile
	 * 
	 * @param bitmap
	 * @param outFile
	 */
	public static void saveBitmapAsPng(Bitmap bitmap, String outFile) {
		try {

			FileOutputStream out = new FileOutputStream(outFile);
			// PNG is lossless, so compress ignores the quality value 90. Any exception is printed
			// and swallowed, so the caller cannot tell that the write failed.
			bitmap.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.close();

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Resize image in place
	 * 
	 * @param filePath
	 * @param newWidth
	 * @param newHeight
	 */
	public static void resizeFileInPlace(String filePath, int newWidth, int newHeight) {
		Bitmap bitmap = loadResizedBitmap(filePath, newWidth, newHeight);
		// The original path is overwritten with PNG data whatever the file's extension is.
		saveBitmapAsPng(bitmap, filePath);
	}

	/**
	 * Check if pointer is touched near center point
	 * 
	 * @param topLeft
	 *            - top-left point of shape
	 * @param pShapeHeight
	 *            - height of shape
	 * @param pShapeWidth
	 *            - width of shape
	 * @param pX
	 *            - x-position of pointer
	 * @param pY
	 *            - y-position of pointer
	 * @return
	 */
	public static boolean isTouchNearCenter(PointF topLeft, int pShapeHeight, int pShapeWidth, float pX, float pY) {

		// Integer division truncates, so a width of 15 adds 7. The radius comes from the height
		// alone plus 5 pixels of slack. For topLeft (100, 50), height 20 and width 40, the center
		// is (120, 60) and the radius is 15, which accepts x 105..135 and y 45..75.
		float centerX = topLeft.x + pShapeWidth / 2;
		float centerY = topLeft.y + pShapeHeight / 2;
		float shapeRadius = pShapeHeight / 2 + 5;

		return centerX - shapeRadius <= pX && centerY - shapeRadius <= pY && centerX + shapeRadius >= pX && centerY + shapeRadius >= pY;
	}

	/**
	 * Check if pointer lies inside rectangle starting at given top-left point
	 * 
	 * @param topLeft
	 *            - top-left point
	 * @param pShapeHeight
	 *            - height of shape
	 * @param pShapeWidth
	 *            - width of shape
	 * @param pX
	 *            - x-position of pointer
	 * @param pY
	 *            - y-position of pointer
	 * @return
	 */
	public static boolean isPointInBounds(PointF topLeft, int pShapeHeight, int pShapeWidth, float pX, float pY) {

		float left = topLeft.x;
		float top = topLeft.y;
		float right = left + pShapeWidth;
		float bottom = top + pShapeHeight;

		// Every edge is inclusive. For topLeft (10, 10) with width 20 and height 5, the point (30,
		// 15) counts as inside.
		return left <= pX && top <= pY && right >= pX && bottom >= pY;
	}

	public static boolean isTouchNearCenterShifted(PointF topLeft, int pShapeSize, float pX, float pY, float xShift, float yShift) {

		// Shifting a copy leaves the caller's topLeft unchanged. The shape is treated as a square
		// of side pShapeSize.
		PointF shiftedTopLeft = new PointF(topLeft.x, topLeft.y);
		shiftedTopLeft.x += xShift;
		shiftedTopLeft.y += yShift;
		return isTouchNearCenter(shiftedTopLeft, pShapeSize, pShapeSize, pX, pY);
	}

	/**
	 * Check if pointer is near rectangle offset by xShift, yShift specified
	 * pointers
	 * 
	 * @param topLeft
	 *            - top-left point of shape
	 * @param pShapeHeight
	 *            - height of shape
	 * @param pShapeWidth
	 *            - width of shape
	 * @param pX
	 *            - x-position of pointer
	 * @param pY
	 *            - y-position of pointer
	 * @param xShift
	 *            - horizontal offset of weights rectangle
	 * @param yShift
	 *            - vertical offset of weights rectangle
	 * @return
	 */
	public static boolean isTouchNearCenterOffset(PointF topLeft, int pShapeHeight, int pShapeWidth, float pX, float pY, float xShift, float yShift) {

		// Same shifted-copy approach as isTouchNearCenterShifted, but height and width are passed
		// separately. The hit area still depends only on the height.
		PointF shiftedTopLeft = new PointF(topLeft.x, topLeft.y);
		shiftedTopLeft.x += xShift;
		shiftedTopLeft.y += yShift;
		return isTouchNearCenter(shiftedTopLeft, pShapeHeight, pShapeWidth, pX, pY);
	}

	/**
	 * Parse "XxY" string to point representation, where X=point.x, Y=point.y
	 * 
	 * @param sizeStr
	 * @return
	 */
	public static Point parseSizeString(String sizeStr) {

		Point point = new Point();
		// There must be at least one character before the first 'x'. "1280x720" gives (1280, 720),
		// while "x720" or a string with no 'x' gives null. Non-numeric parts such as "1x2x3" make
		// parseInt throw NumberFormatException.
		if (sizeStr != null && sizeStr.indexOf('x') > 0) {

			String sizeX = sizeStr.substring(0, sizeStr.indexOf('x'));
			String sizeY = sizeStr.substring(sizeStr.indexOf('x') + 1, sizeStr.length());

			point.x = Integer.parseInt(sizeX);
			point.y = Integer.parseInt(sizeY);
		} else {
			point = null;
		}
		return point;
	}

	/**
	 * Decode image
	 * 
	 * @param f
	 *            - image file
	 * @return - returns decoded image
	 */
	public static Bitmap decodeBitmapFile(File f) {

		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inPurgeable = true;
		o.inInputShareable = true;
		// RGB_565 uses 2 bytes per pixel and has no alpha. decodeFile returns null if the file
		// cannot be decoded.
		o.inPreferredConfig = Bitmap.Config.RGB_565;

		return BitmapFactory.decodeFile(f.toString(), o);
	}

	/**
	 * Rotate picture at path, rotation 90 degree
	 * 
	 * @param imgFile
	 *            - picture file
	 */
	public static void rotateImageFile(File imgFile) throws IOException {

		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inPurgeable = true;
		o.inInputShareable = true;
		o.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bmp = BitmapFactory.decodeFile(imgFile.toString(), o);

		int w = bmp.getWidth();
		int h = bmp.getHeight();
		
		Matrix mtx = new Matrix();
		// A positive angle turns the image 90 degrees clockwise on screen, and the output swaps
		// width and height.
		mtx.postRotate(90);
		// rotate bitmap
		Logger.logDebug(logTag, "Bytes needed to process image:" + w * h * PaintUtil.bytesPerPixel(bmp.getConfig()));
		Bitmap rotatedBMP = Bitmap.createBitmap(bmp, 0, 0, w, h, mtx, true);
		// The source is recycled before encoding, so both full bitmaps are not held in memory
		// while the PNG is written.
		bmp.recycle();
		System.gc();

		// overwrite original file
		FileOutputStream out = new FileOutputStream(imgFile);
		rotatedBMP.compress(Bitmap.CompressFormat.PNG, 90, out);
		out.flush();
		out.close();
		rotatedBMP.recycle();
		System.gc();
		
		Logger.logDebug(logTag, "Rotation picture done.");
	}
	public static int bytesPerPixel(Bitmap.Config bitmapConfig) {

		int bytesPerPixel;
		// ARGB_8888 counts 4 bytes, RGB_565 and ARGB_4444 count 2, and ALPHA_8, any other config
		// or null counts 1.
		if (bitmapConfig == Bitmap.Config.ARGB_8888) {
			bytesPerPixel = 4;
		} else {
			if (bitmapConfig == Bitmap.Config.RGB_565 || bitmapConfig == Bitmap.Config.ARGB_4444) {
				bytesPerPixel = 2;
			} else {
				if (bitmapConfig == Bitmap.Config.ALPHA_8) {
					bytesPerPixel = 1;
				} else {
					bytesPerPixel = 1;
				}
			}
		}
		return bytesPerPixel;
	}
	
	/**
	 * Return quantized gray pixel color with max 256 gray colors
	 * 
	 * @param bitmap
	 * @param x
	 * @param y
	 * @param quantSize
	 * @return
	 */
	public static int getQuantizedGray(Bitmap bitmap, int x, int y, int quantSize) {

		int color = bitmap.getPixel(x, y);
		int alpha = Color.alpha(color);
		int blue = Color.blue(color);
		int red = Color.red(color);
		int green = Color.green(color);
		
		// quantize colors
		red = quantSize / 2 + red - ((red + quantSize / 2) % quantSize) - 1;
		red = red < 0 ? 0 : red;
		green = quantSize / 2 + green - ((green + quantSize / 2) % quantSize) - 1;
		green = green < 0 ? 0 : green;
		blue = quantSize / 2 + blue - ((blue + quantSize / 2) % quantSize) - 1;
		blue = blue < 0 ? 0 : blue;
		
		// calculate gray
		int gray = (int) (red * 0.21 + green * 0.71 + blue * 0.07);
		
		// The mask clears the alpha byte, so gray 95 returns 0x005F5F5F.
		return Color.rgb(gray, gray, gray) & 0x00FFFFFF;
	}

	/**
	 * Apply color filter on bitmap
	 * 
	 * @param bitmap
	 * @param color
	 * @return
	 */
	public static Bitmap applyColorFilter(Bitmap bitmap, int color) {

		Bitmap ret = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
		Paint paint = new Paint();
		// Each RGB channel is multiplied by the matching channel of color divided by 255, and
		// nothing is added. For example, 0xFF8080 keeps red and roughly halves green and blue. The
		// source bitmap is not modified.
		LightingColorFilter filter = new LightingColorFilter(color, 0x000000);
		paint.setColorFilter(filter);
		Canvas canvas = new Canvas(ret);
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return ret;
	}
	
	public static float getDefaultTextSize(Resources res, int fontSize) {
		// Converts 14 dp to pixels for the display density, so density 2.0 gives 28 px.
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 14.0f, res.getDisplayMetrics());
	}
}
