/*
 * Full-screen activity that shows a grid of images passed to it in an intent extra. onCreate sets
 * the layout, hides the action bar, makes the status bar black and reads the list. It then calls
 * bindView before setupView, because setupView uses the views that bindView looks up. The grid
 * gets a black header whose height follows the window's top inset. Both the back button and the
 * system back close the activity.
 */
package my.com.elbelio.ProductDetail;

import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.List;

import my.com.elbelio.Helper.DrawInsetsFrameLayout;
import my.com.elbelio.Helper.FontManager;
import my.com.elbelio.Helper.HeaderGridView;
import my.com.elbelio.Helper.ImageDialogViewHelper.Objects.Image;
import my.com.elbelio.ProductDetail.Adapters.PhotoGridViewAdapter;
import my.com.elbelio.R;

public class PhotoGrid extends AppCompatActivity implements View.OnClickListener
{
    Toolbar toolbar;
    HeaderGridView photoGridView;
    PhotoGridViewAdapter photoGridViewAdapter;
    Button backBtn;

    List<Image> images;
    private Typeface fontAwesome;
    DrawInsetsFrameLayout drawInsetsFrameLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.photo_grid);
        // Loaded before setupView, which applies it to the toolbar's icons.
        fontAwesome = FontManager.getTypeface(PhotoGrid.this, "fontawesome-webfont.ttf");

        if (this.getSupportActionBar() != null)
        {
            this.getSupportActionBar().hide();
        }

        // Status bar colour can be set only from Lollipop on, and it takes effect only when the
        // window draws system bar backgrounds and translucent status is off.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            Window window = getWindow();
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(Color.parseColor("#000000"));
        }
        // Key and type match what PostDetail sends, an ArrayList of Image passed as a
        // Serializable; an absent extra leaves images null.
        images = (ArrayList<Image>) getIntent().getSerializableExtra("images");

        bindView();
        setupView();
    }

    public void bindView()
    {
        toolbar = findViewById(R.id.tool_bar);
        backBtn = findViewById(R.id.back_btn);
        photoGridView = findViewById(R.id.photo_grid_view);
        drawInsetsFrameLayout = findViewById(R.id.insets_layout);
    }

    public void setupView()
    {
        FontManager.markAsIconContainer(toolbar, fontAwesome);
        backBtn.setOnClickListener(this);

        photoGridViewAdapter = new PhotoGridViewAdapter(PhotoGrid.this, images);
        photoGridView.setAdapter(photoGridViewAdapter);

        // Runs when the layout reports window insets. Each call adds a new black header view
        // exactly as tall as the top inset, so a 72px inset gives a 72px spacer that pushes the
        // grid's rows down by that height.
        drawInsetsFrameLayout.setOnInsetsCallback(new DrawInsetsFrameLayout.OnInsetsCallback() {
            @Override
            public void onInsetsChanged(Rect insets) {
                View v = new View(PhotoGrid.this);
                v.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, insets.top));
                v.setBackgroundColor(Color.parseColor("#000000"));
                photoGridView.addHeaderView(v);
            }
        });
    }

    @Override
    public void onClick(View view)
    {
        // Only the back button is handled; other ids fall through.
        switch(view.getId())
        {
            case R.id.back_btn:
                onBackPressed();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        PhotoGrid.this.finish();
    }
}
