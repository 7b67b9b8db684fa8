/*
 * Draws incoming int sample blocks as a scrolling trace on a SurfaceView. set_data hands a block
 * to a background DrawThread, which the Start and Stop calls control through volatile flags. The
 * thread collapses repeated values, smooths the block twice with a moving average, and draws it as
 * a joined line segment at an advancing x offset over a grid. When the offset passes the view
 * width, it wraps back to the left edge. Start must be called before any block is drawn, and Stop
 * ends the thread.
 */
package com.sytalin;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.view.SurfaceView;

import java.util.ArrayList;

public class ECGView {
    private SurfaceView sfv;
    private Paint mPaint;
    private Canvas canvas;

    private ArrayList<int[]> inBuf = new ArrayList<int[]>();

    private Paint mPaint2;
    /**
     * Volatile so a running DrawThread sees when it has been replaced and leaves its loop.
     */
    private volatile Thread drawThread;
    private int[] rawData;
    /**
     * These flags are written by the caller's thread and read by the drawing thread, hence
     * volatile.
     */
    private volatile boolean isRecording = false;
    private volatile boolean isSenddata = false;
    private volatile boolean isStart = false;
    /**
     * Last block drawn, compared by reference only.
     */
    private int[] otmpBuf = {300,300,300,300,300,300,300};
    /**
     * Of these, only rateY is used while drawing, as the vertical scale; the baseline used is
     * computed from the view height.
     */
    public int rateX = 2, rateY = 1, baseLine = 0;

    public void initOscilloscope(int rate_x,int rate_y,int baseline){
        this.rateX = rate_x;
        this.rateY = rate_y;
        this.baseLine = baseline;
    }

    /**
     * The DrawThread made here gets a null view and paint and is never started; Start replaces it.
     */
    public ECGView() {
        mPaint2 = new Paint();
        drawThread = new DrawThread(sfv, mPaint);
    }

    /**
     * isRecording is set before the new thread starts, so its loop condition already holds on the
     * first pass.
     */
    public void Start(SurfaceView sfv, Paint mPaint) {
        isRecording = true;
        this.mPaint = mPaint;
        // isStart keeps repeated Start calls from launching a second drawing thread until Stop
        // clears it. A drawing thread still ending from an earlier Stop leaves its loop once it is
        // no longer drawThread.
        if (!isStart){
            isStart=true;
            drawThread = new DrawThread(sfv, mPaint);
            drawThread.start();
        }
    }

    /**
     * Clearing isRecording ends the drawing loop, and the interrupt wakes the thread from its
     * sleep.
     */
    public void Stop() {
        isRecording = false;
        isSenddata = false;
        isStart = false;
        inBuf.clear();
        drawThread.interrupt();
    }

    /**
     * Keeps only the latest array reference, without copying; a block set before the thread has
     * taken the previous one replaces it.
     */
    public void set_data(int[] rawData) {
        this.rawData = rawData;
        isSenddata = true;
    }

    class DrawThread extends Thread {
        private SurfaceView sfv;
        private Paint mPaint;
        private int[] Smooth,Smooth2;
        int[] tmpBuf;

