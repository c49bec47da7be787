/*
 * Applies text style calls to a TextEditor and keeps its stored shadow fields in step with the
 * EditText's shadow layer.
 */
package com.pelrofen.note.engine.view;

class TextStyleListener implements TextStyleCallback {
  final TextEditor editor;

  TextStyleListener(TextEditor editor) {
    this.editor = editor;
  }

  @Override
  public void setTextSize(int x) {
    // Size is scaled by the shared MatrixManager value, and line spacing adds a third of it: size
    // 30 at scale 2 gives 60, with 20 extra spacing.
    float sz = x * MatrixManager.getInstance().getScaleValue();
    editor.setTextSize(sz);
    editor.editText.setLineSpacing(sz / 3.0F, 1.0F);
  }

  @Override
  public void setTextColor(int c) {
    editor.setTextColor(c);
  }

  @Override
  public void setShadow(boolean flag, int color, float dx, float dy, float r) {
    if (flag) {
      editor.editText.setShadowLayer(r, dx, dy, color);
      editor.shadowRadius = r;
      editor.shadowDx = dx;
      editor.shadowDy = dy;
      editor.shadowColor = color;
    } else {
      // Turning the shadow off zeroes the layer and every stored value, so the two stay
      // consistent.
      editor.editText.setShadowLayer(0.0F, 0.0F, 0.0F, 0);
      editor.shadowRadius = 0.0F;
      editor.shadowDx = 0.0F;
      editor.shadowDy = 0.0F;
      editor.shadowColor = 0;
    }
  }
}
