/*
 * Lets a row swipe left only as far as 400 px, exposing edit and delete buttons painted behind it,
 * and reports taps on those buttons. On each frame onChildDraw draws the buttons and clamps the
 * offset, and while swipeState is GONE it installs a RecyclerView touch listener that watches for
 * release. A release at full width sets RIGHT_VISIBLE and hands over to a listener waiting for a
 * press, which then hands over to one that closes the row on ACTION_UP and calls
 * SwipeActionListener. These listeners share downX, downY, swipeState, released and the button
 * rects, so they depend on that order of handoffs.
 */
package com.server.auditor.ssh.client.recycler;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.server.auditor.ssh.client.R;
import com.server.auditor.ssh.client.utils.ThemeUtils;

public class SwipeActionsCallback extends ItemTouchHelper.Callback {
    /**
     * Coordinates of the last ACTION_DOWN on the RecyclerView, checked on release so that a button
     * fires only if the press also started inside it.
     */
    private float downX = 0f;
    private float downY = 0f;
    private float translationX = 0f;

    /**
     * RIGHT_VISIBLE means the row is held open at -400 px with both buttons exposed.
     */
    enum SwipeState {
        GONE, RIGHT_VISIBLE
    }

    private SwipeState swipeState = SwipeState.GONE;
    private SwipeActionListener actionListener;

    /**
     * Hit areas from the latest drawButtons call; null until the first draw.
     */
    private RectF editButtonRect = null;
    private RectF deleteButtonRect = null;

    /**
     * Last holder passed to onChildDraw and redrawn by drawOverlay; cleared after a button
     * release.
     */
    private RecyclerView.ViewHolder currentViewHolder = null;

    /**
     * Set on UP or CANCEL at the end of a swipe and consumed once by convertToAbsoluteDirection.
     */
    private boolean released = false;

