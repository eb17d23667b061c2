/*
 * Draws the standard drawer arrow, then a red dot in the top-right corner while setBadgeVisible
 * has turned it on.
 */
package com.server.auditor.ssh.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;

import androidx.appcompat.graphics.drawable.DrawerArrowDrawable;

/**
 * The drawer toggle's hamburger/arrow with a dot in its corner while there is news.
 */
public class DrawerBadgeArrowDrawable extends DrawerArrowDrawable {

    private final Paint badgePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean badgeVisible;

    public DrawerBadgeArrowDrawable(Context context) {
        super(context);
        badgePaint.setColor(Color.RED);
    }

    public void setBadgeVisible(Boolean visible) {
        // A null argument hides the badge; a redraw is requested only when the visibility actually
        // changes.
        boolean value = visible != null && visible;
        if (badgeVisible != value) {
            badgeVisible = value;
            invalidateSelf();
        }
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        if (badgeVisible) {
            Rect bounds = getBounds();
            // The radius is an eighth of the width: for 48 px bounds it is 6, centred 6 px in from
            // the right and top edges, so the dot touches that corner.
            float radius = bounds.width() / 8f;
            canvas.drawCircle(bounds.right - radius, bounds.top + radius, radius, badgePaint);
        }
    }
}
