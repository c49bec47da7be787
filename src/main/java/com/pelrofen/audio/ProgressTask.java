/*
 * Polls every 200 ms on a background thread and reports, on the UI thread, either the recorded
 * time or the playback position to the owner's listener. The owner stops the task by clearing
 * running and holds back reports through paused. Recording time is counted rather than measured.
 */
package com.pelrofen.audio;

import android.os.AsyncTask;

/**
 * UI刷新任务
 */

class ProgressTask extends AsyncTask<Void, Void, Boolean> {

	final RecordHelper audioRecorder;
	boolean running = true;
	boolean paused = false;
	int elapsedMillis = 0;

	protected Boolean doInBackground(Void... params) {
		while (running) {
			try {
				if (audioRecorder.isPlaying()) {
					publishProgress();
				}
				Thread.sleep(200);
				if (!paused) {
					publishProgress();
				}
			} catch (Exception e) {
				CommonUtil.logWarn("RecordHelper", e.getMessage());
				return false;
			}
		}
		return true;
	}

	protected void onProgressUpdate(Void... params) {
		if (running) {
			if (audioRecorder.isRecording()) {
				// Each update counts as 200 ms, matching the sleep, so five updates starting from
				// zero report 1000.
				elapsedMillis += 200;
				if (audioRecorder.listener != null) {
					audioRecorder.listener.onRecordProgress(elapsedMillis);
				}
			} else if (audioRecorder.isPlaying()) {
				if (audioRecorder.listener != null) {
					audioRecorder.listener.onPlayProgress(audioRecorder.player
							.getCurrentPosition());
				}
			}
		}
	}

	ProgressTask(RecordHelper audioRecorder) {
		this.audioRecorder = audioRecorder;
	}

}
