/*
 * Loads page thumbnails for BasePageAdapter's cache. The source is a file path, decoded by
 * CommonUtil.decodeSampledBitmap at the adapter's pageWidth and pageHeight. The result is shown
 * through the adapter's showBitmap.
 */
package com.pelrofen.notes.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.pelrofen.audio.BitmapLoadCallback;
import com.pelrofen.audio.CommonUtil;

class PageBitmapCallback implements BitmapLoadCallback {
        final BasePageAdapter owner;

        PageBitmapCallback(BasePageAdapter adapter) {
            owner = adapter;
        }

        @Override
        public Bitmap loadBitmap(Object source) {
            return decodeBitmap((String) source);
        }

        public Bitmap decodeBitmap(String path) {
            return CommonUtil
                    .decodeSampledBitmap(path, owner.pageWidth, owner.pageHeight);
        }

        /**
         * Leaves the view untouched; BasePageAdapter has already cleared its image before calling
         * display.
         */
        @Override
        public void bindDefault(View view) {
        }

        @Override
        public void bindBitmap(Bitmap bitmap, View view) {
            owner.showBitmap(bitmap, (ImageView) view);
        }

}
