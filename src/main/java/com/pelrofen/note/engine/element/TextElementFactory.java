/*
 * Builds TextElements from text set beforehand: setTextWithOrigin asks for the box to be centred
 * on a point, setTextWithBounds supplies an explicit rect. create lays the text out with a
 * StaticLayout at the stored size and wrap width, then gives the element that layout and rect.
 * Bounds computed in create are kept, so repeated create calls without a new setter call reuse the
 * first placement; empty or null text yields an element with only its default empty layout.
 */
package com.pelrofen.note.engine.element;

import android.graphics.Rect;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;

import com.pelrofen.note.engine.NoteApplication;
import com.pelrofen.note.engine.view.MatrixManager;

/**
 * 文本框元素工厂
 */
public class TextElementFactory extends ElementCreator {
    private int originX;
    private int originY;
    /**
     * Wrap width in pixels, 150 until a setter supplies a positive width, after which the new
     * value persists across later calls.
     */
    private int maxWidth = 150;
    private Rect bounds;
    private String text;
    private float textSize;

    /**
     * 12 scaled by display density, e.g. 24 pixels at density 2.0; reading it requires the
     * application context to exist when the class loads.
     */
    private static final float defaultTextSize = 12 * NoteApplication.getAppContext()
            .getResources().getDisplayMetrics().density;

    public TextElementFactory() {
        this.textSize = defaultTextSize;
    }

    @Override
    public DrawElement create(DrawList parent) {
        TextElement te = new TextElement(parent);
        // 计算文本框宽高(布局)
        if (!TextUtils.isEmpty(text)) {
            TextPaint textPaint = new TextPaint();
            textPaint.setTextSize(textSize);
            StaticLayout sl = new StaticLayout(text, textPaint, maxWidth,
                    Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
            // 当设置中点坐标位置时，计算原点坐标位置
            if (bounds == null) {
                bounds = new Rect(0, 0, sl.getWidth(), sl.getHeight());
                // Centring runs only when both origin coordinates are positive, otherwise the box
                // stays at (0, 0); e.g. a 150x40 layout with origin (300, 200) is offset by (225,
                // 180) to (225, 180, 375, 220).
                if (originX > 0 && originY > 0) {
                    bounds.offset(originX - bounds.centerX(), originY - bounds.centerY());
                }
            }

            // 设置文本框的视觉元素，见代码布局初始化
            te.setLayout(sl, MatrixManager.getInstance().getScaleValue());
            // 设置文本框范围位置
            te.setRect(bounds.left, bounds.top, bounds.right, bounds.bottom);
        }
        return te;
    }

    public void setTextWithOrigin(String text, int originX, int originY, int maxWidth, float textSize) {
        this.text = text;
        this.originX = originX;
        this.originY = originY;
        this.bounds = null;
        if (maxWidth > 0) {
            this.maxWidth = maxWidth;
        }

        if (textSize > 0) {
            this.textSize = textSize;
        }
    }

    public void setTextWithBounds(String text, Rect bounds, float textSize) {
        this.text = text;
        this.bounds = bounds;
        if (textSize > 0) {
            this.textSize = textSize;
        }
        if (bounds != null && bounds.width() > 0) {
            maxWidth = bounds.width();
        }
    }

}
