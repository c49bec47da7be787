/*
 * Posted to the worker handler when a scale gesture ends. It calls ink canvas scale mode 2, posts
 * the reset callback to the UI handler, clears topElementDragged, sets draw mode 1 and refreshes.
 */
package com.pelrofen.note.engine.view;

class ScaleEndTask implements Runnable {
	final ScaleListener scaleListener;

	ScaleEndTask(ScaleListener listener) {
		super();
		this.scaleListener = listener;
	}

	@Override
	public void run() {
		scaleListener.view.inkCanvas.scale(2, 1.0F, 0.0F, 0.0F);
		if (scaleListener.view.touchListenerField != null)
			scaleListener.view.uiHandler.post(new ScaleResetTask(this));
		scaleListener.view.topElementDragged = false;
		scaleListener.view.drawMode = 1;
		scaleListener.view.postRefresh();
	}

}
