/*
 * Keeps an element's state as a map of named values and records undo history from it.
 * startRecording copies every property into a snapshot. commitHistory then compares the current
 * map with that snapshot and, if anything differs, pushes a ParamsAction holding the snapshot as
 * before and a fresh copy as after. The reading constructors build the map and then call readJson
 * or readStream, so subclass reading runs before subclass fields are initialised.
 */
package com.pelrofen.note.engine.element;

import com.google.gson.stream.JsonReader;
import com.pelrofen.note.engine.NoteUtils;
import com.pelrofen.note.engine.action.ActionHistory;
import com.pelrofen.note.engine.action.ParamsAction;
import com.pelrofen.note.engine.storage.DataWriter;

import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 对于每个在canvas中需要呈现出来的元素，都应有相应的类和它的子类来标识。
 * 它们需要一系列的property
 *
 */

public abstract class Element implements DataWriter {
	private HashMap<String, NamedValue> properties;
	private boolean changed;
	private boolean recording;
	private HashMap<String, NamedValue> snapshot;
	
	public Element(JSONObject json, Object arg, String pathRoot) throws JSONException{
		initProperties();
		
		readJson(json, arg, pathRoot);
	}
	
	public Element(JsonReader in, Object arg, String pathRoot) throws IOException {
		initProperties();
		
		readStream(in, arg, pathRoot);
	}
	
	public Element() {
		initProperties();
	}
	
	private void initProperties() {
		this.properties = new HashMap<String, NamedValue>();
	}
	
	/**
	 * Keys by the value's own name, so a second property with the same name replaces the first.
	 */
	protected void putProperty(NamedValue property) {
		this.properties.put(property.name, property);
	}
	
	/**
	 * Takes the map as given, with no copy, and renames every value to its key.
	 */
	public void setProperties(HashMap<String, NamedValue> properties) {
		this.properties = properties;
		for (String key : properties.keySet()) {
			properties.get(key).setName(key);
		}
	}
	
	/**
	 * Returns null for a missing key.
	 */
	NamedValue getProperty(String key) {
		return properties.get(key);
	}
	
	/**
	 * Values are copied with copy(), so later in-place edits such as setRect show up as
	 * differences in commitHistory.
	 */
	public void startRecording() {
		this.snapshot = new HashMap<String, NamedValue>();
		copyProperties(this.properties, this.snapshot);
		this.recording = true;
	}
	
	/**
	 * Does nothing unless startRecording ran first. A key present now but absent from the
	 * snapshot, or any value not equal to its copy, counts as a change. With a null historyStack
	 * nothing is pushed or marked changed, but recording still ends.
	 */
	public void commitHistory(ActionHistory historyStack) {
		NoteUtils.logInfo("Element", "put paramTo historyStack no1");
		if (!this.recording) {
			return;
		}
		boolean equalFlag = true;
		for (String key : this.properties.keySet()) {
			if (!this.snapshot.containsKey(key)) {
				equalFlag = false;
				break;
			} else if (!this.snapshot.get(key).equals(this.properties.get(key))) {
				equalFlag = false;
			}
		}
		if (!equalFlag) {
			HashMap<String, NamedValue> paramTo = new HashMap<String, NamedValue>();
			copyProperties(this.properties, paramTo);
			pushHistory(historyStack, this.snapshot, paramTo);
		}
		this.snapshot = null;
		this.recording = false;
	}
	
	private void pushHistory(ActionHistory historyStack,HashMap<String, NamedValue> paramFrom, HashMap<String, NamedValue> paramTo) {
		if (historyStack != null) {
			historyStack.putAction(new ParamsAction(this, paramFrom, paramTo));
			markChanged();
		}
	}
	
	private void copyProperties(HashMap<String, NamedValue> paramFrom, HashMap<String, NamedValue> paramTo) {
		Collection<NamedValue> values = paramFrom.values();
		for (NamedValue value : values) {
			paramTo.put(value.name, value.copy());
		}
	}
	
	public abstract void logState(String page);
	public abstract void detach();
	
	public void markChanged() {
		this.changed = true;
	}
}
