/*
 * Lists cover images given as an array of drawable resource ids, one ImageView per entry. The
 * single selected cover gets a shadow drawable layered over it. Item ids are positions, so
 * selectedId here is a position index.
 */
package com.pelrofen.notes.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hosecar.trainsimulate.R;

/**
 * Description 封面列表使用的Adapter
 */
public class CoverAdapter extends SelectableAdapter<int[]> {
    public CoverAdapter(Context context, int[] data) {
        super(context, data);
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
        return position;
    }

    @Override
    public View createView(Context context, int[] data, ViewGroup parent) {
         // bindItemView and applySelection cast the root of cover_item straight to ImageView, so
         // that layout's root must be an ImageView.
         return View.inflate(context, R.layout.cover_item, null);
    }

    @Override
    public void bindItemView(int position, View convertView, Context context, int[] data) {
        ((ImageView) convertView).setImageResource(data[position]);
    }

    /**
     * Only single-selection mode is handled. getView always rebinds the plain resource before
     * calling this, so unselected covers lose any earlier shadow. The selected cover gets a
     * two-layer drawable with the shadow on top.
     */
    @Override
    protected void applySelection(int position, View convertView) {
        // Apply style to ImageView instead of View
        if (selectionMode == 2) {
            if (selectedId == getItemId(position)) {
                // selected, show shadow
                Drawable cover = context.getResources().getDrawable(data[position]);
                Drawable shadow = context.getResources().getDrawable(
                        R.drawable.cover_selected_shadow);
                LayerDrawable layer = new LayerDrawable(new Drawable[]{cover, shadow});
                ((ImageView) convertView).setImageDrawable(layer);
            }
        }
    }
}
