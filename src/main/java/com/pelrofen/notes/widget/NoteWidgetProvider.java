/*
 * Fills each home-screen widget instance with one layout whose five buttons launch app screens
 * through pending intents. The buttons open the main screen, a new notebook, and three memo
 * screens that differ only in their memo_type extra. onUpdate rebuilds every id it is given, so
 * all instances look the same.
 */
package com.pelrofen.notes.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.hosecar.trainsimulate.R;
import com.pelrofen.audio.CommonUtil;

public class NoteWidgetProvider extends AppWidgetProvider
{

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		final int N = appWidgetIds.length;
		for (int i = 0; i < N; i++)
		{
			int appWidgetId = appWidgetIds[i];
			CommonUtil.logDebug("NoteWidgetProvider", "Widget onUpdate " + appWidgetId);
			updateWidget(context, appWidgetId);
		}
	}

	private void updateWidget(Context context, int appWidgetId)
	{
		int layoutId = R.layout.widget_layout;

		// The views are built from scratch for each id, and updateAppWidget replaces whatever the
		// widget showed before.
		RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
		
		Intent intentStorage = new Intent("com.pelrofen.note.SHOW_MAINSCREEN");
		setIntentFlag(intentStorage);
		// The main-screen and notebook intents both use request code 0 but have different actions,
		// so they remain separate pending intents.
		views.setOnClickPendingIntent(R.id.app_icon, PendingIntent.getActivity(context,
				0, intentStorage,
                PendingIntent.FLAG_UPDATE_CURRENT));


		Intent intentProcess = new Intent("com.pelrofen.note.NEW_NOTEBOOK");
		setIntentFlag(intentProcess);
		views.setOnClickPendingIntent(R.id.add_notebook, PendingIntent.getActivity(context,
				0, intentProcess,
                PendingIntent.FLAG_UPDATE_CURRENT));
		
		// The three memo intents share one action and differ only in extras, which PendingIntent
		// matching ignores. Their request codes 0, 1 and 2 keep them apart; otherwise
		// FLAG_UPDATE_CURRENT would let the last extras overwrite the others on all three buttons.
		Intent intentText = new Intent("com.pelrofen.note.MEMO");
		intentText.putExtra("memo_type", 800);
		intentText.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		views.setOnClickPendingIntent(R.id.add_page, PendingIntent.getActivity(context,
				0, intentText,
                PendingIntent.FLAG_UPDATE_CURRENT));

		Intent intentAlbum = new Intent("com.pelrofen.note.MEMO");
		intentAlbum.putExtra("memo_type", 801);
		intentAlbum.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		views.setOnClickPendingIntent(R.id.add_image, PendingIntent.getActivity(context,
				1, intentAlbum,
                PendingIntent.FLAG_UPDATE_CURRENT));
		
		Intent intentRecord = new Intent("com.pelrofen.note.MEMO");
		intentRecord.putExtra("memo_type", 802);
		intentRecord.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		views.setOnClickPendingIntent(R.id.add_record, PendingIntent.getActivity(context,
				2, intentRecord,
                PendingIntent.FLAG_UPDATE_CURRENT));

		// Tell the AppWidgetManager to perform an update on the current app
		// widget
		AppWidgetManager.getInstance(context).updateAppWidget(appWidgetId, views);
	}

	private void setIntentFlag(Intent intent)
	{
			intent.setFlags(0x14000000);// Flag_activity_new_task |
			                            // Flag_activity_clear_top
	}
}
