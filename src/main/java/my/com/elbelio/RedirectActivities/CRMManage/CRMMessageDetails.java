/*
 * Shows one CRM message in full, with its text, posting date and image if one is given, plus a
 * dismiss control. onAttach must run first, because the context it saves is used for inflating,
 * fonts and colors in onCreateView. onCreateView reads the three strings from the fragment
 * arguments, fills the views and loads the image with Picasso, and saves the fragment manager.
 * Dismissing pops the back stack, or finishes the host activity when the back stack is empty.
 */
package my.com.elbelio.RedirectActivities.CRMManage;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.squareup.picasso.Picasso;

import my.com.elbelio.Helper.FontManager;
import my.com.elbelio.R;

public class CRMMessageDetails extends Fragment implements View.OnClickListener {

    private TextView textView_dismiss_details;
    private Context context;

    Bundle bundle;
    private FragmentManager fragmentManager;

    /**
     * These "" defaults are what the view uses when no arguments Bundle is set.
     */
    private String full_msg = "", date_string = "", img_string = "";

    /**
     * Keys callers must put in the arguments Bundle to supply the text, date and image address.
     */
    static final String INTENT_MESSAGE_FULL_DESC = "crm_msg_full_desc";
    static final String INTENT_MESSAGE_DATE = "crm_msg_date";
    static final String INTENT_MESSAGE_FULL_IMG = "crm_msg_full_img";

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflater passed in is replaced by one built from the context saved in onAttach.
        inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.layout_full_crm_message, container, false);

        RelativeLayout layout_header_menu = view.findViewById(R.id.layout_header_menu);
        TextView textView_back_action =  view.findViewById(R.id.textView_back_action);
        TextView textView_bar_title =  view.findViewById(R.id.textView_bar_title);
        ImageView imageView_more_menu =  view.findViewById(R.id.imageView_more_menu);
        ImageView imageView_message_full_preview =  view.findViewById(R.id.imageView_message_full_preview);
        View view_no_images = view.findViewById(R.id.view_no_images);
        TextView textView_message_icon =  view.findViewById(R.id.textView_message_icon);
        TextView textView_message_full_details = view.findViewById(R.id.textView_message_full_details);
        TextView textView_message_posting_date =  view.findViewById(R.id.textView_message_posting_date);
        textView_dismiss_details = view.findViewById(R.id.textView_dismiss_details);

        bundle = getArguments();
        if (bundle != null) {

            // When arguments exist, each key must be present: getString returns null for a missing
            // one, and the substring or trim below would then throw.
            full_msg = bundle.getString(INTENT_MESSAGE_FULL_DESC);
            date_string = bundle.getString(INTENT_MESSAGE_DATE);
            img_string = bundle.getString(INTENT_MESSAGE_FULL_IMG);

        }

        Typeface icon_message = FontManager.getTypeface(context, "latest-icofont.ttf");
        textView_back_action.setVisibility(View.GONE);
        imageView_more_menu.setVisibility(View.GONE);
        textView_message_icon.setTypeface(icon_message);
        layout_header_menu.setBackgroundColor(ContextCompat.getColor(context, R.color.olive_3D4958));

        textView_dismiss_details.setOnClickListener(this);
        // The title takes the first 11 characters of the date text, so date_string must have at
        // least 11 characters, or substring throws StringIndexOutOfBoundsException.
        textView_bar_title.setText("Message On " + date_string.substring(0, 11));
        textView_message_full_details.setText(full_msg);
        textView_message_posting_date.setText(date_string);
        // A blank image address shows the placeholder view and hides the image view, which still
        // gets the default logo loaded into it.
        if (!img_string.trim().isEmpty()){
            view_no_images.setVisibility(View.GONE);
            imageView_message_full_preview.setVisibility(View.VISIBLE);
            Picasso.get().load(img_string).into(imageView_message_full_preview);
        }else{
            view_no_images.setVisibility(View.VISIBLE);
            imageView_message_full_preview.setVisibility(View.GONE);
            Picasso.get().load(R.drawable.default_company_logo).into(imageView_message_full_preview);
        }

        // Saved here so that onClick can choose between popping the back stack and finishing the
        // activity.
        fragmentManager = getFragmentManager();
        return view;
    }


    @Override
    public void onClick(View view) {
        if (view == textView_dismiss_details) {
            // Pops back to the previous screen when one was stacked; otherwise it closes the host
            // activity so the user is not left on an empty container.
            if (fragmentManager.getBackStackEntryCount() > 0){
                fragmentManager.popBackStack();
            }else{
                if (getActivity() != null){
                    getActivity().finish();
                }
            }
        }
    }
}
