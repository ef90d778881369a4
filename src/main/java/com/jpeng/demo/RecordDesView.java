/*
 * Image view that draws a needle bitmap turned to match the current sound level. The first draw
 * decodes the pointzheng bitmap; every draw then maps the smoothedDb value of NeedleSmoother to an
 * angle and rotates the bitmap about the top centre of the view.
 */
package com.jpeng.demo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.util.Log;

import coocent.app.tools.soundmeter.noisedeteterpro.R;

public class RecordDesView extends AppCompatImageView {

    private Matrix matrix = new Matrix();

    private Paint paint = new Paint();

    private float scaleX, scaleY;      //缩放比率

    private int viewWidth, viewHeight; //视图宽高

    private Bitmap pointerBitmap;      //指示器bitmap


    public RecordDesView(Context context) {
        super(context);
    }

    public RecordDesView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }


    /**
     * 根据振幅计算对应的角度
     * @param decibel 振幅
     * @return 角度
     */
    private float convertAmplitudeToAngle(float decibel) {
        // Linear map with 85 upright and 5/3 of a degree per unit: 85 gives 0, 139 gives 90, 31
        // gives -90.
        return (decibel - 85) * 5 / 3;
    }

    private void loadBitmap() {
        Bitmap bmp = BitmapFactory.decodeResource(getResources(), R.mipmap.pointzheng);
        int bmpWidth = bmp.getWidth();
        int bmpHeight = bmp.getHeight();

        // The size is taken at the first draw, after layout has given the view its width and
        // height.
        viewWidth = this.getWidth();
        viewHeight = this.getHeight();

        // A scale of 1 makes pointerBitmap a same-size copy of the decoded bitmap.
        scaleX = 1;
        scaleY = 1;

        matrix.postScale(scaleX, scaleY);
        pointerBitmap = Bitmap.createBitmap(bmp, 0, 0, bmpWidth, bmpHeight, matrix, true);

    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (pointerBitmap == null) {
            loadBitmap();
        }
        Log.i("debug",viewWidth+"-"+viewHeight+"-"+getWidth()+"-"+getHeight());
        // setRotate replaces the whole matrix; the pivot (viewWidth / 2, 0) is the top centre, so
        // the needle swings from there.
        matrix.setRotate(convertAmplitudeToAngle(NeedleSmoother.smoothedDb),viewWidth / 2, viewHeight * 0);
        canvas.drawBitmap(pointerBitmap, matrix, paint);

    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
