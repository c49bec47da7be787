/*
 * Named property wrapping a text layout: value holds a DynamicLayout over a SpannableStringBuilder
 * copy of the text, styled by a ShadowTextPaint copy of a given paint. Layouts come from another
 * Layout with a scale, from JSON through readJson, or from raw parameters through initLayout.
 * writeJson and writeStreamTo emit the keys that TextElement reads back, and equality compares
 * only the text characters.
 */
package com.pelrofen.note.engine.element;

import android.graphics.Color;
import android.graphics.Paint;
import android.text.DynamicLayout;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.pelrofen.note.engine.NoteUtils;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 文本框参数
 */
public class TextParam extends NamedValue {
    public static final String NAME = "TextParam";
    /**
     * The same builder the layout wraps, so getText and the layout's text are one object.
     */
    private CharSequence text;
    /**
     * Private copy of the paint, so later changes to the caller's paint do not restyle this
     * layout; the writers read size, color and shadow from it.
     */
    private ShadowTextPaint textStyle;

    public TextParam(JSONObject pJsonObj, DrawElement pDlt, String pVersion) throws JSONException {
        readJson(pJsonObj, pDlt, pVersion);
        // name is assigned after readJson, because the setName override called there only logs and
        // does not set it.
        name = NAME;
    }

    public TextParam() {
        name = NAME;
    }

    public TextParam(Layout pLayout) {
        this(pLayout, 1.0f);
    }

    public TextParam(Layout pLayout, float scaleValue) {
        TextPaint oldpaint = pLayout.getPaint();
        TextPaint newpaint = new ShadowTextPaint();
        // The source paint is copied, then its size is multiplied by scaleValue, underline turned
        // off and background made transparent; e.g. size 24 at scale 1.5 becomes 36.
        newpaint.set(oldpaint);
        newpaint.setTextSize(oldpaint.getTextSize() * scaleValue);
        newpaint.setUnderlineText(false);
        newpaint.bgColor = Color.TRANSPARENT;
        // Width and spacing add scale the same way while the spacing multiplier is kept, so a
        // 200-wide layout at scale 1.5 becomes 300 wide; the text goes through toString, so spans
        // in the source layout, such as links, are not carried over.
        int width = (int) (pLayout.getWidth() * scaleValue);
        NoteUtils.logInfo(NAME,"TextParam width:" + width + " textSize:"
                + newpaint.getTextSize() * scaleValue + "scaleValue:" + scaleValue);
        initLayout(pLayout.getText().toString(), newpaint, width,
                pLayout.getAlignment(), pLayout.getSpacingMultiplier(),
                pLayout.getSpacingAdd() * scaleValue);
        name = NAME;
    }

    protected void initLayout(CharSequence pCS, TextPaint pTextPaint,
                              int pLayoutWidth, float pSpacingMult, float pSpacingAdd) {
        initLayout(pCS, pTextPaint, pLayoutWidth, Layout.Alignment.ALIGN_NORMAL,
                pSpacingMult, pSpacingAdd);
    }

    //初始化布局
    protected void initLayout(CharSequence pCS,
                              TextPaint pTextPaint, int pLayoutWidth, Layout.Alignment pAlignment,
                              float pSpacingMult, float pSpacingAdd) {

        // text, textStyle and value are all set here and nowhere else in this class.
        textStyle = new ShadowTextPaint();
        textStyle.set(pTextPaint);
        SpannableStringBuilder vSB = new SpannableStringBuilder();
        vSB.append(pCS);
        text = vSB;
        NoteUtils.logInfo(NAME,"init textSize:" + textStyle.getTextSize());
        // The builder is both base and display text, so the DynamicLayout reflows when the builder
        // is edited.
        value = new DynamicLayout(vSB, vSB, textStyle, pLayoutWidth,
                pAlignment, pSpacingMult, pSpacingAdd, true);
    }

    public Layout getLayout() {
        return (Layout) value;
    }

    @Override
    public void writeJson(JSONObject pJsonObject, Object pObj,
                          String pVersion) throws JSONException {
        Layout layout = getLayout();
        // Nothing is written for a missing or empty text, leaving only the element's other keys.
        if (layout == null || TextUtils.isEmpty(layout.getText())) {
            return;
        }

        pJsonObject.put("text", layout.getText());
        // text-width is the layout's wrap width; readJson uses it in place of the rect's width key
        // when present.
        pJsonObject.put("text-width", layout.getWidth());
        pJsonObject.put("text-multiplier", layout.getSpacingMultiplier());
        pJsonObject.put("text-spacing", layout.getSpacingAdd());
        pJsonObject.put("text-size", textStyle.getTextSize());
        pJsonObject.put("text-color", textStyle.getColor());

        final float shadowradius = textStyle.shadowRadius;
        // Shadow keys are written only for a positive radius, the same condition under which both
        // readers apply a shadow.
        if (shadowradius > 0) {
            pJsonObject.put("text-shadow-radius", shadowradius);
            pJsonObject.put("text-shadow-dx", textStyle.shadowDx);
            pJsonObject.put("text-shadow-dy", textStyle.shadowDy);
            pJsonObject.put("text-shadow-color", textStyle.shadowColor);
        }
        NoteUtils.logInfo(NAME,"TextParam spacingMult:"
                + layout.getSpacingMultiplier() + " spacingAdd:"
                + layout.getSpacingAdd());
    }

