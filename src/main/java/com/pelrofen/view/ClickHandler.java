/*
 * Toggles playback of the view's recording on a tap. As the progress listener of the view's
 * player, it drives the view's sweep ring and icon until playback completes.
 */
package com.pelrofen.view;

import android.view.View;

import com.pelrofen.audio.ProgressListener;
import com.pelrofen.audio.RecordHelper;

/**
 * Plays the page's recording on a tap, or stops it; the ring follows the playback.
 */
class ClickHandler implements View.OnClickListener, ProgressListener {
    final RecordPlayView view;
    private int duration;

    ClickHandler(RecordPlayView view) {
        this.view = view;
    }

    @Override
    public void onClick(View v) {
        if (view.playing) {
            view.stopPlayback();
            return;
        }
        // The player is made on the first tap and keeps this handler as its listener afterwards.
        if (view.player == null) {
            view.player = new RecordHelper();
            view.player.setListener(this);
        }
        duration = view.player.startPlaying(view.title);
        // A duration of zero or less leaves the view idle.
        if (duration > 0) {
            view.playing = true;
            view.sweepProgress = 0;
            view.currentIcon = view.playingIcon;
            view.invalidate();
        }
    }

    @Override
    public void onRecordProgress(int position) {
    }

    @Override
    public void onPlayProgress(int position) {
        // Progress is a fraction: position 1500 of 6000 gives 0.25. postInvalidate may be called
        // from any thread.
        view.sweepProgress = duration > 0 ? position / (float) duration : 0;
        view.postInvalidate();
    }

    @Override
    public void onPlayComplete(int position) {
        view.playing = false;
        view.sweepProgress = 0;
        view.currentIcon = view.idleIcon;
        view.postInvalidate();
    }
}
