/*
 * TextPaint that records its shadow radius, offsets and color in public fields each time the
 * shadow layer is set, so they can be read back later. set copies these fields from another
 * ShadowTextPaint before copying the paint itself.
 */
package com.pelrofen.note.engine.element;

import android.text.TextPaint;

public class ShadowTextPaint extends TextPaint {
    public float shadowRadius;
    public float shadowDx;
    public float shadowDy;
    public int shadowColor;

    public ShadowTextPaint(TextPaint paint, float radius, float dx, float dy, int color) {
        super(paint);
        this.shadowDx = dx;
        this.shadowDy = dy;
        this.shadowRadius = radius;
        this.shadowColor = color;
        // Calls the superclass directly because the fields were assigned just above.
        super.setShadowLayer(radius, dx, dy, color);
    }

    public ShadowTextPaint(TextPaint tp) {
        // Goes through the overridden set, so the shadow fields come along when tp is a
        // ShadowTextPaint.
        this.set(tp);
    }

    public ShadowTextPaint() {
        super();
    }

    @Override
    public void setShadowLayer(float radius, float dx, float dy, int color) {
        this.shadowDx = dx;
        this.shadowDy = dy;
        this.shadowRadius = radius;
        this.shadowColor = color;
        super.setShadowLayer(radius, dx, dy, color);
    }

    @Override
    public void set(TextPaint src) {
        // Null goes straight to the superclass and leaves the shadow fields unchanged.
        if (src == null) {
            super.set(src);
            return;
        }
        // A plain TextPaint source leaves these fields as they were.
        if (src instanceof ShadowTextPaint) {
            this.shadowColor = ((ShadowTextPaint) src).shadowColor;
            this.shadowDy = ((ShadowTextPaint) src).shadowDy;
            this.shadowRadius = ((ShadowTextPaint) src).shadowRadius;
            this.shadowDx = ((ShadowTextPaint) src).shadowDx;
        }
        super.set(src);
    }

}
