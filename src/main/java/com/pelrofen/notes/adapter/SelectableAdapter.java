/*
 * Base adapter holding a data object of any type plus selection state, extended by the page, cover
 * and pen tool adapters. getView reuses or creates a row through createView, fills it with
 * bindItemView, then calls applySelection, which subclasses may override. Mode 2 highlights the
 * item whose getItemId equals selectedId. Mode 3 highlights items whose ids are in checkedIds. The
 * default mode 1 applies no styling.
 */
package com.pelrofen.notes.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.hosecar.trainsimulate.R;

import java.util.ArrayList;

public abstract class SelectableAdapter<T> extends BaseAdapter {
    protected Context context;
    protected T data;
    // 2: 单选, 3: 多选
    protected int selectionMode = 1;
    /**
     * The default of 0 matches an item whose id is 0, such as position 0 in CoverAdapter.
     */
    protected long selectedId;
    protected ArrayList<Long> checkedIds;
    private int highlightColor;

    public SelectableAdapter(Context context, T data) {
        checkedIds = new ArrayList<Long>();
        this.context = context;
        this.data = data;
        highlightColor = context.getResources().getColor(R.color.action_mode_bg_blue);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A view is created only when none is recycled. Every call then rebinds and reapplies
        // selection, so both steps must reset any state left by the previous item.
        if (convertView == null) {
            convertView = createView(context, data, parent);
        }
        try {
            bindItemView(position, convertView, context, data);
            applySelection(position, convertView);
        } catch (Exception e) {
        }

        return convertView;
    }

    protected void applySelection(int position, View convertView) {
        if (selectionMode == 2) {
            if (selectedId == getItemId(position)) {
                convertView.setBackgroundColor(highlightColor);
            } else {
                convertView.setBackgroundDrawable(null);
            }
        } else if (selectionMode == 3) {
            if (checkedIds.contains(getItemId(position))) {
                convertView.setBackgroundColor(highlightColor);
            } else {
                convertView.setBackgroundDrawable(null);
            }
        }
    }

    public T getData() {
        return data;
    }

    public void setSelectedId(long id) {
        // Notifies only on an actual change, so repeated calls with the same id cause no redraw.
        if (selectedId != id) {
            selectedId = id;
            notifyDataSetChanged();
        }
    }

    public long getSelectedId() {
        return selectedId;
    }

    public void setSelectionMode(int selectionMode) {
        if (this.selectionMode != selectionMode) {
            this.selectionMode = selectionMode;
            notifyDataSetChanged();
        }
    }

    public abstract View createView(Context context, T data, ViewGroup parent);

    public abstract void bindItemView(int position, View convertView,
                                      Context context, T data);

}
