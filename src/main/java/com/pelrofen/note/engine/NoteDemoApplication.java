package com.pelrofen.note.engine;

import com.pelrofen.log.LogConfig;

import java.util.Properties;

public class NoteDemoApplication extends NoteApplication {
    static {
        Properties localProperties = new Properties();
        localProperties.put("log4a.level", "debug");
        localProperties.put("log4a.appender", 
                            "logcat");
        LogConfig.configure(localProperties);
    	NoteUtils.setLogger(LogConfig.getLogger("LOG"));
    }
}
