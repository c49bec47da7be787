package com.pelrofen.notes.fragment;

/** 
 * The pending action task. 
 */
class PendingActionTask implements Runnable {
	
    /** The edit note fragment. */
	final EditNoteFragment fragment;

	/** 
	 * The constructor.
	 * @param editNoteFragment The edit note fragment.
	 */
	PendingActionTask(final EditNoteFragment editNoteFragment) {
		fragment = editNoteFragment;
	}

	@Override
	public void run() {
		// Runs once: the flag is cleared after the first refresh, so later runs do nothing.
		if (fragment.initialized) {
			fragment.drawView.forceRedrawWithoutInk();
			fragment.initialized = false;
		}
	}

}
