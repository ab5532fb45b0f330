/*
 * Shows a list of options in a full-width dialog pinned to the bottom of the screen, and reports
 * the option the user taps. The constructor only stores the context, the options and the listener.
 * onCreate builds the view, loads the icon font and fills a grid through the inner adapter. The
 * adapter draws each option as an icon glyph, looked up by getIcon, next to its label. A tap hands
 * the tapped Option to OnOptionSelected and then dismisses the dialog. The close button dismisses
 * without calling back.
 */
package my.com.elbelio.Helper.ListViewDialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;

import my.com.elbelio.Helper.FontManager;
import my.com.elbelio.Helper.ListViewDialog.Objects.Option;
import my.com.elbelio.R;

public class ListViewDialog extends Dialog{

    private Context mContext;
    private OnOptionSelected mOnOptionSelected;

    private ListViewAdapter mListViewAdapter;
    private ArrayList<Option> mOptionList;
    /**
     * onCreate reads both flags, so the setters below only take effect if they are called before
     * the dialog is first shown.
     */
    private Boolean mSingleChoice = true, mCloseButton = true;

    private Typeface fontAwesome;

    public ListViewDialog(Context context, ArrayList<Option> optionList, OnOptionSelected onOptionSelected) {
        super(context);
        this.mContext = context;
        this.mOptionList = optionList;
        this.mOnOptionSelected = onOptionSelected;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_dialog);

        // The screen width in pixels becomes the window width further down, which makes the dialog
        // span the whole display.
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;

        fontAwesome = FontManager.getTypeface(mContext, "fontawesome-webfont.ttf");

        ListView listView = findViewById(R.id.list_view);
        GridView gridView = findViewById(R.id.horizontal_list_view);
        Button closeButton = findViewById(R.id.close_btn);

        mListViewAdapter = new ListViewAdapter(mContext, mOptionList);

        WindowManager.LayoutParams params = getWindow().getAttributes();
        // The window is pinned to the bottom edge and centred horizontally.
        params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
        params.width = width;
        getWindow().setAttributes(params);

        // Only the grid is used; the list view from the layout is hidden, so every option shows in
        // the grid.
        gridView.setAdapter(mListViewAdapter);
        gridView.setVisibility(View.VISIBLE);
        listView.setVisibility(View.GONE);

        // In single-choice mode the first item starts out checked.
        if (mSingleChoice) {
            gridView.setChoiceMode(GridView.CHOICE_MODE_SINGLE);
            gridView.setItemChecked(0,true);
        }
        // The callback runs before dismiss(), so the listener gets the Option while the dialog is
        // still up. A null listener throws at this point.
        gridView.setOnItemClickListener((AdapterView<?> parent, View view, int position, long id) -> {
            mOnOptionSelected.callBack(mListViewAdapter.getItem(position));
            dismiss();
        });

        // The close button's text is a glyph string, and it only renders as an icon in the icon
        // font.
        closeButton.setTypeface(fontAwesome);
        closeButton.setText(mContext.getResources().getString(R.string.fa_window_close_o));
        closeButton.setTextSize(20);

        closeButton.setOnClickListener(view -> dismiss());

