/*
 * Tears down playback when the player finishes. It releases and drops the owner's player, stops
 * and drops its progress task, then reports the file's duration to the listener if one is set.
 */
package com.pelrofen.audio;

import android.media.MediaPlayer;

/**
 * 播放完成监听
 */
class CompletionListener implements MediaPlayer.OnCompletionListener {
  private final RecordHelper audioRecorder;

  CompletionListener(RecordHelper audioRecord) {
    this.audioRecorder = audioRecord;
  }

  @Override
  public void onCompletion(MediaPlayer mp) {
    // The duration is read first because the player is released on the next line and can't be
    // queried afterwards.
    int elapsedMillis = mp.getDuration();
    audioRecorder.player.release();
    audioRecorder.player.setOnPreparedListener(null);
    audioRecorder.player = null;
    audioRecorder.progressTask.running = false;
    audioRecorder.progressTask = null;
    if (audioRecorder.listener != null) {
      audioRecorder.listener.onPlayComplete(elapsedMillis);
    }
  }
}
