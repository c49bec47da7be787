/*
 * Shows the pages of a Document, optionally only the bookmarked ones when filtered is set. A
 * position maps to a page through data.getPage, or when filtered through a scan that counts only
 * marked pages. Unselected pages show their thumbnail file through the base class. The selected
 * page instead gets a preview rendered from the document through EditPageBitmapCallback under the
 * cache key "EditPage". It also gets a touch listener.
 */
package com.pelrofen.notes.adapter;

import android.content.Context;
import android.graphics.RectF;
import android.view.View;
import android.widget.ImageView;

import com.hosecar.trainsimulate.R;
import com.pelrofen.audio.BitmapLoadCallback;
import com.pelrofen.note.engine.document.Document;
import com.pelrofen.note.engine.document.Page;
import com.pelrofen.note.engine.storage.NoteFileStore;

/**
 * Description 基于Document的页面Adapter, 可只显示带书签的页面
 */
public class FilteredPageAdapter extends BasePageAdapter<Document> {

    private BitmapLoadCallback<String> editBitmapLoader;
    private View.OnTouchListener touchListener;
    /**
     * Package-visible so EditPageBitmapCallback applies the same position mapping when it renders.
     */
    boolean filtered;
    /**
     * Passed to Page.renderPreview by EditPageBitmapCallback on every preview render.
     */
    RectF bounds = new RectF();

    public FilteredPageAdapter(Context context, Document data, String noteId) {
        super(context, data, noteId);
        touchListener = new NoOpTouchListener(this);
        editBitmapLoader = new EditPageBitmapCallback(this);
    }

    @Override
    public int getCount() {
        return data == null ? 0 :
                filtered ? countFiltered() : data.getPageCount();
    }

    @Override
    public Object getItem(int position) {
        return data == null ? null :
                filtered ? getFilteredPage(position) : data.getPage(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the Page object's hashCode, so selectedId follows a page object rather than a
        // position when filtering shifts positions.
        return getItem(position).hashCode();
    }

    @Override
    protected String getPagePath(Document data, int position) {
        Page page = filtered ? getFilteredPage(position) : data.getPage(position);
        String path = NoteFileStore.getNoteDir(noteId);
        // The note directory is joined directly to the page's thumbnail path, with no separator
        // added.
        return path + page.getThumbnailPath();
    }

    @Override
    public void bindItemView(int position, View convertView, Context context, Document data) {
        long id = getItemId(position);
        // Use edit bitmap loader for selected page
        ImageView page = (ImageView) convertView.findViewById(R.id.note_page);
        if (id == selectedId) {
            // Only one edit preview exists at a time, under the fixed key EditPage. The position
            // string is the source that EditPageBitmapCallback parses back into an index.
            imageCache.removeBitmap("EditPage");
            imageCache.display("EditPage", page,
                    String.valueOf(position), editBitmapLoader);
            // NoOpTouchListener returns false, so touches still reach the view's normal handling.
            page.setOnTouchListener(touchListener);

            // check bookmark
            View bookmark = convertView.findViewById(R.id.btn_bookmark);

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
        } else {
            super.bindItemView(position, convertView, context, data);
            // Recycled views that once showed the selected page drop its touch listener here.
            page.setOnTouchListener(null);
        }
    }

    @Override
    protected boolean hasBookmark(Document doc, int position) {
        Page page = filtered ? getFilteredPage(position) : doc.getPage(position);
        return page.isMarked();
    }

    public void setFiltered(boolean filtered) {
        this.filtered = filtered;
        notifyDataSetChanged();
    }

    public boolean isFiltered() {
        return filtered;
    }

    /**
     * Linear scan where index counts marked pages only, returning the page once that count reaches
     * position. With pages 0 to 4 and pages 1 and 3 marked, position 1 returns page 3. Null data,
     * or a position at or past the marked count, returns null.
     */
    final Page getFilteredPage(int position) {
        if (data != null) {
            int index = -1;
            for (int i = 0; i < data.getPageCount(); ++i) {
                Page p = data.getPage(i);
                if (p.isMarked() && ++index == position) {
                    return p;
                }
            }
        }

        return null;
    }

    /**
     * Scans the whole document on every call. getCount calls it each time in filtered mode, and
     * only when data is non-null.
     */
    private int countFiltered() {
        int count = 0;
        for (int i = 0; i < data.getPageCount(); ++i) {
            Page p = data.getPage(i);
            if (p.isMarked()) {
                ++count;
            }
        }
        return count;
    }
}