        // Hiding the button leaves its click listener in place; it just cannot be tapped.
        if (!mCloseButton) {
            closeButton.setVisibility(View.GONE);
        }
    }

    public void setSingleChoice(Boolean singleChoice){
        this.mSingleChoice = singleChoice;
    }

    public void setCloseButton(Boolean closeButton) {
        this.mCloseButton = closeButton;
    }

    /**
     * Reads the same list the dialog was given, so any change to that list shows up on the next
     * redraw.
     */
    private class ListViewAdapter extends BaseAdapter {

        Context mContext;
        ArrayList<Option> mOptionList;

        ListViewAdapter(Context context, ArrayList<Option> optionList) {
            this.mContext = context;
            this.mOptionList = optionList;
        }

        @Override
        public int getCount() {
            return mOptionList.size();
        }

        @Override
        public Option getItem(int position) {
            return mOptionList.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        class ViewHolder {
            TextView txtIcon;
            TextView txtLabel;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new holder is made on every call, but when a row view is reused it is replaced by
            // the holder stored in that view's tag.
            ViewHolder holder = new ViewHolder();
            if (convertView == null) {
                // Rows are inflated with the dialog's own context, while getIcon reads strings
                // through the stored mContext.
                convertView = LayoutInflater.from( getContext() ).inflate( R.layout.preview_option_custom, parent, false );
                holder.txtIcon = convertView.findViewById( R.id.textViewIcon );
                holder.txtLabel = convertView.findViewById( R.id.label );
                convertView.setTag( holder );
            } else {
                // the getTag returns the viewHolder object set as a tag to the view
                holder = ( ViewHolder ) convertView.getTag();
            }

            holder.txtIcon.setVisibility(View.VISIBLE);
            // fontAwesome belongs to the outer dialog. It is set in onCreate before the adapter is
            // attached, so it is already loaded when rows are drawn.
            holder.txtIcon.setTypeface(fontAwesome);
            holder.txtIcon.setText(getIcon(getItem(position).getIcon()));

            holder.txtLabel.setText(getItem(position).getLabel());

            return convertView;
        }

        /**
         * Turns an icon key into its glyph string resource; for example "fa_tree" returns
         * R.string.fa_tree. Any non-empty key that is not listed, such as "fa_star", falls back to
         * the fa_building_o glyph. An empty key returns "" so the row shows no icon, and a null
         * key throws at isEmpty().
         */
        String getIcon(String icon) {
            String iconL;
            if(!icon.isEmpty()){
                switch (icon){
                    case "fa_building_o":
                        iconL = mContext.getString(R.string.fa_building_o);
                        break;
                    case "fa_gift":
                        iconL = mContext.getString(R.string.fa_gift);
                        break;
                    case "fa_cutlery":
                        iconL = mContext.getString(R.string.fa_cutlery);
                        break;
                    case "fa_save_photo":
                        iconL = mContext.getString(R.string.fa_save_photo);
                        break;
                    case "fa_automobile":
                        iconL = mContext.getString(R.string.fa_automobile);
                        break;
                    case "fa_desktop":
                        iconL = mContext.getString(R.string.fa_desktop);
                        break;
                    case "fa_print":
                        iconL = mContext.getString(R.string.fa_print);
                        break;
                    case "fa_briefcase":
                        iconL = mContext.getString(R.string.fa_briefcase);
                        break;
                    case "fa_graduation_cap":
                        iconL = mContext.getString(R.string.fa_graduation_cap);
                        break;
                    case "fa_wrench":
                        iconL = mContext.getString(R.string.fa_wrench);
                        break;
                    case "fa_bolt":
                        iconL = mContext.getString(R.string.fa_bolt);
                        break;
                    case "fa_tree":
                        iconL = mContext.getString(R.string.fa_tree);
                        break;
                    case "fa_bicycle":
                        iconL = mContext.getString(R.string.fa_bicycle);
                        break;
                    case "fa_truck":
                        iconL = mContext.getString(R.string.fa_truck);
                        break;
                    case "fa_industry":
                        iconL = mContext.getString(R.string.fa_industry);
                        break;
                    case "fa_shopping_cart":
                        iconL = mContext.getString(R.string.fa_shopping_cart);
                        break;
                    case "fa_heartbeat":
                        iconL = mContext.getString(R.string.fa_heartbeat);
                        break;
                    case "fa_bell_o":
                        iconL = mContext.getString(R.string.fa_bell_o);
                        break;
                    case "fa_list_ul":
                        iconL = mContext.getString(R.string.fa_list_ul);
                        break;
                    case "fa_gears":
                        iconL = mContext.getString(R.string.fa_gears);
                        break;
                    case "fa_home":
                        iconL = mContext.getString(R.string.fa_home);
                        break;
                    default:
                        iconL = mContext.getString(R.string.fa_building_o);
                        break;
                }
            }else{
                iconL = "";
            }
            return iconL;
        }
    }

    /**
     * Implemented by the caller to receive the chosen Option; it is invoked once per tap, just
     * before the dialog closes.
     */
    public interface OnOptionSelected {
        void callBack(Option option);
    }
}
