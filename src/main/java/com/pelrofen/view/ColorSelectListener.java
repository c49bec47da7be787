package com.pelrofen.view;

/**
 * The colour picked in the text control becomes the text colour.
 */
class ColorSelectListener implements ColorChangeListener {
    final CustomTextControl control;

    ColorSelectListener(CustomTextControl control) {
        this.control = control;
    }

    @Override
    public void onColorChanged(int oldColor, int newColor) {
        // The colour is kept even when no listener is set.
        control.textColor = newColor;
        if (control.listener != null) {
            control.listener.setTextColor(newColor);
        }
    }
}
