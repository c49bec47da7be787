/*
 * Pages through note images backed by a database cursor, one page per row. instantiateItem takes a
 * recycled page view or inflates a new one, then binds it to its row: image path, bookmark state
 * and optional audio. destroyItem clears the image and hands the view back to the recycler. The
 * adapter registers its two observers on whichever cursor it holds, and data-set changes refresh
 * every page unless skipNextChange is set. It is also the pager's scale listener, so pinch, drag
 * and double tap zoom the page image; while the scale is above 1, pager swiping is switched off
 * and the bookmark and audio views are hidden.
 */
package com.pelrofen.notes.adapter;

import android.content.Context;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.PointF;
import android.os.Handler;
import android.support.v4.view.FixedViewPager;
import android.support.v4.view.PagerAdapter;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hosecar.trainsimulate.R;
import com.pelrofen.audio.BitmapCacheLoader;
import com.pelrofen.audio.BitmapCacheManager;
import com.pelrofen.audio.BitmapLoadCallback;
import com.pelrofen.audio.CommonUtil;
import com.pelrofen.note.analytics.ActionCodeRecorder;
import com.pelrofen.note.analytics.AnalyticsHelper;
import com.pelrofen.note.engine.storage.NoteFileStore;
import com.pelrofen.view.ImageViewTouchBase;
import com.pelrofen.view.RecordPlayView;
import com.pelrofen.view.ScaleGestureDetector;