    @Override
    public void readJson(JSONObject pJsonObject, Object pObj, String pVersion) throws JSONException {
        // getString throws if text is missing; an empty text skips the whole block, leaving the
        // param without a layout, so getLayout returns null.
        String vContent = pJsonObject.getString("text");
        if (!TextUtils.isEmpty(vContent)) {
            float vTextMuti = (float) pJsonObject.getDouble("text-multiplier");
            float vTextSpacing = (float) pJsonObject.getDouble("text-spacing");
            // width must be present even when text-width exists, since getInt throws on a missing
            // key; text-width then overrides it.
            int vTextWidth = pJsonObject.getInt("width");
            if (pJsonObject.has("text-width")) {
                vTextWidth = pJsonObject.getInt("text-width");
            }
            float vTextSize = (float) pJsonObject.getDouble("text-size");
            int vTextColor = pJsonObject.getInt("text-color");
            ShadowTextPaint vTP = new ShadowTextPaint();

            vTP.setTextSize(vTextSize);
            vTP.setColor(vTextColor);
            vTP.setTextAlign(Paint.Align.LEFT);

            float vShadowradius = 0.0f;
            // isNull is also true for an absent key, so objects without shadow data get radius 0
            // and no shadow.
            if (!pJsonObject.isNull("text-shadow-radius")) {
                vShadowradius = (float) pJsonObject
                        .getDouble("text-shadow-radius");
            }

            if (vShadowradius > 0.0f) {
                // With a positive radius, color, dx and dy are all required here; the combined
                // "text-shadow-dxy" form is read only by TextElement.readStream.
                int vShadowcolor = pJsonObject.getInt("text-shadow-color");
                float vShadowdx = (float) pJsonObject
                        .getDouble("text-shadow-dx");
                float vShadowdy = (float) pJsonObject
                        .getDouble("text-shadow-dy");
                vTP.setShadowLayer(vShadowradius, vShadowdx, vShadowdy,
                        vShadowcolor);
            }
            initLayout(vContent, vTP, vTextWidth, Layout.Alignment.ALIGN_NORMAL,
                    vTextMuti, vTextSpacing);
            NoteUtils.logInfo(NAME,"Load Text");
            // This setName override only logs the current text.
            setName(NAME);

        }
    }

    @Override
    public void writeStreamTo(JsonWriter pJW, Object pObj, String pVersion) throws IOException {
        Layout layout = getLayout();
        if (layout == null || TextUtils.isEmpty(layout.getText())) {
            return;
        }
        pJW.name("text").value(layout.getText().toString());
        pJW.name("text-width").value(layout.getWidth());
        pJW.name("text-multiplier").value(layout.getSpacingMultiplier());
        pJW.name("text-spacing").value(layout.getSpacingAdd());
        pJW.name("text-size").value(textStyle.getTextSize());
        pJW.name("text-color").value(textStyle.getColor());

        final float shadowradius = textStyle.shadowRadius;
        if (shadowradius > 0) {
            pJW.name("text-shadow-radius").value(shadowradius);
            pJW.name("text-shadow-dx").value(textStyle.shadowDx);
            pJW.name("text-shadow-dy").value(textStyle.shadowDy);
            pJW.name("text-shadow-color").value(textStyle.shadowColor);
        }
    }

    /**
     * TextElement.readStream parses the stream fields itself and calls initLayout directly, so
     * this body stays empty.
     */
    @Override
    public void readStream(JsonReader pJR, Object pObj, String pVersion) {

    }

    @Override
    public NamedValue copy() {
        Layout l = getLayout();
        NoteUtils.logInfo(NAME,"textElement clone!");
        // Copies through the scale-1 constructor: same size, width and spacing, but a fresh paint
        // with underline off and a transparent background, and with spans dropped; it needs a
        // layout to be present.
        return new TextParam(l);
    }

    public CharSequence getText() {
        return text;
    }

    @Override
    public void setName(String pName) {
        Layout layout = getLayout();
        if (layout != null) {
            NoteUtils.logInfo(pName,"Text:" + layout.getText());
        }

    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (o instanceof TextParam) {
            NoteUtils.logInfo(NAME,"put paramTo historyStack value:" + text);
            NoteUtils.logInfo(NAME,"put paramTo historyStack o:"
                    + ((TextParam) o).getText());
            NoteUtils.logInfo(NAME,"put paramTo historyStack equal:"
                    + TextUtils.equals(text, ((TextParam) o).getText()));
            // Only the characters are compared, through TextUtils.equals, so params with the same
            // text but different size, color or width are equal, and two params without text are
            // equal too.
            result = TextUtils.equals(text, ((TextParam) o).getText());
        }
        return result;
    }

}
