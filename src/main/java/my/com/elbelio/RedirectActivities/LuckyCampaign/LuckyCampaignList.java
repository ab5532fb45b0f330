/*
 * Shows the shake campaigns and routes a tap either to that campaign's shake records or, by
 * membership, to the campaign screen or to phone verification. member_status is static, so it is
 * shared by every instance. It is refreshed from the first row of each loaded list and cleared
 * when verification fails. Each screen opened for a result uses one request code, so
 * onActivityResult handles their results the same way, reloading the list when a result qualifies.
 */
package my.com.elbelio.RedirectActivities.LuckyCampaign;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.HashMap;

import my.com.elbelio.MainActivity;
import my.com.elbelio.R;
import my.com.elbelio.RedirectActivities.Adapter.LatestNewsListAdapter;
import my.com.elbelio.RedirectActivities.IntentFragActivity;
import my.com.elbelio.RedirectActivities.ListPageFragment;
import my.com.elbelio.RedirectActivities.ShakeAccVerifyPage;
import my.com.elbelio.UniversalVariable;

/**
 * The shake campaigns. A member opens a campaign (LuckyCampAllEvents) and the profile (UpdateInfo)
 * from the header icon; a device that is not yet a member verifies its phone first
 * (ShakeAccVerifyPage). In records view (intent_shake_mode "shake_record") a campaign opens its
 * shake records instead. Results 999 (membership no longer valid) and 9999 (start over) reload.
 */
public class LuckyCampaignList extends ListPageFragment implements LatestNewsListAdapter.onNewsListAction {

    /** "1" when this device is a member of the shake campaign. */
    public static String member_status = "0";

    /**
     * Shared by the verification, profile and campaign screens, so a result from any of them is
     * checked in one place.
     */
    private static final int REQUEST_SHAKE_PAGE = 1999;

    private boolean isRecordsView() {
        // A fragment with no arguments is treated as the normal campaign list, not the records
        // view.
        return getArguments() != null && "shake_record".equals(getArguments().getString("intent_shake_mode"));
    }

    private String themeColor() {
        // Falls back to default_color as a six-digit hex string. Masking with 0xFFFFFF drops the
        // alpha byte, so 0xFF3366CC becomes "#3366CC", with the "%06X" format padding it to six
        // digits.
        return MainActivity.theme_color != null && !MainActivity.theme_color.trim().isEmpty()
                ? MainActivity.theme_color : String.format("#%06X", 0xFFFFFF & UniversalVariable.default_color);
    }

    @Override
    protected String onGetTitle() {
        return getString(isRecordsView() ? R.string.shake_record_text : R.string.shake_campaign_title);
    }

    @Override
    protected boolean isPageMode() {
        // Page mode is on unless load_shake_mode is exactly "1"; with no arguments it is also on.
        return getArguments() == null || !"1".equals(getArguments().getString("load_shake_mode"));
    }

    @Override
    protected String onGetListUrl(int page) {
        return "https://www.portal.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/shake_campaign/list/" + page;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        // The icon comes from the view the base class inflates, so super.onCreateView must run
        // first.
        ImageView imageView_more_menu = view.findViewById(R.id.imageView_more_menu);
        imageView_more_menu.setImageResource(R.drawable.ic_member);
        // INVISIBLE hides the icon in records view but keeps its space in the header.
        imageView_more_menu.setVisibility(isRecordsView() ? View.INVISIBLE : View.VISIBLE);
        imageView_more_menu.setOnClickListener(v -> {
            // The target is chosen at click time, so a member_status change from a later reload
            // takes effect without rebuilding the view.
            Intent intent = new Intent(context, "1".equals(member_status) ? UpdateInfo.class : ShakeAccVerifyPage.class);
            intent.putExtra("theme_color", themeColor());
            startActivityForResult(intent, REQUEST_SHAKE_PAGE);
        });
        return view;
    }

    @Override
    protected RecyclerView.Adapter<?> onCreateAdapter(ArrayList<HashMap<String, String>> rows) {
        // Only the first row is checked. An empty list, or a first row without the key, keeps the
        // previous value, which may have been set by another instance because the field is static.
        if (!rows.isEmpty() && rows.get(0).containsKey("member_status")) {
            member_status = rows.get(0).get("member_status");
        }
        LatestNewsListAdapter adapter = new LatestNewsListAdapter(context, rows);
        adapter.setOnNewsListAction(this);
        return adapter;
    }

    @Override
    public void onItemClick(View v) {
        // The campaign id travels in the description view's content description and is matched
        // against each row's news id.
        String id = ((TextView) v.findViewById(R.id.textView_description)).getContentDescription().toString();
        HashMap<String, String> campaign = null;
        // The loop has no break, so with duplicate ids the last matching row wins; null rows are
        // skipped.
        for (HashMap<String, String> row : rows) {
            if (row != null && id.equals(row.get(LatestNewsListAdapter.TAG_NEWS_ID))) {
                campaign = row;
            }
        }
        if (campaign == null) {
            // A tap whose id matches no loaded row does nothing.
            return;
        }
        Intent intent;
        // Records view opens the per-campaign record list without checking membership, and it uses
        // startActivity, so no result comes back.
        if (isRecordsView()) {
            intent = new Intent(context, IntentFragActivity.class);
            intent.putExtra(IntentFragActivity.INTENT_DATA_TYPE, IntentFragActivity.TYPE_USER_SHAKE_RECORD_LIST);
            intent.putExtra(IntentFragActivity.INTENT_CAM_ID_FOR_SHAKE_RECORD, id);
            intent.putExtra(IntentFragActivity.INTENT_CAM_TITLE_FOR_SHAKE_RECORD, campaign.get("title"));
            intent.putExtra(IntentFragActivity.INTENT_CAM_COLOR_CODE, themeColor());
            startActivity(intent);
            return;
        }
        // Non-members go to verification with no campaign extras; only members get the campaign's
        // fields passed on.
        if (!"1".equals(member_status)) {
            intent = new Intent(context, ShakeAccVerifyPage.class);
        } else {
            intent = new Intent(context, LuckyCampAllEvents.class);
            intent.putExtra("lc_id", id);
            intent.putExtra("lc_pic", campaign.get("picture"));
            intent.putExtra("lc_title", campaign.get("title"));
            intent.putExtra("lc_full_date", campaign.get("full_date"));
            intent.putExtra("lc_details", campaign.get("desc"));
            intent.putExtra("delivery_options_intent", campaign.get("delivery_options"));
            intent.putExtra("prize_list_mode", campaign.get("prize_list_mode"));
        }
        intent.putExtra("theme_color", themeColor());
        // Both branches start for a result, so verification and the campaign screen report back to
        // onActivityResult.
        startActivityForResult(intent, REQUEST_SHAKE_PAGE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, RESULT_CANCELED included, leaves the list untouched.
        if (requestCode == REQUEST_SHAKE_PAGE && (resultCode == UniversalVariable.RESULT_VERIFIED_FAILED
                || resultCode == UniversalVariable.RESULT_VERIFIED_BACK_TO_BEGINNING || resultCode == Activity.RESULT_OK)) {
            if (resultCode == UniversalVariable.RESULT_VERIFIED_FAILED) {
                // Membership is cleared before the reload. The next tap then goes to verification
                // even if the reloaded first row carries no member_status.
                member_status = "0";
            }
            onReload();
        }
    }
}