        public DrawThread(SurfaceView sfv, Paint mPaint) {
            this.sfv = sfv;
            this.mPaint = mPaint;
        }
        /**
         * End point of the previous segment, kept across blocks so each block's line joins the
         * last one.
         */
        private int oldX = 0, oldY = 0;
        private int X_index = 0;
        private int[] data = {300,300,300,300,300,300,300};
        @Override
        public void run() {

            // Stop clears isRecording, and Start replaces drawThread; either ends this loop.
            while (isRecording && drawThread == this){
                try {
                    if (isSenddata) {
                        // Each block is taken once; set_data marks the next one.
                        isSenddata = false;
                        // count is the index of the last kept value; count2 and n2 are write
                        // positions in the two smoothing passes.
                        int count=0,count2=0,n2=0;
                        // Compacts runs of equal values to the front of rawData in place, which
                        // alters the caller's array; the length is unchanged. For example,
                        // [5,5,7,7,9] becomes [5,7,9,7,9].
                        for (int i=0; i<rawData.length; i++){
                            // An empty block leaves n at 1, so the smoothing read of rawData[0]
                            // throws; the catch below prints the error and the loop goes on.
                            if (rawData[count] != rawData[i]){
                                count++;
                                rawData[count]=rawData[i];
                            }
                        }

                        // Only the first count+1 samples are the compacted block; the rest of
                        // rawData is left over and is not drawn.
                        int n = count + 1;
                        Smooth = new int[n];
                        Smooth2 = new int[n];

                        // Three-point moving average with two-point ends, truncating: [3,6,9]
                        // gives [4,6,7]. A single sample is kept as it is.
                        for (int i=0; i<n; i++){

                            if (i==0){
                                Smooth[count2]=(rawData[i]+rawData[Math.min(i+1, n-1)])/2;
                                count2++;
                            }
                            else if(i==(n-1)){
                                Smooth[count2]=(rawData[i]+rawData[i-1])/2;
                            }else {
                                Smooth[count2]=(rawData[i-1]+rawData[i]+rawData[i+1])/3;
                                count2++;
                            }
                        }

                        // Second pass of the same average over Smooth. For example, [4,6,7] gives
                        // [5,5,6].
                        for (int i=0; i<Smooth.length; i++){
                            if (i==0){
                                Smooth2[n2]=(Smooth[i]+Smooth[Math.min(i+1, n-1)])/2;
                                n2++;
                            }
                            else if(i==(Smooth.length-1)){
                                Smooth2[n2]=(Smooth[i]+Smooth[i-1])/2;
                            }else {
                                Smooth2[n2]=(Smooth[i-1]+Smooth[i]+Smooth[i+1])/3;
                                n2++;
                            }
                        }

                        tmpBuf = Smooth2;

                        // Each pass takes a new block, so every block differs from the last drawn
                        // one and is drawn.
                        if (tmpBuf != otmpBuf) {
                            otmpBuf = tmpBuf;
                            // The baseline is height+100, so y = -value*rateY + height + 100. With
                            // height 400, rateY 1 and value 300, y is 200; only values from 100 to
                            // 500 land inside the view.
                            SimpleDraw(X_index, tmpBuf, rateY, sfv.getHeight()+100);
                            X_index += tmpBuf.length;
                            // The offset wraps to 0 after passing the width. For example, width
                            // 1000 with X_index 990 and a 20-sample block gives 1010, so the next
                            // block starts at the left.
                            if (X_index > sfv.getWidth()) {
                                X_index = 0;
                            }
                        }
                        // Sleep gives Stop's interrupt a point at which it ends the wait.
                        Thread.sleep(1);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Locks only the strip from iStart to iStart+length, clears it, redraws the grid there,
         * then draws the samples as connected lines one pixel apart.
         */
        void SimpleDraw(int iStart, int[] buffer, int rate, int baseline) {

            // After a wrap, the line starts at x 0 instead of running back from the right edge;
            // oldY is kept, so the trace continues at the same height.
            if (iStart == 0)
                oldX = 0;
            // lockCanvas returns null while the surface is not ready; the drawCanvas call then
            // throws, and the run loop's catch handles it.
            Canvas canvas = sfv.getHolder().lockCanvas(new Rect(iStart, 0, buffer.length + iStart, sfv.getHeight()));
            canvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
            mPaint2.setStrokeWidth(3);
            mPaint2.setARGB(36,0,0,0);

            drawGrid(canvas,mPaint2,68,40);


            for (int i = 0; i < buffer.length; i++) {
                int x = i + iStart;
                //Y軸放大: rate*y
                int y = (-1 * buffer[i]) * rate + baseline;
                canvas.drawLine(oldX, oldY, x, y, mPaint);
                oldX = x;
                oldY = y;
            }
            sfv.getHolder().unlockCanvasAndPost(canvas);
        }

        /**
         * Lines are laid out from the centre outward in both directions, so one always passes
         * through the centre. For example, width 1000 gives vertical lines at 500, 432, 364 and so
         * on, and at 568, 636 and so on. The centre lines and the left and right edges are then
         * drawn once more.
         */
        private void drawGrid(Canvas canvas, Paint paint, float gridWidth, float gridHeight) {
            float startX = 0;
            float startY = 0;
            float width = canvas.getWidth();
            float height = canvas.getHeight();
            float centerX = startX + width / 2;
            float centerY = startY + height / 2;

            for (float x = centerX; x > startX; x = x - gridWidth) {
                canvas.drawLine(x, startY, x, startY + height, paint);
            }
            for (float x = centerX; x < startX + width; x = x + gridWidth) {
                canvas.drawLine(x, startY, x, startY + height, paint);
            }

            for (float y = centerY; y > startY; y = y - gridHeight) {
                canvas.drawLine(startX, y, startX + width, y, paint);
            }
            for (float y = centerY; y < startY + height; y = y + gridHeight) {
                canvas.drawLine(startX, y, startX + width, y, paint);
            }

            canvas.drawLine(centerX, startY, centerX, startY + height, paint);
            canvas.drawLine(startX, centerY, startX + width, centerY, paint);
            canvas.drawLine(startX, startY, startX, startY + height,
                    paint);
            canvas.drawLine(startX + width, startY, startX + width, startY + height, paint);
        }
    }
}
