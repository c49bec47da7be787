/*
 * Renders the colour picker's hue bitmap on a background thread, sized from two dimension
 * resources, and stores it in the static NoteApplication.cachedBitmap. When the task finishes,
 * onPostExecute hands that bitmap to NoteApplication.callback if one is registered.
 */
package com.pelrofen.notes.app;

import android.content.res.Resources;
import android.os.AsyncTask;

import com.hosecar.trainsimulate.R;
import com.pelrofen.audio.CommonUtil;

class ColorPickerBitmapTask extends AsyncTask<Void, Boolean, Boolean>
{
    final NoteApplication app;
    
    ColorPickerBitmapTask(NoteApplication app)
    {
        this.app = app;
    }

    @Override
    protected void onPostExecute(Boolean result)
    {
        notifyResult(result);
    }

	protected void notifyResult(Boolean result)
    {
	    // The callback is read when the task completes, not when it starts, and it is skipped when
	    // creation failed.
	    if (result && NoteApplication.callback != null)
	    {
	    	NoteApplication.callback.onBitmapReady(NoteApplication.cachedBitmap);
	    }
    }

	/**
	 * A null bitmap still overwrites cachedBitmap and returns false, so no callback fires.
	 */
	protected Boolean createBitmap(Void... params) 
    {
		final Resources resources = app.getResources();
	    final int width = resources.getDimensionPixelSize(R.dimen.edit_note_popupwin_colorpicker_bitmap_width);
	    final int height = resources.getDimensionPixelSize(R.dimen.edit_note_popupwin_colorpicker_bitmap_height);
	    NoteApplication.cachedBitmap = CommonUtil.createHueBitmap(width, height);
	    if (NoteApplication.cachedBitmap != null)
	    	return true;
	    else
	    	return false;
    }
    
    @Override
    protected Boolean doInBackground(Void... params)
    {
        return createBitmap(params);
    }
}
