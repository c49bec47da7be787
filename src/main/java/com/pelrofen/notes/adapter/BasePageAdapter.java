/*
 * Provides the shared thumbnail grid for page adapters. Each row is inflated from note_page_item.
 * Before each bind, the reused ImageView is cleared. The shared bitmap cache then fills the view
 * through PageBitmapCallback, which decodes the file at the path a subclass computes. Subclasses
 * supply the path and the bookmark flag for each position from their own data type.
 * enableDeleteMode and disableDeleteMode swap the bookmark badge for a delete button. Selection
 * styling puts popup_page_bg around the page image instead of tinting the whole row.
 */
package com.pelrofen.notes.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hosecar.trainsimulate.R;
import com.pelrofen.audio.BitmapCacheLoader;
import com.pelrofen.audio.BitmapCacheManager;
import com.pelrofen.audio.BitmapLoadCallback;

/**
 * Description 页面Adapter基类
 */
public abstract class BasePageAdapter<T> extends SelectableAdapter<T> {
    protected boolean editing = false;
    protected String noteId;
    protected View.OnClickListener deleteClickListener;
    protected BitmapCacheLoader<String, String> imageCache;
    protected BitmapLoadCallback<String> bitmapLoader;
    /**
     * Decode target size that PageBitmapCallback passes to CommonUtil.decodeSampledBitmap. It is
     * twice the dimension resource, so a page_item_width of 120px gives 240.
     */
    protected int pageWidth;
    protected int pageHeight;
    /**
     * Padding of popup_page_bg, read once in the constructor and reapplied to unselected pages in
     * applySelection.
     */
    protected Rect padding;
    protected Drawable popupBackground;

    public BasePageAdapter(Context context, T data, String noteId) {
        super(context, data);
        // PageBitmapCallback reads pageWidth and pageHeight from this adapter when it decodes, and
        // that only happens after construction, when both are set.
        bitmapLoader = new PageBitmapCallback(this);
        this.noteId = noteId;
        imageCache = BitmapCacheManager.getDefaultCache();
        pageWidth = context.getResources().getDimensionPixelSize(R.dimen.page_item_width) * 2;
        pageHeight = context.getResources().getDimensionPixelSize(R.dimen.page_item_height) * 2;
        popupBackground = context.getResources().getDrawable(R.drawable.popup_page_bg);
        padding = new Rect();
        popupBackground.getPadding(padding);
    }

    @Override
    public void bindItemView(int position, View convertView, Context context, T data) {
        ImageView page = (ImageView) convertView.findViewById(R.id.note_page);

        // 由于复用机制, 防止残留脏图, 先清空
        page.setImageBitmap(null);
        String thumbPath = getPagePath(data, position);
        // The path is both the cache key and the load source. PageBitmapCallback casts the source
        // back to a path string and decodes it. Its bindBitmap ignores a null result, so a failed
        // decode leaves the cleared image.
        imageCache.display(thumbPath, page, thumbPath, bitmapLoader);
        // 检查书签
        View bookmark = convertView.findViewById(R.id.btn_bookmark);

        // In delete mode the bookmark badge is hidden. The delete button carries the position as
        // its tag, so deleteClickListener can read which position was tapped from view.getTag().
        if (editing) {
            View delete = convertView.findViewById(R.id.page_delete);
            delete.setVisibility(View.VISIBLE);
            delete.setTag(position);
            delete.setOnClickListener(deleteClickListener);
            bookmark.setVisibility(View.GONE);
        } else {
            convertView.findViewById(R.id.page_delete).setVisibility(View.GONE);
            bookmark.setVisibility(hasBookmark(data, position) ? View.VISIBLE : View.GONE);
        }
    }

    protected abstract String getPagePath(T data, int position);

    protected abstract boolean hasBookmark(T data, int position);

    @Override
    protected void applySelection(int position, View convertView) {
        // Apply style to ImageView instead of View
        if (selectionMode == 2) {
            // Single-selection mode compares against selectedId; the multi-selection branch below
            // checks checkedIds instead.
            ImageView page = (ImageView) convertView.findViewById(R.id.note_page);
            if (selectedId == getItemId(position)) {
                page.setBackgroundResource(R.drawable.popup_page_bg);
            } else {
                page.setBackgroundDrawable(null);
                // Removing the frame would otherwise change the inset. Setting the frame's own
                // padding explicitly keeps selected and unselected thumbnails at the same inset.
                page.setPadding(padding.left, padding.top, padding.right, padding.bottom);
            }
        } else if (selectionMode == 3) {
            ImageView page = (ImageView) convertView.findViewById(R.id.note_page);
            if (checkedIds.contains(getItemId(position))) {
                page.setBackgroundResource(R.drawable.popup_page_bg);
            } else {
                page.setBackgroundDrawable(null);
                page.setPadding(padding.left, padding.top, padding.right, padding.bottom);
            }
        }
    }

    @Override
    public View createView(Context context, T data, ViewGroup parent) {
        return View.inflate(context, R.layout.note_page_item, null);
    }

    /**
     * 进入删除模式
     */
    public void enableDeleteMode() {
        editing = true;
        notifyDataSetChanged();
    }

    /**
     * 退出删除模式
     */
    public void disableDeleteMode() {
        editing = false;
        notifyDataSetChanged();
    }

    public boolean isDeleteMode() {
        return editing;
    }

    public void setDeleteClickListener(View.OnClickListener deleteClickListener) {
        this.deleteClickListener = deleteClickListener;
    }

    /**
     * Bind target for both PageBitmapCallback and EditPageBitmapCallback. A null bitmap or view is
     * ignored, so the view keeps what it showed before.
     */
    protected void showBitmap(Bitmap bitmap, ImageView view) {
        if (bitmap != null && view != null) {
            view.setImageBitmap(bitmap);
        }
    }

}
