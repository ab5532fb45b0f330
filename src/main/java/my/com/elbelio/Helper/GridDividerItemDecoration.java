/*
 * Draws the divider before the children are drawn: a strip under every cell outside the last row
 * and one right of every cell outside the last column; no item offsets are added.
 */
package my.com.elbelio.Helper;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

/** Lines between the cells of a grid of numColumns columns: under each row and between columns. */
public class GridDividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final int numColumns;

    public GridDividerItemDecoration(Drawable divider, int numColumns) {
        this.divider = divider;
        this.numColumns = numColumns;
    }

    @Override
    public void onDraw(@NonNull Canvas canvas, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        int count = parent.getChildCount();
        // Thickness is the larger intrinsic side, at least 1 pixel, since a drawable with no
        // intrinsic size reports -1.
        int size = Math.max(1, Math.max(divider.getIntrinsicHeight(), divider.getIntrinsicWidth()));
        for (int i = 0; i < count; i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            int itemCount = parent.getAdapter() == null ? 0 : parent.getAdapter().getItemCount();
            // The last row holds (itemCount - 1) % numColumns + 1 items: 7 items in 3 columns give
            // 1, so only position 6 skips the bottom line; 6 items give 3, positions 3 to 5.
            boolean lastRow = position >= itemCount - ((itemCount - 1) % numColumns + 1);
            if (!lastRow) {
                divider.setBounds(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + size);
                divider.draw(canvas);
            }
            // In 3 columns, positions 2, 5 and 8 end a row and get no right-hand line.
            if ((position + 1) % numColumns != 0) {
                divider.setBounds(child.getRight(), child.getTop(), child.getRight() + size, child.getBottom());
                divider.draw(canvas);
            }
        }
    }
}
