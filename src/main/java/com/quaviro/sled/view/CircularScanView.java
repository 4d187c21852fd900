/*
 * Draws a radar-style sweep: a ring stroked with a sweep gradient that fades to opaque at one
 * edge, rotated a step at a time. start launches a ScanThread that, every 20 ms, posts a step that
 * adds 5 degrees to the angle, rebuilds the rotation matrix and invalidates. Angle and matrix
 * change only inside these posted runnables, on the UI thread. stop clears both flags, which ends
 * the thread's loop and makes onDraw skip the sweep on the next redraw.
 */
package com.quaviro.sled.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.SweepGradient;
import android.util.AttributeSet;
import android.view.View;

/**
 * 雷达扫描视图
 */
public class CircularScanView extends View {

    private boolean threadFlag = false;
    private ScanThread mThread;
    private Paint sectorPaint;
    private boolean start = false;
    private int angle =0;
    private Matrix matrix;            //旋转矩阵


    public CircularScanView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircularScanView(Context context) {
        this(context, null);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

    }

    @Override
    protected void onDraw(Canvas canvas) {

        super.onDraw(canvas);
        sectorPaint = new Paint();
        sectorPaint.setAntiAlias(true);
        sectorPaint.setStyle(Paint.Style.STROKE);

        //画笔宽度
        sectorPaint.setStrokeWidth((float)((getWidth() * 0.5)));
        //渐变shader
        Shader sectorShader = new SweepGradient(getWidth()/2, getWidth()/2, new int[] { 0x00000000,
                0x00FA7298,0xFFFA7298}, new float[] { 0, 0.875f,1 });
        sectorPaint.setShader(sectorShader);
        // Nothing is drawn while stopped, so the invalidate in stop clears the sweep.
        if(threadFlag) {
            canvas.concat(matrix);
            canvas.drawCircle(getWidth() / 2, getWidth() / 2, (float)(getWidth() * 0.25),sectorPaint);
        }
    }
    public void start(){
        mThread = new ScanThread(this);
        mThread.start();
        threadFlag = true;
        start = true;
    }
    public void stop(){
        if(start){
            threadFlag = false;
            start = false;
            invalidate();
        }
    }
    class ScanThread extends Thread {
        private CircularScanView view;
        public ScanThread(CircularScanView view) {
            this.view = view;
        }

        @Override
        public void run() {
            super.run();
            while (threadFlag) {
                if (start) {
                    view.post(new Runnable() {
                        @Override
                        public void run() {
                            // 5 degrees per step wraps to 0 at 360, so one turn is 72 steps of at
                            // least 20 ms each, about 1.44 s.
                            angle += 5;
                            if(angle ==360){
                                angle =0;
                            }
                            matrix = new Matrix();
                            matrix.setRotate(angle, getWidth()/2, getWidth()/2);
                            view.invalidate();
                        }
                    });
                    try {
                        Thread.sleep(20);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
