/*
 * Records the removal of a group of elements from a draw list: undo adds them back and redo
 * removes them again, and both return true so the history stops at this step.
 */
package com.pelrofen.note.engine.action;

import com.pelrofen.note.engine.element.DrawElement;
import com.pelrofen.note.engine.element.DrawList;

import java.util.List;

public class ElementsAction implements Action {
    private List<DrawElement> elements;

    private DrawList manager;
    
    public ElementsAction(DrawList manager, List<DrawElement> elements) {
        this.elements = elements;
        this.manager = manager;
    }
    
    @Override
    public boolean undo() {
        manager.addElements(elements, true);
        return true;
    }

    @Override
    public boolean redo() {
        manager.removeElements(elements, true);
        return true;
    }

}
