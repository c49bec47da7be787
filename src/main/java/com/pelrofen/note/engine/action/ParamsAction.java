/*
 * Swaps an element's property map between a before and an after snapshot. Undo applies copies of
 * the old map and redo applies copies of the new one, and each then calls detach() on the element.
 */
package com.pelrofen.note.engine.action;

import com.pelrofen.note.engine.NoteUtils;
import com.pelrofen.note.engine.element.Element;
import com.pelrofen.note.engine.element.NamedValue;

import java.util.HashMap;

public class ParamsAction implements Action{
    private Element manager;
    private HashMap<String, NamedValue> oldParams,newParams;
    public ParamsAction(Element manager, HashMap<String, NamedValue> oldParams, HashMap<String, NamedValue> newParams) {
        this.manager = manager;
        this.oldParams = oldParams;
        this.newParams=newParams;
    }
    
    @Override
    public boolean undo() {
        // A new map is built on every call, so the element never receives the stored snapshot map
        // object itself.
        manager.setProperties(copyParams(oldParams));
        manager.detach();
        return true;
    }

    @Override
    public boolean redo() {
    	manager.setProperties(copyParams(newParams));
    	NoteUtils.logInfo("Test", "newParams:" + newParams);
    	manager.detach();
        return true;
    }
    
    private HashMap<String, NamedValue> copyParams(HashMap<String, NamedValue> params) {
    	HashMap<String, NamedValue> newParams=new HashMap<String, NamedValue>();
    	// Each value is replaced by its copy() result; a null value throws NullPointerException.
    	for (String key: params.keySet()) {
    		newParams.put(key, params.get(key).copy());
    	}    	
    	return newParams;
    }
}
