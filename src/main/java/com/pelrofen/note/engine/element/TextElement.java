/*
 * Text box element whose content is a TextParam property holding a DynamicLayout, placed by a rect
 * property. New boxes start with an empty 100-pixel-wide layout; saved boxes are rebuilt from a
 * flat JSON object or from a streamed "content" object into a RectElement plus a TextParam.
 * drawContent translates to the rect's top-left and draws the layout unless the element is
 * selected, and onTouch2 maps touches into layout space so that a tap staying within touch slop on
 * a link span opens the link's URL.
 */
package com.pelrofen.note.engine.element;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.provider.Browser;
import android.text.Layout;
import android.text.Spannable;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.MotionEvent;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.zenlarel.digitalink.core.InkCanvas;
import com.pelrofen.note.engine.NoteApplication;
import com.pelrofen.note.engine.NoteUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 文本框
 */
public class TextElement extends DrawElement {
    /**
     * View matrix copied at ACTION_DOWN; every later event of the gesture is mapped with it, so a
     * view change during the gesture does not shift the hit point.
     */
    private Matrix downMatrix;
    /**
     * Stays true while every move since the down event remains within touch slop; a link opens on
     * ACTION_UP only while it is still true.
     */
    private boolean alwaysInSlop;
    /**
     * Copy of the down event whose raw coordinates are the reference for the slop check on each
     * move.
     */
    private MotionEvent downEvent;
    private static final Paint fillPaint = new Paint();

    static {
        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(Color.GRAY);
    }

    public TextElement(DrawList dls) {
        super(dls);

        // 初始化文本框大小
        TextPaint vTextPaint = new TextPaint();
        // Empty text wrapped at width 100 gives the box a layout before any text is set; TextParam
        // copies it at scale 1.
        StaticLayout vLayout = new StaticLayout("", vTextPaint, 100,
                Layout.Alignment.ALIGN_NORMAL, 1.0f, 0.0f, true);
        putProperty(new TextParam(vLayout));
    }

    public TextElement(JSONObject pJsonObject, DrawList pDls, String pVersion)
            throws JSONException {
        super(pJsonObject, pDls, pVersion);
    }

    public TextElement(JsonReader pReader, DrawList pDls, String pVersion)
            throws IOException {
        super(pReader, pDls, pVersion);
    }

    public void setLayout(Layout pLayout, float scaleValue) {
        // scaleValue multiplies the text size, layout width and spacing add when the layout is
        // copied into the TextParam.
        putProperty(new TextParam(pLayout, scaleValue));
    }

    public Layout getLayout() {
        return (getTextParam() == null) ? null : getTextParam().getLayout();
    }

    private TextParam getTextParam() {
        return (TextParam) getProperty(TextParam.NAME);
    }

    @Override
    public void writeJson(JSONObject pJsonObject, Object pObj, String pVersion) throws JSONException {
        NoteUtils.logInfo("TextElement","TextElement saveToFile");
        pJsonObject.put("type", "text-box");
        // The rect property writes its own keys first, then the text keys go into the same flat
        // object; without a TextParam only the type and rect are written.
        getRectProperty().writeJson(pJsonObject, pObj, pVersion);
        TextParam vTextPara = getTextParam();
        if (vTextPara != null) {
            vTextPara.writeJson(pJsonObject, pObj, pVersion);
        }
    }

    @Override
    public void readJson(JSONObject pJsonObject, Object pObj, String pVersion) throws JSONException {
        NoteUtils.logInfo("TextElement","TextElement loadFromFile");
        putProperty(new RectElement(pJsonObject, this, pVersion));
        TextParam vTextParam = new TextParam(pJsonObject, this, pVersion);
        // The TextParam is stored only when its layout has non-empty text, so reading an empty
        // saved text adds no TextParam from this call.
        if (vTextParam.getLayout() != null && !TextUtils.isEmpty(vTextParam.getLayout().getText())) {
            putProperty(vTextParam);
        }
    }

    @Override
    public void writeStreamTo(JsonWriter pJW, Object pObj, String pVersion) throws IOException {
        pJW.name("type").value("text-box");
        // Rect and text fields are written as sibling entries inside one "content" object, which
        // readStream reads back as a single flat set of fields.
        pJW.name("content");
        pJW.beginObject();
        getRectProperty().writeStreamTo(pJW, this, pVersion);
        TextParam vTextPara = getTextParam();
        if (vTextPara != null) {
            vTextPara.writeStreamTo(pJW, this, pVersion);
        }
        pJW.endObject();
    }

