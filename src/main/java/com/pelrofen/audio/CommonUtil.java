/*
 * Static helpers for an Android app: level-gated logging through one shared logger, time and
 * duration formatting, Uri-to-path lookup, heap-based cache sizing, zip extraction, sampled bitmap
 * decoding, recursive directory deletion, and HSL colour conversion used to paint a hue picker
 * bitmap. The logging flags are static state set in the static initializer, which also hands the
 * same logger to NoteUtils, and the other helpers here log through it. unzipFile checks each entry
 * with isInsideDir before writing it. decodeSampledBitmap depends on calculateInSampleSize.
 * createHueBitmap builds each pixel through hslToRgb, which calls hueToRgb once per channel.
 */
package com.pelrofen.audio;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.pelrofen.log.AppLogger;
import com.pelrofen.log.AppLoggerFactory;
import com.pelrofen.note.engine.NoteUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class CommonUtil {
    /**
     * Per-level switches, each checked together with logEnabled before a call reaches the logger;
     * the static block sets them all to true and no method here changes them.
     */
    private static boolean infoEnabled;
    private static boolean errorEnabled;
    private static boolean traceEnabled;
    private static boolean debugEnabled;
    private static boolean warnEnabled;
    /**
     * Master switch: when it is false every log method returns without touching the logger,
     * whatever the per-level flags say.
     */
    private static boolean logEnabled = true;
    private static AppLogger logger = AppLoggerFactory.getLogger("LOG");
    static {
        // Gives NoteUtils this same logger instance, so its output goes to the logger named LOG.
        NoteUtils.setLogger(logger);
        infoEnabled = true;
        errorEnabled = true;
        traceEnabled = true;
        debugEnabled = true;
        warnEnabled = true;
    }

    /**
     * A message is passed on only when both logEnabled and the level flag are true; otherwise it
     * is dropped silently. Callers here pass a short tag such as "Util" as s and the text as s1.
     */
    public static void logWarn(String s, String s1) {
        if (logEnabled) {
            if (warnEnabled) {
                logger.warn(s, s1);
            }

        }
    }

    public static void logInfo(String s, String s1) {
        if (logEnabled) {
            if (infoEnabled) {
                logger.info(s, s1);
            }

        }
    }

    public static void logError(String s, String s1) {
        if (logEnabled) {
            if (errorEnabled) {
                logger.error(s, s1);
            }

        }
    }

    public static void logDebug(String s, String s1) {
        if (logEnabled) {
            if (debugEnabled) {
                logger.debug(s, s1);
            }

        }
    }

    /**
     * The Throwable overloads use the same two-flag gate and pass the exception through to the
     * logger.
     */
    public static void logError(String s, String s1, Throwable throwable) {
        if (logEnabled) {
            if (errorEnabled) {
                logger.error(s, s1, throwable);
            }
        }
    }

    public static void logWarn(String s, String s1, Throwable throwable) {
        if (logEnabled) {
            if (warnEnabled) {
                logger.warn(s, s1, throwable);
            }
        }
    }

    /**
     * A new SimpleDateFormat is built on each call, so threads share no formatter state; the
     * default time zone and locale apply.
     */
    public static String formatTimestamp(long timestampInMilliSecond) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
        Date date = new Date(timestampInMilliSecond);
        return formatter.format(date);
    }

    /**
     * Returns "00:00" for zero or negative input. Otherwise seconds are truncated and each field
     * is zero-padded to two digits. Hours wrap at 24. Without showHour, minutes are still taken
     * mod 60, so whole hours are dropped. Example: 3,725,400 ms gives 3725 s, so h=1, m=2, s=5,
     * which is "01:02:05" with showHour and "02:05" without.
     */
    public static String formatDuration(long durationInMiliSecond, boolean showHour) {
        String result = "00:00";
        if (durationInMiliSecond > 0) {
            String hour = "";
            String minute = "";
            String second = "";
            // Truncates toward zero, so 1999 ms counts as 1 second.
            long d = (long) (durationInMiliSecond / 1000.f);// 总秒数
            long s = d % 60;
            long m = d / 60 % 60;
            long h = d / 60 / 60 % 24;
            if (showHour) {
                if (h < 10) {
                    hour = "0" + h + ":";
                } else {
                    hour = h + ":";
                }
            }

            if (m < 10) {
                minute = hour + "0" + m + ":";
            } else {
                minute = hour + m + ":";
            }

            if (s < 10) {
                second = minute + "0" + s;
            } else {
                second = minute + s;
            }

            return second;
        }
        return result;
    }

    /**
     * A file Uri yields its path directly. A content Uri is queried for the MediaStore DATA
     * column, and the value from the first row is used. The result is null for any other scheme, a
     * null cursor or an empty result.
     */
    public static String getFilePathFromUri(Context context, Uri uri) {
        String filePath = null;
        String schema = uri.getScheme();
        if (schema.equals("file")) {
            logDebug("Util", "schema = " + schema);
            filePath = uri.getPath();
        } else if (schema.equals("content")) {
            ContentResolver cr = context.getContentResolver();
            Cursor cursor = cr.query(uri, new String[] {
                    MediaStore.Images.Media.DATA
            }, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    filePath = cursor.getString(0);
                }
                // The cursor is closed only after the string has been read from it.
                cursor.close();
            }
        }

        return filePath;
    }

    /**
     * Uses one eighth of the app's heap budget, in bytes. Example: a memory class of 256 gives
     * 1,048,576 × 256 / 8 = 33,554,432 bytes, which is logged as 32.0.
     */
    public static int getBitmapCacheSize(Context ctx) {
        int memClass = CommonUtil.getMemoryClass2(ctx);
        int bitmapCacheSize = (1024 * 1024 * memClass) / 8;
        logDebug("Util", "BitmapCache: " + (bitmapCacheSize / 1024 / 1024f));
        return bitmapCacheSize;
    }

    /**
     * ActivityManager reports the memory class as the per-app heap limit in megabytes.
     */
    public static int getMemoryClass2(Context ctx) {
        ActivityManager activityManager = (ActivityManager) ctx.getSystemService(
                Context.ACTIVITY_SERVICE);
        return activityManager.getMemoryClass();
    }

    /**
     * Reads entries in stream order. Directory entries become directories; file entries are copied
     * to destinationPath/name after their parent directories are created. If copying one entry
     * fails, the error is logged and the loop goes on, so earlier files remain on disk; the output
     * stream is closed in finally either way. An IOException from getNextEntry or isInsideDir
     * propagates to the caller.
     */
    public static void unzipFile(InputStream inputStream, String destinationPath) throws IOException {
        long start = System.currentTimeMillis();
        ZipInputStream in = new ZipInputStream(inputStream);
        FileOutputStream out = null;
        ZipEntry entry;

        while ((entry = in.getNextEntry()) != null) {
            String name = entry.getName();
            // Each entry name is joined onto the destination and resolved canonically. Names that
            // resolve elsewhere, for example through "../", are skipped with a warning and not
            // written.
            if (!isInsideDir(new File(destinationPath + "/" + name), destinationPath)) {
                CommonUtil.logWarn("Util", "unzipFile skip entry outside destination: " + name);
                continue;
            }
            if (entry.isDirectory()) {
                File dir = new File(destinationPath + "/" + name);
                dir.mkdirs();
            } else {
                File file = new File(destinationPath + "/" + name);
                // A file entry can come without an earlier directory entry, so its parent chain is
                // created here.
                NoteUtils.createDirectoryIfNotExists(file.getParent());
                out = null;
                try {
                    out = new FileOutputStream(file);
                    byte[] bytes = new byte[1024];
                    int nRead = -1;
                    // read returns -1 at the end of the current entry, not at the end of the
                    // archive, so this loop copies exactly one entry.
                    while ((nRead = in.read(bytes)) != -1) {
                        out.write(bytes, 0, nRead);
                    }
                    out.flush();

                } catch (Exception e) {
                    CommonUtil.logWarn("Util", "unzipFile", e);
                } finally {
                    if (out != null) {
                        out.close();
                    }
                }
            }
        }
        in.close();
        CommonUtil.logInfo("Util", "unzipFile takes:" + (System.currentTimeMillis() - start) + "ms");
    }

    /**
     * Canonicalizes both paths, which resolves ".", ".." and symlinks. The target is accepted when
     * it equals the base or lies beneath it. The separator is appended before the prefix test so
     * that a sibling such as /data/out2 does not match the base /data/out.
     */
    private static boolean isInsideDir(File file, String basePath) throws IOException {
        String base = new File(basePath + "/").getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.equals(base) || target.startsWith(prefix);
    }

    /**
     * Decodes in two passes. The first reads only the bounds into options, with no pixel memory;
     * the second decodes using the computed inSampleSize. Returns null for a null or empty path,
     * for an undecodable file, or when an OutOfMemoryError is caught and printed.
     */
    public static Bitmap decodeSampledBitmap(String filepath, int reqWidth, int reqHeight) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(filepath)) {
            final BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(filepath, options);
            options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
            options.inJustDecodeBounds = false;

            try {
                bitmap = BitmapFactory.decodeFile(filepath, options);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Decodes at full size and returns null in the same cases as decodeSampledBitmap.
     */
    public static Bitmap decodeBitmap(String filepath) {
        Bitmap bitmap = null;
        if (!TextUtils.isEmpty(filepath)) {

            try {
                bitmap = BitmapFactory.decodeFile(filepath);
            } catch (OutOfMemoryError e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }

    /**
     * Starts from the rounded ratio of the source's shorter side to the matching requested side.
     * It then raises the factor until the decoded pixel count is at most twice the requested area.
     * Returns 1 when the image already fits both limits. Example: a 4000×3000 source with an
     * 800×600 request gives 3000/600 = 5, and 12,000,000/25 = 480,000 ≤ 960,000, so 5 is kept.
     */
    private static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
            int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {
            if (width > height) {
                inSampleSize = Math.round((float) height / (float) reqHeight);
            } else {
                inSampleSize = Math.round((float) width / (float) reqWidth);
            }

            final float totalPixels = height * width;

            final float totalReqPixelsCap = reqWidth * reqHeight * 2;

            // Limits the total pixel count for very wide or tall images. Example: 8000×1000 for
            // 800×600 starts at round(1000/600) = 2, but 8,000,000/4 = 2,000,000 exceeds 960,000,
            // so the factor steps to 3, giving about 888,889 pixels.
            while (totalPixels / (inSampleSize * inSampleSize) > totalReqPixelsCap) {
                inSampleSize++;
            }
        }
        return inSampleSize;
    }

    public static void setOrientation(Activity activity, int orientation) {
        activity.setRequestedOrientation(orientation);
    }

    /**
     * Deletes depth first: files are removed, subdirectories recurse, and the directory itself is
     * deleted only after every child succeeds. Returns false for a missing path or a
     * non-directory. Stops at the first child that cannot be deleted and leaves the rest in place.
     */
    public static boolean deleteDir(String dir) {
        CommonUtil.logInfo("Util", "delete dir:" + dir);
        if (!dir.endsWith(File.separator)) {
            dir = dir + File.separator;
        }
        File dirFile = new File(dir);
        if (!dirFile.exists() || !dirFile.isDirectory()) {
            return false;
        }

        boolean flag = true;
        File[] files = dirFile.listFiles();
        for (int i = 0, nLen = files.length; i < nLen; i++) {
            if (files[i].isFile()) {
                flag = files[i].delete();
                if (!flag) {
                    break;
                }
            } else if (files[i].isDirectory()) {
                flag = deleteDir(files[i].getAbsolutePath());
                if (!flag) {
                    break;
                }
            }
        }

        if (!flag) {
            return false;
        }

        if (dirFile.delete()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Paints width×height pixels one at a time. The variable row indexes x and col indexes y. Hue
     * runs from 0 to 359 along x; the third component falls from 1 at the top to 0 at the bottom,
     * with the second fixed at 1. hslToRgb treats that third component as lightness, so the top
     * row is white, the middle shows full hues and the bottom row is black.
     */
    public static Bitmap createHueBitmap(int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width,
                height, Bitmap.Config.ARGB_8888);

        Canvas cv = new Canvas(bitmap);
        Paint paint = new Paint();

        float[] hsv = new float[3];
        int hueBegin = 0;
        int hueEnd = 359;
        float saturion = 1;
        float hueLength = width - 1;
        float heightLength = height - 1;

        for (int row = 0; row < width; row++) {
            for (int col = 0; col < height; col++) {
                // Integer multiply followed by float divide, row × 359 / (width − 1), so the last
                // column reaches exactly 359.
                float hue = row * (hueEnd - hueBegin) / hueLength;
                float lightness = 1 - col / heightLength;
                hsv[0] = hue;
                hsv[1] = saturion;
                hsv[2] = lightness;
                int color = hslToRgb(hsv);
                paint.setColor(color);
                paint.setAlpha(255);
                cv.drawPoint(row, col, paint);
            }
        }

        // The bottom-left pixel is read back only for the log line and does not change the
        // returned bitmap.
        int pixel = bitmap.getPixel(0, bitmap.getHeight() - 1);
        logInfo("Util", "Color:" + Integer.toHexString(pixel) + "|" + pixel);
        return bitmap;
    }

    /**
     * Returns {hue, saturation, lightness}, each in 0..1, with hue as a fraction of a turn rather
     * than the degrees hslToRgb takes; alpha is ignored. Equal channels give hue 0 and saturation
     * 0. Example: 0xFFFF0000 gives l = 0.5, which is not below 0.5, so s = 1/(2 − 1 − 0) = 1, and
     * deltaB − deltaG = 0 gives h = 0.
     */
    public static float[] rgbToHsl(int color) {
        float[] hsl = new float[3];

        float r = Color.red(color) / 255f;
        float g = Color.green(color) / 255f;
        float b = Color.blue(color) / 255f;

        float min = Math.min(r, Math.min(g, b));
        float max = Math.max(r, Math.max(g, b));
        float delta = max - min;
        hsl[2] = (max + min) / 2;
        if (delta == 0) {
            hsl[0] = 0;
            hsl[1] = 0;
        } else {

            if (hsl[2] < 0.5) {
                hsl[1] = (delta / (max + min));
            } else {
                hsl[1] = (delta / (2 - max - min));
            }

            float deltaR = (((max - r) / 6) + (delta / 2)) / delta;
            float deltaG = (((max - g) / 6) + (delta / 2)) / delta;
            float deltaB = (((max - b) / 6) + (delta / 2)) / delta;

            if (r == max) {
                hsl[0] = deltaB - deltaG;
            } else if (g == max) {
                hsl[0] = 1 / 3f + deltaR - deltaB;
            } else if (b == max) {
                hsl[0] = 2 / 3f + deltaG - deltaR;
            }
            if (hsl[0] < 0)
                hsl[0] += 1;
            if (hsl[0] > 1)
                hsl[0] -= 1;
        }

        return hsl;
    }

    /**
     * Expects hue in degrees and saturation and lightness in 0..1, and returns an opaque ARGB int.
     * A null or short array returns -1, which is also the int for opaque white. Otherwise upper
     * and lower bound the channel range, and each channel samples hueToRgb at the hue shifted by
     * +1/3, 0 and −1/3 of a turn. Example: {120, 1, 0.5} gives upper 1 and lower 0; r samples 2/3
     * → 0, g samples 1/3 → 1 and b samples 0 → 0, giving 0xFF00FF00.
     */
    public static int hslToRgb(float[] hsl) {
        int result = -1;
        if (hsl != null && hsl.length >= 3) {
            float r = 0;
            float g = 0;
            float b = 0;
            float h = hsl[0];
            float s = hsl[1];
            float l = hsl[2];
            if (s == 0) {
                r = l;
                g = l;
                b = l;
            } else {
                float upper = l < 0.5 ? l * (1 + s) : l + s - l * s;
                float lower = 2 * l - upper;
                float h_norm = h / 360.0f;
                r = hueToRgb(h_norm + 1 / 3f, upper, lower);
                g = hueToRgb(h_norm, upper, lower);
                b = hueToRgb(h_norm - 1 / 3f, upper, lower);
            }
            // Channels are truncated, not rounded, so 0.999 becomes 254.
            result = Color.argb(255, (int) (255 * r), (int) (255 * g), (int) (255 * b));
        }
        return result;
    }

    /**
     * A piecewise-linear curve over one turn: it rises from lower to upper in the first sixth,
     * stays at upper until one half, falls back to lower by two thirds, and stays at lower after
     * that. A single wrap by ±1 covers the ±1/3 shifts applied by hslToRgb.
     */
    private static float hueToRgb(float h, float upper, float lower) {
        if (h < 0)
            h += 1;
        if (h > 1)
            h -= 1;
        if (h < 1 / 6f)
            return lower + h * ((upper - lower) * 6);
        if (h < 0.5f)
            return upper;
        if (h < 2 / 3f)
            return lower + ((2 / 3f) - h) * ((upper - lower) * 6);
        return lower;
    }
}
