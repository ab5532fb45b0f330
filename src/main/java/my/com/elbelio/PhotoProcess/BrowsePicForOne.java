/*
 * Shows the device's images from the media store in a grid, newest first, starting with all images
 * and optionally narrowed to one album picked in BrowsePicAlbums (request 300). Tapping a
 * thumbnail opens CropAction on that file (request 700). When the crop succeeds, the saved file's
 * path is handed back to this activity's caller under INTENT_CATEGORY_IMG and the activity
 * finishes. Two cursors over the same query are shared with the inner adapter: cursor supplies the
 * item count and cursorData supplies each item's file path. Both are replaced together whenever
 * the image set changes and are closed in onDestroy.
 */
package my.com.elbelio.PhotoProcess;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.squareup.picasso.Picasso;

import java.io.File;

import my.com.elbelio.Helper.FontManager;
import my.com.elbelio.MainActivity;
import my.com.elbelio.PublicClassCall.Utils;
import my.com.elbelio.R;

/**
 * Acts as its own grid click and button click listener, so onItemClick and onClick below receive
 * all taps.
 */
public class BrowsePicForOne extends AppCompatActivity implements  AdapterView.OnItemClickListener, View.OnClickListener {
    GridView browser_Photo;
    ImageShowAdapter imageAdapter;
    Button button_back, btnAllAlbum;
    TextView textView_album_name, txt_no_photo;
    /**
     * Album id returned by BrowsePicAlbums; 0 means no specific album was chosen.
     */
    long chosen_album_id;
    LinearLayout layout_photo_grid;
    /**
     * Result key under which the cropped image's path is returned to the activity that started
     * this one.
     */
    public static final String INTENT_CATEGORY_IMG = "getCategory_Pic";
    Typeface typefaceFA;
    /**
     * Set to 1 whenever the all-images view is showing; the album picker can send 0 through
     * "photo_mode" to request a reload of all images.
     */
    int allPhotoMode;
    String[] projection, projectionData;
    /**
     * Row source for the adapter's getCount; it holds only image ids.
     */
    private Cursor cursor;
    /**
     * Parallel to cursor with the same filter and sort, but holding file paths, so row n in both
     * refers to the same image.
     */
    private Cursor cursorData;
    /**
     * Index of the DATA column in cursorData, looked up once per query rather than once per
     * getView call.
     */
    private int columnIndexData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browsephoto);


        Bundle bd = getIntent().getExtras();
        if (bd != null) {
            chosen_album_id = bd.getLong("chosen_album");
        }

        textView_album_name = findViewById(R.id.textView_album_name);
        layout_photo_grid = findViewById(R.id.layout_photo_grid);


        browser_Photo = findViewById(R.id.browser_Photo);
        button_back = findViewById(R.id.button_back);
        btnAllAlbum = findViewById(R.id.button_albums);
        txt_no_photo = findViewById(R.id.no_photo_indicator);
        //Set Font Awesome
        typefaceFA = FontManager.getTypeface(this, "fontawesome-webfont.ttf");
        button_back.setTypeface(typefaceFA);

        // A shared theme colour, when set, is parsed as a colour string; otherwise the app's
        // primary dark colour is used for the status bar and the title bar.
        if (MainActivity.theme_color != null) {
            Utils.darkenStatusBar(this, Color.parseColor(MainActivity.theme_color));
            textView_album_name.setBackgroundColor(Color.parseColor(MainActivity.theme_color));
        } else {
            Utils.darkStatusBar(this, R.color.colorPrimaryDark);
            textView_album_name.setBackgroundColor(ContextCompat.getColor(BrowsePicForOne.this, R.color.colorPrimaryDark));
        }

        // Makes sure the photostudio folder under external storage exists; CropAction writes its
        // output there.
        File elbelioFile = new File(Environment.getExternalStorageDirectory() + java.io.File.separator + "/photostudio");
        if (!elbelioFile.exists()) {
            elbelioFile.mkdir();
        }
        allPhotoMode = 1;

        // Must run after the views above are looked up, because it fills the grid and the title.
        showAllImage();

        button_back.setOnClickListener(this);
        btnAllAlbum.setOnClickListener(this);
    }

    /**
     * Queries all external images twice (ids, then paths) in DATE_ADDED descending order and
     * installs a fresh adapter. Old cursors are closed before they are replaced so none are left
     * open.
     */
    public void showAllImage() {
        projection = new String[]{MediaStore.Images.Media._ID};
        if (cursor != null) cursor.close();
        cursor = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projection, null, null, MediaStore.Images.Media.DATE_ADDED
                        + " DESC");

        //to countered scroll position remembrance
        browser_Photo.smoothScrollToPosition(0, 0);

        imageAdapter = new ImageShowAdapter(BrowsePicForOne.this);
        browser_Photo.setAdapter(imageAdapter);
        browser_Photo.setOnItemClickListener(this);
        // The count in the title comes from cursor through getCount, so cursor must already hold
        // the new query here.
        textView_album_name.setText("All Photos" + " (" + imageAdapter.getCount() + ")");


        projectionData = new String[]{MediaStore.Images.Media.DATA};
        if (cursorData != null) cursorData.close();
        cursorData = getContentResolver().query(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                projectionData, null, null, MediaStore.Images.Media.DATE_ADDED
                        + " DESC");
        if (cursorData != null) {
            // getColumnIndexOrThrow throws if the DATA column is absent; it is only reached when
            // the query returned a cursor.
            columnIndexData = cursorData
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
        }

        // An empty result shows the "no photo" indicator and hides the whole grid layout.
        if (imageAdapter.getCount() <= 0) {
            txt_no_photo.setVisibility(View.VISIBLE);
            layout_photo_grid.setVisibility(View.GONE);
        } else {
            txt_no_photo.setVisibility(View.GONE);
            layout_photo_grid.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
        // getView stores each image's file path as the thumbnail's content description; that is
        // how the path gets from the grid to CropAction.
        ImageView thumbImage = v.findViewById(R.id.thumbImage);

        Intent getCrop = new Intent(BrowsePicForOne.this, CropAction.class);
        getCrop.putExtra(CropAction.INTENT_IMG_PATH, thumbImage.getContentDescription().toString());
        // CropAction stores this value as its position and sends it back under SendBackPosition.
        getCrop.putExtra(CropAction.INTENT_IMG_POSITION, -727379968);

        // Request code 700 is matched in onActivityResult to pass the cropped path on.
        startActivityForResult(getCrop, 700);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {

            case (700):

                if (resultCode == RESULT_OK) {
                    try {
                        // CropAction puts the path of the newly written JPEG under SendBackPath.
                        final String savedImg = data.getStringExtra(CropAction.SendBackPath);
                        Intent in = new Intent();
                        in.putExtra(BrowsePicForOne.INTENT_CATEGORY_IMG, savedImg);

                        //set the selected image string
                        setResult(RESULT_OK, in);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return;
            // Result from the album picker started in onClick.
            case (300):
                if (resultCode == RESULT_OK) {
                    // Defaults to 0 when the extra is missing, which falls through to the
                    // all-images branch below.
                    chosen_album_id = data.getLongExtra("chosen_album", 0);
                    String chosen_album_title = data.getStringExtra("chosen_album_name");

                    if (chosen_album_id != 0) {
                        projection = new String[]{MediaStore.Images.Media._ID};
                        // The field cursor is replaced before notifyDataSetChanged, so the
                        // existing adapter picks up the new album because getCount reads the field
                        // directly. The previous cursors are closed first.
                        if (cursor != null) cursor.close();
                        // The album id is concatenated into a BUCKET_ID filter; cursorData below
                        // uses the same filter and order so positions stay aligned.
                        cursor = getContentResolver().query(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                projection, MediaStore.Images.Media.BUCKET_ID + " = " + chosen_album_id, null,
                                MediaStore.Images.Media.DATE_ADDED + " DESC");

                        // The adapter is normally already present from showAllImage in onCreate,
                        // so usually only a refresh is needed.
                        if (imageAdapter == null) {
                            imageAdapter = new ImageShowAdapter(BrowsePicForOne.this);
                            browser_Photo.setAdapter(imageAdapter);
                        } else {
                            imageAdapter.notifyDataSetChanged();
                        }

                        textView_album_name.setText(chosen_album_title + " (" + imageAdapter.getCount() + ")");

                        projectionData = new String[]{MediaStore.Images.Media.DATA};
                        if (cursorData != null) cursorData.close();
                        cursorData = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projectionData, MediaStore.Images.Media.BUCKET_ID + " = " + chosen_album_id, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
                        if (cursorData != null) {
                            columnIndexData = cursorData.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
                        }
                    } else {
                        // A missing "photo_mode" extra also reads as 0, so by default the
                        // all-images view is reloaded.
                        allPhotoMode = data.getIntExtra("photo_mode", 0);

                        if (allPhotoMode == 0) {
                            showAllImage();
                            allPhotoMode = 1;
                        }
                    }
                }
        }
    }

    @Override
    public void onClick(View v) {
        // Buttons are told apart by reference, since both share this listener.
        if (v == btnAllAlbum) {
            Intent getAlbum = new Intent(BrowsePicForOne.this, BrowsePicAlbums.class);
            startActivityForResult(getAlbum, 300);
        } else if (v == button_back) {
            // Finishing here sets no result explicitly, unlike onBackPressed.
            finish();
        }
    }

    /**********************************************************************/

    private class ImageShowAdapter extends BaseAdapter {

        /**
         * Keeps the context only to get the layout inflater in getView; the data comes from the
         * outer activity's cursor fields.
         */
        ImageShowAdapter(Context c) {
            context = c;
        }

        public int getCount() {
            // Reads the outer cursor field on every call, so replacing that field and calling
            // notifyDataSetChanged is enough to show a new album.
            return cursor.getCount();
        }

        public Object getItem(int position) {
            // Items are identified purely by grid position; the adapter keeps no objects per row.
            return position;
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Caches the thumbnail and checkbox views on each inflated cell so recycled cells skip
         * findViewById.
         */
        class ViewHolder {
            ImageView browse_PicShow;
            CheckBox cb;
        }

        public View getView(int position, View convertView, ViewGroup parent) {
            View v = null;
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            ViewHolder holder;

            if (convertView == null) {  // if it's not recycled, initialize some attributes
                holder = new ViewHolder();
                v = inflater.inflate(R.layout.galleryitem, parent, false);

                holder.browse_PicShow = v.findViewById(R.id.thumbImage);
                holder.cb = v.findViewById(R.id.selectBox);
                v.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
                v = convertView;
            }

            //The cursor needs to be in the right place to get the correct image position (record)
            cursor.moveToPosition(position);
            // Both cursors are moved to the same row, relying on their matching filter and sort
            // order.
            cursorData.moveToPosition(position);

            String filedata = cursorData.getString(columnIndexData);

            // The thumbnail's layout width and height are passed to Picasso as the target size for
            // resize and centerCrop.
            int gridWidth = holder.browse_PicShow.getLayoutParams().width;
            int gridHeight = holder.browse_PicShow.getLayoutParams().height;

            // The stored DATA value is an absolute file path, turned into a file URI for Picasso,
            // with a placeholder until it loads.
            Picasso.get().load("file:///" + filedata)
                    .placeholder(R.drawable.image_placeholder)
                    .resize(gridWidth, gridHeight)
                    .centerCrop() // this will crop the image to fill the ImageView
                    .into(holder.browse_PicShow);

            // onItemClick reads this description back as the path sent to CropAction.
            holder.browse_PicShow.setContentDescription(filedata);
            holder.cb.setContentDescription(filedata);

            // The checkbox is always hidden here; this screen picks a single image by tapping.
            holder.cb.setVisibility(View.GONE);
            return v;
        }

        private Context context;
    }

    /**********************************************************************/

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The toolbar's home arrow goes through onBackPressed, so it also reports
            // RESULT_CANCELED.
            case android.R.id.home:
                onBackPressed();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Both cursors are closed here because each query holds an open cursor for the activity's
        // lifetime.
        if (cursor != null) cursor.close();
        if (cursorData != null) cursorData.close();
    }

    @Override
    public void onBackPressed() {
        // RESULT_CANCELED tells the caller that no image was chosen.
        Intent i = new Intent();
        setResult(RESULT_CANCELED, i);
        finish();
    }

}
