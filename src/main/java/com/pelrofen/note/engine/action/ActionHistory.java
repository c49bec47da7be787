/*
 * Keeps an undo/redo list of actions with a cursor index on the last applied action, or -1 when
 * none is applied. Adding an action first drops every action above the cursor. Undo and redo move
 * the cursor and pass over actions that report false. Each cursor change tells the listener
 * whether undo and redo are now available.
 */
package com.pelrofen.note.engine.action;

import com.pelrofen.note.engine.NoteUtils;

import java.util.Stack;

public class ActionHistory {
	private HistoryListener listener;
	private Stack<Action> actions;
	private int index=-1;
	private boolean muted;
	
	public ActionHistory() {
		actions=new Stack<>();
		resetIndex();
		muted=false;
	}
	
	/**
	 * Keeps the stored actions, so any that exist become redoable: with 3 actions, canRedo
	 * compares -1 < 2 and is true.
	 */
	public void resetIndex() {
		index=-1;
		notifyListener();
	}
	
	public void reset() {
		NoteUtils.logInfo("HistoryActionStack", "HistoryActionStack reset()");
		clear();
	}
	
	public void putAction(Action action) {
		// discard the actions above the current position before pushing
		int operateType=actions.size()-1-index;		
		for(int i=0; i<operateType; i++){
			actions.pop();
		}
		actions.push(action);
		index=actions.size()-1;
		notifyListener();
		NoteUtils.logInfo("HistoryActionStack", "putAction:"+ index);
	}
	
	public void undo() {
		boolean ok = false;
		// An action whose undo returns false still moves the cursor down, and the loop goes on to
		// the next older action until one returns true or none is left.
		for (; canUndo();) {
			ok = actions.get(index).undo();
			index--;
			NoteUtils.logInfo("HistoryActionStack", "Undo:"+index);
			notifyListener();
			if (ok) {
				break;
			}
		}
	}
	
	public void redo() {
		boolean ok = false;
		// The index is incremented before the call, so the action just above the cursor is redone.
		for (; canRedo();) {
			ok = actions.get(++index).redo();
			NoteUtils.logInfo("HistoryActionStack", "Redo:"+index);
			notifyListener();
			if (ok) {
				break;
			}
		}
	}
	
	public boolean canRedo() {
		return index < actions.size() - 1;
	}

	public boolean canUndo() {
		return index >= 0;
	}
	
    public void clear() {
    	NoteUtils.logInfo("HistoryActionStack", "HistoryActionStack clear()");
        actions.clear();
        index=-1;
		notifyListener();
    }
    
	public void notifyListener() {
		if (listener != null) {
			NoteUtils.logInfo("HistoryActionStack",
					"HistoryActionStack invokeListener() mChangedListener != null");
			// While muted, both flags are reported as false whatever the real state.
			boolean canUndo = !muted && canUndo();
			boolean canRedo = !muted && canRedo();
			listener.onChanged(canUndo, canRedo);
		}
	}
    
    public void setOnChangedListener(HistoryListener listener) {
    	NoteUtils.logInfo("HistoryActionStack", "HistoryActionStack setOnChangedListener()");
    	this.listener=listener;
    }
}