    public SwipeActionsCallback(SwipeActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Paints the edit button in the 200 px band that ends 200 px from the row's right edge and the
     * delete button in the last 200 px, each with its icon centred, then stores both rects for hit
     * testing. With itemView.getRight() at 1080, edit spans x 680 to 880 and delete spans 880 to
     * 1080, each at full row height.
     */
    private void drawButtons(Canvas c, RecyclerView.ViewHolder viewHolder) {
        View itemView = viewHolder.itemView;
        Paint p = new Paint();

        RectF editButtonRect;
        RectF deleteButtonRect;

        editButtonRect = new RectF(itemView.getRight() - 400,
                itemView.getTop(),
                itemView.getRight() - 200,
                itemView.getBottom());
        p.setColor(ThemeUtils.resolveColor(itemView.getContext(), R.attr.tagEditButtonBackground));
        c.drawRoundRect(editButtonRect, 0, 0, p);
        Bitmap editIcon = drawableToBitmap(itemView.getContext().getResources().getDrawable(R.drawable.ic_tag_edit));
        Paint paint = new Paint();

        paint.setColor(Color.WHITE);
        c.drawBitmap(
                editIcon,
                editButtonRect.centerX() - (editIcon.getWidth() / 2),
                editButtonRect.centerY() - (editIcon.getHeight() / 2),
                paint
        );

        deleteButtonRect = new RectF(
                itemView.getRight() - 200,
                itemView.getTop(),
                itemView.getRight(),
                itemView.getBottom()
        );
        p.setColor(ThemeUtils.resolveColor(itemView.getContext(), R.attr.tagDeleteButtonBackground));
        c.drawRoundRect(deleteButtonRect, 0, 0, p);
        Bitmap deleteIcon = drawableToBitmap(itemView.getContext().getResources().getDrawable(R.drawable.ic_tag_delete));
        paint = new Paint();
        paint.setColor(Color.WHITE);
        c.drawBitmap(
                deleteIcon,
                deleteButtonRect.centerX() - (deleteIcon.getWidth() / 2),
                deleteButtonRect.centerY() - (deleteIcon.getHeight() / 2),
                paint
        );

        this.editButtonRect = editButtonRect;
        this.deleteButtonRect = deleteButtonRect;
    }

    /**
     * Returns a BitmapDrawable's own bitmap when it has one. Otherwise it renders the drawable
     * into a new ARGB_8888 bitmap at its intrinsic size, or 1 by 1 when either intrinsic dimension
     * is zero or negative. The drawable's bounds are changed to fit that bitmap.
     */
    public static Bitmap drawableToBitmap (Drawable drawable) {
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if(bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        if(drawable.getIntrinsicWidth()<=0 || drawable.getIntrinsicHeight() <= 0) {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(
                    drawable.getIntrinsicWidth(),
                    drawable.getIntrinsicHeight(),
                    Bitmap.Config.ARGB_8888
            );
        }

        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(
                0,
                0,
                canvas.getWidth(),
                canvas.getHeight()
        );
        drawable.draw(canvas);
        return bitmap;
    }

    /**
     * Installed while the row is open. On ACTION_DOWN it records the press point and swaps in the
     * button listener for the rest of the gesture, and returning false leaves every event to the
     * RecyclerView's own handling.
     */
    private boolean onTouchDown(
            Canvas c,
            RecyclerView rv,
            RecyclerView.ViewHolder viewHolder,
            float dX,
            float dY,
            int actionState,
            boolean isCurrentlyActive,
            View v,
            MotionEvent event
    ) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            downX = event.getX();
            downY = event.getY();
            attachButtonListener(c, rv, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        return false;
    }

    /**
     * Reinstalled on each closed-row frame, so dX is the clamped offset from the most recent
     * onChildDraw. It flags the release for convertToAbsoluteDirection and, if the row reached the
     * full button width, opens it and waits for the next press.
     */
    private boolean onSwipeReleased(
            float dX,
            Canvas c,
            RecyclerView rv,
            RecyclerView.ViewHolder viewHolder,
            float dY,
            int actionState,
            boolean isCurrentlyActive,
            View v,
            MotionEvent event
    ) {
        translationX = dX;
        released = event.getAction() == MotionEvent.ACTION_CANCEL || event.getAction() == MotionEvent.ACTION_UP;

        if (released) {
            // dX was clamped to no less than -400 before being captured, so only a full drag
            // qualifies. A row dragged to -650 arrives as -400 and opens; one released at -399
            // stays GONE.
            if (dX <= -400) {
                swipeState = SwipeState.RIGHT_VISIBLE;
            }

            if (swipeState != SwipeState.GONE) {
                attachDownListener(c, rv, viewHolder, dX, dY, actionState, isCurrentlyActive);
                // Stops row clicks from firing while taps are meant for the buttons.
                setChildrenClickable(rv, false);
            }
        }

        return false;
    }

    /**
     * On ACTION_UP it closes the row and fires a button callback. ACTION_MOVE returns true, so
     * moves after the press are consumed instead of passed on.
     */
    private boolean onButtonTouchUp(
            Canvas c,
            RecyclerView rv,
            RecyclerView.ViewHolder viewHolder,
            float dX,
            int actionState, boolean isCurrentlyActive,
            View v,
            MotionEvent event
    ) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // Redraws the row at horizontal offset 0 so it slides closed.
            super.onChildDraw(c, rv, viewHolder, 0f, dX, actionState, isCurrentlyActive);

            // Replacing the listener with one that consumes nothing ends the chain. The next
            // onChildDraw with swipeState GONE installs the swipe listener again.
            rv.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });

            setChildrenClickable(rv, true);
            translationX = 0f;
            released = false;

            // A button counts as tapped only if both press and release landed on it
            if (actionListener != null && this.editButtonRect != null) {
                if (editButtonRect.contains(event.getX(), event.getY())
                        && editButtonRect.contains(downX, downY)
                        && swipeState == SwipeState.RIGHT_VISIBLE
                ) {
                    actionListener.onEdit(viewHolder.getAdapterPosition());
                }
            }

            if (actionListener != null && this.deleteButtonRect != null) {
                if (deleteButtonRect.contains(event.getX(), event.getY())
                        && deleteButtonRect.contains(downX, downY)
                        && swipeState == SwipeState.RIGHT_VISIBLE
                ) {
                    actionListener.onDelete(viewHolder.getAdapterPosition());
                }
            }

