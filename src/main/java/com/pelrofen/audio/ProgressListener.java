package com.pelrofen.audio;

/**
 * 播放时UI更新的监听接口
 */
public interface ProgressListener {
	/**
	 * 录音进度（毫秒）
	 */
	void onRecordProgress(int duration);

	/**
	 * 播放进度（毫秒）
	 */
	void onPlayProgress(int duration);
	
	/**
	 * 播放结束，参数为声音文件的时长
	 */
	void onPlayComplete(int duration);
	
}