public class NotePagerAdapter extends PagerAdapter
        implements FixedViewPager.OnScaleListener {
    protected Context context;
    protected Cursor cursor;
    private BitmapCacheLoader<String, String> imageLoader;
    private BitmapLoadCallback<String> callback;
    /**
     * Holds destroyed page views weakly so instantiateItem can reuse them instead of inflating the
     * layout again.
     */
    private ViewRecycler viewRecycler = new ViewRecycler(this);
    String noteDir;

    // Set before a bookmark update so the data change it causes does not refresh the pages.
    boolean skipNextChange;

    /**
     * Both observers only forward to onContentChanged and onDataChanged; they are registered in
     * the constructor and moved to the new cursor in swapCursor.
     */
    protected ContentObserver contentObserver = new PageContentObserver(this, new Handler());
    protected DataSetObserver dataSetObserver = new PageDataSetObserver(this);


    public NotePagerAdapter(Context context, Cursor cursor, String noteDir) {
        this.context = context;
        this.cursor = cursor;
        this.noteDir = noteDir;
        if (this.cursor != null) {
            this.cursor.registerContentObserver(contentObserver);
            this.cursor.registerDataSetObserver(dataSetObserver);
        }
        // The shared default bitmap cache, used by bindItemView to fill each page with its image.
        imageLoader = BitmapCacheManager.getDefaultCache();
    }

    /**
     * Empty hook: content changes reported through contentObserver have no effect unless a
     * subclass overrides it.
     */
    protected void onContentChanged() {
    }

    /**
     * Called by PageDataSetObserver and by swapCursor. The flag is cleared on first use, so one
     * bookmark write suppresses exactly one refresh and the next change reaches
     * notifyDataSetChanged.
     */
    protected void onDataChanged() {
        if (skipNextChange) {
            skipNextChange = false;
            return;
        }
        notifyDataSetChanged();
    }
    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so identity comparison is
        // enough.
        return view == object;
    }

    public void setCallback(BitmapLoadCallback<String> callback) {
        this.callback = callback;
    }

    @Override
    public int getItemPosition(Object object) {
        // Reporting POSITION_NONE for every page makes notifyDataSetChanged destroy and rebuild
        // all live pages, so bookmark and audio state are read again from the cursor.
        return POSITION_NONE;
    }

    /**
     * Returns the previous cursor without closing it, so closing it is up to the caller; passing
     * the cursor already held does nothing and returns null. Observers are removed from the old
     * cursor only while it is still open.
     */
    public Cursor swapCursor(Cursor cursor) {
        if (cursor == this.cursor) {
            return null;
        }

        Cursor oldCursor = this.cursor;
        if (this.cursor != null && !this.cursor.isClosed()) {
            this.cursor.unregisterContentObserver(contentObserver);
            this.cursor.unregisterDataSetObserver(dataSetObserver);
        }

        this.cursor = cursor;
        if (this.cursor != null) {
            this.cursor.registerContentObserver(contentObserver);
            this.cursor.registerDataSetObserver(dataSetObserver);
        }
        // Refreshes the pages for the new cursor; if skipNextChange is still set from a bookmark
        // write, this refresh is the one that gets swallowed.
        onDataChanged();
        return oldCursor;
    }

    @Override
    public int getCount() {
        // A null cursor shows an empty pager.
        return cursor != null ? cursor.getCount() : 0;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A scrap view still holds the old page's content; bindItemView overwrites the bookmark,
        // audio and image state for this position.
        View page = viewRecycler.getScrapView();

        if (page == null) {
            page = createItemView(container, position);
        }
        // The page is added to the container and returned as its own key, which matches
        // isViewFromObject.
        bindItemView(page, position, container);
        container.addView(page);
        return page;
    }

    protected View createItemView(ViewGroup container, int position) {
        return View.inflate(context, R.layout.view_page_item, null);
    }

    protected void bindItemView(View pageItemView, int position, ViewGroup container) {
        // Moves the shared cursor; BookmarkClickListener moves it too, so no caller can rely on
        // the cursor position surviving these calls.
        cursor.moveToPosition(position);

        String filePath = NoteFileStore.getDataDir() + "/" + noteDir;
        // noteDir and image_uri are joined with no separator, so any slash between them must come
        // from the stored values.
        filePath += cursor.getString(cursor.getColumnIndex("image_uri"));

        ImageView imageBookmark = (ImageView) pageItemView.findViewById(R.id.btn_bookmark);
        // A mark value above 0 shows the button as selected; the position stored in the tag is
        // what BookmarkClickListener reads back.
        imageBookmark.setSelected(cursor.getInt(cursor.getColumnIndex("mark")) > 0);
        imageBookmark.setTag(position);
        imageBookmark.setOnClickListener(new BookmarkClickListener(this));

        String audio = cursor.getString(cursor.getColumnIndex("audio_uri"));
        RecordPlayView recordPlayView = (RecordPlayView) pageItemView.findViewById(R.id.view_record);
        if(!TextUtils.isEmpty(audio)) {
            audio = NoteFileStore.getResourceDir(noteDir) + '/' + audio;
            recordPlayView.setTitle(audio);
            // The Boolean tag records whether this page has audio, so the zoom handlers know
            // whether to show the record view again when the scale drops back to 1 or below.
            recordPlayView.setTag(true);
            recordPlayView.setVisibility(View.VISIBLE);
        } else {
            recordPlayView.setTag(false);
            recordPlayView.setVisibility(View.GONE);
        }


        // The path serves as both the cache key and the source; the callback set through
        // setCallback is passed along, and is null if none was set.
        imageLoader.display(filePath, pageItemView, filePath, callback);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View view = (View) object;
        if (view != null) {
            ImageViewTouchBase imageView = (ImageViewTouchBase) view.findViewById(R.id.page_item);
            // Releases the page's image before the view goes to the recycler.
            imageView.setImage(null, true);
            viewRecycler.addScrapView(view);
            container.removeView(view);
        }
    }

    @Override
    public boolean onScale(FixedViewPager pager, ScaleGestureDetector detector, Object view_obj) {
        ActionCodeRecorder.record(3104);
        View view = (View) view_obj;
        ImageViewTouchBase imageView = (ImageViewTouchBase) view.findViewById(R.id.page_item);
        float oldScale = imageView.getScale();
        float scale = oldScale * detector.getScaleFactor();
        CommonUtil.logInfo("ViewPageAdapter", "onScale>>>scale:" + scale + ",oldScale:" + oldScale);
        if (!Float.isNaN(scale) && scale != 1) {
            imageView.zoomTo(scale, detector.getFocusX(), detector.getFocusY());
        }
        if (scale > 1) {
            pager.setEnable(false);
            view.findViewById(R.id.btn_bookmark).setVisibility(View.INVISIBLE);
            RecordPlayView recordPlayView = (RecordPlayView) view.findViewById(R.id.view_record);
            recordPlayView.setVisibility(View.GONE);
        } else {
            pager.setEnable(true);
            view.findViewById(R.id.btn_bookmark).setVisibility(View.VISIBLE);
            RecordPlayView recordPlayView = (RecordPlayView) view.findViewById(R.id.view_record);
            if((Boolean)recordPlayView.getTag())
                recordPlayView.setVisibility(View.VISIBLE);
        }
        return true;
    }

    @Override
    public boolean onScroll(FixedViewPager pager, Object view_obj, MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        View view = (View) view_obj;
        ImageViewTouchBase imageView = (ImageViewTouchBase) view.findViewById(R.id.page_item);

        if (imageView.getScale() > 1 && !pager.isEnabled()) {

            PointF newPoint = imageView.panBy(-distanceX, -distanceY);
            if (newPoint != null) {
                if ((newPoint.x > 0 && pager.getCurrentItem() < getCount() - 1
                        || newPoint.x < 0 && pager.getCurrentItem() > 0)) {
                    pager.setEnable(true);

                }
            }
            return true;
        }
        return false;
    }

    @Override
    public boolean onDoubleTap(FixedViewPager pager, Object view_obj, MotionEvent event) {
        AnalyticsHelper.trackEvent(context,
                "ViewNoteFragment", "Click Action",
                "ViewNoteFragment Double Click Item", 0l);
        ActionCodeRecorder.record(3105);
        View view = (View) view_obj;
        ImageViewTouchBase imageView = (ImageViewTouchBase) view.findViewById(R.id.page_item);
        if (imageView.getScale() > 1) {
            imageView.setScale(1);
            pager.setEnable(true);
            view.findViewById(R.id.btn_bookmark).setVisibility(View.VISIBLE);
            RecordPlayView recordPlayView = (RecordPlayView) view.findViewById(R.id.view_record);
            if((Boolean)recordPlayView.getTag()) {
                recordPlayView.setVisibility(View.VISIBLE);
            }
        } else {
            imageView.zoomTo(3, event.getX(), event.getY());
            pager.setEnable(false);
            view.findViewById(R.id.btn_bookmark).setVisibility(View.INVISIBLE);
            RecordPlayView recordPlayView = (RecordPlayView) view.findViewById(R.id.view_record);
            recordPlayView.setVisibility(View.GONE);
        }
        return true;
    }
}
