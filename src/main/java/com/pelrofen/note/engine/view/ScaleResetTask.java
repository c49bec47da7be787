/*
 * Posted by ScaleEndTask to the UI handler; it forwards onScaleReset to the field listener.
 */
package com.pelrofen.note.engine.view;

class ScaleResetTask implements Runnable {
	final ScaleEndTask parentTask;
	
	ScaleResetTask(ScaleEndTask task){
		super();
		parentTask = task;
	}
	
	@Override
	public void run() {
		parentTask.scaleListener.view.touchListenerField.onScaleReset();
	}
}
