/*
 * The static initializer runs once, when the class loads. It configures log4a to log at debug
 * level to logcat, hands NoteUtils the "LOG" logger, and sets NoteFileStore to the standard
 * format.
 */
package com.pelrofen.note.engine;

import com.pelrofen.log.LogConfig;
import com.pelrofen.note.engine.storage.NoteFileStore;
import com.pelrofen.note.engine.storage.StandardFormat;

import java.util.Properties;

public class NoteDemoApplication extends NoteApplication {
    static {
        Properties localProperties = new Properties();
        localProperties.put("log4a.level", "debug");
        localProperties.put("log4a.appender", 
                            "logcat");
        LogConfig.configure(localProperties);
    	NoteUtils.setLogger(LogConfig.getLogger("LOG"));
        NoteFileStore.setFormat(new StandardFormat());
    }
}
