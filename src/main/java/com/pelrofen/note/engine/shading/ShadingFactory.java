/*
 * Builds an image shading from either a JSON object or a stream. When the style id is 6, it
 * returns a date-drawing copy of it instead, and the first object is used only as the source of
 * that copy.
 */
package com.pelrofen.note.engine.shading;

import com.google.gson.stream.JsonReader;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ShadingFactory {

	// shadings of style 6 also draw the page's creation date
	public static Shading readShading(JsonReader reader, String noteDir) throws IOException{
		ImageShading shading = new ImageShading(reader, noteDir);
		return shading.getBackgroundId() == 6 ? new DateShading(
				shading) : shading;
	}

	public static Shading readShading(JSONObject json, String noteDir) throws JSONException{
		ImageShading shading = new ImageShading(json, noteDir);
		return shading.getBackgroundId() == 6 ? new DateShading(
				shading) : shading;
	}
}
