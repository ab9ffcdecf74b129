/*
 * Draws a centred square frame whose side is three fifths of the view's shorter side, with four
 * translucent black rectangles covering everything outside it.
 */
package com.syvadex.mobile.qr.ui.zxing;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.view.View;

/**
 * The scanning frame drawn over the camera preview: a centred square with the area around it
 * dimmed.
 */
public class ViewfinderView extends View {
    private final Paint maskPaint = new Paint();
    private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ViewfinderView(Context context) {
        super(context);
        maskPaint.setColor(0x99000000);
        framePaint.setColor(0xFF00C853);
        framePaint.setStyle(Paint.Style.STROKE);
        // A stroke of 3 density-independent pixels, converted to pixels.
        framePaint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int width = getWidth();
        int height = getHeight();
        // For a 1080 by 1920 view the square is 648 wide, placed at left 216 and top 636.
        int size = Math.min(width, height) * 3 / 5;
        int left = (width - size) / 2;
        int top = (height - size) / 2;
        // The top and bottom bands span the full width and the side bands only the square's
        // height, so the rectangles do not overlap and the dimming stays even.
        canvas.drawRect(0, 0, width, top, maskPaint);
        canvas.drawRect(0, top, left, top + size, maskPaint);
        canvas.drawRect(left + size, top, width, top + size, maskPaint);
        canvas.drawRect(0, top + size, width, height, maskPaint);
        canvas.drawRect(left, top, left + size, top + size, framePaint);
    }
}
