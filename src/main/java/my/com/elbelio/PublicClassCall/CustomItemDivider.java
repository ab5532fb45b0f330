/*
 * Draws a horizontal divider drawable under each visible RecyclerView child except the last,
 * spanning the list's width inside its left and right padding. The one drawable given to the
 * constructor is reused for every row: onDraw moves its bounds and draws it once per gap between
 * children.
 */
package my.com.elbelio.PublicClassCall;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

public class CustomItemDivider extends RecyclerView.ItemDecoration {

    private Drawable mDivider;

    public CustomItemDivider(Drawable divider) {
        mDivider = divider;
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        final int left = parent.getPaddingLeft();
        final int right = parent.getWidth() - parent.getPaddingRight();

        final int childCount = parent.getChildCount();
        // Stops at childCount - 2 so that no divider follows the last visible child. With 3
        // children, dividers go under indices 0 and 1 only. With 0 or 1 child, the loop does not
        // run.
        for (int i = 0; i <= childCount - 2; i++) {
            final View child = parent.getChildAt(i);
            final RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            // The divider starts just below the child's bottom margin and is as tall as the
            // drawable's intrinsic height. There is no getItemOffsets override here, so no extra
            // space is reserved for it.
            final int top = child.getBottom() + params.bottomMargin;
            final int bottom = top + mDivider.getIntrinsicHeight();
            mDivider.setBounds(left, top, right, bottom);
            mDivider.draw(c);
        }
    }
}
