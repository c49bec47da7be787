/*
 * Base class for a name and value pair that writes through DataWriter; clone returns copy(), so
 * each subclass decides what a clone shares.
 */
package com.pelrofen.note.engine.element;

import com.pelrofen.note.engine.storage.DataWriter;

public abstract class NamedValue implements DataWriter {

    @Override
    public Object clone() {
        return copy();
    }

    public Object getValue() {
        return value;
    }

    public abstract void setName(String name);

    String name;
    Object value;

    public abstract NamedValue copy();
}
