/*
 * Page record read from a document file: the page's relative path, its mark flag, the
 * document-wide format version and the format that read it.
 */
package com.pelrofen.note.engine.storage;

class PageEntry {
    public float formatVersion;
    final StandardFormat owner;
    public String path;
    public boolean hasMarked;

    public PageEntry(StandardFormat owner, String path, boolean hasMarked, float formatVersion) {
        this.owner = owner;
        this.path = path;
        this.hasMarked = hasMarked;
        this.formatVersion = formatVersion;
    }
}
