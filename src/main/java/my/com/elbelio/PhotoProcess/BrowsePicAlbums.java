/*
 * Lets the user pick a photo album and hands the choice back to the activity that started it, as a
 * result Intent. onCreate starts a background task that queries MediaStore for one row per image
 * bucket, each with a count, newest bucket first. The task turns the rows into AlbumModel objects
 * and binds them to the grid. Each grid cell shows the album's name, its photo count and a cover
 * image. The cover is loaded from the album's recorded row in the same open cursor. That cursor is
 * shared by the task and the adapter, and stays open until onDestroy closes it. Tapping an album
 * or the all-images button sets RESULT_OK and finishes.
 */
package my.com.elbelio.PhotoProcess;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;

import com.squareup.picasso.Picasso;

import java.util.ArrayList;

import my.com.elbelio.Helper.FontManager;
import my.com.elbelio.MainActivity;
import my.com.elbelio.PublicClassCall.Utils;
import my.com.elbelio.R;

public class BrowsePicAlbums extends AppCompatActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    Button button_back;
    AppCompatButton btnAllImage;
    ProgressBar progressBar;
    Typeface typefaceFA;

    /**
     * Filled by the background task and then read by getView for cover paths, so it has to stay
     * open for as long as the grid can draw.
     */
    Cursor cur;
    /**
     * Index of the DATA column (the file path), looked up once and reused for every cover.
     */
    private int columnIndexData;

    ArrayList<AlbumModel> arrayListAlbums;
    GridView gridView;
    AlbumAdapter adapter;
    LinearLayout layout_album_grid;
    TextView textView_no_album;

    /**
     * Sent back unchanged as "photo_mode" with the all-images result.
     */
    int photoListMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.browse_pic_albums);

        typefaceFA = FontManager.getTypeface(this, "fontawesome-webfont.ttf");
        button_back = findViewById(R.id.button_back);
        btnAllImage = findViewById(R.id.btn_all_images);
        progressBar = findViewById(R.id.progressBar_album);
        layout_album_grid = findViewById(R.id.layout_album_grid);
        gridView = findViewById(R.id.gridView_photoAlbums);
        textView_no_album = findViewById(R.id.textView_no_album);

        button_back.setTypeface(typefaceFA);
        arrayListAlbums = new ArrayList<>();

        // The status bar is tinted from the app's theme colour when one is set, and falls back to
        // the colour resource otherwise.
        if (MainActivity.theme_color != null) {
            Utils.darkenStatusBar(this, Color.parseColor(MainActivity.theme_color));
        } else {
            Utils.darkStatusBar(this, R.color.colorPrimaryDark);
        }
        new ImageAlbumAsync().execute();

        button_back.setOnClickListener(this);
        btnAllImage.setOnClickListener(this);
        gridView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The all-images choice puts an int 0 under "chosen_album", while picking an album puts a
        // long bucket id under the same key.
        if(v == btnAllImage){
            Intent intent = new Intent();
            intent.putExtra("chosen_album", 0); // display all image
            intent.putExtra("photo_mode",photoListMode);

            setResult(RESULT_OK,intent);
            finish();
        }else if(v == button_back){
            finish();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The list index matches the grid position because the adapter shares this same list.
        long album_id = arrayListAlbums.get(position).getAlbum_id();
        TextView textView_albums_name = view.findViewById(R.id.textView_albums_name);

        Intent intent = new Intent();
        intent.putExtra("chosen_album",album_id);
        // The album name is read from the cell's content description, which getView sets to the
        // album name.
        intent.putExtra("chosen_album_name",textView_albums_name.getContentDescription().toString());
        setResult(RESULT_OK,intent);
        finish();
    }

    // Getting all Album And Folder
    private class ImageAlbumAsync extends AsyncTask<String, Void, Integer> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressBar.setVisibility(View.VISIBLE);
        }

        @Override
        protected Integer doInBackground(String... strings) {

            try {
                // The last entry is a raw SQL expression, so each returned row also carries the
                // number of images in its group as "count".
                String[] projection = new String[]{MediaStore.Images.Media.BUCKET_ID, MediaStore.Images.Media.BUCKET_DISPLAY_NAME, MediaStore.Images.Media.DATE_ADDED,
                        MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns._ID, "COUNT(1) AS count"};
                Uri allImagesURI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

                // The selection string is spliced into the WHERE clause, so the query reads WHERE
                // (1) GROUP BY 1,(2). That gives one row per bucket id and name. Ordering by
                // MAX(date_added) DESC puts the bucket with the most recently added image first.
                // DATA and _ID on each row come from one image of that group.
                cur = BrowsePicAlbums.this.getContentResolver().query(allImagesURI, projection, "1) GROUP BY 1,(2", null, "MAX(date_added) DESC");

                if (cur != null) {
                    // If the DATA column is missing, this throws; the catch below turns that into
                    // result 0.
                    columnIndexData = cur.getColumnIndexOrThrow(MediaStore.MediaColumns.DATA);
                    if (cur.moveToFirst()) {
                        int bucketColumn = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
                        int bucketIDColumn = cur.getColumnIndex(MediaStore.Images.Media.BUCKET_ID);
                        int bucketCountColumn = cur.getColumnIndex("count");
                        int bucketPhotoIDColumn = cur.getColumnIndex(MediaStore.Images.ImageColumns._ID);
                        do {
                            String bucketName = cur.getString(bucketColumn);
                            long albumID = cur.getLong(bucketIDColumn);
                            int total_per_album = cur.getInt(bucketCountColumn);
                            int photo_id = cur.getInt(bucketPhotoIDColumn);

                            // A bucket with no name is skipped; the others are still shown.
                            if (bucketName != null && bucketName.length() > 0) {
                                AlbumModel objAlbumModel = new AlbumModel();
                                objAlbumModel.setAlbum(bucketName);
                                objAlbumModel.setAlbum_id(albumID);
                                objAlbumModel.setTotal_per_album(total_per_album);
                                objAlbumModel.setPhoto_id(photo_id);
                                // The row position is saved so getView can later move the cursor
                                // back to this row and read the cover path, even after the list
                                // has been reordered.
                                objAlbumModel.cursor_row = cur.getPosition();
                                arrayListAlbums.add(objAlbumModel);
                            } else {
                                // Inside a do-while, continue jumps to the loop condition, so
                                // moveToNext() still runs and the nameless row is skipped.
                                continue;
                            }
                        } while (cur.moveToNext());
                    }
                }
                // A null cursor also ends up here, which leaves the list empty but still reports
                // success.
                return 1;
            } catch (Exception e) {
                e.printStackTrace();
                return 0;
            }
        }

        @Override
        protected void onPostExecute(Integer result) {
            super.onPostExecute(result);
            progressBar.setVisibility(View.GONE);
            // 1 means the query ran, even when it found no buckets; 0 means an error.
            if (result == 1) {
                textView_no_album.setVisibility(View.GONE);
                layout_album_grid.setVisibility(View.VISIBLE);

                // With no albums, the empty grid is shown and the no-album text stays hidden.
                if (arrayListAlbums.size() > 0) {
                    // The list is reordered and the adapter created only on the first result; if
                    // an adapter already exists, it is just refreshed.
                    if (adapter == null) {
                        for (int i = 0; i < arrayListAlbums.size(); i++) {
                            // Any album whose bucket id equals this constant is moved to the
                            // front. A copy is inserted at index 0, which shifts the original to i
                            // + 1, and the original is then removed. For example, [A, B, C] with C
                            // matching at i = 2 becomes [C', A, B, C] and then [C', A, B].
                            if (arrayListAlbums.get(i).getAlbum_id() == -1739773001) {
                                AlbumModel objAlbumModel = new AlbumModel();
                                objAlbumModel.setAlbum(arrayListAlbums.get(i).getAlbum());
                                objAlbumModel.setAlbum_id(arrayListAlbums.get(i).getAlbum_id());
                                objAlbumModel.setTotal_per_album(arrayListAlbums.get(i).getTotal_per_album());
                                objAlbumModel.setPhoto_id(arrayListAlbums.get(i).getPhoto_id());
                                objAlbumModel.cursor_row = arrayListAlbums.get(i).cursor_row;
                                arrayListAlbums.add(0, objAlbumModel);
                                arrayListAlbums.remove(i + 1);
                            }
                        }
                        // The adapter holds this very list, so later changes show up after
                        // notifyDataSetChanged().
                        adapter = new AlbumAdapter(BrowsePicAlbums.this, arrayListAlbums);
                        gridView.setAdapter(adapter);
                    } else {
                        adapter.notifyDataSetChanged();
                    }
                }
            } else {
                textView_no_album.setVisibility(View.VISIBLE);
                layout_album_grid.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Album row data.
     */
    private class AlbumModel {
        /**
         * Bucket display name, shown in the cell and returned as "chosen_album_name".
         */
        String album;
        /**
         * MediaStore bucket id, returned as "chosen_album".
         */
        long album_id;
        /**
         * Image count from the query's COUNT(1) column.
         */
        int total_per_album;
        /**
         * _ID of the group's image row; it is stored but getView does not read it.
         */
        int photo_id;
        // The cursor row this album was read from, where its cover path stays
        int cursor_row;

        AlbumModel() {
        }

        String getAlbum() {
            return album;
        }

        void setAlbum(String album) {
            this.album = album;
        }

        long getAlbum_id() {
            return album_id;
        }

        void setAlbum_id(long album_id) {
            this.album_id = album_id;
        }

        int getTotal_per_album() {
            return total_per_album;
        }

        void setTotal_per_album(int total_per_album) {
            this.total_per_album = total_per_album;
        }

        int getPhoto_id() {
            return photo_id;
        }

        void setPhoto_id(int photo_id) {
            this.photo_id = photo_id;
        }
    }

    private class AlbumAdapter extends BaseAdapter {
        Context context;
        ArrayList<AlbumModel> arrayListAlbums;

        AlbumAdapter(Context context, ArrayList<AlbumModel> arrayListAlbums) {
            this.context = context;
            this.arrayListAlbums = arrayListAlbums;
        }

        @Override
        public int getCount() {
            return arrayListAlbums.size();
        }

        @Override
        public Object getItem(int position) {
            return arrayListAlbums.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ViewHolder {
            private TextView txtAlbumName;
            private TextView txtTotal;
            private ImageView imgViewCover;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.album_custom, parent, false);
                holder.txtAlbumName = convertView.findViewById(R.id.textView_albums_name);
                holder.txtTotal = convertView.findViewById(R.id.textView_number);
                holder.imgViewCover = convertView.findViewById(R.id.imageView_latest_photo);

                convertView.setTag(holder);
            } else {
                // the getTag returns the viewHolder object set as a tag to the view
                holder = (ViewHolder) convertView.getTag();
            }
            AlbumModel model = (AlbumModel) getItem(position);

            // The ImageView's declared layout size is the target the cover is resized and cropped
            // to.
            int width = holder.imgViewCover.getLayoutParams().width;
            int height = holder.imgViewCover.getLayoutParams().height;

            holder.txtAlbumName.setText(model.getAlbum());
            holder.txtAlbumName.setContentDescription(model.getAlbum());
            // The count is wrapped in parentheses, so 12 shows as "(12)".
            holder.txtTotal.setText("(" + model.getTotal_per_album() + ")");

            // The cover comes from the album's own cursor row, wherever the album now stands.
            cur.moveToPosition(model.cursor_row);
            // The cursor's position is shared, so this read only holds for the row moved to just
            // above.
            String absolutePathOfImage = cur.getString(columnIndexData);
            // Loads the file from local storage. RGB_565 uses 2 bytes per pixel instead of the 4
            // that ARGB_8888 needs, and centerCrop fills the cell without distorting the image.
            Picasso.get().load("file:///" + absolutePathOfImage)
                    .config(Bitmap.Config.RGB_565)
                    .resize(width, height)
                    .centerCrop()
                    .into(holder.imgViewCover);
            return convertView;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Closed only here, because the adapter reads from the cursor for the whole life of the
        // activity.
        if (cur != null) cur.close();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's home (up) button acts like the back button.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
