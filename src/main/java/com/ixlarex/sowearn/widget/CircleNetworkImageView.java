/*
 * Draws the network image through a circular clip. onDraw rebuilds the clip path from the current
 * size on every draw, so it follows layout changes, and save with restoreToCount keeps the clip
 * from leaking into later drawing.
 */
package com.ixlarex.sowearn.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * 圆形的NetworkImageView, 图片裁剪成圆形显示(头像)
 */
public class CircleNetworkImageView extends NetworkImageView {

    private final Path mClipPath = new Path();

    public CircleNetworkImageView(Context context) {
        super(context);
    }

    public CircleNetworkImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CircleNetworkImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // 以控件中心为圆心, 短边为直径裁剪
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        mClipPath.reset();
        // Example: a 200x120 view gives centre (100, 60) and radius 60, so the sides outside the
        // circle are not drawn.
        mClipPath.addCircle(cx, cy, Math.min(cx, cy), Path.Direction.CW);
        int save = canvas.save();
        canvas.clipPath(mClipPath);
        super.onDraw(canvas);
        canvas.restoreToCount(save);
    }
}
