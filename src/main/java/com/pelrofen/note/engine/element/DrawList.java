/*
 * Holds the ordered elements of one page, with background elements expected at the front and
 * counted in bgCount. Most add and remove methods recount bgCount, set each element's added flag,
 * flag the page dirty and, when asked, tell Observable observers which element changed, or null
 * for the whole list. Drawing walks the list front to back and picks elements by whether they draw
 * on the InkCanvas. The list is written and read both as a JSON tree and as a Gson stream, with
 * each element handling its own fields.
 */
package com.pelrofen.note.engine.element;

import android.graphics.Canvas;
import android.graphics.Paint;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.zenlarel.digitalink.core.InkCanvas;
import com.pelrofen.note.engine.NoteUtils;
import com.pelrofen.note.engine.storage.DataWriter;
import com.pelrofen.note.engine.document.Page;
import com.pelrofen.note.engine.shading.Shading;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Observable;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 表示一个notedcanvas下所有需要draw的东西
 */

public class DrawList extends Observable implements DataWriter {
	protected List<DrawElement> elements;
	
	private Page noteCanvas;
	
	public int bgCount;
	
	private static ViewTransform identityTransform;
	
	private static ViewTransform scratchTransform;
	
	private static Paint paint;
	
	/**
	 * The background added here is counted directly; later changes recount through updateBgCount.
	 */
	public DrawList(Page canvas, boolean addBackground) {
		this.noteCanvas = canvas;
		this.bgCount = 0;
		this.elements = new LinkedList<DrawElement>();
		if (addBackground) {
			BackgroundElement bgElement = new BackgroundElement(this);
			this.bgCount++;
			this.elements.add(bgElement);
		}
	}
	
	public DrawList(Page canvas) {
		this(canvas, true);
	}
	
	static {
		paint = new Paint();
		paint.setFilterBitmap(true);
		paint.setAntiAlias(true);
		paint.setDither(true);
		identityTransform = new ViewTransform();
		scratchTransform = new ViewTransform();
	}
	
	public Page getNoteCanvas() {
		return noteCanvas;
	}
	
	/**
	 * Replaces only index 0, so it relies on the background being first; with bgCount 0 the call
	 * does nothing.
	 */
	public void setBackground(Shading shading) {
		NoteUtils.logInfo("DrawList", "setBgElement()");
		if (this.bgCount > 0) {
			BackgroundElement bgElement = new BackgroundElement(this, shading);
			this.elements.set(0, bgElement);
		}
	}
	
	/**
	 * Appends in the given order without the picture placement of insertElement.
	 */
	public void addElements(List<DrawElement> appendElements, boolean notify) {
		NoteUtils.logInfo("DrawList", "appendDrawElements()");
		this.elements.addAll(appendElements);
		for (DrawElement element : appendElements) {
			element.added = true;
		}
		updateBgCount();
		noteCanvas.setDirty(true);
		if (notify) {
			notifyChanged();
		}
	}
	
	/**
	 * A picture goes before the first TextElement in the list, so text stays above it: in
	 * [background, stroke, text, stroke] a picture lands at index 2, and with no text box it is
	 * appended. Other types are always appended. readJson and readStream call this directly, so
	 * loading does not mark the page dirty.
	 */
	private void insertElement(DrawElement element, boolean notify) {
		if (element instanceof PictureElement) {//pictures go below the first text box
			int index = -1;
			for (int i = 0; i < elements.size(); i++) {
				DrawElement e = elements.get(i);
				if (e instanceof TextElement) {
					index = i;
					break;
				}
			}
			if (index >= 0) {
				this.elements.add(index, element);
			} else {
				this.elements.add(element);
			}
		} else {
			this.elements.add(element);
		}
		element.added = true;
		updateBgCount();
		if (notify) {
			notifyElementChanged(element);
		}
	}
	
	public void addElement(DrawElement element, boolean notify) {
		insertElement(element, notify);
		noteCanvas.setDirty(true);
	}
	
	public int indexOf(DrawElement element) {
		return this.elements.indexOf(element);
	}
	
	/**
	 * Inserts at exactly pos, skipping the picture rule; pos must lie in 0..size or LinkedList.add
	 * throws IndexOutOfBoundsException.
	 */
	public void addElementAt(int pos, DrawElement element, boolean notify) {
		this.elements.add(pos, element);
		updateBgCount();
		element.added = true;
		if (notify) {
			notifyElementChanged(element);
		}
		noteCanvas.setDirty(true);
	}
	
