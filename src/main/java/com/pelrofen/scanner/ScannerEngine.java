package com.pelrofen.scanner;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.SparseArray;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Image work on the scanner app's page picture. Decoded images are kept under int handles until
 * they are encoded back to a file.
 */
public final class ScannerEngine {
    /**
     * Handles count up from 1 and are never reused; -1 always means failure.
     */
    private static final SparseArray<Bitmap> images = new SparseArray<Bitmap>();
    private static int nextHandle = 1;

    private ScannerEngine() {
    }

    /**
     * Rotates and scales the picture at path and writes it as JPEG to outPath, or over the source
     * when outPath is null. Returns 0, or -1 on failure.
     */
    public static int scaleImage(String path, int rotation, float scale, int quality, String outPath) {
        Bitmap source = BitmapFactory.decodeFile(path);
        if (source == null) {
            return -1;
        }
        Matrix matrix = new Matrix();
        // Rotation is applied before scaling, about the origin, and createBitmap sizes the result
        // to fit. For example, 1000×800 rotated 90 and scaled 0.5 gives 400×500.
        matrix.postRotate(rotation);
        matrix.postScale(scale, scale);
        Bitmap result = Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
        return write(result, outPath != null ? outPath : path, quality);
    }

    /** Decodes the picture at path; 4 channels keep alpha, 3 do not. Returns a handle, or -1. */
    public static synchronized int decodeImageS(String path, int channels) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inMutable = true;
        // Any channel count other than 4 decodes as RGB_565, without alpha.
        options.inPreferredConfig = channels == 4 ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return -1;
        }
        images.put(nextHandle, bitmap);
        // The bitmap is held until encodeImageS frees this handle.
        return nextHandle++;
    }

    /** Writes the image under handle to path as JPEG and frees the handle. Returns 0, or -1. */
    public static synchronized int encodeImageS(int handle, String path, int quality) {
        Bitmap bitmap = images.get(handle);
        // The handle is freed even when the write then fails.
        images.remove(handle);
        return bitmap == null ? -1 : write(bitmap, path, quality);
    }

    private static int write(Bitmap bitmap, String path, int quality) {
        try {
            FileOutputStream out = new FileOutputStream(path);
            try {
                // compress returning false counts as failure; the stream is closed either way.
                return bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out) ? 0 : -1;
            } finally {
                out.close();
            }
        } catch (IOException e) {
            return -1;
        }
    }
}
