/*
 * Runs the merge of the recorded segments into the target file, then deletes the segments, on
 * whichever thread runs it.
 */
package com.pelrofen.audio;

/**
 * 音频合并
 */
class CombineTask implements Runnable {
	private RecordHelper audioRecorder;

	CombineTask(RecordHelper audioRecorder) {
		this.audioRecorder = audioRecorder;
	}

	public void run() {
		audioRecorder.mergeTempFiles();
		audioRecorder.deleteTempFiles();
	}
}
