/*
 * Binds a list of string maps describing contact channels into a RecyclerView made of three row
 * kinds: a grey spacer, a platform row and an app row. getItemViewType reads each map's
 * contact_type value to choose the kind, and onCreateViewHolder inflates the matching layout.
 * onBindViewHolder then fills each row's logo glyph, font, size, colour and label from the map's
 * keys. Both contact row holders forward a tap on the whole row to the single listener set through
 * onItemClickListener, passing the row view rather than a position.
 */
package my.com.elbelio.RedirectActivities.Adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import my.com.elbelio.Helper.FontManager;
import my.com.elbelio.R;

public class ContactListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    /**
     * Each non-spacer entry must carry contact_logo, contact_number and contact_platform. Binding
     * calls equals, trim or a String switch on these values, so a missing key in such a row throws
     * a NullPointerException.
     */
    private ArrayList<HashMap<String, String>> contactList;

    /**
     * Both typefaces are loaded once in the constructor and shared by every row. typefaceFa draws
     * the FontAwesome glyphs and typefaceIco draws all others.
     */
    private Typeface typefaceIco, typefaceFa;

    /**
     * This stays null until onItemClickListener is called, and the holders' null check drops taps
     * until then.
     */
    private onClickItemListener onClickItemListener;

    /**
     * These are the map keys the caller must use when building contactList entries.
     */
    public static final String TAG_LOGO = "contact_logo";
    public static final String TAG_CONTACT = "contact_number";
    public static final String TAG_TYPE = "contact_type";
    public static final String TAG_CONTACT_PLATFORM = "contact_platform";

    //different view_type
    private static final int HEADER_TYPE = 0;
    /**
     * getItemViewType maps contact_type "1" to this type and "2" to APP_TYPE. Any other value
     * falls back to HEADER_TYPE, which is inflated as the grey spacer.
     */
    private static final int PLATFORM_TYPE = 1;
    private static final int APP_TYPE = 2;

    /**
     * Registers the single tap listener. A later call replaces the previous listener, and passing
     * null turns tap forwarding off.
     */
    public void onItemClickListener(onClickItemListener onClickItemListener){
        this.onClickItemListener=onClickItemListener;
    }

    public ContactListAdapter(Context context,ArrayList<HashMap<String, String>> contactList){
        this.context=context;
        this.contactList=contactList;
        // FontManager is asked for both typefaces here, so binding does not look them up for each
        // row.
        typefaceIco = FontManager.getTypeface(context, "icofont.ttf");
        typefaceFa = FontManager.getTypeface(context, "fontawesome-webfont.ttf");
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // PLATFORM_TYPE rows get HeaderContactView and APP_TYPE rows get AppContactView. Both use
        // the contact_list_custom layout and differ only in how onBindViewHolder fills them.
        if(viewType==PLATFORM_TYPE){
            View contactList = LayoutInflater.from(context).inflate(R.layout.contact_list_custom,parent,false);
            return new HeaderContactView(contactList);
        }
        else if(viewType==APP_TYPE){
            View contactList = LayoutInflater.from(context).inflate(R.layout.contact_list_custom,parent,false);
            return new AppContactView(contactList);
        }

        // Every other view type, HEADER_TYPE included, gets the grey spacer layout, and
        // onBindViewHolder leaves its SpaceView holder untouched.
        View contactList = LayoutInflater.from(context).inflate(R.layout.layout_grey_space,parent,false);
        return new SpaceView(contactList);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The spacer row's map is fetched too but never read, because neither instanceof branch
        // below matches SpaceView.
        HashMap<String,String> get_key = contactList.get(position);

        if(holder instanceof HeaderContactView){
            HeaderContactView headerContactView = (HeaderContactView)holder;

            headerContactView.textView_contact_logo.setText(get_key.get(TAG_LOGO));
            // Platform rows show the trimmed contact value itself, so "  +60 12 " becomes "+60
            // 12". The same value is kept as the content description, so it travels with the row
            // view handed to the listener.
            headerContactView.textView_contact_mode.setText(get_key.get(TAG_CONTACT).trim());
            headerContactView.textView_contact_mode.setContentDescription(get_key.get(TAG_CONTACT).trim());
            headerContactView.textView_contact_logo.setTextSize(20);
            headerContactView.textView_contact_logo.setContentDescription(get_key.get(TAG_CONTACT_PLATFORM));

            // The logo string is compared with the fa_globe and fa_phone resource strings. Only
            // those two glyphs are drawn with FontAwesome, and every other logo uses icofont.
            if(get_key.get(TAG_LOGO).equals(context.getResources().getString(R.string.fa_globe)) || get_key.get(TAG_LOGO).equals(context.getResources().getString(R.string.fa_phone))){
                headerContactView.textView_contact_logo.setTypeface(typefaceFa);
            }
            else{
                headerContactView.textView_contact_logo.setTypeface(typefaceIco);
            }
        }
        else if (holder instanceof AppContactView){
            AppContactView appContactView = (AppContactView) holder;

            appContactView.textView_contact_logo.setText(get_key.get(TAG_LOGO));
            // Every branch of the switch below sets its own size, so this value of 20 never
            // survives binding.
            appContactView.textView_contact_logo.setTextSize(20);
            appContactView.textView_contact_logo.setContentDescription(get_key.get(TAG_CONTACT_PLATFORM));
            // Unlike platform rows, app rows put the raw contact value only into the content
            // description. The visible label comes from the switch, and only the whatsapp and
            // wechat branches show the trimmed contact itself.
            appContactView.textView_contact_mode.setContentDescription(get_key.get(TAG_CONTACT).trim());

            // For app rows, FontAwesome is used only for the fa_instagram and fa_facebook glyphs,
            // and the rest use icofont.
            if(get_key.get(TAG_LOGO).equals(context.getResources().getString(R.string.fa_instagram)) || get_key.get(TAG_LOGO).equals(context.getResources().getString(R.string.fa_facebook))){
                appContactView.textView_contact_logo.setTypeface(typefaceFa);
            }
            else{
                appContactView.textView_contact_logo.setTypeface(typefaceIco);
            }

            // The switch on contact_platform picks the colour, glyph size and label. A null
            // platform throws here. Any name not listed, including a different spelling or letter
            // case, falls to the default branch and is shown as LinkedIn.
            switch (get_key.get(TAG_CONTACT_PLATFORM)){
                case "whatsapp":
                    appContactView.textView_contact_logo.setTextColor(ContextCompat.getColor(context,R.color.whatsApp_color));
                    appContactView.textView_contact_logo.setTextSize(22);
                    appContactView.textView_contact_mode.setText(get_key.get(TAG_CONTACT).trim());
                    break;
                case "wechat":
                    appContactView.textView_contact_logo.setTextColor(ContextCompat.getColor(context,R.color.wechat_color));
                    appContactView.textView_contact_logo.setTextSize(20);
                    appContactView.textView_contact_mode.setText(get_key.get(TAG_CONTACT).trim());
                    break;
                case "facebook":
                    appContactView.textView_contact_logo.setTextColor(ContextCompat.getColor(context,R.color.facebook_color));
                    appContactView.textView_contact_logo.setTextSize(22);
                    appContactView.textView_contact_mode.setText("Facebook");
                    break;
                case "messenger":
                    appContactView.textView_contact_logo.setTextColor(ContextCompat.getColor(context,R.color.fb_messenger_color));
                    appContactView.textView_contact_logo.setTextSize(22);
                    appContactView.textView_contact_mode.setText("Messenger");
                    break;
                case "twitter":
                    appContactView.textView_contact_logo.setTextColor(ContextCompat.getColor(context,R.color.twitter_color));
                    appContactView.textView_contact_logo.setTextSize(24);
                    appContactView.textView_contact_mode.setText("Twitter");
                    break;
                case "tumblr":
                    appContactView.textView_contact_logo.setTextColor(ContextCompat.getColor(context,R.color.tumblr_color));
                    appContactView.textView_contact_logo.setTextSize(22);
                    appContactView.textView_contact_mode.setText("Tumblr");
                    break;
                case "blogger":
                    appContactView.textView_contact_logo.setTextColor(ContextCompat.getColor(context,R.color.blogger_color));
                    appContactView.textView_contact_logo.setTextSize(19);
                    appContactView.textView_contact_mode.setText("Blogger");
                    break;
                case "wordpress":
                    appContactView.textView_contact_logo.setTextColor(ContextCompat.getColor(context,R.color.wordpress_color));
                    appContactView.textView_contact_logo.setTextSize(19);
                    appContactView.textView_contact_mode.setText("WordPress");
                    break;
                case "instagram":
                    appContactView.textView_contact_logo.setTextColor(ContextCompat.getColor(context,R.color.instagram_color));
                    appContactView.textView_contact_logo.setTextSize(18);
                    appContactView.textView_contact_mode.setText("Instagram");
                    break;
                default:
                    appContactView.textView_contact_logo.setTextColor(ContextCompat.getColor(context,R.color.linkedin_color));
                    appContactView.textView_contact_logo.setTextSize(22);
                    appContactView.textView_contact_mode.setText("Linkedin");
                    break;
            }

        }
    }

    @Override
    public int getItemCount() {
        return contactList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // This lookup runs for every row, so contact_type must be present even in spacer entries,
        // because switching on a null String throws a NullPointerException.
        HashMap<String,String> get_key = contactList.get(position);
        switch (get_key.get(TAG_TYPE)) {
            case "1":
                return PLATFORM_TYPE;
            case "2":
                return APP_TYPE;
        }
        return HEADER_TYPE;
    }

    /**
     * Holds the logo and label views for PLATFORM_TYPE rows. They are found once at creation, so
     * binding does not search the layout again.
     */
    class HeaderContactView extends RecyclerView.ViewHolder implements View.OnClickListener{
        //view_type 1 : platform
        TextView textView_contact_logo;
        TextView textView_contact_mode;

        HeaderContactView(View itemView) {
            super(itemView);

            textView_contact_logo = itemView.findViewById(R.id.textView_contact_logo);
            textView_contact_mode = itemView.findViewById(R.id.textView_contact_mode);

            itemView.setOnClickListener(this);
        }

        /**
         * Passes the whole row view, not a position, so the listener can identify the row only
         * through the values bound onto its text views.
         */
        @Override
        public void onClick(View v) {
            if (onClickItemListener != null) {
                onClickItemListener.onSocialAppEventClick(itemView);
            }
        }
    }

    /**
     * Holds the views for APP_TYPE rows. Its lookups match HeaderContactView, and the separate
     * class is what lets onBindViewHolder tell the two kinds apart with instanceof.
     */
    class AppContactView extends RecyclerView.ViewHolder implements View.OnClickListener{
        //view_type 2 : app mode
        TextView textView_contact_logo;
        TextView textView_contact_mode;

        AppContactView(View itemView) {
            super(itemView);

            textView_contact_logo = itemView.findViewById(R.id.textView_contact_logo);
            textView_contact_mode = itemView.findViewById(R.id.textView_contact_mode);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            if (onClickItemListener != null) {
                onClickItemListener.onSocialAppEventClick(itemView);
            }
        }
    }

    /**
     * Holds the grey spacer row, which has no child views to bind and no click handling.
     */
    class SpaceView extends RecyclerView.ViewHolder{
        SpaceView(View itemView) {
            super(itemView);
        }
    }

    /**
     * Callback for row taps; its argument is the tapped row's root itemView.
     */
    public interface onClickItemListener {
        void onSocialAppEventClick(View view);
    }
}