            // Reset only after both callbacks, because both checks above need to see
            // RIGHT_VISIBLE.
            swipeState = SwipeState.GONE;
            currentViewHolder = null;
        } else if(event.getAction() == MotionEvent.ACTION_MOVE){
            return true;
        }
        return false;
    }

    /**
     * Affects only the children currently attached to the RecyclerView.
     */
    private void setChildrenClickable(RecyclerView rv, boolean clickable) {
        for (int i = 0; i < rv.getChildCount(); i++) {
            rv.getChildAt(i).setClickable(clickable);
        }
    }

    /**
     * Each attach method replaces the RecyclerView's single touch listener, and its lambda keeps
     * the canvas, holder and offsets that were passed in at that moment.
     */
    private void attachDownListener(
            Canvas c,
            RecyclerView rv,
            RecyclerView.ViewHolder viewHolder,
            float dX,
            float dY,
            int actionState,
            boolean isCurrentlyActive
    ) {
        rv.setOnTouchListener((v, event) ->
                onTouchDown(
                        c,
                        rv,
                        viewHolder,
                        dX,
                        dY,
                        actionState,
                        isCurrentlyActive,
                        v,
                        event
                )
        );
    }

    /**
     * Used while the row is closed, to catch the end of a swipe.
     */
    private void attachSwipeListener(
            Canvas c,
            RecyclerView rv,
            RecyclerView.ViewHolder viewHolder,
            float dX,
            float dY,
            int actionState,
            boolean isCurrentlyActive
    ) {
        rv.setOnTouchListener((v, event) ->
                onSwipeReleased(
                        dX,
                        c,
                        rv,
                        viewHolder,
                        dY,
                        actionState,
                        isCurrentlyActive,
                        v,
                        event
                )
        );
    }

    /**
     * Used for the gesture that follows a press on an open row.
     */
    private void attachButtonListener(
            Canvas c,
            RecyclerView rv,
            RecyclerView.ViewHolder viewHolder,
            float dX,
            float dY,
            int actionState,
            boolean isCurrentlyActive
    ) {
        rv.setOnTouchListener((v, event) ->
                onButtonTouchUp(
                        c,
                        rv,
                        viewHolder,
                        dY,
                        actionState,
                        isCurrentlyActive,
                        v,
                        event
                )
        );
    }

    /**
     * Paints the buttons again for the last row seen by onChildDraw, and does nothing once a
     * button release has cleared it.
     */
    public void drawOverlay(Canvas canvas) {
        if (this.currentViewHolder != null) {
            drawButtons(canvas, this.currentViewHolder);
        }
    }

    /**
     * A completed swipe does nothing here; actions come only through button taps.
     */
    @Override
    public void onSwiped(@NonNull RecyclerView.ViewHolder viewHolder, int i) {

    }

    @Override
    public boolean onMove(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder, @NonNull RecyclerView.ViewHolder t1) {
        return false;
    }

    @Override
    public int convertToAbsoluteDirection(int actionState, int isCurrentlyActive) {
        // Right after release no swipe direction is reported, so the item stays open on the buttons
        if (released) {
            released = false;
            return 0;
        } else {
            return super.convertToAbsoluteDirection(actionState, isCurrentlyActive);
        }
    }

    /**
     * No drag directions and only a leftward swipe, so rows slide only to the left, with negative
     * dX.
     */
    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
        return ItemTouchHelper.Callback.makeMovementFlags(0, ItemTouchHelper.LEFT);
    }

    @Override
    public void onChildDraw(
            @NonNull Canvas c,
            @NonNull RecyclerView rv,
            @NonNull RecyclerView.ViewHolder viewHolder,
            float dX
            ,float dY,
            int actionState,
            boolean isCurrentlyActive
    ) {
        drawButtons(c, viewHolder);

        if (actionState == ItemTouchHelper.ACTION_STATE_SWIPE) {
            // Caps the slide at the 400 px button width, so a dX of -650 becomes -400.
            dX = Math.max(dX, -400);

            if (swipeState == SwipeState.GONE) {
                dX = dX < -400 ? -400 : dX;
                attachSwipeListener(c, rv, viewHolder, dX, dY, actionState, isCurrentlyActive);
            } else {
                // dX is already at least -400, so Math.min pins an open row at exactly -400. For
                // example, -120 becomes -400, which keeps the row open while the helper reports
                // smaller offsets.
                dX = (swipeState == SwipeState.RIGHT_VISIBLE) ? Math.min(dX, -400) : dX;
                super.onChildDraw(c, rv, viewHolder, dX, dY, actionState, isCurrentlyActive);
            }
        }

        // A closed row is passed through here, not in the branch above, so it goes to super.onChildDraw only
        // once per frame.
        if (swipeState == SwipeState.GONE) {
            dX = dX < -400 ? -400 : dX;
            super.onChildDraw(c, rv, viewHolder, dX, dY, actionState, isCurrentlyActive);
        }

        this.currentViewHolder = viewHolder;
    }
}
