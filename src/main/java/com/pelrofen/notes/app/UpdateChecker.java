/*
 * Runs a combined update check and usage-log upload against a fixed server. checkUpdate picks an
 * operation code from stored timestamps, and getUserLogFile decides whether to zip the action log.
 * sendRequest builds a query string of device and app parameters, optionally posts the zipped log,
 * and returns the connection only on HTTP 200. readUpdateHeaders then copies the update headers
 * into static NoteApplication fields that AppUtil.showUpdateDialog and UpdateClickListener read.
 * The preference keys firstRun, setting_last_update_time, last_report_time and install_time carry
 * state between runs.
 */
package com.pelrofen.notes.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.text.format.DateFormat;

import com.hosecar.trainsimulate.R;
import com.pelrofen.audio.CommonUtil;
import com.pelrofen.net.HttpConnectionFactory;
import com.pelrofen.note.analytics.ActionCodeRecorder;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Locale;

import org.apache.http.message.BasicNameValuePair;

/**
 * 检查软件是否有新版本，将 UserLog 文件发送到服务器。
 * 
 */
public class UpdateChecker
{
	/**
	 * 生成服务器请求时每次都需要传入的通用参数
	 * 
	 * @param context
	 * @return
	 */
	private static ArrayList<BasicNameValuePair> getCommonParams(Context context)
	{
		// Builds the parameters sent with every request. ID carries NoteApplication.dataPath and
		// VE carries NoteApplication.cachePath, and both are URL-encoded, as are PL, P, PV, LANG
		// and M. D, N, L and IMEI are added as returned.
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		// 用户唯一标识
		params.add(new BasicNameValuePair("ID", URLEncoder.encode(NoteApplication.dataPath)));

		// 首次安装时间
		String insTime = null;
		// install_time is recorded on the first call that finds it missing and reused unchanged
		// afterwards.
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		insTime = prefs.getString("install_time", null);

		// 如果没有记录-保存首次安装的具体时间
		if (insTime == null)
		{
			insTime = DateFormat.format("yyyyMMdd", System.currentTimeMillis()).toString();
			prefs.edit().putString("install_time", insTime).commit();
		}
		params.add(new BasicNameValuePair("D", insTime));
		// 平台信息
		params.add(new BasicNameValuePair("PL", URLEncoder.encode("Android" + Build.VERSION.RELEASE)));

		// 程序标识
		params.add(new BasicNameValuePair("P", URLEncoder.encode(context.getString(R.string.key_app_id))));

		// 程序版本
		params.add(new BasicNameValuePair("PV", URLEncoder.encode(context.getString(R.string.app_version))));

		// 版本类型
		params.add(new BasicNameValuePair("VE", URLEncoder.encode(NoteApplication.cachePath)));

		// 语言
		params.add(new BasicNameValuePair("LANG", URLEncoder.encode(Locale.getDefault().toString())));

		// 机型信息
		params.add(new BasicNameValuePair("M", URLEncoder.encode(Build.MODEL)));

		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		// The SIM operator code is preferred; an empty one falls back to the registered network
		// operator.
		String netWorkOperator = tm.getSimOperator();
		if (TextUtils.isEmpty(netWorkOperator))
		{
			netWorkOperator = tm.getNetworkOperator();
		}

		// 运营商代码
		params.add(new BasicNameValuePair("N", netWorkOperator));

		// 国家代码
		params.add(new BasicNameValuePair("L", tm.getNetworkCountryIso()));

		// IMEI Code
		params.add(new BasicNameValuePair("IMEI", tm.getDeviceId()));

		return params;
	}

	/**
	 * 将请求参数转换为查询参数，如：key1=value1&key2=value2
	 * 
	 * @param params
	 *            ArrayList 类型请求参数集
	 * @return 查询参数
	 */
	private static String toQueryString(ArrayList<BasicNameValuePair> params)
	{
		// Joins pairs as name=value& and then drops the trailing ampersand. For pairs a=1 and b=2,
		// the loop yields a=1&b=2& and the deletion leaves a=1&b=2. Null or empty input returns
		// null, which sendRequest treats as no extra parameters. Names and values are appended
		// without further encoding.
		if (params != null && params.size() > 0)
		{
			StringBuffer paramSb = new StringBuffer();
			for (BasicNameValuePair param : params)
			{
				paramSb.append(param.getName());
				paramSb.append("=");
				paramSb.append(param.getValue());
				paramSb.append("&");
			}

			paramSb.deleteCharAt(paramSb.length() - 1);
			return paramSb.toString();
		}

		return null;
	}

