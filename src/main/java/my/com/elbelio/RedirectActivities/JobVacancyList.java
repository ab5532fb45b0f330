/*
 * Gives ListPageFragment the careers title, the page mode, a url for each page and a
 * JobVacancyAdapter whose taps come back to onJobItemClick. There the vacancy's fields are read
 * back from the tapped row's views, from their text, tags and content descriptions. They are then
 * formatted into job_details_text for a notice dialog titled with the row's title.
 */
package my.com.elbelio.RedirectActivities;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import my.com.elbelio.PublicClassCall.NoticeDialog;
import my.com.elbelio.R;
import my.com.elbelio.RedirectActivities.Adapter.JobVacancyAdapter;
import my.com.elbelio.UniversalVariable;

/** The job vacancies; a tap shows the vacancy's details that its row carries. */
public class JobVacancyList extends ListPageFragment implements JobVacancyAdapter.onJobVacancyListClick {

    @Override
    protected String onGetTitle() {
        return getArguments() == null ? null : getArguments().getString(IntentFragActivity.INTENT_CAREER_TITLE);
    }

    @Override
    protected boolean isPageMode() {
        // getInt gives 0 when the key is absent, so only an explicit 1 shows the back arrow.
        return getArguments() != null && getArguments().getInt(IntentFragActivity.INTENT_CAREER_PAGE_MODE) == 1;
    }

    @Override
    protected String onGetListUrl(int page) {
        // e.g. page 3 gives an address ending in /careers/3.
        return "https://www.merchant-api.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/careers/" + page;
    }

    @Override
    protected RecyclerView.Adapter<?> onCreateAdapter(ArrayList<HashMap<String, String>> rows) {
        JobVacancyAdapter adapter = new JobVacancyAdapter(context, rows);
        adapter.setOnJobVacancyListClick(this);
        return adapter;
    }

    @Override
    public void onJobItemClick(View v) {
        TextView title = v.findViewById(R.id.textView_job_vacancy_title);
        TextView position = v.findViewById(R.id.textView_job_vacancy_position);
        TextView field = v.findViewById(R.id.textView_job_vacancy_field);
        TextView date = v.findViewById(R.id.textView_date_n_time);
        TextView data = v.findViewById(R.id.textView_data);
        // The arguments fill job_details_text's placeholders in this order, so a change here must
        // be matched in that string and in whatever puts these values on the row's views.
        String details = getString(R.string.job_details_text, position.getText(), position.getContentDescription(),
                position.getTag(), field.getContentDescription(), title.getTag(), field.getTag(), date.getContentDescription(),
                date.getTag(), data.getContentDescription(), data.getTag(), data.getText());
        new NoticeDialog(context).onSetNoticeDialogTitle(title.getText().toString(), details);
    }
}