	/**
	 * Returns the index held before removal, or -1 if absent, in which case nothing else changes.
	 */
	public int removeElement(DrawElement element, boolean notify) {
		int index = this.elements.indexOf(element);
		if (this.elements.remove(element)) {
			updateBgCount();
			element.added = false;
			if (notify) {
				notifyElementChanged(element);
			}
			noteCanvas.setDirty(true);
		}
		return index;
	}
	
	/**
	 * Elements in deleteElements that were not in the list still get added set to false.
	 */
	public void removeElements(List<DrawElement> deleteElements, boolean notify) {
		this.elements.removeAll(deleteElements);
		for (DrawElement element : deleteElements) {
			element.added = false;
		}
		updateBgCount();
		
		if (notify) {
			notifyChanged();
		}
		noteCanvas.setDirty(true);
	}
	
	/**
	 * With flag true the first bgCount elements stay: with bgCount 1 and five elements, indexes 1
	 * to 4 are returned in order and removed from 4 down to 1. With flag false everything goes,
	 * background included, and bgCount is not recounted. An empty result returns early without
	 * notifying or dirtying.
	 */
	public List<DrawElement> extractElements(boolean flag, boolean isNotify) {
		NoteUtils.logInfo("DrawList", "removeAll()");
		List<DrawElement> removeList = new ArrayList<DrawElement>();
		if (flag) {
			if (this.elements.size() == bgCount) {
				return removeList;
			}
			for (int i = bgCount; i < this.elements.size(); i++) {
				removeList.add(elements.get(i));
			}
			for (int i = this.elements.size() - 1; i >= bgCount; i--) {
				this.elements.remove(i);
			}
		} else {
			if (this.elements.size() == 0) {
				return removeList;
			}
			removeList.addAll(this.elements);
			this.elements.clear();
		}
		for (DrawElement element : removeList) {
			element.added = false;
		}
		if (isNotify) {
			notifyChanged();
		}
		noteCanvas.setDirty(true);
		return removeList;
	}
	
	/**
	 * Empties the list only; bgCount, the added flags and the dirty flag stay as they were, and no
	 * observer is told.
	 */
	public void clear() {
		this.elements.clear();
	}
	
	public DrawElement getElement(int position) {
		return this.elements.get(position);
	}
	
	public int getCount() {
		return this.elements.size();
	}
	
	@SuppressWarnings("rawtypes")
	public int countOf(Class elementType) {
		int count = 0;
		for (DrawElement element : this.elements) {
			if (elementType.isInstance(element)) {
				count++;
			}
		}
		return count;
	}
	
	@SuppressWarnings("rawtypes")
	public List<DrawElement> getElementsOf(Class elementType) {
		List<DrawElement> list = new ArrayList<DrawElement>();
		for (DrawElement element : this.elements) {
			if (elementType.isInstance(element)) {
				list.add(element);
			}
		}
		return list;
	}
	
	/**
	 * Returns the live list, so changes made through it skip recounting, the added flags, dirty
	 * marking and notification.
	 */
	public List<DrawElement> getElements() {
		return this.elements;
	}
	
	/**
	 * Counts background elements anywhere in the list, while setBackground and extractElements
	 * treat the first bgCount entries as the background ones.
	 */
	private void updateBgCount() {
		this.bgCount = 0;
		for (DrawElement e : this.elements) {
			if (e.isBackground()) {
				this.bgCount++;
			}
		}
	}
	
	public int getBgCount() {
		return bgCount;
	}
	
	/**
	 * setChanged must come first, or Observable skips the notification.
	 */
	public void notifyElementChanged(DrawElement element) {
		setChanged();
		notifyObservers(element);
	}
	
	public void notifyChanged() {
		notifyElementChanged(null);//null represent the whole draw list is changed;
	}
	
	public void logElements() {
		NoteUtils.logInfo("DrawList", "DrawElement Count:" + elements.size());
		int pos = 0;
		for (DrawElement e: elements) {
			NoteUtils.logInfo("DrawList", "pos:" + pos);
			e.logState("DrawList");
			pos++;
		}
	}
	
	public void drawExcept(Canvas g, InkCanvas d, ViewTransform transform, DrawElement element) {
		drawExceptWith(g, d, transform, element, true);
	}
	
	public void drawNonErasers(Canvas g, InkCanvas d, ViewTransform transform, DrawElement selElement) {
		drawExceptWith(g, d, transform, selElement, false);
	}
	
	/**
	 * Skips selElement; elements that draw on the InkCanvas are drawn only when select is true,
	 * all others always. drawExcept passes true and drawNonErasers false.
	 */
	protected void drawExceptWith(Canvas g, InkCanvas d, ViewTransform transform, DrawElement selElement, boolean select) {
		for (int i = 0; i < this.elements.size(); i++) {
			DrawElement element = elements.get(i);
			if (element != selElement) {
				if (element.drawsOnInkCanvas()) {
					if (select) {
						element.draw2(g, d, transform);
					}
				} else {
					element.draw2(g, d, transform);
				}
					
			}
		}
	}
	
