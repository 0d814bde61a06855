/*
 * Item touch callback that allows only left swipes, with no drag. It paints a red background with
 * the platform delete icon in the strip uncovered as a row slides left. Subclasses supply onSwiped
 * to act on the swiped row. A swipe is committed only after the row has moved 80 percent of its
 * width, and a cancelled swipe erases the painted strip.
 */
package movi.componentes.classes;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

public abstract class SwipeToDeleteCallback extends ItemTouchHelper.Callback {

    /**
     * The context is needed only once, to load the delete icon in the constructor.
     */
    private Context mContext;
    private Paint mClearPaint;
    private ColorDrawable mBackground;
    private int backgroundColor;
    private Drawable deleteDrawable;
    private int intrinsicWidth;
    private int intrinsicHeight;

    public SwipeToDeleteCallback(Context context) {
        mContext = context;
        mBackground = new ColorDrawable();
        backgroundColor = Color.parseColor("#b80f0a");
        mClearPaint = new Paint();
        // CLEAR mode makes drawRect erase pixels to transparent instead of painting a color.
        mClearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        deleteDrawable = ContextCompat.getDrawable(mContext, android.R.drawable.ic_menu_delete);
        // The icon size is read once here and used to position the icon on every draw, so the
        // drawable must load successfully.
        intrinsicWidth = deleteDrawable.getIntrinsicWidth();
        intrinsicHeight = deleteDrawable.getIntrinsicHeight();
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        // Always refuses reordering; dragging is already disabled by getMovementFlags.
        return false;
    }

    @Override
    public int getMovementFlags(@NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder) {
            final int dragFlags = 0;
            // LEFT is the only swipe direction, so dX is never positive and the revealed strip is
            // always at the row's right edge.
            final int swipeFlags = ItemTouchHelper.LEFT;
            return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public void onChildDraw(@NonNull Canvas canvas, @NonNull RecyclerView recyclerView, @NonNull RecyclerView.ViewHolder viewHolder,
                            float dX, float dY, int actionState, boolean isCurrentlyActive) {

        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);

        View itemView = viewHolder.itemView;
        int itemHeight = itemView.getHeight();
        // A zero offset with no finger down means the row has settled back after release, so the
        // strip is erased instead of painted.
        boolean isCanceled = dX == 0f && !isCurrentlyActive;

        if (isCanceled) {
            // dX is negative during a left swipe, so right + dX is the left edge of the uncovered
            // strip.
            clearCanvas(canvas, itemView.getRight() + dX, (float) itemView.getTop(), (float) itemView.getRight(), (float) itemView.getBottom());
            super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
            return;
        }
        //Draw the red delete background
        mBackground.setColor(backgroundColor);
        // The red area runs from the row's shifted edge to its original right edge. For example, a
        // row ending at x 1080 with dX = -300 is filled from 780 to 1080.
        mBackground.setBounds(itemView.getRight() + (int) dX, itemView.getTop(), itemView.getRight(), itemView.getBottom());
        mBackground.draw(canvas);
        //Calculate position of delete icon
        int deleteIconTop = itemView.getTop() + (itemHeight - intrinsicHeight) / 2;
        // The right margin equals the vertical inset, so the icon sits in a square gap. For
        // example, row height 200 and icon height 64 give a margin of 68, and an icon of width 64
        // spans from right-132 to right-68.
        int deleteIconMargin = (itemHeight - intrinsicHeight) / 2;
        int deleteIconLeft = itemView.getRight() - deleteIconMargin - intrinsicWidth;
        int deleteIconRight = itemView.getRight() - deleteIconMargin;
        int deleteIconBottom = deleteIconTop + intrinsicHeight;
        //Draw the delete icon
        deleteDrawable.setBounds(deleteIconLeft, deleteIconTop, deleteIconRight, deleteIconBottom);
        deleteDrawable.draw(canvas);
        super.onChildDraw(canvas, recyclerView, viewHolder, dX, dY, actionState, isCurrentlyActive);
    }
    private void clearCanvas(Canvas c, Float left, Float top, Float right, Float bottom) {
        c.drawRect(left, top, right, bottom, mClearPaint);
    }

    @Override
    public float getSwipeThreshold(@NonNull RecyclerView.ViewHolder viewHolder) {
        // The value is a fraction of the row's width; below 0.8 the row springs back instead of
        // being swiped away.
        return 0.8f;
    }
}
