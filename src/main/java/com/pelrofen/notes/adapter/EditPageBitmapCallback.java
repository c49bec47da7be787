/*
 * Renders a live preview of one page of FilteredPageAdapter's document for the selected item. The
 * page position arrives as a decimal string source. The adapter's bookmark filter decides which
 * page that position means. Results go to the adapter's showBitmap.
 */
package com.pelrofen.notes.adapter;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.pelrofen.audio.BitmapLoadCallback;

class EditPageBitmapCallback implements BitmapLoadCallback {
        final FilteredPageAdapter owner;

        EditPageBitmapCallback(FilteredPageAdapter adapter) {
            owner = adapter;
        }

        @Override
        public Bitmap loadBitmap(Object source) {
            return decodeBitmap((String) source);
        }

        public Bitmap decodeBitmap(String source) {
            // The source is the position string set by FilteredPageAdapter.bindItemView. With
            // filtering on, the position counts marked pages only.
            int position = Integer.valueOf(source);
            return owner.filtered ? owner.getFilteredPage(position).renderPreview(owner.bounds)
                    : owner.data.getPage(position).renderPreview(owner.bounds);
        }

        @Override
        public void bindDefault(View view) {
        }

        @Override
        public void bindBitmap(Bitmap bitmap, View view) {
            owner.showBitmap(bitmap, (ImageView) view);
        }

    }
