/*
 * Wraps whatever adapter is set in an inner HeaderAdapter that places header rows before the
 * wrapped items, each header taking numColumns cells. The inner adapter watches the wrapped
 * adapter and passes its changes on, and addHeaderView notifies it directly. Positions below
 * headerCells() belong to headers; higher ones are shifted down by headerCells() before reaching
 * the wrapped adapter.
 */
package my.com.elbelio.Helper;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A GridView with header views above the items, a row each. Headers may be added before or after
 * setAdapter.
 */
public class HeaderGridView extends GridView {

    private final List<View> headers = new ArrayList<>();
    /**
     * One HeaderAdapter lives as long as the view; setAdapter only swaps what it wraps.
     */
    private final HeaderAdapter headerAdapter = new HeaderAdapter();

    public HeaderGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addHeaderView(View view) {
        headers.add(view);
        headerAdapter.notifyDataSetChanged();
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        headerAdapter.setWrapped(adapter);
        super.setAdapter(headerAdapter);
    }

    /** Each header takes one whole row: its first cell holds the view, the others stay empty. */
    private class HeaderAdapter extends BaseAdapter {

        private ListAdapter wrapped;
        private final DataSetObserver observer = new DataSetObserver() {
            @Override
            public void onChanged() {
                notifyDataSetChanged();
            }
        };

        /**
         * Unregistering the old adapter first stops it notifying a grid that no longer shows it.
         */
        void setWrapped(ListAdapter adapter) {
            if (wrapped != null) {
                wrapped.unregisterDataSetObserver(observer);
            }
            wrapped = adapter;
            if (wrapped != null) {
                wrapped.registerDataSetObserver(observer);
            }
            notifyDataSetChanged();
        }

        private int headerCells() {
            // With 2 headers and 3 columns, positions 0 to 5 are header cells; Math.max(1, …)
            // counts one cell per header when getNumColumns returns AUTO_FIT (-1).
            return headers.size() * Math.max(1, getNumColumns());
        }

        @Override
        public int getCount() {
            return headerCells() + (wrapped == null ? 0 : wrapped.getCount());
        }

        @Override
        public Object getItem(int position) {
            return position < headerCells() ? null : wrapped.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : wrapped.getItemId(position - headerCells());
        }

        @Override
        public boolean isEnabled(int position) {
            return position >= headerCells() && wrapped.isEnabled(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            // One type is added on top of the wrapped adapter's types, and header cells use
            // IGNORE_ITEM_VIEW_TYPE so the grid never recycles them.
            return (wrapped == null ? 1 : wrapped.getViewTypeCount()) + 1;
        }

        @Override
        public int getItemViewType(int position) {
            return position < headerCells() ? IGNORE_ITEM_VIEW_TYPE : wrapped.getItemViewType(position - headerCells());
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCells()) {
                return wrapped.getView(position - headerCells(), convertView, parent);
            }
            View header = headers.get(position / Math.max(1, getNumColumns()));
            // Only a header row's first cell returns the header view: with 3 columns, position 4
            // is header 1 at column 1 and gets a blank spacer.
            if (position % Math.max(1, getNumColumns()) == 0) {
                return header;
            }
            View blank = new View(parent.getContext());
            // The spacer copies the header's height so the row keeps one height; a header without
            // layout params makes it wrap content.
            blank.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, header.getLayoutParams() == null
                    ? LayoutParams.WRAP_CONTENT : header.getLayoutParams().height));
            return blank;
        }
    }
}
