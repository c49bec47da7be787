/*
 * Static helpers used across the notes app: counting notes through the content provider, deriving
 * and caching a device identifier, reading the vendor from a raw properties resource, showing the
 * update prompt, building progress dialogs, opening the store review page, adding a guide note and
 * hiding the keyboard. Several helpers share state through the default SharedPreferences under the
 * keys DeviceId, last_show_update_dlg and hasGuide. showUpdateDialog depends on NoteApplication
 * fields that UpdateChecker fills in after a successful server check. addGuideNote hands the real
 * work to GuideRunnable on a new thread.
 */
package com.pelrofen.notes.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.hosecar.trainsimulate.R;
import com.pelrofen.audio.CommonUtil;
import com.pelrofen.notes.provider.NotesTable;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.Properties;

/**
 * 存放应用程序相关的工具方法
 * 
 */
public class AppUtil {
	/**
	 * Counts rows by querying only the _id column of NotesTable.notesUri. A null cursor yields 0,
	 * while a null context throws instead of returning 0.
	 */
	public static int getNoteCount(Context context) {
		if (context == null)
			throw new RuntimeException("context is null @ getCurrentNoteCounts");
		
		int n = 0;
		final ContentResolver cr = context.getContentResolver();
		final Cursor cursor = cr.query(NotesTable.notesUri, new String[] { "_id" }, null, null, null);
		if (cursor != null) {
			n = cursor.getCount();
			cursor.close();
		}
		
		return n;
	}
	
	// 获取设备 ID
	public static String getDeviceId2(Context context)
	{
		// Tries each source in turn: the stored DeviceId preference, the telephony device id, the
		// ro.serialno system property (prefixed SN-) and then ANDROID_ID (prefixed AID-). An empty
		// string or the literal text null counts as missing at every step. The prefixed,
		// upper-cased result, or an empty string when all sources fail, is written back only when
		// nothing usable was stored. Later calls then return the stored value.
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);

		String result = "";
		String prefix = "";
		String deviceId = prefs.getString("DeviceId", "");
		boolean needSaveContent = false;

		// 如果当前没保存 DeviceId 则尝试获取到后进行保存
		if (TextUtils.isEmpty(deviceId) || "null".equalsIgnoreCase(deviceId))
		{
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			deviceId = tm.getDeviceId();

			needSaveContent = true;
		}

		// 如果 IMEI 获取失败，则尝试获取 SERIAL
		if (TextUtils.isEmpty(deviceId) || "null".equalsIgnoreCase(deviceId))
		{
			try
			{
				// SystemProperties is reached by reflection. Any failure is swallowed and leaves
				// deviceId empty, so the ANDROID_ID step runs next and replaces the prefix.
				Class<?> c = Class.forName("android.os.SystemProperties");
				Method get = c.getMethod("get", String.class);
				deviceId = (String) (get.invoke(c, "ro.serialno"));
				prefix = "SN-";
			}
			catch (Exception exception)
			{

			}
		}

		// 如果 SERIAL 获取失败，则尝试获 ANDROID ID
		if (TextUtils.isEmpty(deviceId) || "null".equalsIgnoreCase(deviceId))
		{
			deviceId = android.provider.Settings.Secure.getString(context.getContentResolver(), android.provider.Settings.Secure.ANDROID_ID);
			prefix = "AID-";
		}

		if (TextUtils.isEmpty(deviceId) || "null".equalsIgnoreCase(deviceId))
		{
			result = "";
		}
		else
		{
			result = prefix + deviceId;
			result = result.toUpperCase();
		}

		if (needSaveContent)
			prefs.edit().putString("DeviceId", result).commit();

