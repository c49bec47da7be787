package com.pelrofen.notes.app;

import java.io.File;
import java.io.FilenameFilter;

/** Accepts the log report zips written earlier (log-*.zip), not the live log. */
class LogFileFilter implements FilenameFilter {
    @Override
    public boolean accept(File dir, String name) {
        // Accepts, for example, log-1.zip; any name lacking the prefix or the suffix is rejected.
        return name.startsWith("log-") && name.endsWith(".zip");
    }
}
