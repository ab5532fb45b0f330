/*
 * Detail screen for one post, opened with the post (any IPostDetail) and display strings in its
 * intent extras. onCreate records the screen size and reads the extras, then runs bindView and
 * setupView in that order. setupView fills the header with the company name, an optional logo, the
 * activity text and an icon-decorated info line. It then gives a non-scrolling RecyclerView one
 * row per entry of getTotalImages, together with every Image from getAllImageList. The photo grid
 * button forwards that same image list to PhotoGrid.
 */
package my.com.elbelio.ProductDetail;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import my.com.elbelio.Helper.CustomTypefaceSpan;
import my.com.elbelio.Helper.FontManager;
import my.com.elbelio.Helper.ImageDialogViewHelper.Objects.Image;
import my.com.elbelio.Interfaces.IPostDetail;
import my.com.elbelio.MainActivity;
import my.com.elbelio.ProductDetail.Adapters.PostDetailListAdapter;
import my.com.elbelio.PublicClassCall.StatusBarCustom;
import my.com.elbelio.R;

public class PostDetail extends AppCompatActivity implements View.OnClickListener
{
    Toolbar toolbar;
    Bundle bundle;
    Button backBtn;
    AlertDialog.Builder builder;
    DisplayMetrics displayMetrics;
    private Typeface fontAwesome;
    ImageButton photo_grid_btn;

    Context mContext;
    RecyclerView post_detail_list;
    LinearLayoutManager llManager;
    ProgressBar progressBar_post;
    IPostDetail data;

    /**
     * Holds the same data object repeated, once per row.
     */
    ArrayList<IPostDetail> postDetailArrayList = new ArrayList<>();
    /**
     * Copy of the post's Image list; it is also sent to PhotoGrid, so it must stay an ArrayList to
     * travel as a Serializable extra.
     */
    ArrayList<Image> imagesArrayList = new ArrayList<>();
    PostDetailListAdapter postDetailListAdapter;

    TextView title, textView_activity, textView_time_info;
    String logo_info, activity_info, time_info, visit_info;
    ImageView imageView_logo_main;
    /**
     * Pixel size of the default display, taken in onCreate and passed to the list adapter.
     */
    int screen_width, screen_height;