		return result;
	}
	
	public static String getVendorId(Context context)
	{
		// Reads the vendor key from the appconfig raw properties resource. It falls back to Market
		// when the key is absent or loading throws.
		final Resources r = context.getResources();
		final InputStream inStream = r.openRawResource(R.raw.appconfig);
		final Properties pro = new Properties();
		String vendorId = "Market";
		try
		{
			pro.load(inStream);

			vendorId = pro.getProperty("vendor", "Market");
			CommonUtil.logWarn("AppUtil", "Market Vendor ID:" + vendorId);
		}
		catch (Exception e)
		{
			CommonUtil.logWarn("AppUtil", "getVendorId>>>",e);
		}

		return vendorId;
	}
	
	/**
	 * 显示更新对话框，只显示一次（ 7 天）
	 * 
	 * @param activity
	 */
	public static void showUpdateDialog(Activity activity)
	{
		if (!NoteApplication.hasUpdate)
			return;

		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
		// last_ts defaults to 0, so the first eligible call shows the dialog. The seven-day span
		// is 604800000 ms, which is small enough for int arithmetic.
		long last_ts = prefs.getLong("last_show_update_dlg", 0L);
		long now = System.currentTimeMillis();

		// 时差大于 7 天
		if (now - last_ts > 7 * 24 * 60 * 60 * 1000)
		{
			// The timestamp is saved before the dialog is built, so the prompt appears at most
			// once per seven days even if the user dismisses it. For example, a dialog last shown
			// three days ago keeps this call silent.
			prefs.edit().putLong("last_show_update_dlg", now).commit();

			String version = NoteApplication.updateVersion;
			String feature = NoteApplication.updateNote;
			String msg;
			// Both server headers must be present to build the message; otherwise the bundled
			// default text is used.
			if (feature != null && version != null)
			{
				msg = feature + "\n" + version;
			}
			else
			{
				msg = activity.getString(R.string.default_msg_update);
			}

			new AlertDialog.Builder(activity)
			// 标题
					.setTitle(R.string.setting_update)
					// 消息
					.setMessage(msg)

					.setPositiveButton(R.string.update_btn, new UpdateClickListener(activity)).setNegativeButton(R.string.cancel, null).create().show();
		}
	}
	
	/**
	 * Returns the dialog configured but not shown. style goes straight to setProgressStyle, and a
	 * null msg leaves the message unset.
	 */
	public static ProgressDialog createProgressDialog(Context activity, String msg, boolean hasCancel, int style)
	{
		ProgressDialog pd = new ProgressDialog(activity);
		// 进度条风格 0- STYLE_SPINNER / 1- STYLE_HORIZONTAL
		pd.setProgressStyle(style);
		if (msg != null)
		{
			pd.setMessage(msg);
		}

		// 是否可以 BACK 关闭
		pd.setCancelable(hasCancel);

		return pd;
	}
	
	public static boolean hasMarketApp(Context context)
	{
		try {
			// Whether the store package is installed is judged by whether its package info can be
			// fetched. A lookup failure is logged and reported as false.
			context.getPackageManager().getPackageInfo("com.android.vending", PackageManager.GET_ACTIVITIES);
		} 
		catch (PackageManager.NameNotFoundException e) 
		{
			CommonUtil.logWarn("AppUtil", e.getMessage());
			return false;
		}
		
		return true;
	}
	
	public static void openMarketReview(Context context)
    {
	    String marketUrl = context.getString(R.string.a_cs_review_address);
	    Uri uri = Uri.parse(marketUrl);
	    
	    Intent marketIntent = null;
	    try
	    {
	    	// First aims the review link at the store package. If starting that activity throws,
	    	// the catch retries the same link with no package set, so any app handling the view
	    	// action may open it. A second failure is ignored.
	    	marketIntent = new Intent(Intent.ACTION_VIEW, uri);
	    	marketIntent.setPackage("com.android.vending");
	    	context.startActivity(marketIntent);
	    } 
	    catch (Exception e)
	    {
	    	try
	    	{
	    		marketIntent = new Intent(Intent.ACTION_VIEW, uri);
	    		context.startActivity(marketIntent);
	    	} 
	    	catch (Exception e1){ }
	    }
    }
	
	/**
	 * 写入一篇介绍应用程序使用说明的笔记，如果该笔记已经存在，则不作任何动作。
	 * 
	 * @param context
	 */
	public static void addGuideNote(Context context)
	{
		// GuideRunnable writes the hasGuide flag only after the guide note is saved. A run that
		// fails leaves the flag false, and a later call tries again.
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// 检查是否已经添加帮助文档
		final boolean hasGuide = prefs.getBoolean("hasGuide", false);

		if (!hasGuide)
		{
			// add guide note to this
			final Thread thread = new Thread(new GuideRunnable(context, prefs));
			thread.start();
		}
	}
	
	public static void hideKeyboard(Activity activity, EditText editText)
    {
    	// Does nothing for a null activity. Errors from hiding the soft input, such as one caused
    	// by a null editText, are printed and swallowed.
    	if(activity != null)
    	{
	    	InputMethodManager inputMgr = (InputMethodManager)activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
			try 
	        {
	        	inputMgr.hideSoftInputFromWindow(editText.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
	        } 
	        catch (Exception e) 
	        {
				e.printStackTrace();
			}
    	}
    }
}
