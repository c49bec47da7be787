/*
 * Records the deletion of one element. The constructor captures its position, redo removes it and
 * records the position again, and undo puts it back.
 */
package com.pelrofen.note.engine.action;

import com.pelrofen.note.engine.NoteUtils;
import com.pelrofen.note.engine.element.DrawElement;
import com.pelrofen.note.engine.element.DrawList;

public class RemoveElementAction implements Action {
    private DrawElement element;
    private int index;
    
    public RemoveElementAction(DrawElement element) {
        this.element = element;
        // Must be built while the element is still in its list, before it is removed, or the
        // recorded position is not where it was.
        this.index=element.getDrawList().indexOf(element);
    }

    @Override
    public boolean undo() {
    	DrawList list=element.getDrawList();
    	// Restores the element at its recorded index; an index outside the list appends it.
    	int pos= index;
    	// Example: with 3 elements, pos 3 inserts at the end through addElementAt, while pos -1 or
    	// 4 goes to addElement.
    	if (pos >= 0 && pos <= list.getCount()) {
			NoteUtils.logInfo("RemoveAction", "remove pos:" + pos + " size:" + list.getCount());
    		list.addElementAt(pos, element, true);
    	} else {
    		list.addElement(element, true);
    	}
        return true;
    }

    @Override
    public boolean redo() {
        index= element.getDrawList().removeElement(element, 
                true);
        return true;
    }
}