    @Override
    public void readStream(JsonReader pJR, Object pObj, String pVersion) throws IOException {
        ShadowTextPaint textPaint;
        float textSize;
        float textMult;
        float textAdd;
        int textColor;
        int textWidth;
        int width;
        int height;
        int left;
        int top;
        float shadowRadius;
        int shadowColor;
        float shadowdx;
        float shadowdy;
        String text;
        // Field defaults are spacing multiplier 1, text size 1, empty text and everything else 0,
        // so a missing key leaves a zero-sized rect and an unshadowed paint.
        pJR.beginObject();
        // The object just opened is expected to be the "content" value that writeStreamTo writes;
        // these lines set the starting values for any keys the loop does not meet.
        textSize = textMult = 1.0f;
        textColor = textWidth = width = height = top = left = shadowColor = 0;
        shadowRadius = shadowdy = shadowdx = textAdd = 0.0f;
        textPaint = new ShadowTextPaint();
        textPaint.setTextAlign(Paint.Align.LEFT);
        text = "";
        while (pJR.hasNext()) {
            String name = pJR.nextName();
            if("text".equals(name))
            {
                text = pJR.nextString();
            }
            else if("text-multiplier".equals(name))
            {
                textMult = (float) pJR.nextDouble();
            }
            else if("text-spacing".equals(name))
            {
                textAdd = (float) pJR.nextDouble();
            }
            else if("text-width".equals(name))
            {
                textWidth = pJR.nextInt();
            }
            else if("left".equals(name))
            {
                left = pJR.nextInt();
            }
            else if("top".equals(name))
            {
                top = pJR.nextInt();
            }
            else if("width".equals(name))
            {
                width = pJR.nextInt();
            }
            else if("height".equals(name))
            {
                height = pJR.nextInt();
            }
            else if("text-size".equals(name))
            {
                textSize = (float) pJR.nextDouble();
                // Size and color are applied to the paint as soon as they are read, while the
                // shadow values are only collected and applied after the loop, since
                // setShadowLayer needs all four at once.
                textPaint.setTextSize(textSize);
            }
            else if("text-color".equals(name))
            {
                textColor = pJR.nextInt();
                textPaint.setColor(textColor);
            }
            else if("text-shadow-radius".equals(name))
            {
                shadowRadius = (float) pJR.nextDouble();
            }
            else if("text-shadow-dx".equals(name))
            {
                shadowdx = (float) pJR.nextDouble();
            }
            else if("text-shadow-dy".equals(name))
            {
                shadowdy = (float) pJR.nextDouble();
            }
            else if("text-shadow-dxy".equals(name))
            {
                // Compact form "dx,dy" for the shadow offset; a value that does not split into
                // exactly two parts is ignored, and a non-numeric part throws
                // NumberFormatException.
                String vShadowXYString = pJR.nextString();
                String[] vXYArray = vShadowXYString.split(",");
                if(vXYArray != null && vXYArray.length == 2){
                    shadowdx = Float.valueOf(vXYArray[0]);
                    shadowdy = Float.valueOf(vXYArray[1]);
                }
            }
            else if("text-shadow-color".equals(name))
            {
                shadowColor = pJR.nextInt();
            }
            else
            {
                // Unknown keys are skipped, so extra fields in the object do not stop reading.
                pJR.skipValue();
            }
        }
        // A radius of 0 means no shadow, the same rule TextParam's writers use when deciding
        // whether to emit shadow keys.
        if(shadowRadius > 0.0f)
            textPaint.setShadowLayer(shadowRadius, shadowdx, shadowdy, shadowColor);
        // Wrap width falls back to the rect width when text-width is absent or 0, e.g. width 200
        // with no text-width wraps the text at 200.
        int textWidth2 = textWidth != 0 ? textWidth : width;
        // Rect is built from left, top and size, e.g. left 10, top 20, width 200, height 50 gives
        // (10, 20, 210, 70).
        putProperty(new RectElement(left, top, (left + width), (top + height)));
        TextParam vTextParam = new TextParam();
        // Even an empty text gets a layout here, unlike readJson, which keeps no TextParam for
        // empty text.
        vTextParam.initLayout(text, textPaint, textWidth2, textMult, textAdd);
        putProperty(vTextParam);
        pJR.endObject();
    }

    @Override
    public void drawContent(Canvas paramCanvas, InkCanvas ic, ViewTransform vf) {
        // 当前元素选中时，有字符绘制
        if (isSelected()) {
            return;
        }

        if (paramCanvas == null) {
            return;
        }

        // save and restore keep the translate from affecting anything drawn on this canvas
        // afterwards.
        paramCanvas.save();
        // 偏移
        paramCanvas.translate(getRectF().left, getRectF().top);
        // 绘制字符
        if (getTextParam() != null && getTextParam().getLayout() != null) {
            NoteUtils.logInfo("TextElement","onLayoutDraw()");
            getTextParam().getLayout().draw(paramCanvas);
        }
        paramCanvas.restore();
    }

    @Override
    public boolean onTouch2(MotionEvent event, InkCanvas ic, ViewTransform vf) {
        if (getTextParam() == null) {
            return false;
        }

        // ACTION_DOWN
        final int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            alwaysInSlop = true;
            // obtain makes a copy, since the event object passed in is reused by the framework
            // after dispatch.
            downEvent = MotionEvent.obtain(event);
            downMatrix = new Matrix(vf.matrix);
        }

