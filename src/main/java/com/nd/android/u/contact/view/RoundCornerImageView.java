/*
 * An ImageView that clips its drawing to a rounded rectangle of radius mRoundCorner. Every
 * constructor switches the view to a software layer on API levels above 10, because
 * Canvas.clipPath is not supported under hardware acceleration on older releases. The clip path is
 * built on the first draw from the view's size at that moment, then reused.
 */
package com.nd.android.u.contact.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

public class RoundCornerImageView extends ImageView {
    public static final float DEFAULT_ROUND_CORNER = 8;

    private float mRoundCorner = DEFAULT_ROUND_CORNER;
    private Path mClipPath;

    public RoundCornerImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        closeHardwareAcc();
    }

    public RoundCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        closeHardwareAcc();
    }

    public RoundCornerImageView(Context context) {
        super(context);
        closeHardwareAcc();
    }

    /**
     * Stores the radius used when the clip path is built and requests a redraw.
     */
    public final void setRoundCorner(float roundCorner) {
        this.mRoundCorner = roundCorner;
        invalidate();
    }

    private void closeHardwareAcc(){
        if(Build.VERSION.SDK_INT > 10) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // Built on the first draw from the width and height at that time; later draws reuse the
        // same path.
        if (mClipPath == null) {
            mClipPath = new Path();
            int w = getWidth();
            int h = getHeight();
            mClipPath.addRoundRect(new RectF(0, 0, w, h), mRoundCorner, mRoundCorner, Path.Direction.CW);
        }

        // Clipping before super.onDraw confines the drawable to the rounded shape.
        canvas.clipPath(mClipPath); //通过Path裁剪画布
        super.onDraw(canvas);
    }
}
