/*
 * Robolectric test of the fast scroller on the music picker's track list, driven by touches 20 px
 * inside the list's right edge. A press near the top dragged to the middle is expected to scroll
 * and set section to the letter of the row reached. Release clears it without opening any dialog,
 * and a press and release in place there afterwards is expected to open a dialog.
 */
package com.zalledex.ringtone.widget.fastscroller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;

import com.zalledex.ringtone.AppHost;
import com.zalledex.ringtone.MusicPicker;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

import res.Ids;

@RunWith(RobolectricTestRunner.class)
public class FastScrollRecyclerViewTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static void touch(FastScrollRecyclerView list, int action, float x, float y) {
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
        AppHost.waitUntil(() -> true);
    }

    @Test
    public void draggingTheThumbScrollsToTheRowUnderItAndShowsItsSection() throws Exception {
        AppHost.device();
        File dir = folder.newFolder("Music");
        // Row i gets the title letter 'A'+i, so each of the 12 rows has its own section.
        for (int i = 0; i < 12; i++) AppHost.addTrack(AppHost.audioFile(dir, i + ".ogg"), (char) ('A' + i) + " song", "x", "y", 1000);
        MusicPicker a = AppHost.startMusicPicker();
        FastScrollRecyclerView list = a.findViewById(Ids.trackList);
        float x = list.getWidth() - 20, middle = list.getHeight() / 2f;

        touch(list, MotionEvent.ACTION_DOWN, x, 2);
        touch(list, MotionEvent.ACTION_MOVE, x, middle);
        // Half of 12 rows is row 6, whose title starts with 'A'+6, which is G.
        assertEquals("G", list.section);
        assertEquals(6, list.getFirstVisiblePosition());
        // Drawn once while section is set, so drawing with a section showing runs too.
        list.draw(new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888)));
        touch(list, MotionEvent.ACTION_UP, x, middle);
        assertNull(list.section);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // A tap at the edge, without a drag, still reaches the row's menu button.
        touch(list, MotionEvent.ACTION_DOWN, x, 30);
        touch(list, MotionEvent.ACTION_UP, x, 30);
        assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}
