/*
 * Collects a pattern from touches on a 3x3 grid and draws it. onTouchEvent starts a fresh pattern
 * on a press and adds cells through addCellAt as the finger moves. It reports the pattern to the
 * OnPatternListener on lift, or clears it on cancel; each new cell also reaches onPatternCellAdded
 * and triggers a redraw. setPattern, clearPattern and setDisplayMode let the owner replace what is
 * shown, and onDraw paints the lines between consecutive cells before the dots.
 */
package com.server.auditor.ssh.client.pincode.pattern.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3x3 pattern grid of the lock screen. A touch that passes near a dot adds it to the pattern
 * (once); lifting the finger hands the pattern to the listener. The display mode colours the drawn
 * dots and lines: green while drawing or correct, red when wrong.
 */
public class LockPatternView extends View {

    /**
     * Cells in the order they were touched, each one at most once.
     */
    private final List<Cell> pattern = new ArrayList<>();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private PatternState displayMode = PatternState.Correct;

    private OnPatternListener listener;

    private boolean tactileFeedbackEnabled;

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public List<Cell> getPattern() {
        // Callers get a copy, so changes they make do not reach the drawn pattern.
        return new ArrayList<>(pattern);
    }

    public PatternState getDisplayMode() {
        return displayMode;
    }

    public void setDisplayMode(PatternState displayMode) {
        this.displayMode = displayMode;
        invalidate();
    }

    public void setPattern(PatternState displayMode, List<Cell> cells) {
        pattern.clear();
        pattern.addAll(cells);
        setDisplayMode(displayMode);
    }

    public void clearPattern() {
        setPattern(PatternState.Correct, new ArrayList<>());
    }

    public void setTactileFeedbackEnabled(boolean enabled) {
        tactileFeedbackEnabled = enabled;
    }

    public void setOnPatternListener(OnPatternListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled view or one without a listener ignores touches, which lets addCellAt call the
        // listener without a check.
        if (!isEnabled() || listener == null) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A press always begins a new pattern in Correct mode, dropping a wrong one still
                // on show.
                clearPattern();
                listener.onPatternStart();
                addCellAt(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_MOVE:
                addCellAt(event.getX(), event.getY());
                return true;
            case MotionEvent.ACTION_UP:
                // A lift before any dot was reached reports nothing.
                if (!pattern.isEmpty()) {
                    listener.onPatternDetected(getPattern());
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                clearPattern();
                listener.onPatternCleared();
                return true;
            default:
                return false;
        }
    }

    /**
     * A point counts for a dot within a third of a cell from the dot's centre.
     */
    private void addCellAt(float x, float y) {
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        // Negative coordinates truncate toward zero: on a 300-pixel-wide view, x = −10 gives
        // column 0, but it lies 160 pixels from that centre and is refused.
        int column = (int) (x / cellWidth);
        int row = (int) (y / cellHeight);
        // Example on a 300-pixel-wide view: cells are 100 wide, so x = 200 gives column 2, 50
        // pixels from the centre at 250, beyond 33.3, and is ignored; x = 240 is 10 away and
        // counts.
        if (row < 0 || row > 2 || column < 0 || column > 2
                || Math.abs(x - (column + 0.5f) * cellWidth) > cellWidth / 3
                || Math.abs(y - (row + 0.5f) * cellHeight) > cellHeight / 3) {
            return;
        }
        Cell cell = new Cell(row, column);
        // Cells are equal by row and column, so a dot passed twice counts once.
        if (pattern.contains(cell)) {
            return;
        }
        pattern.add(cell);
        if (tactileFeedbackEnabled) {
            performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
        listener.onPatternCellAdded(getPattern());
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cellWidth = getWidth() / 3f;
        float cellHeight = getHeight() / 3f;
        // The dot radius is an eighth of the smaller cell side, and lines are half the radius
        // wide.
        float radius = Math.min(cellWidth, cellHeight) / 8;
        int drawnColor = displayMode == PatternState.Wrong ? Color.rgb(211, 47, 47) : Color.rgb(56, 142, 60);
        paint.setStrokeWidth(radius / 2);
        paint.setColor(drawnColor);
        // Lines are drawn first, so the dots sit on top of them.
        for (int i = 1; i < pattern.size(); i++) {
            Cell from = pattern.get(i - 1);
            Cell to = pattern.get(i);
            canvas.drawLine((from.column + 0.5f) * cellWidth, (from.row + 0.5f) * cellHeight,
                    (to.column + 0.5f) * cellWidth, (to.row + 0.5f) * cellHeight, paint);
        }
        for (int row = 0; row < 3; row++) {
            for (int column = 0; column < 3; column++) {
                // Dots that are not in the pattern stay gray in both modes.
                paint.setColor(pattern.contains(new Cell(row, column)) ? drawnColor : Color.GRAY);
                canvas.drawCircle((column + 0.5f) * cellWidth, (row + 0.5f) * cellHeight, radius, paint);
            }
        }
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

        public int getRow() {
            return row;
        }

        public int getColumn() {
            return column;
        }

        @Override
        public boolean equals(Object other) {
            return other instanceof Cell && ((Cell) other).row == row && ((Cell) other).column == column;
        }

        @Override
        public int hashCode() {
            // Gives 0 to 8, one value per dot, consistent with equals.
            return row * 3 + column;
        }
    }

    /**
     * How the drawn pattern shows: as drawn or right, or as wrong.
     */
    public enum PatternState {
        Correct,
        Wrong
    }

    public interface OnPatternListener {
        void onPatternStart();

        void onPatternCleared();

        void onPatternCellAdded(List<Cell> pattern);

        void onPatternDetected(List<Cell> pattern);
    }
}
