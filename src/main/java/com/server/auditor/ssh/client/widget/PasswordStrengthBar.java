package com.server.auditor.ssh.client.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.nulabinc.zxcvbn.Strength;

/**
 * A password's strength as a bar: one fifth of the width for each zxcvbn score step, red for the
 * weakest to green for the strongest; empty until a strength is set.
 */
public class PasswordStrengthBar extends View {

    private static final int[] COLORS = {0xFFD32F2F, 0xFFF57C00, 0xFFFBC02D, 0xFF7CB342, 0xFF388E3C};

    private final Paint paint = new Paint();
    private int score = -1;

    public PasswordStrengthBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The bar's label, read by accessibility services. */
    public void setPassStrengthLabel(String label) {
        setContentDescription(label);
    }

    public void setStrength(Strength strength) {
        score = strength != null ? strength.getScore() : -1;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (score >= 0) {
            paint.setColor(COLORS[score]);
            canvas.drawRect(0, 0, getWidth() * (score + 1) / 5f, getHeight(), paint);
        }
    }
}
