/*
 * Wraps the insertion of one element together with dependent sub-actions. Undo removes the element
 * from its draw list and then undoes every sub-action in insertion order. Redo reinserts the
 * element and redoes the sub-actions in the same order.
 */
package com.pelrofen.note.engine.action;

import com.pelrofen.note.engine.element.DrawElement;

import java.util.ArrayList;
import java.util.List;

public class CompositeAction implements Action {
    private DrawElement element;
    private List<Action> subActions;
    /**
     * Position returned by removeElement during undo, where redo reinserts the element; it stays 0
     * until undo has run once.
     */
    private int elementIndex;
    
    public CompositeAction(DrawElement element) {
        this.element = element;
    }

    public void addSubAction(Action action) {
        // Created on first use; null means there are no sub-actions.
        if (subActions == null) {
            subActions = new ArrayList<Action>();
        }
        subActions.add(action);
    }

    @Override
    public boolean undo() {
        elementIndex = element.getDrawList().removeElement(element, 
                true);
        if (subActions != null) {
            for (Action action : subActions) {
                action.undo();
            }
        }
        return true;
    }

    @Override
    public boolean redo() {
        element.getDrawList().addElementAt(elementIndex, element, 
                true);
        if (subActions != null) {
            for (Action action : subActions) {
                action.redo();
            }
        }
        return true;
    }
}
