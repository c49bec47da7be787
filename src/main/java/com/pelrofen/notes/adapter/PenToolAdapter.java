/*
 * Shows a row of pen tool icons from an array of drawable resource ids, each in an ImageView built
 * in code with horizontal padding. The resource id itself is the item id, so setSelectedId takes a
 * resource id. The matching icon is marked with View.setSelected. The constructor fixes
 * single-selection mode.
 */
package com.pelrofen.notes.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hosecar.trainsimulate.R;

public class PenToolAdapter extends SelectableAdapter<int[]> {
    private int padding;

    public PenToolAdapter(Context context, int[] data) {
        super(context, data);
        setSelectionMode(2);
        padding = context.getResources().getDimensionPixelSize(R.dimen.pen_tool_margin);
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.length;
    }

    @Override
    public Object getItem(int position) {
        return data == null ? null : data[position];
    }

    @Override
    public long getItemId(int position) {
        // Returns the resource id itself; null data gives 0.
        return data == null ? 0 : data[position];
    }

    @Override
    public View createView(Context context, int[] data, ViewGroup parent) {
        ImageView view = new ImageView(context);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        view.setPadding(padding, 0, padding, 0);
        return view;
    }

    @Override
    public void bindItemView(int position, View convertView, Context context, int[] data) {
        ((ImageView) convertView).setImageResource(data[position]);
    }

    @Override
    protected void applySelection(int position, View convertView) {
        // Runs whatever the selection mode. It replaces the base background highlight with the
        // view's selected state.
        if (selectedId == getItemId(position)) {
            convertView.setSelected(true);
        } else {
            convertView.setSelected(false);
        }
    }

    /**
     * selectedId is kept, so a tool whose resource id is still in the new array stays selected.
     */
    public void setItems(int [] items) {
        data = items;
        notifyDataSetChanged();
    }
}