	/**
	 * Skips instances of elementType; with ignore true every other element is drawn, with ignore
	 * false only those not drawing on the InkCanvas. The two checks below exclude each other, so
	 * no element is drawn twice.
	 */
	public void drawExcludingClass(Canvas g, InkCanvas d, ViewTransform transform,
			Class<?> elementType, boolean ignore) {
		for (int i = 0; i < this.elements.size(); i++) {
			DrawElement element = this.elements.get(i);
			if (!elementType.isInstance(element)) {
				if (ignore && element.drawsOnInkCanvas()) {
					element.draw2(g, d, transform);
				}
				if (!element.drawsOnInkCanvas()) {
					element.draw2(g, d, transform);
				}
			}
		}
	}
	
	/**
	 * Writes every element, background included, into a "draw-element" array, one object per
	 * element in list order.
	 */
	@Override
	public void writeJson(JSONObject json, Object arg, String pathRoot) throws JSONException {
		NoteUtils.logInfo("FileManager", "mDrawElements size:" + elements.size() + 
				" drawlist:" + this);
		JSONArray array = new JSONArray();
		for (DrawElement element : elements) {
			element.logState("FileManager");
			JSONObject ojson = new JSONObject();
			element.writeJson(ojson, this, pathRoot);
			array.put(ojson);
		}
		json.put("draw-element", array);
	}
	
	/**
	 * Entries with a missing or null "type", or a type other than picture, stroke, text-box or
	 * eraser, are skipped; matching ignores case. Elements are appended after whatever the list
	 * already holds, such as a constructor background, and a picture goes before any text box
	 * loaded ahead of it.
	 */
	@Override
	public void readJson(JSONObject json, Object arg, String pathRoot)
			throws JSONException {
		JSONArray array = json.getJSONArray("draw-element");
		for (int i = 0; i < array.length(); i++) {
			JSONObject elementJson = array.getJSONObject(i);
			if(!elementJson.isNull("type")){
				String elementType = elementJson.getString("type");
				DrawElement element = null;
				if (elementType.equalsIgnoreCase("picture")) {
					element = new PictureElement(elementJson, this, pathRoot);
				} else if (elementType.equalsIgnoreCase("stroke")) {
					element = new InkStroke(elementJson, this,
							pathRoot);
				} else if (elementType.equalsIgnoreCase("text-box")) {
					element = new TextElement(elementJson, this, pathRoot);
				} else if (elementType.equalsIgnoreCase("eraser")) {
					element = new EraserElement(elementJson, this, pathRoot);
				}
				if (element != null) {
					insertElement(element, false);
				}
			}
			
		}
	}
	
	/**
	 * Each object must give "type" before "content"; the type used is the last one read, and
	 * content with an unknown type is skipped. Matching here is case-sensitive, unlike readJson.
	 */
	@Override
	public void readStream(JsonReader reader, Object arg, String pathRoot)
			throws IOException {
		String elementType = null;
		reader.beginArray();

		while (reader.hasNext()) {
			reader.beginObject();
			while (reader.hasNext()) {
				String name = reader.nextName();
				if (name.equals("type")) {
					elementType = reader.nextString();
				} else if ("content".equals(name)) {
					DrawElement element = null;
					if ("picture".equals(elementType)) {
						element = new PictureElement(reader, this, pathRoot);
					} else if ("stroke".equals(elementType)) {
						element = new InkStroke(reader, this,
								pathRoot);
					} else if ("text-box".equals(elementType)) {
						element = new TextElement(reader, this, pathRoot);
					} else if ("eraser".equals(elementType)) {
						element = new EraserElement(reader, this,
								pathRoot);
					} else {
						reader.skipValue();
					}
					if (element != null) {
						insertElement(element, false);
					}
				} else {
					reader.skipValue();
				}
				
			}
			reader.endObject();
		}
		reader.endArray();
	}
	
	/**
	 * Writes a name and then an array, so the caller must already have opened an object; each
	 * element fills its own object.
	 */
	@Override
	public void writeStreamTo(JsonWriter writer, Object arg, String pathRoot)
			throws IOException {
		writer.name("draw-element");
		writer.beginArray();
		for (DrawElement element : elements) {
			writer.beginObject();
			element.writeStreamTo(writer, this, pathRoot);
			writer.endObject();
		}
		writer.endArray();
	}
}
