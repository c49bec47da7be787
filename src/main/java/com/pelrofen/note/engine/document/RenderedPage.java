/*
 * A page whose draw list is a PageDrawList.
 */
package com.pelrofen.note.engine.document;

import com.pelrofen.note.engine.element.DrawList;
import com.pelrofen.note.engine.element.PageDrawList;

import org.json.JSONObject;

public class RenderedPage extends Page {
	
	public RenderedPage(Document doc,int width, int height){
		super(doc,width,height);
	}
	
	@Override
	protected DrawList createDrawList() {
		return new PageDrawList(this);
	}

	/**
	 * Empty body, so no fields are read from JSON.
	 */
	@Override
	public void readJson(JSONObject jsonobj, Object parent, String dir) {
		
	}

}
