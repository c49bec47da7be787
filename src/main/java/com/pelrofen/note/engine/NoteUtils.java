/*
 * Static helpers for the note engine: logging forwarded to an injected AppLogger, bitmap decoding
 * with sample sizes, bitmap saving, EXIF orientation, plain text file I/O, soft keyboard control,
 * a touch-slop test and kernel version parsing. The log methods need setLogger to have run first,
 * so helpers that log, such as saveBitmap, loadBitmap, calculateSampleSize and getKernelVersion,
 * throw IllegalStateException before then. The bitmap loaders decode twice: a bounds-only pass
 * reads the image size, then a second pass decodes with a sample size computed from it. The shared
 * state is the logger, a public Paint and one reused Matrix, with no locking around any of them.
 */
package com.pelrofen.note.engine;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.Environment;
import android.text.TextUtils;
import android.view.ViewConfiguration;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.pelrofen.log.AppLogger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @ClassName: com.pelrofen.note.engine.NoteUtils.java
 * @Description: Utility class
 */
public class NoteUtils {
	/**
	 * Set through setLogger; every log method below checks it and throws IllegalStateException
	 * while it is null.
	 */
	static AppLogger mLogger;

	/**
	 * One Paint object used by every caller, with filtering, anti-aliasing and dithering turned on
	 * by the static block; a change made by one caller affects all the others.
	 */
	public static Paint mPaint = new Paint();
	static {
		mPaint.setFilterBitmap(true);
		mPaint.setAntiAlias(true);
		mPaint.setDither(true);
	}

	/**
	 * A null logger is rejected with IllegalArgumentException; calling this again replaces the
	 * earlier logger.
	 */
	public static void setLogger(AppLogger logger) {
		if (logger == null) {
			throw new IllegalArgumentException("logger can't be null");
		}
		mLogger = logger;
	}

	public static void logInfo(String tag, String msg) {
		if (mLogger == null) {
			throw new IllegalStateException("mLogger can't be null");
		}
		mLogger.info(tag, msg);
	}

	public static void logInfo(String msg) {
		if (mLogger == null) {
			throw new IllegalStateException("mLogger can't be null");
		}
		mLogger.info(msg);
	}

	public static void logError(String tag, String msg) {
		if (mLogger == null) {
			throw new IllegalStateException("mLogger can't be null");
		}
		mLogger.error(tag, msg);
	}

	public static void logError(String msg) {
		if (mLogger == null) {
			throw new IllegalStateException("mLogger can't be null");
		}
		mLogger.error(msg);
	}

	public static void logWarn(String tag, String msg) {
		if (mLogger == null) {
			throw new IllegalStateException("mLogger can't be null");
		}
		mLogger.warn(tag, msg);
	}

	public static void logWarn(String msg) {
		if (mLogger == null) {
			throw new IllegalStateException("mLogger can't be null");
		}
		mLogger.warn(msg);
	}

	public static void logDebug(String tag, String msg) {
		if (mLogger == null) {
			throw new IllegalStateException("mLogger can't be null");
		}
		mLogger.debug(tag, msg);
	}

	/**
	 * Per-app heap limit in megabytes from ActivityManager, read through the context that
	 * NoteApplication holds.
	 */
	public static int getAppMemoryClass() {
		ActivityManager activityManager = (ActivityManager) NoteApplication
				.getAppContext().getSystemService(Context.ACTIVITY_SERVICE);
		return activityManager.getMemoryClass();
	}

	/**
	 * Each RGB channel x becomes 255 - x, and Color.rgb makes the result fully opaque; for
	 * example, 0x80FF0000 (half-transparent red) becomes 0xFF00FFFF (opaque cyan).
	 */
	public static int invertColor(int color) {
		return Color.rgb(255 - Color.red(color), 255 - Color.green(color),
				255 - Color.blue(color));
	}

