package com.pelrofen.view;

/**
 * Told the colour that was in use and the colour picked.
 */
public interface ColorChangeListener {
    void onColorChanged(int oldColor, int newColor);
}
