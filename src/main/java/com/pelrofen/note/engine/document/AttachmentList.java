/*
 * Keeps a list of attachment elements and turns it into an "attachment" JSON array and back, using
 * either org.json objects or the Gson streaming reader and writer. The reading constructors call
 * reset and then a read method, and reading adds to whatever is already in the list. When writing,
 * each element fills its own object and gets this list as its parent. When reading, only "record"
 * entries become RecordElement objects, and every other entry is dropped.
 */
package com.pelrofen.note.engine.document;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import com.pelrofen.note.engine.storage.DataWriter;
import com.pelrofen.note.engine.element.JsonElement;
import com.pelrofen.note.engine.element.RecordElement;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AttachmentList implements DataWriter {
	private List<JsonElement> attachments;
	
	public AttachmentList(JsonReader jsonreader, Object parent, String dir) throws IOException{
		// reset has to run first because readStream and readJson append to the list instead of
		// replacing it.
		reset();
		readStream(jsonreader,parent,dir);
	}
	
	public AttachmentList(JSONObject jsonobj, Object parent, String dir) throws JSONException{
		reset();
		readJson(jsonobj, parent,dir);
	}
	
	public AttachmentList(){
		reset();
	}
	
	public void reset(){
		attachments = new ArrayList<JsonElement>();
	}

	 public void addAttachment(JsonElement e) {
		 attachments.add(e);
	 }
	 
	 /**
	  * isInstance also matches subclasses of cls, and the result is always a new list, which is
	  * empty when nothing matches.
	  */
	 public  List<JsonElement>  getAttachmentsByType(Class  cls){
		 List<JsonElement> result = new ArrayList<JsonElement>();
		 for(JsonElement ele: attachments){
			 if(cls.isInstance(ele)){
				 result.add(ele);
			 }
		 }
		 
		 return result;
	 }
	 
	 /**
	  * An index outside 0..size-1 returns false instead of throwing.
	  */
	 public boolean removeAttachment(int idx){
		 if(idx >= 0 && idx < attachments.size()){
			 attachments.remove(idx);
			 return true;
		 }else {
			 return false;
		 }
	 }
	 
	@Override
	public void writeJson(JSONObject obj, Object parent ,String dir) throws JSONException {
		JSONArray attachment = new JSONArray();
		
		for(JsonElement ele : attachments) {
			JSONObject tmp = new JSONObject();
			ele.writeJson(tmp, this,dir);
			attachment.put(tmp);
		}
		obj.put("attachment", attachment);
		
	}

	@Override
	public void readJson(JSONObject obj,Object parent, String dir) throws JSONException {
		JSONArray attachment = obj.getJSONArray("attachment");
		for(int i=0 ;i< attachment.length(); i++){
			JSONObject jsonobj = attachment.getJSONObject(i);
			// getString throws JSONException if "type" is missing, and the type check ignores
			// case, unlike readStream.
			String type = jsonobj.getString("type");
			if(type.equalsIgnoreCase("record")){
				addAttachment(new RecordElement(jsonobj,this,dir));
			}
			
		}
		
	}

	@Override
	public void writeStreamTo(JsonWriter jsonwriter,Object parent, String dir) throws IOException {
		
		jsonwriter.name("attachment");
		jsonwriter.beginArray();
		for(JsonElement ele : attachments) {
			jsonwriter.beginObject();
			ele.writeStreamTo(jsonwriter,this,dir);
			jsonwriter.endObject();
		}
		jsonwriter.endArray();
		
	}

	@Override
	public void readStream(JsonReader jsonreader,Object parent, String dir) throws IOException {
		
		jsonreader.beginArray();
		// type is declared outside the loop, so if an object's "content" comes before its "type",
		// the previous object's type is used, and "record" is used for the first object.
		String type = "record";
		while (jsonreader.hasNext()) {
			jsonreader.beginObject();
			while (jsonreader.hasNext()) {
				// Unknown fields, and "content" with a non-record type, are skipped so the loop
				// stays aligned.
				String field = jsonreader.nextName();
				if ("type".equals(field)) {
					type = jsonreader.nextString();
				} else if (!"content".equals(field)) {
					jsonreader.skipValue();
				} else {
					if("record".equals(type)){
						JsonElement ele = new RecordElement(jsonreader,this,dir);
						addAttachment(ele);
						// RecordElement has already consumed the content value from the reader, so
						// the skipValue below must not run for it.
						continue;
					}
					jsonreader.skipValue();
					
				} 
			}
			jsonreader.endObject();
		}
		jsonreader.endArray();
		
	}


}
