/*
 * Feeds a RecyclerView with job vacancy rows built from string maps, where a null entry in the
 * list stands for a loading footer with a progress bar. getItemViewType picks the row kind from
 * that null test, onCreateViewHolder inflates the matching holder, and onBindViewHolder fills job
 * rows. Fields that are not shown go into view tags and content descriptions. Binding the last
 * position raises loading_status and asks the listener for more rows, and taps on a job row hand
 * the whole row view to the same listener.
 */
package my.com.elbelio.RedirectActivities.Adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spanned;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import my.com.elbelio.Helper.CustomTypefaceSpan;
import my.com.elbelio.Helper.FontManager;
import my.com.elbelio.MainActivity;
import my.com.elbelio.R;

public class JobVacancyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    private ArrayList<HashMap<String, String>> jobVacancyList;
    /**
     * Receives both row taps and load-more requests; while it is null, neither is sent.
     */
    private onJobVacancyListClick onJobVacancyListClick;
    /**
     * Icon font loaded once per adapter and shared by the icon glyphs of every row.
     */
    private Typeface typefaceICO;

    /**
     * Callbacks for the owning screen: onJobItemClick gets the tapped row's root view, and
     * ScrollMore asks for the next page once the last position binds.
     */
    public interface onJobVacancyListClick {
        void onJobItemClick(View v);
        void ScrollMore();
    }

    /**
     * Keys looked up in each row map when binding; a key absent from the map yields null for that
     * field.
     */
    public static final String TAG_JOB_ID = "id";
    public static final String TAG_JOB_TITLE = "job_title";
    public static final String TAG_JOB_QUALIFICATION = "qualification";
    public static final String TAG_JOB_POSITION_LEVEL = "position_level";
    public static final String TAG_JOB_EMPLOY_TYPE = "employment_type";
    public static final String TAG_JOB_LOCATION = "job_location";
    public static final String TAG_JOB_OTHER_LOCATION = "other_location";
    public static final String TAG_JOB_SPEC = "job_specialization";
    public static final String TAG_JOB_EXP_YRS = "years_of_Experience";
    public static final String TAG_JOB_DATE_PUBLISHED = "date_published";
    public static final String TAG_JOB_AGE_RANGE = "age_Range_of_candidate";
    public static final String TAG_JOB_MONTHLY_SALARY = "monthly_salary";
    public static final String TAG_JOB_REQUIREMENT = "requirements";
    public static final String TAG_JOB_RESPONSIBILITIES = "responsibilities";
    public static final String TAG_JOB_AD_URL = "url";

    public JobVacancyAdapter(Context context, ArrayList<HashMap<String, String>> jobVacancyList) {
        this.jobVacancyList = jobVacancyList;
        this.context = context;

        // Loaded here rather than on each bind, so every holder reuses the same Typeface.
        typefaceICO = FontManager.getTypeface(context, "icofont.ttf");
    }


    public void setOnJobVacancyListClick(onJobVacancyListClick onJobVacancyListClick) {
        this.onJobVacancyListClick = onJobVacancyListClick;
    }

    /**
     * Guards against repeated load-more requests: it is set true just before ScrollMore is called
     * and is never cleared inside this adapter, so the owner must reset it to false once it can
     * take another request.
     */
    public boolean loading_status = false;


    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view;

        // Type 1 is a job row. Any other value gets the footer layout; getItemViewType reports 0
        // for a null entry.
        if (viewType == 1) {
            view = LayoutInflater.from(context).inflate(R.layout.layout_job_vacancy_list, parent, false);
            return new JobVacancyHolder(view);
        } else {
            view = LayoutInflater.from(context).inflate(R.layout.progress_bar_load, parent, false);
            return new LoadingFooterHolder(view);
        }

    }


    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {

        // For the footer position this is null; it is only read inside the JobVacancyHolder
        // branch.
        HashMap<String, String> result = jobVacancyList.get(position);

        if (holder instanceof JobVacancyHolder) {

            JobVacancyHolder jobVacancyHolder = (JobVacancyHolder) holder;

            jobVacancyHolder.textView_job_vacancy_title.setText(result.get(TAG_JOB_TITLE));
            // Besides its visible text, each view carries two hidden fields, and the views below
            // do the same. Here they are the id and qualification; below they are employment type,
            // location, other location, experience, age range, salary, requirements and
            // responsibilities. A listener handed the row can read them back without the map.
            jobVacancyHolder.textView_job_vacancy_title.setContentDescription(result.get(TAG_JOB_ID));
            jobVacancyHolder.textView_job_vacancy_title.setTag(result.get(TAG_JOB_QUALIFICATION));

            jobVacancyHolder.textView_job_vacancy_position.setText(result.get(TAG_JOB_POSITION_LEVEL));
            jobVacancyHolder.textView_job_vacancy_position.setContentDescription(result.get(TAG_JOB_EMPLOY_TYPE));
            jobVacancyHolder.textView_job_vacancy_position.setTag(result.get(TAG_JOB_LOCATION));


            // Icon glyph, two spaces, then the specialization. Spans 0 to 1 assume the glyph is
            // one character: that glyph is drawn in the icon font at 1.2 times the text size,
            // while the rest keeps the view's own font.
            SpannableString field_spec = new SpannableString(context.getResources().getString(R.string.fa_briefcase_ico) + "  " + (result.get(TAG_JOB_SPEC)));
            field_spec.setSpan(new CustomTypefaceSpan("", typefaceICO), 0 , 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            field_spec.setSpan(new RelativeSizeSpan(1.2f), 0 , 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            jobVacancyHolder.textView_job_vacancy_field.setText(field_spec);
            jobVacancyHolder.textView_job_vacancy_field.setContentDescription(result.get(TAG_JOB_OTHER_LOCATION));
            jobVacancyHolder.textView_job_vacancy_field.setTag(result.get(TAG_JOB_EXP_YRS));

            // Same glyph layout as above, here for the published date, but without the size
            // increase.
            SpannableString time_string = new SpannableString(context.getResources().getString(R.string.fa_clock_ico) + "  " + (result.get(TAG_JOB_DATE_PUBLISHED)));
            time_string.setSpan(new CustomTypefaceSpan("", typefaceICO), 0 , 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            jobVacancyHolder.textView_date_n_time.setText(time_string);
            jobVacancyHolder.textView_date_n_time.setContentDescription(result.get(TAG_JOB_AGE_RANGE));
            jobVacancyHolder.textView_date_n_time.setTag(result.get(TAG_JOB_MONTHLY_SALARY));



            // textView_data shows the ad URL as its text and holds requirements and
            // responsibilities as hidden values.
            jobVacancyHolder.textView_data.setText(result.get(TAG_JOB_AD_URL));
            jobVacancyHolder.textView_data.setContentDescription(result.get(TAG_JOB_REQUIREMENT));
            jobVacancyHolder.textView_data.setTag(result.get(TAG_JOB_RESPONSIBILITIES));

        }

        /*scroll to bottom*/
        if (position >= getItemCount() - 1 && !loading_status) {
            // Runs when the last position binds, for example position 9 of 10 entries, and no load
            // is pending. With a footer appended as the last entry, it is the footer's bind that
            // fires this. The flag is set before the callback, so a rebind during the callback
            // does not ask again.
            if (onJobVacancyListClick != null) {
                loading_status = true;
                onJobVacancyListClick.ScrollMore();
            }
        }


    }

    @Override
    public int getItemViewType(int position) {

        int view_type = 0;

        // A null map marks the loading footer (type 0); every non-null map is a job row (type 1).
        if (jobVacancyList.get(position) != null) {
            view_type = 1;
        }

        return view_type;

    }

    @Override
    public int getItemCount() {
        return jobVacancyList.size();
    }

    /**
     * Holds the views of one job row; the typeface, tint and click listener are set once when the
     * holder is created, not on each bind.
     */
    class JobVacancyHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView textView_job_vacancy_title, textView_job_vacancy_field, textView_job_vacancy_position, textView_date_n_time,  textView_right_intent, textView_data;

        public JobVacancyHolder(@NonNull View itemView) {
            super(itemView);

            textView_job_vacancy_title = itemView.findViewById(R.id.textView_job_vacancy_title);
            textView_job_vacancy_field = itemView.findViewById(R.id.textView_job_vacancy_field);
            textView_job_vacancy_position = itemView.findViewById(R.id.textView_job_vacancy_position);
            textView_date_n_time = itemView.findViewById(R.id.textView_date_n_time);
            textView_right_intent = itemView.findViewById(R.id.textView_right_intent);
            textView_data = itemView.findViewById(R.id.textView_data);

            // textView_right_intent shows a glyph from the icon font, so it needs that typeface.
            textView_right_intent.setTypeface(typefaceICO);

            // The rounded border behind the position label is tinted with MainActivity.theme_color
            // when that is non-blank, else with colorPrimary. The theme string must be in a format
            // Color.parseColor accepts, such as #RRGGBB. SRC_IN keeps the drawable's shape and
            // replaces its colour. A theme colour change reaches only holders created afterwards.
            Drawable bg_draw = ContextCompat.getDrawable(context, R.drawable.border_around_radius);

            if (MainActivity.theme_color != null && !MainActivity.theme_color.trim().isEmpty()) {
                if (bg_draw != null) {
                    bg_draw.setColorFilter(new PorterDuffColorFilter(Color.parseColor(MainActivity.theme_color), PorterDuff.Mode.SRC_IN));
                }

            } else {
                if (bg_draw != null) {
                    bg_draw.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.colorPrimary), PorterDuff.Mode.SRC_IN));
                }
            }

            textView_job_vacancy_position.setBackground(bg_draw);



            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            if (onJobVacancyListClick != null) {
                // Passes itemView, the view this listener was registered on, so the callback gets
                // the row root that holds every hidden value.
                onJobVacancyListClick.onJobItemClick(itemView);
            }

        }
    }

    /**
     * Footer row inflated for null entries; its progress bar is looked up but not changed here.
     */
    class LoadingFooterHolder extends RecyclerView.ViewHolder {

        ProgressBar progressBar;

        LoadingFooterHolder(View itemView) {
            super(itemView);

            progressBar = itemView.findViewById(R.id.progressBar_loading);

        }

    }

}
