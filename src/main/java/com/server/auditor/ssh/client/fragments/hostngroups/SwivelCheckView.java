/*
 * Keeps its own checked flag and adds the checked state to its drawable state, so a state-list
 * drawable swaps the image; a changed state can also play a half turn around the vertical axis,
 * ending facing front.
 */
package com.server.auditor.ssh.client.fragments.hostngroups;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The check mark of a selectable row: its image follows the checked state (a selector drawable
 * with state_checked). With animation the change turns the mark over once.
 */
public class SwivelCheckView extends AppCompatImageView implements Checkable {

    private static final int[] CHECKED_STATE = {android.R.attr.state_checked};

    private boolean checked;

    public SwivelCheckView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setChecked(boolean checked) {
        // The Checkable setter, and so toggle too, always animates.
        setChecked(checked, true);
    }

    public void setChecked(boolean checked, boolean animate) {
        // An unchanged state returns early, so there is no redraw and no turn.
        if (this.checked == checked) {
            return;
        }
        this.checked = checked;
        refreshDrawableState();
        if (animate) {
            setRotationY(180f);
            animate().rotationY(0f).start();
        }
    }

    @Override
    public boolean isChecked() {
        return checked;
    }

    @Override
    public void toggle() {
        setChecked(!checked);
    }

    @Override
    public int[] onCreateDrawableState(int extraSpace) {
        // One extra slot is requested to make room for the merged checked state.
        int[] state = super.onCreateDrawableState(extraSpace + 1);
        if (checked) {
            mergeDrawableStates(state, CHECKED_STATE);
        }
        return state;
    }
}
