/*
 * Tests FileLogger through a file appender configured from Properties. It covers level filtering,
 * pause and resume, the output of an attached exception, and where the log file is put. The logger
 * is taken before configure, so this also shows that an existing logger follows a later
 * configuration. tearDown resumes the file logger and configures LogConfig with empty properties,
 * so a failing test does not leave the logger paused or this appender set for later tests.
 */
package com.pelrofen.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Properties;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.pelrofen.note.engine.NoteApplication.class)
public class FileLoggerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The level, the appender name "file" and that appender's directory go under log4a keys.
     * FileLogger.configure reads them.
     */
    private void configure(String level, String dir) {
        Properties props = new Properties();
        props.put("log4a.level", level);
        props.put("log4a.appender", "file");
        props.put("log4a.appender.file.dir", dir);
        FileLogger.configure(props);
    }

    @After
    public void tearDown() {
        // Runs even when an assertion fails between pause and resume.
        FileLogger.resume();
        LogConfig.configure(new Properties());
    }

    @Test
    public void writesItsFileAndPauses() throws Exception {
        // A logger taken before the configuration follows it.
        AppLogger logger = AppLoggerFactory.getLogger("LOG");
        // The trailing slash is dropped when new File(dir) is built, so it still equals the log
        // file's parent directory.
        String dir = folder.getRoot().getPath() + "/logs/";
        configure("info", dir);

        // Debug is below the configured info level, so this line must not reach the file.
        logger.debug("Tag", "hidden");
        logger.info("Tag", "first");
        FileLogger.pause();
        // Written while paused, so it must be absent even though error passes the level.
        logger.error("Tag", "while paused");
        FileLogger.resume();
        logger.error("Tag", "failed", new IllegalStateException("boom"));

        File file = new File(FileLogger.getLogFilePath());
        assertEquals(new File(dir), file.getParentFile());
        List<String> lines = Files.readAllLines(file.toPath());
        String text = String.join("\n", lines);
        assertTrue(lines.get(0).endsWith("I/Tag: first"));
        assertTrue(lines.get(1).endsWith("E/Tag: failed"));
        assertTrue(text.contains("IllegalStateException: boom"));
        assertFalse(text.contains("hidden"));
        assertFalse(text.contains("while paused"));
    }
}
