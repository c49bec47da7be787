/*
 * Binds rows of a notes cursor into grid cells with a cover, a title and a date. Alongside, it
 * keeps an edit-button mode and a list of checked note ids. Checked ids come from setChecked or
 * selectAll, and they make bindView layer a shadow over the cover. Mode 2 shows a per-note edit
 * button, except on memos. saveState and restoreState carry the mode and checked ids across a
 * Bundle through NoteGridAdapter$SavedState.
 */
package com.pelrofen.notes.adapter;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.support.v4.widget.CursorAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hosecar.trainsimulate.R;
import com.pelrofen.audio.CommonUtil;
import com.pelrofen.audio.CoverProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * Description 书列表Adapter
 */
public class NoteGridAdapter extends CursorAdapter {
    /**
     * Row _id values of checked notes. It is a list, so duplicates are kept as added.
     */
    private ArrayList<Long> checkedIds = new ArrayList<Long>();
    /**
     * Only the exact string "created_time DESC" shows creation time; any other value shows
     * modified_time.
     */
    private String sortOrder = "created_time DESC";
    // 2: 显示编辑按钮
    private int mode = 1;
    private View.OnClickListener editClickListener;

    public NoteGridAdapter(Context context, Cursor c, int flags) {
        super(context, c, flags);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        // 是否为备忘
        boolean isMemo = cursor.getLong(cursor.getColumnIndex("other_2")) > 0;
        // The edit button appears only in mode 2 and only for non-memos, where a memo has other_2
        // above zero. Its tag is the row _id as a Long, which editClickListener can read back.
        if (mode == 2) {
            if(!isMemo) {
                View edit = view.findViewById(R.id.note_edit);
                edit.setTag(id);
                edit.setVisibility(View.VISIBLE);
                edit.setOnClickListener(editClickListener);
            } else {
                view.findViewById(R.id.note_edit).setVisibility(View.GONE);
            }
        } else {
            view.findViewById(R.id.note_edit).setVisibility(View.GONE);
        }

        ImageView cover = (ImageView) view.findViewById(R.id.note_cover);
        TextView title = (TextView) view.findViewById(R.id.note_title);
        TextView time = (TextView) view.findViewById(R.id.note_time);

        // 选中时需要特殊显示, 需要根据状态进行叠加
        int drawableId = getCoverDrawableRes(cursor.getInt(cursor
                .getColumnIndex("cover_id")));
        // Checked notes get a LayerDrawable with the selection shadow above the cover. Unchecked
        // notes get the plain cover, which also clears a shadow left on a recycled view.
        Drawable drawable = context.getResources().getDrawable(drawableId);
        if (checkedIds.contains(id)) {
            Drawable shadow = context.getResources().getDrawable(
                    R.drawable.cover_selected_shadow);
            drawable = new LayerDrawable(new Drawable[] { drawable, shadow });
        }

        cover.setImageDrawable(drawable);
        // 若为备忘, 则显示备忘标题
        if (isMemo) {
            title.setText(R.string.a_memo_title);
        } else {
            title.setText(cursor
                    .getString(cursor.getColumnIndex("title")));
        }

        // Shows only the first ten characters of the formatted timestamp.
        time.setText((sortOrder.equals("created_time DESC") ?
                CommonUtil.formatTimestamp(cursor.getLong(cursor
                        .getColumnIndex("created_time"))) :
                CommonUtil.formatTimestamp(cursor.getLong(cursor
                        .getColumnIndex("modified_time"))))
                .substring(0, 10));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return View.inflate(context, R.layout.note_item, null);
    }

    private int getCoverDrawableRes(int coverId) {
        return CoverProvider.getCover(coverId);
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setChecked(long id, boolean checked) {
        // Checking an id that is already present adds a second copy, and unchecking removes only
        // one copy, so getCheckedCount counts duplicates. A long argument cannot narrow to int, so
        // Java boxes it to Long and picks remove(Object).
        if (checked) {
            checkedIds.add(id);
        } else {
            // remove object, not index!
            checkedIds.remove(id);
        }
        notifyDataSetChanged();
    }

    public void selectAll() {
        // A checked list whose size equals the row count is treated as fully selected and left
        // alone. Otherwise the list is rebuilt from every _id in the cursor. The loop leaves the
        // cursor positioned past its last row.
        if (checkedIds.size() == getCount()) {
            return;
        }

        checkedIds.clear();
        Cursor cursor = getCursor();
        if (cursor != null && cursor.moveToFirst()) {
            do {
                checkedIds.add(cursor.getLong(cursor.getColumnIndex("_id")));
            } while (cursor.moveToNext());
        }

        notifyDataSetChanged();
    }

    public void clearSelection() {
        checkedIds.clear();
        notifyDataSetChanged();
    }

    public boolean isChecked(long id) {
        return checkedIds.contains(id);
    }

    public List<Long> getCheckedIds() {
        // Returns a copy, so callers cannot change the adapter's list through it.
        return (List<Long>) checkedIds.clone();
    }

    public void setMode(int mode) {
        if (this.mode != mode) {
            this.mode = mode;
            notifyDataSetChanged();
        }
    }

    public void setEditClickListener(View.OnClickListener editClickListener) {
        this.editClickListener = editClickListener;
    }

    public int getMode() {
        return mode;
    }

    public int getCheckedCount() {
        return checkedIds.size();
    }

    public void saveState(Bundle out) {
        if (out != null) {
            NoteGridAdapter$SavedState state = new NoteGridAdapter$SavedState();
            state.mode = mode;
            // Cloned so later checks do not change the saved state.
            state.checkedIds = (List<Long>) checkedIds.clone();
            out.putParcelable("SavedState", state);
        }
    }

    public void restoreState(Bundle state) {
        if (state != null) {
            NoteGridAdapter$SavedState saved = (NoteGridAdapter$SavedState) state.getParcelable("SavedState");
            if (saved != null) {
                mode = saved.mode;
                if (saved.checkedIds != null) {
                    // Restored ids are appended to any already checked. No notifyDataSetChanged is
                    // issued, so visible cells update on their next bind.
                    checkedIds.addAll(saved.checkedIds);
                }
            }
        }
    }

}