	/**
	 * 同服务器建立连接
	 * 
	 * @param context
	 *            上下文
	 * @param specParams
	 *            特殊参数
	 * @param logFileToUpload
	 *            需要上传的文件 uesrLog 文件
	 * @return
	 */
	private static HttpURLConnection sendRequest(Context context, ArrayList<BasicNameValuePair> specParams, File logFileToUpload)
	{
		// 生成通用参数
		String commonStr = toQueryString(getCommonParams(context));

		// 检查 UserLog 文件是否需要发送
		boolean needSendLog = true;

		// 生成特殊参数
		String specStr = toQueryString(specParams);

		// 拼装成最后的参数
		String finalParams = "https://updates.example/app/query_updates2?" + commonStr;
		// Special parameters follow the common ones, joined by an ampersand only when there are
		// any.
		if (specStr != null)
		{
			finalParams += "&" + specStr;
		}
		
		// 记录 url 到日志， 方便排查问题
		CommonUtil.logInfo("AppToServer", "doConnect() url=" + finalParams);

		HttpURLConnection connection = null;
		try
		{
			URL url = new URL(finalParams);
			connection = HttpConnectionFactory.open(url);
			// A body is sent only when an existing log file is supplied. The request then becomes
			// a gzip POST with six-second connect and read timeouts, streamed in 4096-byte chunks.
			if (logFileToUpload != null && logFileToUpload.exists())
			{
				FileInputStream inp = new FileInputStream(logFileToUpload);
				connection.setUseCaches(false);
				connection.setDoInput(true);
				connection.setDoOutput(true);

				connection.setConnectTimeout(1000 * 6);
				connection.setReadTimeout(1000 * 6);

				connection.setRequestMethod("POST");
				connection.setRequestProperty("Content-Type", "application/x-gzip");
				DataOutputStream outStream = new DataOutputStream(connection.getOutputStream());
				int bufferSize = 4096;
				byte[] buffer = new byte[bufferSize];
				int len = 0;
				while ((len = inp.read(buffer)) != -1)
				{
					outStream.write(buffer, 0, len);
				}
				outStream.flush();
				outStream.close();
				inp.close();
			}
			else
			{
				// Without an upload, a successful response must not advance last_report_time.
				needSendLog = false;
			}

			CommonUtil.logError("AppToServer", "updates connection.getResponseCode() =" + connection.getResponseCode());
			// 如果返回状态码是 200 则表示请求发送成功，否则表示失败
			if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
			{
				// On HTTP 200 the connection is returned still open so its headers can be read,
				// and the caller must disconnect it. last_report_time moves forward only when a
				// log was sent.
				if (needSendLog)
				{
					// 更新 uploadLog 最新上传时间
					final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
					prefs.edit().putLong("last_report_time", System.currentTimeMillis()).commit();
				}

				return connection;
			}
			else
			{
				CommonUtil.logError("AppToServer", "doConnect() error:" + connection.getHeaderField("ErrorCode"));
			}

			// Non-200 responses and I/O failures disconnect here and yield null, which checkUpdate
			// treats as no result.
			connection.disconnect();
		}
		catch (MalformedURLException e)
		{
			if (connection != null) connection.disconnect();
		}
		catch (IOException e)
		{
			if (connection != null) connection.disconnect();
		}

		return null;
	}

	/**
	 * 读取响应中跟更新有关的头信息
	 * 
	 * @param connection
	 */
	private static void readUpdateHeaders(HttpURLConnection connection)
	{
		// Header values are copied as they are, with -1 for a missing or non-numeric importance.
		// This method only raises hasUpdate, when a URL other than N/A arrives, and never clears
		// it.
		NoteApplication.updateUrl = connection.getHeaderField("X-IS-Update-URL");
		NoteApplication.updateImportance = connection.getHeaderFieldInt("X-IS-Importance", -1);
		NoteApplication.updateNote = connection.getHeaderField("X-IS-Update-Note");
		NoteApplication.updateVersion = connection.getHeaderField("X-IS-Update-Version");

		if (NoteApplication.updateUrl != null && !NoteApplication.updateUrl.equals("N/A"))
		{
			NoteApplication.hasUpdate = true;
		}
	}

