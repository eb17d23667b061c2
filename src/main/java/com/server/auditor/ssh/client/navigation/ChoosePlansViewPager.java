/*
 * Makes a ViewPager show a page narrower than itself with its neighbours visible. A size change
 * sets a flag. The next measure pass turns the measured width into a negative page margin and an
 * offscreen page limit, then clears the flag so that the layout it requests does not repeat the
 * work.
 */
package com.server.auditor.ssh.client.navigation;

import android.content.Context;
import android.util.AttributeSet;

import androidx.viewpager.widget.ViewPager;

import com.server.auditor.ssh.client.R;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class ChoosePlansViewPager extends ViewPager {
    /**
     * True until margins have been applied for the current size; onSizeChanged sets it again.
     */
    private boolean needsPageMarginUpdate;

    public ChoosePlansViewPager(Context context) {
        this(context, null);
    }

    public ChoosePlansViewPager(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        this.needsPageMarginUpdate = true;
        // Lets pages draw outside their own bounds, so the parts of neighbouring pages pulled in
        // by the negative margin stay visible.
        setClipChildren(false);
    }

    public /* synthetic */ ChoosePlansViewPager(Context context, AttributeSet attributeSet, int defaultsMask, DefaultConstructorMarker marker) {
        // Bit 2 of the mask means the attribute set was left at its default of null.
        this(context, (defaultsMask & 2) != 0 ? null : attributeSet);
    }

    private final void updatePageMargins() {
        int pageWidth;
        if (this.needsPageMarginUpdate) {
            if (getChildCount() > 0) {
                int measuredWidth = getMeasuredWidth();
                if (getResources().getBoolean(R.bool.isTablet)) {
                    // Example: a 2000 px width and an 800 px maximum give pageWidth 900, margin
                    // -1100 and an offscreen limit of ceil(2000/900) + 1 = 4. On a phone pageWidth
                    // equals the width, so the margin is 0 and the limit is 2.
                    pageWidth = getResources().getDimensionPixelSize(R.dimen.common_tablet_maximum_width) + 100;
                } else {
                    pageWidth = measuredWidth;
                }
                // With no children or a zero width the flag stays set, so a later measure tries
                // again.
                if (measuredWidth > 0) {
                    this.needsPageMarginUpdate = false;
                    // A negative margin lets neighbouring pages show beside a narrower page.
                    setPageMargin(-(measuredWidth - pageWidth));
                    setOffscreenPageLimit(((int) Math.ceil((float) measuredWidth / pageWidth)) + 1);
                    requestLayout();
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        updatePageMargins();
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);
        this.needsPageMarginUpdate = true;
    }
}