        // 还原
        Matrix m = NoteUtils.invertMatrix(downMatrix);
        float sc = getDrawList().getNoteCanvas().getNotebookScale();
        m.postScale(1.0f / sc, 1.0f / sc);
        float[] p = new float[2];
        RectF hesRect = new RectF(getRect());
        p[0] = event.getX();
        p[1] = event.getY();
        m.mapPoints(p);

        /*********************** 判断元素是否被点击 *********************/
        if (!hesRect.contains(p[0], p[1])) {
            // Touches outside the rect are declined on every action, including an ACTION_UP whose
            // gesture began inside.
            return false;
        }

        /***********************ACTION_MOVE*********************/
        if (action == MotionEvent.ACTION_MOVE) {
            // Once one move leaves the slop, the flag stays false for the rest of the gesture, so
            // a drag never opens a link; the distance is measured in raw screen pixels from the
            // down event, not in mapped coordinates.
            if (alwaysInSlop) {
                alwaysInSlop = NoteUtils.isInTouchSlop(
                        NoteApplication.getAppContext(),
                        (int) (event.getX() - downEvent.getX()),
                        (int) (event.getY() - downEvent.getY())
                );
            }
            NoteUtils.logInfo("TextElement","onTouchEvent mAlwaysInSlop:" + alwaysInSlop);
        }

        // DOWN and UP both run the link hit test: on DOWN a link only makes the method return
        // true, on UP it launches the link, and MOVE never reaches this block.
        if (action == MotionEvent.ACTION_UP
                || action == MotionEvent.ACTION_DOWN) {
            if (alwaysInSlop) {
                int x = (int) p[0];
                int y = (int) p[1];
                // Subtracting the box's left and top turns element coordinates into layout
                // coordinates.
                x -= getLeft();
                y -= getTop();
                Layout layout = getTextParam().getLayout();
                // Only Spannable text can carry ClickableSpans; layouts built by TextParam always
                // wrap a SpannableStringBuilder.
                if (!(layout.getText() instanceof Spannable)) {
                    return false;
                }
                Spannable buffer = (Spannable) layout.getText();

                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);
                // The start x of the line's last character replaces the line's right edge, so a
                // tap beyond where the final glyph begins counts as outside; e.g. a line ending at
                // offset 12 uses getPrimaryHorizontal(11).
                float lastoffset = layout.getLineEnd(line) - 1;
                lastoffset = layout.getPrimaryHorizontal((int) lastoffset);
                final Rect bounds = new Rect();
                layout.getLineBounds(line, bounds);
                bounds.right = (int) lastoffset;
                NoteUtils.logInfo("TextElement","TextElement onTouchEvent()"
                        + " x:" + x + " y:" + y + " line:" + line + " off:"
                        + off + " bounds:" + bounds + " linelastoffset:"
                        + layout.getLineEnd(line)
                );

                if (!bounds.contains(x, y)) {
                    NoteUtils.logInfo("TextElement","TextElement onTouchEvent()"
                            + " out of bounds");
                    return false;
                }
                // Passing off as both start and end finds only the spans covering the tapped
                // character position.
                ClickableSpan[] link = buffer.getSpans(off, off,
                        ClickableSpan.class);

                if (link.length != 0) {
                    if (action == MotionEvent.ACTION_UP) {
                        // The first span found is taken as a URLSpan to obtain the URL.
                        URLSpan span = (URLSpan) link[0];
                        final Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(span.getURL()));

                        // NEW_TASK is needed because the activity is started from the application
                        // context rather than from an Activity.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Tags the view intent with this app's package name as the application id.
                        intent.putExtra(Browser.EXTRA_APPLICATION_ID,
                                NoteApplication.getAppContext().getPackageName());
                        NoteApplication.getAppContext().startActivity(intent);
                        NoteUtils.logInfo("TextElement","onclick:" + span.getURL());
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        NoteUtils.logInfo("TextElement","TextElement onTouchEvent() "
                                + "link.length==0:" + (link.length == 0));
                    }
                    // Returning true on DOWN and on UP over a link marks the touch as handled; in
                    // every other case the method returns false.
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean isResizable() {
        return true;
    }

    @Override
    public boolean drawsOnInkCanvas() {
        return false;
    }

    public float getTextSize2() {
        // Unlike getText2 there is no null check, so this needs a TextParam with a layout.
        return getTextParam().getLayout().getPaint().getTextSize();
    }

    public CharSequence getText2() {
        if (getTextParam() == null || getTextParam().getLayout() == null) {
            // Returns an empty string, never null, when there is no TextParam or layout.
            return "";
        } else {
            NoteUtils.logInfo("TextElement","text:" + getTextParam().getLayout().getText());
            return getTextParam().getLayout().getText();
        }

    }

    @Override
    public void logState(String tag) {
        NoteUtils.logInfo(tag, "TextElement:");
    }

}
