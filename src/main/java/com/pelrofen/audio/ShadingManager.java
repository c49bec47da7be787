/*
 * Maps shading codes 0 to 6 to bundled asset images. On first use an asset is copied into the temp
 * directory, and a Shading is built from the copy. Code 6 yields a DateShading, 0 to 5 an
 * ImageShading, and any other code a plain white ImageShading. shadingOrder maps list positions to
 * codes, and shadingResIds is indexed by the same position, so position 0 is code 6 and shading7.
 */
package com.pelrofen.audio;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.util.SparseArray;

import com.hosecar.trainsimulate.R;
import com.pelrofen.note.engine.storage.NoteFileStore;
import com.pelrofen.note.engine.shading.DateShading;
import com.pelrofen.note.engine.shading.ImageShading;
import com.pelrofen.note.engine.shading.Shading;
import com.pelrofen.note.engine.shading.ShadingFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.channels.FileChannel;
import java.util.ArrayList;

/**
 * 阴影打开管理
 */

public class ShadingManager extends ShadingFactory {

  private static SparseArray<String> shadingFileNames = new SparseArray<String>();
  private static ArrayList<Integer> shadingOrder = new ArrayList<Integer>(7);
  static {
    shadingOrder.add(6);
    shadingOrder.add(0);
    shadingOrder.add(1);
    shadingOrder.add(2);
    shadingOrder.add(3);
    shadingOrder.add(4);
    shadingOrder.add(5);

    shadingFileNames.put(6, "shading7_72_0_45_0_63.png");
    shadingFileNames.put(0, "shading1_114_18_30_18_72.png");
    shadingFileNames.put(1, "shading2_114_18_30_18_72.png");
    shadingFileNames.put(2, "shading3_0_0_0_0_0.png");
    shadingFileNames.put(3, "shading4_0_0_0_0_0.png");
    shadingFileNames.put(4, "shading5_0_0_0_0_0.png");
    shadingFileNames.put(5, "shading6_114_10_51_10_51.png");
  }

  private static final int[] shadingResIds = new int[] { R.drawable.shading7,
      R.drawable.shading1, R.drawable.shading2, R.drawable.shading3,
      R.drawable.shading4, R.drawable.shading5, R.drawable.shading6, };

  public static Shading loadShading(Context context, int code) {
    String fileName = shadingFileNames.get(code);
    if (fileName != null) {
      // The copy drops the extension, e.g. "shading3_0_0_0_0_0.png" becomes tmpDir +
      // "/shading3_0_0_0_0_0". A name with no dot is kept whole.
      int extIndex = fileName.indexOf(".");
      if (extIndex < 0) {
        extIndex = fileName.length();
      }
      AssetFileDescriptor afd = null;
      try {
        afd = context.getResources().getAssets().openFd(fileName);
        fileName = fileName.substring(0, extIndex);
        String tmpDir = NoteFileStore.getTmpDir();
        fileName = tmpDir + "/" + fileName;
        File file = new File(fileName);
        // An existing copy is reused, so each asset is copied only once per temp directory.
        if (!file.exists()) {
          FileChannel inChannel = afd.createInputStream().getChannel();
          CommonUtil.logInfo("ShadingManager", "background size:"
              + inChannel.size());
          FileChannel outChannel = new FileOutputStream(file).getChannel();
          try {
            // The copy uses the descriptor's start offset and length, because the descriptor may
            // point into a larger package file.
            inChannel.transferTo(afd.getStartOffset(), afd.getLength(),
                outChannel);
          } finally {
            if (inChannel != null) inChannel.close();
            if (outChannel != null) outChannel.close();
          }
        }
      } catch (IOException e) {
        // I/O errors are only logged, and the Shading is still built from whatever fileName holds
        // at that point.
        CommonUtil.logWarn("ShadingManager", e.getMessage());
      } finally {
        if (afd != null) {
          try {
            afd.close();
          } catch (IOException e) {
            CommonUtil.logWarn("ShadingManager", e.getMessage());
          }
        }
      }
    }
    Shading shading;
    switch (code) {
      case 6:
        shading = new DateShading(new File(fileName), code);
        break;

      case 0:
      case 1:
      case 2:
      case 3:
      case 4:
      case 5:
        shading = new ImageShading(new File(fileName), code);
        break;

      // Codes with no file name land here, so no File is built from a null name.
      default:
        shading = new ImageShading(0, 0, 0, 0, 0, Color.WHITE);
        break;
    }
    return shading;
  }

  public static int getShadingCode(int index) {
    // The index must be between 0 and 6, otherwise ArrayList.get throws.
    return shadingOrder.get(index);
  }

  public static int indexOfShading(int code) {
    for (int i = 0; i < shadingOrder.size(); i++) {
      // The Integer is unboxed, so this compares values. An unknown code falls back to index 0,
      // which is code 6.
      if (shadingOrder.get(i) == code) {
        return i;
      }
    }
    return 0;
  }

  public static int[] getShadingResIds() {
    // Returns the array itself, so changes by a caller affect all later calls.
    return shadingResIds;
  }
}
