/*
 * Creates the built-in guide note. It opens a zipped guide from assets chosen by locale language
 * and unpacks it into a fresh note directory named after the current time. It then loads that as a
 * Document, stamps times, title and a display scale, and saves it through NoteSaver. Finally it
 * records hasGuide in the preferences passed in by AppUtil.addGuideNote. Each failure is logged
 * and ends the work without setting the flag.
 */
package com.pelrofen.notes.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;

import com.hosecar.trainsimulate.R;
import com.pelrofen.audio.CommonUtil;
import com.pelrofen.audio.DeviceUtils;
import com.pelrofen.audio.NoteSaver;
import com.pelrofen.note.engine.storage.NoteFileStore;
import com.pelrofen.note.engine.NoteUtils2;
import com.pelrofen.note.engine.document.Document;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

class GuideRunnable implements Runnable
{
    // 保持上下文
    private final Context context;
    
    // 保持 Prefs 对象
    private final SharedPreferences prefs;
    
    /**
     * 构造函数，建立上下文
     * @param context Application 上下文
     * @param prefs 偏好设置
     */
    GuideRunnable(Context context, SharedPreferences prefs)
    {
        this.context = context;
        this.prefs = prefs;
    }

	@Override
	public void run() {
		final Resources r = context.getResources();
		final Configuration config = r.getConfiguration();
		final Locale l = config.locale;
		InputStream is = null;
		try
		{
			// Only the language is compared, so every zh locale, whatever its region, gets the
			// Chinese guide.
			if (l.getLanguage().equals(Locale.SIMPLIFIED_CHINESE.getLanguage()))
			{
				is = context.getAssets().open("guide_zh.zip");
			}
			else
			{
				is = context.getAssets().open("guide_en.zip");
		
			}
		}
		catch (Exception e)
		{
			CommonUtil.logWarn("AppUtil", " addGuideToThis " + e.getMessage());
		}

		if (is != null)
		{
			Document doc = null;
			final long now = System.currentTimeMillis();
			final String noteId =  "" + now;

			try
			{
				final String dstDir = NoteFileStore.getNoteDir(noteId);
				// An unzip failure is only logged. The load below then decides whether anything is
				// saved.
				CommonUtil.unzipFile(is, dstDir);
			}
			catch (IOException e1)
			{
				CommonUtil.logWarn("AppUtil", " addGuideToThis " + e1.getMessage());
			}

			try
			{
				doc = NoteUtils2.loadNote(noteId);
				if (doc != null)
				{
					doc.setCreationTime(now);
					doc.setModificationTime(now);
					doc.setTitle(context.getString(R.string.a_guide_title));
					doc.setFullyLoaded(true);

					// Tablets scale page 0 to the note_page_width dimension: 800 px over a
					// 1600-wide page gives 0.5. Other devices use half the display density:
					// density 3.0 gives 1.5.
					if (DeviceUtils.isTablet(context))
					{
						final int noteWidth = r.getDimensionPixelSize(R.dimen.note_page_width);
						final float scaleFactor = (float) noteWidth / doc.getPage(0).getWidth();
						doc.setScaleFactor(scaleFactor);
					}
					else
					{
						final float scaleFactor = r.getDisplayMetrics().density/2;
						doc.setScaleFactor(scaleFactor);
					}

					NoteSaver.saveNote(context, doc, -1L);
					// Reached only after saveNote returns without throwing.
					prefs.edit().putBoolean("hasGuide", true).commit();
				}
			}
			catch (Exception e)
			{
				CommonUtil.logWarn("AppUtil", " addGuideToThis " + e.getMessage());
			}
		}
	}
}
