/*
 * Loads pen settings from SharedPreferences into memory and writes them back. The settings are the
 * current pen type, the eraser width, and a width and color for each of five pen kinds, held in a
 * SparseArray keyed by pen kind. The constructor and saveToPreferences use the same preference
 * keys for each kind, so a load after a save gets back the saved values. getCurrentPen looks up
 * the style stored under penType.
 */
package com.pelrofen.notes.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.SparseArray;

import com.hosecar.trainsimulate.R;

public class PenSettings {

    /**
     * Default color for every pen except the highlighter, which defaults to the red pen color.
     */
    private int defaultColor;
    /**
     * Key into pens; it is read from "pen_type" and defaults to 4.
     */
    public int penType;
    public int eraserWidth;
    /**
     * Holds exactly five entries after construction, under the keys 1, 3, 4, 5 and 6.
     */
    SparseArray<PenStyle> pens;
    Context context;

    public PenSettings(SharedPreferences preferences, Context context) {
        this.context = context;
        defaultColor = context.getResources().getColor(R.color.pen_color_black);
        pens = new SparseArray<PenStyle>();

        penType = preferences.getInt("pen_type", 4);
        // pen keys: 1 marker, 3 highlighter, 4 ball pen, 5 quill, 6 brush
        for (int i = 0; i < 5; i++) {
            PenStyle pen = new PenStyle();
            // The starting value 4 is always replaced, because each i from 0 to 4 matches a case
            // that sets penKey.
            int penKey = 4;
            switch (i) {
                case 0 : {
                    penKey = 4;
                    pen.width = preferences.getInt("ballpen_width", 30);
                    pen.color = preferences.getInt("ballpen_color", defaultColor);
                    break;
                }
                case 1 : {
                    penKey = 1;
                    pen.width = preferences.getInt("markerpen_width", 20);
                    pen.color = preferences.getInt("markerpen_color", defaultColor);
                    break;
                }
                case 2 : {
                    penKey = 3;
                    pen.width = preferences.getInt("hightlight_width", 30);
                    pen.color = preferences.getInt("hightlight_color", context.getResources().getColor(R.color.pen_color_red));
                    break;
                }
                case 3 : {
                    penKey = 5;
                    // The quill and the brush default to width 0, while the ball pen and the
                    // highlighter default to 30 and the marker to 20.
                    pen.width = preferences.getInt("quillpen_width", 0);
                    pen.color = preferences.getInt("quillpen_color", defaultColor);
                    break;
                }
                case 4 : {
                    penKey = 6;
                    pen.width = preferences.getInt("brushone_width", 0);
                    pen.color = preferences.getInt("brushone_color", defaultColor);
                    break;
                }
            }
            // Each of the five keys is put only once, so no entry overwrites another.
            pens.put(penKey, pen);
        }

        eraserWidth = preferences.getInt("eraser_width", 50);
    }

    public void saveToPreferences(SharedPreferences preferences) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("pen_type", penType);
        editor.putInt("eraser_width", eraserWidth);
        // SparseArray iterates in ascending key order; a key outside the five cases would write
        // nothing.
        for (int i = 0; i < pens.size(); i++) {
            int penKey = pens.keyAt(i);
            PenStyle pen = pens.get(penKey);
            switch (penKey) {
                case 4 : {
                    editor.putInt("ballpen_width", pen.width);
                    editor.putInt("ballpen_color", pen.color);
                    break;
                }
                case 1 : {
                    editor.putInt("markerpen_width", pen.width);
                    editor.putInt("markerpen_color", pen.color);
                    break;
                }
                case 3 : {
                    editor.putInt("hightlight_width", pen.width);
                    editor.putInt("hightlight_color", pen.color);
                    break;
                }
                case 5 : {
                    editor.putInt("quillpen_width", pen.width);
                    editor.putInt("quillpen_color", pen.color);
                    break;
                }
                case 6 : {
                    editor.putInt("brushone_width", pen.width);
                    editor.putInt("brushone_color", pen.color);
                    break;
                }
            }
        }
        // commit() writes synchronously and blocks the calling thread until the write finishes.
        editor.commit();
    }


    public PenStyle getCurrentPen() {
        // Returns null when penType is not one of the five keys; for example, a stored pen_type of
        // 2 gives null.
        return pens.get(penType);
    }

}
