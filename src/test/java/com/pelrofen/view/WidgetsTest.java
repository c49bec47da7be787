/*
 * Drives custom views and adapters directly under Robolectric, with no activity. The layout helper
 * measures a view at an exact size and places it at the origin. The drag helper sends a down
 * event, ten evenly spaced moves and an up event. The tests cover FixedViewPager paging and
 * disabling, ColorRadioGroup colour callbacks, HorizontalListView taps, CoverAdapter's selection
 * drawable, and NoteGridAdapter's checked state surviving a parcel round trip.
 */
package com.pelrofen.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Parcel;
import android.os.SystemClock;
import android.support.v4.view.FixedViewPager;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.hosecar.trainsimulate.R;
import com.pelrofen.audio.CoverProvider;
import com.pelrofen.note.engine.NoteDemoApplication;
import com.pelrofen.notes.adapter.CoverAdapter;
import com.pelrofen.notes.adapter.NoteGridAdapter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = NoteDemoApplication.class)
public class WidgetsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * EXACTLY specs force the given size whatever the view asks for, so later positions and scroll
     * offsets are predictable.
     */
    private static void layout(View view, int width, int height) {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
    }

    /**
     * y stays at 100, and moves come 10 ms apart in tenths of the distance. For example, 300 to 40
     * moves through 274, 248, and so on down to 40, and the up event comes at 120 ms.
     */
    private static void drag(View view, float fromX, float toX) {
        long down = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, fromX, 100, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(down, down + i * 10, MotionEvent.ACTION_MOVE,
                    fromX + (toX - fromX) * i / 10, 100, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(down, down + 120, MotionEvent.ACTION_UP, toX, 100, 0));
    }

    @Test
    public void pagerPagesAndHoldsWhileZoomed() {
        FixedViewPager pager = new FixedViewPager(context, null);
        final List<View> pages = new ArrayList<View>();
        // A three-page adapter that inflates each page and records it in pages. It tags
        // view_record with false before adding the page to the container.
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return 3;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = View.inflate(context, R.layout.view_page_item, null);
                page.findViewById(R.id.view_record).setTag(false);
                pages.add(page);
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }
        });
        layout(pager, 400, 600);
        assertEquals(0, pager.getCurrentItem());
        // After the first layout only two pages exist: the current page and its right-hand
        // neighbour.
        assertEquals(2, pages.size());

        pager.setCurrentItem(2);
        assertEquals(2, pager.getCurrentItem());
        // Each page step is expected to be 410 pixels in a 400-wide pager, so page 2 sits at 820.
        assertEquals(2 * 410, pager.getScrollX());
        // After jumping to page 2, the pager still holds an object for page 1.
        assertNotNull(pager.getObjectAt(1));

        // Dragging left on the last page has nowhere to go, so the pager stays at 2. The rightward
        // drag that follows moves back one page.
        drag(pager, 300, 40);
        assertEquals(2, pager.getCurrentItem());
        drag(pager, 40, 300);
        assertEquals(1, pager.getCurrentItem());

        // Once disabled, the pager reports not enabled and ignores the same rightward drag, so it
        // stays at 1.
        pager.setEnable(false);
        assertFalse(pager.isEnabled());
        drag(pager, 40, 300);
        assertEquals(1, pager.getCurrentItem());
    }

    @Test
    public void colourGroupReportsThePick() {
        // The buttons carry the group's colour ids, and the listener records the last old and new
        // colours. After clicking black then red, old is black and new is red.
        ColorRadioGroup group = new ColorRadioGroup(context, null);
        RadioButton black = new RadioButton(context);
        black.setId(R.id.popup_color_black);
        RadioButton red = new RadioButton(context);
        red.setId(R.id.popup_color_red);
        group.addView(black);
        group.addView(red);
        final int[] picked = new int[2];
        group.addListener(new ColorChangeListener() {
            @Override
            public void onColorChanged(int oldColor, int newColor) {
                picked[0] = oldColor;
                picked[1] = newColor;
            }
        });
        black.performClick();
        red.performClick();
        assertEquals(context.getResources().getColor(R.color.pen_color_black), picked[0]);
        assertEquals(context.getResources().getColor(R.color.pen_color_red), picked[1]);
        // Checking red has unchecked black, as in a radio group.
        assertFalse(black.isChecked());
        // A known colour is mapped back to its button, which is checked, and the call returns
        // true. An unlisted colour such as 0xFF123456 returns false.
        assertTrue(group.notifyCheckedChanged(context.getResources().getColor(R.color.pen_color_black)));
        assertTrue(black.isChecked());
        assertFalse(group.notifyCheckedChanged(0xFF123456));
    }

    @Test
    public void horizontalListShowsItemsAndReportsTaps() {
        // With 600 by 100 pixels, all four items get a child view.
        HorizontalListView list = new HorizontalListView(context, null);
        list.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1,
                Arrays.asList("a", "b", "c", "d")));
        final int[] clicked = {-1};
        list.setOnItemClickListener((parent, view, position, id) -> clicked[0] = position);
        layout(list, 600, 100);
        assertEquals(4, list.getChildCount());
        View third = list.getChildAt(2);
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the same point, 5 pixels inside the third child, report
        // position 2.
        float x = third.getLeft() + 5;
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, 10, 0));
        assertEquals(2, clicked[0]);
    }

    @Test
    public void adaptersSelectAndKeepTheirState() {
        // In mode 2 the selected id 1 gets a LayerDrawable and position 0 does not. In mode 1 even
        // the selected cover is drawn without it.
        CoverAdapter covers = new CoverAdapter(context, CoverProvider.getCoverResIds());
        covers.setSelectionMode(2);
        covers.setSelectedId(1);
        assertTrue(((ImageView) covers.getView(1, null, null)).getDrawable() instanceof LayerDrawable);
        assertFalse(((ImageView) covers.getView(0, null, null)).getDrawable() instanceof LayerDrawable);
        covers.setSelectionMode(1);
        assertFalse(((ImageView) covers.getView(1, null, null)).getDrawable() instanceof LayerDrawable);

        // Checking 4 and 9 and then unchecking 4 leaves only 9 checked.
        NoteGridAdapter notes = new NoteGridAdapter(context, null, 0);
        notes.setMode(1);
        notes.setChecked(4L, true);
        notes.setChecked(9L, true);
        notes.setChecked(4L, false);
        Bundle out = new Bundle();
        notes.saveState(out);
        // The bundle is written to a Parcel and read back, as in a real save and restore, so the
        // saved state must survive parcelling. The restored adapter should come back in mode 1
        // with only id 9 checked.
        Parcel parcel = Parcel.obtain();
        out.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        Bundle in = parcel.readBundle(getClass().getClassLoader());
        NoteGridAdapter restored = new NoteGridAdapter(context, null, 0);
        restored.restoreState(in);
        assertEquals(1, restored.getMode());
        assertEquals(Arrays.asList(9L), restored.getCheckedIds());
    }
}
