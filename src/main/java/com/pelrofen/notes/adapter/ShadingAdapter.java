/*
 * Same cover-style list as CoverAdapter, inheriting its ids, views and binding. Only the selected
 * item's overlay differs: it uses shading_selected_shadow.
 */
package com.pelrofen.notes.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.ImageView;

import com.hosecar.trainsimulate.R;

public class ShadingAdapter extends CoverAdapter {
    public ShadingAdapter(Context context, int [] data) {
        super(context, data);
    }

    /**
     * super is not called, so this replaces CoverAdapter's overlay rather than adding to it. Only
     * single-selection mode applies, with the selected shading's resource layered beneath the
     * shadow.
     */
    @Override
    protected void applySelection(int position, View convertView) {
        // Apply style to ImageView instead of View

        if (selectionMode == 2) {
            if (selectedId == getItemId(position)) {
                // selected, show shadow
                Drawable cover = context.getResources().getDrawable(data[position]);
                Drawable shadow = context.getResources().getDrawable(
                        R.drawable.shading_selected_shadow);
                LayerDrawable layer = new LayerDrawable(new Drawable[]{cover, shadow});
                ((ImageView) convertView).setImageDrawable(layer);
            }
        }
    }
}