	/**
	 * 触发检查更新和日志上传
	 * 
	 * @param activity
	 */
	public static void checkUpdate(Context activity)
	{
		// 本次需要发送的其他参数
		ArrayList<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();

		// 操作类型控制
		String op = getOperationType(activity);
		// OP tells the server whether this is the first contact, an update check or a plain
		// launch.
		params.add(new BasicNameValuePair("OP", op));

		// 获得需要上传的 Log 日志文件
		File logFile = getUserLogFile(activity);

		HttpURLConnection connection = sendRequest(activity, params, logFile);
		// Only a successful response reaches this branch, so until one arrives every call keeps
		// sending init_id.
		if (connection != null)
		{
			readUpdateHeaders(connection);
			connection.disconnect();
			// The server has the device's id now, so later starts report updates and launches.
			PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("firstRun", false).commit();
		}
	}

	/**
	 * 获取操作类型标示
	 * 
	 * @param context
	 * @return
	 */
	private static String getOperationType(Context context)
	{
		// While firstRun is unset or true, the result is init_id and setting_last_update_time is
		// left alone. After that, the time since the stored timestamp chooses the code. More than
		// one day gives update and restarts the clock, and up to one day gives launch_app. A zero
		// or negative gap, as after the device clock moves back, also gives update and resets the
		// timestamp. For example, 30 hours yields update and 5 hours yields launch_app.
		String op = null;
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// 是否是首次打开应用
		boolean isFirst = prefs.getBoolean("firstRun", true);
		if (isFirst)
		{
			// 等待告诉服务器用户 ID 生成了
			op = "init_id";
		}
		else
		{
			long now = System.currentTimeMillis();
			long lastCheck = prefs.getLong("setting_last_update_time", 0L);
			long diff = now - lastCheck;

			if (diff > 0)
			{
				diff -= 24 * 60 * 60 * 1000;
				if (diff > 0L)
				{
					op = "update";
					prefs.edit().putLong("setting_last_update_time", now).commit();
				}
				else
				{
					op = "launch_app";
				}
			}
			else
			{
				prefs.edit().putLong("setting_last_update_time", now).commit();
				op = "update";
			}
		}

		return op;
	}

	/**
	 * 获取 UserLog 日志文件。
	 * 
	 * @param context
	 * @return
	 */
	private static File getUserLogFile(Context context)
	{

		File zipFile = null;
		long logLen = ActionCodeRecorder.getLogFileSize(context);

		ActionCodeRecorder.record(101);

		// 最后一次发送 log 的时间
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// A log is sent when its size exceeds 102400, or when at least seven days have passed
		// since the last successful upload and its size is above 4. While lastReport is still 0,
		// any log above 4 qualifies. For example, a log of 500 last reported three days ago stays
		// local.
		long lastReport = prefs.getLong("last_report_time", 0L);
		long delta = System.currentTimeMillis() - lastReport;

		CommonUtil.logInfo("AppToServer", "uesrLog file size:" + logLen + ",  lastReport:" + DateFormat.format("yyyyMMdd", lastReport));

		// 检查 UserLog 大小，检查距离上次报告时间
		boolean needSend = logLen > 102400L ? true : delta >= 7 * 24 * 60 * 60 * 1000 && logLen > 4;

		if (!needSend)
		{
			CommonUtil.logInfo("AppToServer", "no need to send userLog");
		}
		else
		{
			// 记录当前笔记本笔记总数
			int noteCount = AppUtil.getNoteCount(context);

			// The values 103 and the current note count are turned into bytes and passed to
			// zipLogFile, whose returned path becomes the upload file.
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			try
			{
				os.write(ActionCodeRecorder.intToBytes(103));
				os.write(ActionCodeRecorder.intToBytes(noteCount));

				String fileName = ActionCodeRecorder.zipLogFile(context, os.toByteArray());
				CommonUtil.logInfo("AppToServer", "send uerLog zipPath = " + fileName);

				// 创建临时上传 Log 文件
				zipFile = new File(fileName);

			}
			catch (IOException e)
			{
				// On failure zipFile stays null, so sendRequest sends no body and last_report_time
				// is not updated.
				e.printStackTrace();
			}
			finally
			{
				try
				{
					os.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		return zipFile;
	}
}
