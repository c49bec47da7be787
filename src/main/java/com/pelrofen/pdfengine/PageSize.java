/*
 * Holds page sizes in PDF points of 1/72 inch. A4's 210 by 297 mm gives 595 by 842.
 */
package com.pelrofen.pdfengine;

/**
 * PDF page sizes, in points.
 */
public class PageSize {
    public static final Size A4 = new Size(595, 842);

    public static class Size {
        public final float width;
        public final float height;

        public Size(float width, float height) {
            this.width = width;
            this.height = height;
        }
    }
}
