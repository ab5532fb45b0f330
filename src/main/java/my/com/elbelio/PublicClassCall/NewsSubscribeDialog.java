/*
 * Shows a title-less newsletter sign-up dialog that collects a name and an email and passes them
 * to a listener. The constructor loads an icon font. onCreate inflates the layout at 90% of screen
 * width, paints the button in the app theme colour, and builds a title whose first character is
 * drawn in that font. onClick rejects blank fields with a toast and otherwise hands the text to
 * the registered onDataSubmit. The dialog never dismisses itself. progressBar_loading is public so
 * the caller can drive it.
 */
package my.com.elbelio.PublicClassCall;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import my.com.elbelio.Helper.CustomTypefaceSpan;
import my.com.elbelio.Helper.FontManager;
import my.com.elbelio.MainActivity;
import my.com.elbelio.R;

public class NewsSubscribeDialog extends Dialog implements View.OnClickListener {

    public ProgressBar progressBar_loading;

    private Context context;

    private Typeface typeface;

    private EditText editText_name, editText_email;
    private Button btn_news_subscribe;

    /**
     * Stays null until setOnNewsDataSubmit is called. While it is null, button clicks do nothing,
     * and not even the empty-field check runs.
     */
    private onDataSubmit onDataSubmit;

    public NewsSubscribeDialog(@NonNull Context context) {
        super(context);
        this.context = context;

        typeface = FontManager.getTypeface(context, "icofont.ttf");
    }

    public void setOnNewsDataSubmit(onDataSubmit onDataSubmit){
        this.onDataSubmit = onDataSubmit;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        DisplayMetrics displaymetrics = getContext().getResources().getDisplayMetrics();
        int screenWidth = displaymetrics.widthPixels;

        // The width is 90% of the display width in pixels, truncated: a 1080-pixel-wide screen
        // gives 972 pixels. The height wraps the content.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                (int) (0.9 * screenWidth),
                LinearLayout.LayoutParams.WRAP_CONTENT);

        LayoutInflater inflater = LayoutInflater.from(context);

        View dialogView = inflater.inflate(R.layout.newsletter_dialog, null);

        setContentView(dialogView, layoutParams);

        TextView textView_subscribe_title = findViewById(R.id.textView_subscribe_title);

        // onClick reads these two fields as the name and the email, in that order.
        editText_name = findViewById(R.id.editText_bank_name);
        editText_email = findViewById(R.id.editText_payment_ref_no);

        btn_news_subscribe = findViewById(R.id.btn_news_subscribe);

        progressBar_loading = findViewById(R.id.progressBar_loading);

        // MainActivity.theme_color must hold a colour string that Color.parseColor accepts, such
        // as "#RRGGBB". Otherwise parseColor throws IllegalArgumentException and onCreate fails.
        btn_news_subscribe.setBackgroundColor(Color.parseColor(MainActivity.theme_color));

        String stringIco = context.getResources().getString(R.string.fa_newsletter_ico) + " ";
        String confirmedTextToDisplay = stringIco + context.getResources().getString(R.string.btn_text_newsletter);
        SpannableString spanTitleConfirmed = new SpannableString(confirmedTextToDisplay);
        // Both spans cover only index 0, the first char of the icon string, so that glyph alone
        // uses the icon font at 1.3 times size. The appended space separates it from the label.
        spanTitleConfirmed.setSpan(new CustomTypefaceSpan("", typeface), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanTitleConfirmed.setSpan(new RelativeSizeSpan(1.3f), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView_subscribe_title.setText(spanTitleConfirmed);

        btn_news_subscribe.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v == btn_news_subscribe && onDataSubmit != null){
            // Fields are checked after trim, so spaces alone count as empty. The untrimmed text is
            // what reaches the listener.
            if (editText_name.getText().toString().trim().isEmpty() || editText_email.getText().toString().trim().isEmpty()){
                Toast.makeText(context,context.getResources().getString(R.string.edit_text_left_empty),Toast.LENGTH_SHORT).show();
            }else {
                onDataSubmit.onPersonalDetailSubmit(editText_name.getText().toString(),editText_email.getText().toString());
            }
        }
    }

    public interface onDataSubmit{
        void onPersonalDetailSubmit(String name, String email);
    }
}