	/**
	 * Replaces any existing file; an IOException is printed, not thrown, so the caller gets no
	 * sign that the write failed.
	 */
	public static void writeTextFile(String content, String path) {
		try {
			BufferedWriter bw = new BufferedWriter(new FileWriter(path));
			bw.write(content);
			bw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Joins all lines with their line breaks removed, because readLine strips them; a missing or
	 * unreadable file yields whatever was read before the failure, possibly the empty string.
	 */
	public static String readTextFile(String path) {
		BufferedReader reader = null;
		StringBuilder str = new StringBuilder();
		try {
			reader = new BufferedReader(new FileReader(path));
			String temp = "";
			while ((temp = reader.readLine()) != null) {
				str.append(temp);
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			// ignored
		} finally {
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return str.toString();
	}

	public static void saveBitmap(Bitmap bitmap, String filename) {
		saveBitmap(bitmap, filename, CompressFormat.PNG);
	}

	/**
	 * The default quality is 80; Bitmap.compress ignores quality for PNG, so it matters only for
	 * lossy formats.
	 */
	public static void saveBitmap(Bitmap bitmap, String filename,
			CompressFormat format) {
		saveBitmap(bitmap, filename, format, 80);
	}

	/**
	 * A null bitmap is logged and skipped. The parent folder is created first so that
	 * FileOutputStream does not fail on a missing directory; errors are printed rather than
	 * thrown, and the stream is closed in finally whenever it was opened.
	 */
	public static void saveBitmap(Bitmap bitmap, String filename,
			CompressFormat format, int quality) {
		if (bitmap == null) {
			logInfo("Util", "saveBitmap() bitmap null");
			return;
		}

		FileOutputStream out = null;
		try {
			logInfo("Util", "saveBitmap() path:" + filename);
			createDirectoryIfNotExists(new File(filename).getParent());
			out = new FileOutputStream(filename);
			bitmap.compress(format, quality, out);
			out.flush();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Re-encodes the image at fromPath to toPath as PNG, shrunk by calculateSampleSize and decoded
	 * as RGB_565, so any transparency is lost. If either path is empty, it returns at once.
	 * maxWidth serves as the limit for both width and height.
	 */
	public static void copyBitmapFile2(String fromPath, String toPath,
			int maxWidth, int maxHeight) {
		if (TextUtils.isEmpty(fromPath) || TextUtils.isEmpty(toPath)) {
			return;
		}
		Options options = new Options();
		options.inSampleSize = 1;
		// In the bounds-only pass, decodeFile returns no pixels and only fills outWidth and
		// outHeight, which the sample size calculation needs.
		options.inJustDecodeBounds = true;
		Bitmap bitmap = BitmapFactory.decodeFile(fromPath, options);
		if (!options.mCancel && options.outWidth != -1) {
			int outHeight = options.outHeight;
		}
		int maxSideLength = maxWidth;
		options.inSampleSize = calculateSampleSize(options, maxSideLength,
				maxSideLength);
		logInfo("Util", "copyBitmapFile() bitmap " + "outheight:"
				+ options.outHeight + " outwidth:" + options.outWidth
				+ " maxSideLength:" + maxSideLength + " inSampleSize:"
				+ options.inSampleSize);
		options.inJustDecodeBounds = false;
		options.inDither = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		bitmap = BitmapFactory.decodeFile(fromPath, options);
		if (bitmap == null) {
			logError("Util", "copyBitmapFile() bitmap null");
		} else {
			logInfo("Util", "copyBitmapFile() bitmap height:"
					+ bitmap.getHeight() + " width:" + bitmap.getWidth());
			saveBitmap(bitmap, toPath);
		}
	}

	/**
	 * Same as the four-argument form with EXIF rotation turned on.
	 */
	public static Bitmap loadBitmap(String path, int reqWidth, int reqHeight) {
		return loadBitmap(path, reqWidth, reqHeight, true);
	}

	/**
	 * Decodes with a factor from calculateInSampleSize. When scales is given, it must hold at
	 * least two floats: they receive the ratios of the requested size to the full, unsampled size.
	 * For example, a 4000x3000 image with a 1000x750 request gives 0.25 and 0.25. An empty path or
	 * an OutOfMemoryError during decode yields null.
	 */
	public static Bitmap loadBitmapScaled(String path, int reqWidth,
			int reqHeight, float[] scales) {
		Bitmap result = null;

		if (!TextUtils.isEmpty(path)) {
			final Options options = new Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);

			// Calculate inSampleSize
			options.inSampleSize = calculateInSampleSize(options, reqWidth,
					reqHeight);

			// Decode bitmap with inSampleSize set
			options.inJustDecodeBounds = false;

			if (scales != null) {
				scales[0] = reqWidth * 1.0F / options.outWidth;
				scales[1] = reqHeight * 1.0F / options.outHeight;
			}
			try {
				result = BitmapFactory.decodeFile(path, options);
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
		return result;
	}

	/**
	 * Trace for 4000x3000 with a 1000x750 request: width > height, so the start value is
	 * round(3000/750) = 4; 12,000,000 pixels / 16 = 750,000 is below the cap of 1000*750*2 =
	 * 1,500,000, so 4 is returned. An image that fits within both requested sides keeps 1.
	 */
	private static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			if (width > height) {
				inSampleSize = Math.round((float) height / (float) reqHeight);
			} else {
				inSampleSize = Math.round((float) width / (float) reqWidth);
			}

			final float totalPixels = width * height;

			// Anything more than 2x the requested pixels we'll sample down
			// further
			final float totalReqPixelsCap = reqWidth * reqHeight * 2;

			// Raises the factor one step at a time, not in powers of two, until the decoded pixel
			// count is at most twice the requested area.
			while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
				inSampleSize++;
			}
		}
		return inSampleSize;
	}

	/**
	 * Scales the image down with computeSampleSize, which receives maxWidth as the minimum side
	 * length and maxHeight as a pixel budget rather than a height; -1 turns either limit off. When
	 * flag is set, rotated EXIF orientations are undone by drawing into a new rotated bitmap. On
	 * any failure, it returns the bitmap held at that moment: null if decoding failed, or the
	 * unrotated bitmap if only the rotation failed.
	 */
	public static Bitmap loadBitmap(String path, int maxWidth, int maxHeight,
			boolean flag) {
		Bitmap bitmap = null;
		Options options = new Options();
		try {
			options.inSampleSize = 1;
			options.inJustDecodeBounds = true;
			bitmap = BitmapFactory.decodeFile(path, options);
			// When the decoder cannot read the file, it leaves -1 in the bounds, so no full decode
			// is attempted.
			if (options.mCancel || options.outWidth == -1
					|| options.outHeight == -1) {
				logInfo("Util", "loadBitmap cancel:" + options.mCancel);
				bitmap = null;
			} else {
				logInfo("Util", "copyBitmapFile() bitmap " + "outheight:"
						+ options.outHeight + " outwidth:" + options.outWidth);
				options.inSampleSize = computeSampleSize(options, maxWidth,
						maxHeight);
				options.inJustDecodeBounds = false;
				options.inDither = false;
				options.inPreferredConfig = Bitmap.Config.RGB_565;
				bitmap = BitmapFactory.decodeFile(path, options);
				logInfo("Util", "loadBitmap bitmap:" + bitmap);
				if (bitmap == null) {
					bitmap = null;
				} else {
					if (flag) {
						int orientation = readExifOrientation(path);
						if (orientation != ExifInterface.ORIENTATION_NORMAL) {
							Matrix matrix = new Matrix();
							final int rotation = exifOrientationToDegrees(orientation);
							matrix.postRotate(rotation);
							bitmap = Bitmap.createBitmap(bitmap, 0, 0,
									bitmap.getWidth(), bitmap.getHeight(),
									matrix, false);
						}
					}
				}
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			System.gc();
		} catch (Exception e) {
			e.printStackTrace();
			logDebug("Util", "image read error:" + e);
		}
		return bitmap;
	}

	/**
	 * Takes the larger of the two size-to-limit ratios (integer division, at least 1) and rounds
	 * it up to a power of two when it is 8 or less, or up to a multiple of 8 above that. For
	 * example, 3000x2000 with a 1000x1000 limit gives ratios 3 and 2, and 3 becomes 4; 20000x500
	 * gives 20, which becomes 24. A zero limit throws ArithmeticException in the log line.
	 */
	public static int calculateSampleSize(Options options, int maxWidth,
			int maxHeight) {
		int initialSize = 1;
		logInfo("Util", "copyBitmapFile() options.outWidth/maxWidth:"
				+ options.outWidth / maxWidth + "options.outHeight/maxHeight"
				+ options.outHeight / maxHeight);
		int roundedSize = Math.max(
				Math.max(options.outWidth / maxWidth, options.outHeight
						/ maxHeight), 1);
		if (roundedSize <= 8) {
			while (initialSize < roundedSize) {
				initialSize <<= 1;
			}
		} else {
			initialSize = (roundedSize + 7) / 8 * 8;
		}
		return initialSize;
	}

	/**
	 * Only the three pure rotations map to degrees; normal, undefined, flipped and transposed
	 * values all give 0.
	 */
	public static int exifOrientationToDegrees(int orientation) {
		int rotation = 0;
		switch (orientation) {
		case ExifInterface.ORIENTATION_ROTATE_90:
			rotation = 90;
			break;
		case ExifInterface.ORIENTATION_ROTATE_180:
			rotation = 180;
			break;
		case ExifInterface.ORIENTATION_ROTATE_270:
			rotation = 270;
			break;
		}
		return rotation;
	}

	/**
	 * Returns ORIENTATION_NORMAL for an empty path or unreadable EXIF data;
	 * ExceptionInInitializerError is caught as well, so a failed ExifInterface class setup also
	 * counts as normal orientation.
	 */
	public static int readExifOrientation(String path) {
		int orientation = ExifInterface.ORIENTATION_NORMAL;
		if (!TextUtils.isEmpty(path)) {
			try {
				ExifInterface exif = new ExifInterface(path);
				orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
						ExifInterface.ORIENTATION_NORMAL);
			} catch (IOException e) {
				e.printStackTrace();
			} catch (ExceptionInInitializerError e) {
				e.printStackTrace();
			}
		}
		return orientation;
	}

	/**
	 * Applies the rounding of calculateSampleSize to the raw factor: 5 becomes 8, and 10 becomes
	 * (10+7)/8*8 = 16.
	 */
	public static int computeSampleSize(Options options, int minSideLength,
			int maxNumOfPixels) {
		int initialSize = computeRawSampleSize(options, minSideLength,
				maxNumOfPixels);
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
	 * lowerBound is the smallest factor that keeps w*h/factor² within maxNumOfPixels; upperBound
	 * is the largest factor that keeps both sides at least minSideLength, and it defaults to 128
	 * when that limit is -1. When the two ranges do not overlap, the pixel limit wins: 4000x3000
	 * with a side of 1000 and 1,000,000 pixels gives lower = ceil(sqrt(12)) = 4 and upper = min(4,
	 * 3) = 3, so the result is 4.
	 */
	private static int computeRawSampleSize(Options options, int minSideLength,
			int maxNumOfPixels) {
		double w = options.outWidth;
		double h = options.outHeight;
		int lowerBound = maxNumOfPixels == -1 ? 1 : (int) Math
				.ceil(Math.sqrt(w * h / maxNumOfPixels));
		int upperBound = minSideLength == -1 ? 128 : (int) Math.min(
				Math.floor(w / minSideLength), Math.floor(h / minSideLength));
		if (upperBound < lowerBound) {
			// return the larger one when there is no overlapping zone.
			return lowerBound;
		}

		if ((maxNumOfPixels == -1) && (minSideLength == -1)) {
			return 1;
		} else if (minSideLength == -1) {
			return lowerBound;
		} else {
			return upperBound;
		}
	}

	/**
	 * Compares only the first two bytes with the JPEG start-of-image marker. An empty or missing
	 * path gives false, and a file shorter than two bytes is compared against the zeros left in
	 * the buffer.
	 */
	public static boolean isJpegFile(String path) {
		boolean is = false;
		if (!TextUtils.isEmpty(path)) {
			DataInputStream dis = null;
			try {
				byte[] temp = new byte[2];
				dis = new DataInputStream(new FileInputStream(path));
				dis.read(temp, 0, 2);
				if (temp[0] == (byte) 0xff && temp[1] == (byte) 0xd8) {
					is = true;
				}
			} catch (FileNotFoundException e) {
				logDebug("isJpgFile", "File missing: " + path);
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (dis != null) {
					try {
						dis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return is;
	}

	/**
	 * A single Matrix reused by every call to invertMatrix.
	 */
	private static Matrix invertMatrix;

	/**
	 * Returns the shared field, so the next call overwrites the result and a caller that keeps it
	 * sees it change. If the matrix cannot be inverted, invert leaves the target untouched, so the
	 * reset identity is returned.
	 */
	public static Matrix invertMatrix(Matrix matrix) {
		if (invertMatrix == null) {
			invertMatrix = new Matrix();
		}
		invertMatrix.reset();
		matrix.invert(invertMatrix);
		return invertMatrix;
	}

	/**
	 * mkdirs also creates missing parent folders; its result is only logged, so a failure only
	 * shows up later, when a file inside is opened.
	 */
	public static void createDirectoryIfNotExists(String path) {
		File dir = new File(path);
		logWarn("Util", "createPathIfNotExites() path:" + path);
		if (!dir.exists()) {
			boolean flag = dir.mkdirs();
			logWarn("Util", "createPathIfNotExites() flag:" + flag);
		}
	}

	/**
	 * Returns false while external storage is mounted. Otherwise it relies on a marker file named
	 * after packageName: the first call creates the file and returns true; later calls return true
	 * only while the file's last-modified time is in the past and at most 6 × 30 days old, and
	 * false once that span has passed or the clock reads earlier than the file.
	 */
	public static boolean isMarkExpired(Context context, String packageName) {
		boolean flag=true;
		String sdCardState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(sdCardState)) {
			flag=false;
		} else {
			long currentTime = System.currentTimeMillis();
			// 创建一个隐藏的文件用于在后面记录时间
			String fileName = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + "." + packageName + "mark";
			logInfo("Util", fileName);
			File file = new File(fileName);
			if (!file.exists()) {
				try {
					file.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} else {
				long modifiedTime = file.lastModified();
				long timeDiff = currentTime - modifiedTime;
				// The long literal keeps the product out of int overflow: 6*30*24*60*60*1000 is
				// 15,552,000,000 ms.
				if (timeDiff > 0 && timeDiff <= 6L * 30 * 24 * 60 * 60 * 1000) {
					flag = true;
				} else { // 时间被调前了 或者 已经超过了6个月
					flag = false;
				}
			}
		}
		return flag;
	}
	
	/**
	 * Compares squared lengths to avoid a square root; a movement counts as inside only when it is
	 * strictly shorter than the slop. For example, a slop of 8 with deltas 5 and 6 gives 61 < 64,
	 * which is true.
	 */
	public static boolean isInTouchSlop(Context context, int deltaX, int deltaY) {
		int touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		logInfo("Util", "isInTouchSquare:" + (touchSlop * touchSlop));
		logInfo("Util", "(deltaX * deltaX + deltaY*deltaY):"
				+ (deltaX * deltaX + deltaY*deltaY));
		if ((deltaX * deltaX + deltaY*deltaY) < (touchSlop * touchSlop)) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * A null view does nothing; exceptions from the input method service are printed, not thrown.
	 */
	public static void hideKeyboard(Context context, EditText v) {
		if (v != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			try {
				inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Handles null and exceptions as hideKeyboard does; the flag value 0 requests no extra
	 * options.
	 */
	public static void showKeyboard(Context context, EditText v) {
		if (v != null) {
			InputMethodManager inputMethodManager = (InputMethodManager) context
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			try {
				inputMethodManager.showSoftInput(v, 0);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Parses the first line of /proc/version into the release, then a newline, the builder and the
	 * build number joined by a space, then another newline and the rest of the line. It returns
	 * "Unavailable" when the line does not match or the file cannot be read.
	 * DeviceUtils.isCyanogenMod searches this text.
	 */
	public static String getKernelVersion() {
		String procVersionStr;
		try {
			final String PROC_VERSION_REGEX = 
					"\\w+\\s+" + /* ignore: Linux */
					"\\w+\\s+" + /* ignore: version */
					"([^\\s]+)\\s+" + /* group 1: 2.6.22-omap1 */
					"\\(([^\\s@]+(?:@[^\\s.]+)?)[^)]*\\)\\s+" + /* group 2: (xxxxxx@xxxxx.constant) */
					"\\((?:[^(]*\\([^)]*\\))?[^)]*\\)\\s+" + /* ignore: (gcc ..) */
					"([^\\s]+)\\s+" + /* group 3: #26 */
					"(?:PREEMPT\\s+)?" + /* ignore: PREEMPT (optional) */
					"(.+)"; /* group 4: date */
			procVersionStr = readFirstLine("/proc/version");
			Pattern p = Pattern.compile(PROC_VERSION_REGEX);
			Matcher m = p.matcher(procVersionStr);

			if (!m.matches()) {
				logError("Regex did not match on /proc/version: " + procVersionStr);
				return "Unavailable";
			} else if (m.groupCount() < 4) {
				logError("Regex match on /proc/version only returned "
						+ m.groupCount() + " groups");
				return "Unavailable";
			} else {
				return (new StringBuilder(m.group(1)).append("\n")
						.append(m.group(2)).append(" ").append(m.group(3))
						.append("\n").append(m.group(4))).toString();
			}
		} catch (IOException e) {
			logError("IO Exception when getting kernel version for Device Info screen "
							+ e.getMessage());
			return "Unavailable";
		}
	}

	/**
	 * Only one line is needed, so a 256-char buffer is used; closing in finally releases the file
	 * even when readLine throws, and an empty file gives null.
	 */
	private static String readFirstLine(String fileName) throws IOException {
		BufferedReader reader = new BufferedReader(new FileReader(fileName),
				256);
		try {
			return reader.readLine();
		} finally {
			reader.close();
		}
	}
}
