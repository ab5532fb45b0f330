/*
 * Lists contact inquiries in a paged RecyclerView, one card per string map holding subject, name,
 * company, email, date and contact number, with a progress-bar footer for each null entry.
 * getItemViewType sends non-null maps to InquiryHolder and nulls to LoadingFooterHolder.
 * onBindViewHolder fills the card and hides the company line when that value is empty. Binding the
 * last position while loading_status is false sets the flag and calls ScrollMore, and the caller
 * must clear the flag after a page arrives. Taps report the row view and its adapter position
 * through OnInquiryListClickEvent.
 */
package my.com.elbelio.RedirectActivities.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import my.com.elbelio.Helper.FontManager;
import my.com.elbelio.R;

public class InquiryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<HashMap<String, String>> inquiryList;
    /**
     * typeface holds FontAwesome and is used only for the name icon, while typefaceIco draws the
     * email, mobile and company icons. Both are loaded once in the constructor.
     */
    private Typeface typeface;
    private Typeface typefaceIco;
    private OnLoadMoreListener onLoadMoreListener;
    private OnInquiryListClickEvent onInquiryListClickEvent;

    /**
     * The adapter sets this to true before calling ScrollMore and never clears it, so resetting it
     * is the caller's job.
     */
    public boolean loading_status = false;

    public interface OnLoadMoreListener {
        void ScrollMore();
    }

    public void setOnLoadMoreListener(OnLoadMoreListener onLoadMoreListener){
        this.onLoadMoreListener=onLoadMoreListener;
    }

    /**
     * Registers the tap callback, and a later call replaces the earlier one.
     */
    public void onInquiryListClickAction(OnInquiryListClickEvent onInquiryListClickEvent){
        this.onInquiryListClickEvent=onInquiryListClickEvent;
    }

    public interface OnInquiryListClickEvent {
        /**
         * position is the holder's adapter position at the moment of the tap, so it can index
         * inquiryList directly.
         */
        void onInquiryItemClick(View view, int position);
    }

    public InquiryAdapter(Context context,ArrayList<HashMap<String, String>> inquiryList){
        this.context=context;
        this.inquiryList=inquiryList;

        typeface = FontManager.getTypeface(context, "fontawesome-webfont.ttf");
        // This loads a different icofont file from the other adapters, and the icon glyphs in
        // inquiry_list_custom must come from this set.
        typefaceIco = FontManager.getTypeface(context, "latest-icofont.ttf");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if(viewType==1){
            View inquiry_list = LayoutInflater.from(this.context).inflate(R.layout.inquiry_list_custom,parent,false);
            return new InquiryHolder(inquiry_list);
        }

        View loadMore = LayoutInflater.from(this.context).inflate(R.layout.progress_bar_load,parent,false);
        return new LoadingFooterHolder(loadMore);
    }

    @Override
    public int getItemViewType(int position) {
        if (inquiryList.get(position) != null) {
            return 1;
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // This is null for a footer row and is only read inside the InquiryHolder branch.
        HashMap<String,String> get_key = inquiryList.get(position);

        if(holder instanceof InquiryHolder){
            InquiryHolder inquiryHolder = (InquiryHolder)holder;
            inquiryHolder.textView_subject.setText(get_key.get("subject"));
            inquiryHolder.textView_name.setText(get_key.get("name"));

            // The company key must be present, because isEmpty on a null value throws. An empty
            // string hides the whole company line instead of showing a blank row.
            if(get_key.get("company").isEmpty()){
                // The text is cleared as well, so a recycled card does not carry the previous
                // row's company name.
                inquiryHolder.textView_company_name.setText("");
                inquiryHolder.layout_company.setVisibility(View.GONE);
            }
            else{
                inquiryHolder.textView_company_name.setText(get_key.get("company"));
                inquiryHolder.layout_company.setVisibility(View.VISIBLE);
            }

            inquiryHolder.textView_email.setText(get_key.get("email"));
            inquiryHolder.textView_date.setText(get_key.get("date"));
            // The "contact" key supplies the mobile number line.
            inquiryHolder.textView_mobile_num.setText(get_key.get("contact"));
        }

        // reaching the last item asks the listener for the next page once
        if (position >= getItemCount()-1 && !loading_status) {
            // With 15 entries, binding position 14 makes one request, and further binds are
            // ignored until the flag is reset.
            if(onLoadMoreListener!=null){
                loading_status = true;
                onLoadMoreListener.ScrollMore();
            }
        }
    }

    @Override
    public int getItemCount() {
        return inquiryList.size();
    }


    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    class InquiryHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        RelativeLayout layout_company;
        TextView textIcon_name;
        TextView textIcon_company;
        TextView textView_icon_mobile;
        TextView textIcon_email;
        TextView textView_subject;
        TextView textView_name;
        TextView textView_company_name;
        TextView textView_date;
        TextView textView_email;
        TextView textView_mobile_num;

        InquiryHolder(View itemView) {
            super(itemView);

            layout_company = itemView.findViewById(R.id.layout_company);
            textIcon_name = itemView.findViewById(R.id.textView_icon_name);
            textIcon_company = itemView.findViewById(R.id.textView_icon_company);
            textIcon_email = itemView.findViewById(R.id.textView_icon_email);
            textView_icon_mobile = itemView.findViewById(R.id.textView_icon_mobile);
            textView_subject = itemView.findViewById(R.id.textView_subject);
            textView_name = itemView.findViewById(R.id.textView_name);
            textView_company_name = itemView.findViewById(R.id.textView_company_name);
            textView_email = itemView.findViewById(R.id.textView_email);
            textView_date = itemView.findViewById(R.id.textView_date);
            textView_mobile_num = itemView.findViewById(R.id.textView_mobile_num);

            // The icon fonts are applied once per inflated card, so they persist through recycling
            // without being set on every bind.
            textIcon_name.setTypeface(typeface);
            textIcon_email.setTypeface(typefaceIco);
            textView_icon_mobile.setTypeface(typefaceIco);
            textIcon_company.setTypeface(typefaceIco);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onInquiryListClickEvent != null) {
                // getAdapterPosition returns RecyclerView.NO_POSITION (-1) if the row is being
                // removed or its position is pending a layout update, so the receiver should check
                // for it before indexing the list.
                onInquiryListClickEvent.onInquiryItemClick(itemView, getAdapterPosition());
            }
        }
    }

    class LoadingFooterHolder extends RecyclerView.ViewHolder {
        ProgressBar progressBar;
        LoadingFooterHolder(View itemView) {
            super(itemView);

            progressBar = itemView.findViewById(R.id.progressBar_loading);
        }
    }
}
