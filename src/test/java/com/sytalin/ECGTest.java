/*
 * Checks ECGView's drawing against a Trace surface whose canvas records the end height of each
 * line drawn with the trace's own paint. The test feeds sample blocks through set_data and
 * compares the heights collected so far with the expected lists. Because Trace.drawn waits and
 * then sleeps, heights can arrive after set_data returns, and the lists keep growing across
 * blocks.
 */
package com.sytalin;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class ECGTest {
    /** A surface whose canvas keeps the height of each point of the trace drawn with paint. */
    static class Trace extends SurfaceView {
        /**
         * drawn reads this list from the test thread while drawLine appends to it, so a
         * copy-on-write list is used.
         */
        final List<Integer> points = new CopyOnWriteArrayList<>();
        final Paint paint = new Paint();
        final Canvas canvas = new Canvas(Bitmap.createBitmap(1000, 300, Bitmap.Config.ARGB_8888)) {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint used) {
                // Only lines drawn with this exact Paint instance, compared by identity, are kept;
                // lines drawn with any other paint leave no point. stopY is truncated to an int.
                if (used == paint)
                    points.add((int) stopY);
            }
        };

        Trace() {
            super(RuntimeEnvironment.getApplication());
        }

        @Override
        public SurfaceHolder getHolder() {
            // Each lock returns the same recording canvas, and unlock posts nothing. The frame is
            // 1000 by 300, matching the bitmap behind the canvas.
            return new SurfaceHolder() {
                public Canvas lockCanvas(Rect dirty) { return canvas; }
                public Canvas lockCanvas() { return canvas; }
                public void unlockCanvasAndPost(Canvas drawn) { }
                public void addCallback(Callback callback) { }
                public void removeCallback(Callback callback) { }
                public boolean isCreating() { return false; }
                public void setType(int type) { }
                public void setFixedSize(int width, int height) { }
                public void setSizeFromLayout() { }
                public void setFormat(int format) { }
                public void setKeepScreenOn(boolean screenOn) { }
                public Rect getSurfaceFrame() { return new Rect(0, 0, 1000, 300); }
                public Surface getSurface() { return null; }
            };
        }

        /** Gives the heights drawn once count points are there, after a pause in which more could come. */
        List<Integer> drawn(int count) throws InterruptedException {
            // Sleeps in 10 ms steps until count points exist or 5000 ms pass. On timeout the short
            // list is still returned, so the assertion shows what was drawn.
            for (long end = System.currentTimeMillis() + 5000; points.size() < count && System.currentTimeMillis() < end; )
                Thread.sleep(10);
            // The extra 200 ms lets any surplus points arrive, so an unwanted extra height makes
            // the equality checks fail.
            Thread.sleep(200);
            return points;
        }
    }

    @Test
    public void eachBlockIsDrawnOnceWithoutItsRepeats() throws Exception {
        Trace view = new Trace();
        ECGView ecg = new ECGView();
        // ECGView is given view.paint, so its lines are the ones the canvas records.
        ecg.Start(view, view.paint);
        // Heights are the baseline 100 less the samples smoothed twice: 5 7 9 gives 6 7 7.
        ecg.set_data(new int[]{5, 5, 7, 7, 9});
        // Repeats drop out first: 5 5 7 7 9 becomes 5 7 9, and the smoothed values 6 7 7 give
        // heights 94 93 93.
        assertEquals(Arrays.asList(94, 93, 93), view.drawn(3));
        // Its first smoothed sample is 6 again.
        ecg.set_data(new int[]{5, 7, 9, 1});
        // The block 5 7 9 1 adds four heights, 94 94 95 95, which are smoothed values 6 6 5 5,
        // after the three points already drawn.
        assertEquals(Arrays.asList(94, 93, 93, 94, 94, 95, 95), view.drawn(7));
        ecg.set_data(new int[]{4, 4});
        // Two equal samples add a single point at 96.
        assertEquals(96, (int) view.drawn(8).get(7));
        ecg.set_data(new int[]{3, 8});
        // Only the two new heights, positions 8 and 9, are checked.
        assertEquals(Arrays.asList(95, 95), view.drawn(10).subList(8, 10));
        ecg.Stop();
    }
}
