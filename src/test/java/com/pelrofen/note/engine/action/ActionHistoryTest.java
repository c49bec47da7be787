/*
 * Drives ActionHistory through undo and redo of adding, removing and changing strokes on one
 * page's DrawList, checking positions and bounds after each step. Each change reports canUndo and
 * canRedo to the listener, which appends them to states as "canUndo/canRedo", so the last entry is
 * the latest pair. JUnit 4 builds a new instance for each test, so history and states start empty
 * each time.
 */
package com.pelrofen.note.engine.action;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.pelrofen.note.engine.NoteDemoApplication;
import com.pelrofen.note.engine.document.Document;
import com.pelrofen.note.engine.element.DrawList;
import com.pelrofen.note.engine.element.InkStroke;
import com.pelrofen.note.engine.storage.NoteFileStore;
import com.pelrofen.note.engine.storage.StandardFormat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = NoteDemoApplication.class)
public class ActionHistoryTest {
    private DrawList list;
    private InkStroke first, second, third;
    private final ActionHistory history = new ActionHistory();
    private final List<String> states = new ArrayList<String>();

    @Before
    public void setUp() {
        NoteFileStore.setFormat(new StandardFormat());
        // Strokes are appended in creation order; the assertions below expect first, second and
        // third at indices 1, 2 and 3.
        list = new Document("t", "1", 1).appendPage(600, 800, false).getDrawList();
        first = stroke();
        second = stroke();
        third = stroke();
        history.setOnChangedListener((canUndo, canRedo) -> states.add(canUndo + "/" + canRedo));
    }

    private InkStroke stroke() {
        InkStroke stroke = new InkStroke(list, 4, Color.BLACK, 3f, 255);
        list.addElement(stroke, false);
        return stroke;
    }

    @Test
    public void undoAndRedoAddRemoveAndChange() {
        // Adding: undo takes the element out, redo puts it back where it was.
        history.putAction(new CompositeAction(third));
        // Undoing the add takes third out, so indexOf gives -1; redo must put it back at 3, its
        // old place at the end.
        history.undo();
        assertEquals(-1, list.indexOf(third));
        history.redo();
        assertEquals(3, list.indexOf(third));

        // Removing the middle stroke: undo restores it at its own layer.
        RemoveElementAction remove = new RemoveElementAction(second);
        list.removeElement(second, true);
        history.putAction(remove);
        history.undo();
        assertEquals(Arrays.asList(1, 2, 3), Arrays.asList(list.indexOf(first), list.indexOf(second), list.indexOf(third)));
        history.redo();
        assertEquals(-1, list.indexOf(second));

        // Changing the bounds of a stroke.
        first.startRecording();
        // Recording starts at width 0; setRect(10, 10, 50, 50) must give width 40, that is 50
        // minus 10, and commitHistory makes the change one undoable step.
        first.setRect(10, 10, 50, 50);
        first.commitHistory(history);
        history.undo();
        assertEquals(0, first.getRectCopy().width());
        history.redo();
        assertEquals(40, first.getRectCopy().width());
        assertTrue(history.canUndo());
        assertFalse(history.canRedo());
        // After the last redo nothing is left to redo, so the latest listener entry must be
        // "true/false".
        assertEquals("true/false", states.get(states.size() - 1));
    }

    @Test
    public void resetKeepsTheListener() {
        history.putAction(new CompositeAction(first));
        // reset empties the history and still notifies with "false/false"; the next putAction
        // notifies again with "true/false", so the listener is still attached.
        history.reset();
        assertFalse(history.canUndo());
        assertEquals("false/false", states.get(states.size() - 1));
        history.putAction(new CompositeAction(second));
        assertEquals("true/false", states.get(states.size() - 1));
    }
}