    StatusBarCustom ss;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.post_details);

        ss = new StatusBarCustom(PostDetail.this);

        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screen_width = displayMetrics.widthPixels;
        screen_height = displayMetrics.heightPixels;

        fontAwesome = FontManager.getTypeface(PostDetail.this, "fontawesome-webfont.ttf");
        // Application context, used for resources, Picasso's fallback drawable and the PhotoGrid
        // intent.
        mContext = getApplicationContext();

        if (this.getSupportActionBar() != null)
        {
            this.getSupportActionBar().hide();
        }

        bundle = getIntent().getExtras();
        // setupView dereferences data and logo_info, so the launching intent must carry the data
        // and logo_info extras.
        if(bundle != null)
        {
            data = (IPostDetail) bundle.getSerializable("data");
            logo_info = bundle.getString("logo_info");
            activity_info = bundle.getString("activity_info");
            time_info = bundle.getString("time_info");
            // Read from the view_info key into visit_info.
            visit_info = bundle.getString("view_info");
        }

        bindView();
        setupView();

        builder = new AlertDialog.Builder(PostDetail.this);
        AlertDialog alertDialog = builder.create();
    }

    public void bindView()
    {
        toolbar = findViewById(R.id.tool_bar);
        // MainActivity.theme_color must hold a colour string that Color.parseColor accepts, such
        // as a #RRGGBB value, or parseColor throws IllegalArgumentException.
        toolbar.setBackgroundColor(Color.parseColor(MainActivity.theme_color));

        backBtn = findViewById(R.id.back_btn);
        title = findViewById(R.id.title);
        imageView_logo_main = findViewById(R.id.imageView_logo_main);
        textView_activity = findViewById(R.id.textView_activity);
        textView_time_info = findViewById(R.id.textView_time_info);
        photo_grid_btn = findViewById(R.id.photo_grid_btn);
        post_detail_list = findViewById(R.id.post_detail_list);
        progressBar_post = findViewById(R.id.progressBar_post);

        // Vertical scrolling is turned off, so the list never scrolls by itself and leaves
        // vertical drags to other views.
        llManager = new LinearLayoutManager(PostDetail.this, LinearLayoutManager.VERTICAL, false){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        post_detail_list.setLayoutManager(llManager);
        // Tells RecyclerView that adapter changes don't alter its own size, so it can skip
        // re-measuring.
        post_detail_list.setHasFixedSize(true);
    }

    public void setupView()
    {
        FontManager.markAsIconContainer(toolbar, fontAwesome);
        backBtn.setOnClickListener(this);

        title.setText(data.getCompany().getCompanyName());
        photo_grid_btn.setOnClickListener(this);

        // The logo is shown only when logo_info has non-blank text; whether the company has its
        // own logo name then decides between the remote link and the bundled default.
        if(logo_info.trim().isEmpty() == false) {
            if (data.getCompany().getLogo().isEmpty() == false) {
                // resize takes the ImageView's layout width and height as pixel targets, so the
                // layout needs fixed sizes, since match_parent and wrap_content are negative
                // constants. RGB_565 uses two bytes per pixel with no alpha, and a failed load
                // shows the default logo.
                Picasso.get().load(data.getLOGO_LINK())
                        .error(ContextCompat.getDrawable(mContext, R.drawable.default_company_logo))
                        .resize(imageView_logo_main.getLayoutParams().width, imageView_logo_main.getLayoutParams().height)
                        .centerInside()
                        .config(Bitmap.Config.RGB_565)
                        .into(imageView_logo_main);
            } else {
                Picasso.get().load(R.drawable.default_company_logo).into(imageView_logo_main);
            }
        }

        textView_activity.setText(activity_info);

        // Each span covers only index 0, the icon glyph from the string resource. For example,
        // time_info 2h and visit_info 15 read as the clock icon, "2h -", the eye icon, "15 Reach
        // -", then the cube icon.
        SpannableString ss1=  new SpannableString(mContext.getResources().getString(R.string.fa_time) + " " +time_info + " - ");
        ss1.setSpan(new CustomTypefaceSpan("" , fontAwesome), 0 ,1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString ss2 = new SpannableString(mContext.getResources().getString(R.string.fa_eye) + " " + visit_info + " Reach - ");
        ss2.setSpan(new CustomTypefaceSpan("" , fontAwesome), 0 ,1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        SpannableString ss3 = new SpannableString(mContext.getResources().getString(R.string.fa_cube));
        ss3.setSpan(new CustomTypefaceSpan("" , fontAwesome), 0 ,1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView_time_info.setText(TextUtils.concat(ss1,ss2,ss3)) ;

        // One row per getTotalImages entry, each row pointing at the same data object; a service
        // post always gives one row.
        for(int i=0; i<data.getTotalImages().size(); i++)
        {
            postDetailArrayList.add(data);
        }

        // addAll copies the element references, so imagesArrayList is this activity's own list.
        imagesArrayList.addAll(data.getAllImageList());

        postDetailListAdapter = new PostDetailListAdapter(PostDetail.this, postDetailArrayList, imagesArrayList, screen_width, screen_height);
        post_detail_list.setAdapter(postDetailListAdapter);
    }

    @Override
    public void onClick(View view)
    {
        switch(view.getId())
        {
            case R.id.back_btn:
                onBackPressed();
                break;

            // Sends the image list under the "images" key that PhotoGrid reads it from.
            case R.id.photo_grid_btn:
                Intent intent = new Intent(mContext, PhotoGrid.class);
                intent.putExtra("images", imagesArrayList);
                startActivity(intent);
                break;
        }
    }
}
