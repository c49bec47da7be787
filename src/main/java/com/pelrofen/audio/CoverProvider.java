package com.pelrofen.audio;

import com.hosecar.trainsimulate.R;

/**
 * The notebook covers. A note's cover id is the cover's index here; an unknown id gets the
 * first cover.
 */
public class CoverProvider {
    private static final int[] coverResIds = new int[] {R.drawable.cover1, R.drawable.cover2,
            R.drawable.cover3, R.drawable.cover4, R.drawable.cover5, R.drawable.cover6};

    /**
     * Returns the shared array itself, so a caller's change alters every later getCover.
     */
    public static int[] getCoverResIds() {
        return coverResIds;
    }

    public static int getCover(int coverId) {
        // Example: ids 6 and -1 both give the first cover.
        return coverId >= 0 && coverId < coverResIds.length ? coverResIds[coverId] : coverResIds[0];
    }
}
