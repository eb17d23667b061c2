package com.server.auditor.ssh.client.pincode.pattern.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The 3x3 pattern grid of the lock screen.
 */
public class LockPatternView extends View {

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * One dot of the grid, by its row and column.
     */
    public static final class Cell {

        private final int row;

        private final int column;

        public Cell(int row, int column) {
            this.row = row;
            this.column = column;
        }
    }

    /**
     * A pattern to draw: its cells in order.
     */
    public static final class PatternState {

        private final java.util.List<Cell> cells;

        public PatternState(java.util.List<Cell> cells) {
            this.cells = cells;
        }
    }
}
