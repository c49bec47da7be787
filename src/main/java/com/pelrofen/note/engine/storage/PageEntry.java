package com.pelrofen.note.engine.storage;

/**
 * A page listed in a document file: its stored relative path, mark flag and the file's format
 * version.
 */
class PageEntry {
    public float formatVersion;
    final StandardFormat owner;
    public String fistPath;
    public boolean hasMarked;

    public PageEntry(StandardFormat owner, String path, boolean hasMarked, float fornatVersion) {
        this.owner = owner;
        this.fistPath = path;
        this.hasMarked = hasMarked;
        this.formatVersion = fornatVersion;
    }
}
