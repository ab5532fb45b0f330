/*
 * Shows one news item or notification in layout_detail_page. onNewsRowIntent reads a news row's
 * views into extras, onCreate reads those extras back, and onShowDetail fills the page, so extra
 * names and view ids must agree on both sides. onShowDetail sets every field, visibility and
 * listener on each call, so calling it again on the same activity replaces the earlier content.
 */
package my.com.elbelio.RedirectActivities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.squareup.picasso.Picasso;

import my.com.elbelio.Helper.FontManager;
import my.com.elbelio.MainActivity;
import my.com.elbelio.R;

/**
 * One news item from its extras (intent_news_id, _title, _date, _big_pic, _desc, _url, and the
 * authors when intent_news_mode is "1"); its link opens in ContentLoadWebView.
 */
public class NewsFullDetail extends AppCompatActivity {

    /** The detail of a row of LatestNewsListAdapter. */
    static Intent onNewsRowIntent(Context context, View row) {
        // The row keeps its data in view properties. The id is in the description's content
        // description, the big picture address in the title's, the date in the date view's content
        // description, and the link in the description's tag.
        TextView title = row.findViewById(R.id.textView_news_title);
        TextView description = row.findViewById(R.id.textView_description);
        Intent intent = new Intent(context, NewsFullDetail.class);
        intent.putExtra("intent_news_id", description.getContentDescription().toString());
        intent.putExtra("intent_news_title", title.getText().toString());
        intent.putExtra("intent_news_date", ((TextView) row.findViewById(R.id.textView_news_date)).getContentDescription().toString());
        intent.putExtra("intent_news_big_pic", title.getContentDescription().toString());
        intent.putExtra("intent_news_desc", description.getText().toString());
        // String.valueOf turns a null tag into "null", which onShowDetail treats as no link.
        intent.putExtra("intent_news_url", String.valueOf(description.getTag()));
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_detail_page);
        Intent intent = getIntent();
        // Authors are passed only when intent_news_mode is exactly "1"; otherwise null hides them.
        onShowDetail(this, intent.getStringExtra("intent_news_title"), intent.getStringExtra("intent_news_date"),
                "1".equals(intent.getStringExtra("intent_news_mode")) ? intent.getStringExtra("intent_news_authors") : null,
                intent.getStringExtra("intent_news_big_pic"), intent.getStringExtra("intent_news_desc"),
                intent.getStringExtra("intent_news_url"));
    }

    /** Fills layout_detail_page; NotificationDetail shows a notification in it too. */
    static void onShowDetail(AppCompatActivity activity, String title, String date, String authors, String picture,
                             String description, String link) {
        View header = activity.findViewById(R.id.layout_header_menu);
        TextView back = activity.findViewById(R.id.textView_back_action);
        // The back text is drawn with the Font Awesome typeface, so its glyph shows as an icon.
        back.setTypeface(FontManager.getTypeface(activity, "fontawesome-webfont.ttf"));
        back.setOnClickListener(v -> activity.finish());
        // The header keeps the layout's colour unless theme_color is non-blank. Color.parseColor
        // throws IllegalArgumentException for text it cannot parse.
        if (MainActivity.theme_color != null && !MainActivity.theme_color.trim().isEmpty()) {
            header.setBackgroundColor(Color.parseColor(MainActivity.theme_color));
        }
        ((TextView) activity.findViewById(R.id.textView_bar_title)).setText(title);
        ((TextView) activity.findViewById(R.id.textView_detail_title)).setText(title);
        ((TextView) activity.findViewById(R.id.textView_detail_date)).setText(date);
        TextView textView_authors = activity.findViewById(R.id.textView_detail_authors);
        // Null or empty authors hide the view; the text is set either way.
        textView_authors.setVisibility(TextUtils.isEmpty(authors) ? View.GONE : View.VISIBLE);
        textView_authors.setText(authors);
        ((TextView) activity.findViewById(R.id.textView_detail_description)).setText(description);
        ImageView picture_view = activity.findViewById(R.id.imageView_detail_picture);
        // The image view is hidden and no load is made for a null or empty address, since Picasso
        // rejects an empty path.
        picture_view.setVisibility(TextUtils.isEmpty(picture) ? View.GONE : View.VISIBLE);
        if (!TextUtils.isEmpty(picture)) {
            Picasso.get().load(picture).placeholder(R.drawable.image_placeholder).into(picture_view);
        }
        Button button_link = activity.findViewById(R.id.button_detail_link);
        // The literal "null" counts as no link, as String.valueOf of a null tag and org.json
        // getString of a JSON null both produce it.
        boolean hasLink = !TextUtils.isEmpty(link) && !"null".equals(link);
        button_link.setVisibility(hasLink ? View.VISIBLE : View.GONE);
        // The listener is set even when the button is hidden, and it captures the link and title
        // of this call.
        button_link.setOnClickListener(v -> {
            Intent web = new Intent(activity, ContentLoadWebView.class);
            web.putExtra("intent_url", link);
            web.putExtra("intent_title", title);
            activity.startActivity(web);
        });
    }
}
