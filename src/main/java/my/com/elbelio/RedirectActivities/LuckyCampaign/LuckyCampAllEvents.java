/*
 * Shows one lucky-draw campaign as a tabbed screen and relays its outcome to whoever launched it.
 * The launching intent's extras are read once in onCreate and passed on as argument bundles to the
 * fragments behind the tabs: campaign, game sessions, an optional prize list, winners and shake
 * records. Page changes refresh a tab on each return visit and switch FragCampaign's shaking flag,
 * while onResume closes a result dialog left open on the campaign tab. Results from the
 * LuckyMomentList screen, or calls to the two return methods, set this activity's result and
 * finish it.
 */
package my.com.elbelio.RedirectActivities.LuckyCampaign;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.List;

import my.com.elbelio.Helper.FontManager;
import my.com.elbelio.PublicClassCall.StatusBarCustom;
import my.com.elbelio.R;
import my.com.elbelio.RedirectActivities.LuckyCampaign.LCAdapter.LCTabAdapter;
import my.com.elbelio.UniversalVariable;

public class LuckyCampAllEvents extends AppCompatActivity implements View.OnClickListener,FragCampaign.onSwitchTab, ViewPager.OnPageChangeListener {

    /**
     * Intent extra keys this activity reads; INTENT_THEME_COLOR is used only as an argument key
     * for FragCampaign.
     */
    public static final String INTENT_LC_ID = "lc_id" ,
            INTENT_LC_PIC_URL = "lc_pic",
            INTENT_LC_TITLE = "lc_title",
            INTENT_LC_FULL_DATE = "lc_full_date",
            INTENT_LC_COLOR_CODE = "theme_color",
            INTENT_LC_DETAILS = "lc_details",
            INTENT_LC_DELIVERY_OPTIONS = "delivery_options_intent",
            INTENT_THEME_COLOR = "all_frag_color",
            INTENT_LC_PRIZE_MODE = "prize_list_mode";

    /**
     * Request code for starting LuckyMomentList; onActivityResult matches it to tell that screen's
     * results apart.
     */
    public final int RESULT_PRIZE_CLAIM_VERIFIED = 1999;
    /**
     * Result code from LuckyMomentList that makes this screen report RESULT_VERIFIED_FAILED and
     * close.
     */
    public static final int RESULT_PRIZE_REDEEM_FAILED = 2999;

    RelativeLayout layout_header_menu;
    TextView textView_back_action,
            textView_title,
            textView_un_menu;
    Typeface typefaceFa,typefaceIco;
    Bundle bundle;
    String lc_id,
            lc_pic_url,
            lc_title,
            lc_full_date,
            lc_details,
            delivery_option_string = "";
    String theme_color_value;
    String prize_list_mode = "0";
    StatusBarCustom sbCustom;
    ViewPager viewPager_lucky_campaign;
    TabLayout tab_layout;
    List<String> tab_title;
    List<Fragment> fragList;
    LCTabAdapter lcTabAdapter;
    FragCampaign fragCampaign;
    GameSessionList gsList;
    FragWinner fragWinner;
    FragWinner fragPrizeList;
    FragShakeList fragShakeList;

    /**
     * One flag per refreshable tab, so its first selection only clears the flag and each later
     * selection calls onRestartAction.
     */
    boolean isFragSession1stSeen = true,
            isFragPrize1stSeen = true,
            isFragWinner1stSeen = true,
            isFragShake1stSeen = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.layout_campaign_details);

        bundle = getIntent().getExtras();

        if(bundle!=null){
            lc_id = bundle.getString(INTENT_LC_ID);
            lc_pic_url = bundle.getString(INTENT_LC_PIC_URL);
            lc_title = bundle.getString(INTENT_LC_TITLE);
            lc_full_date = bundle.getString(INTENT_LC_FULL_DATE);
            lc_details = bundle.getString(INTENT_LC_DETAILS);
            theme_color_value = bundle.getString(INTENT_LC_COLOR_CODE);
            delivery_option_string = bundle.getString(INTENT_LC_DELIVERY_OPTIONS);
            prize_list_mode = bundle.getString(INTENT_LC_PRIZE_MODE);
        }

        // The status bar is tinted only when a non-blank colour was passed; otherwise sbCustom
        // stays null.
        if(theme_color_value != null && !theme_color_value.trim().isEmpty()){
            sbCustom = new StatusBarCustom(LuckyCampAllEvents.this,theme_color_value);
        }

        layout_header_menu = findViewById(R.id.layout_header_menu);
        textView_back_action = findViewById(R.id.textView_back_action);
        textView_title = findViewById(R.id.textView_title);
        textView_un_menu = findViewById(R.id.textView_un_menu);
        tab_layout = findViewById(R.id.tab_layout);
        viewPager_lucky_campaign = findViewById(R.id.viewPager_lucky_campaign);

        // Like the status bar check above, a missing or blank colour falls back to the app default
        if (theme_color_value != null && !theme_color_value.trim().isEmpty())
            layout_header_menu.setBackgroundColor(Color.parseColor(theme_color_value));
        else
            layout_header_menu.setBackgroundColor(UniversalVariable.default_color);
        // Both fonts are icon fonts: the back button shows a fontawesome glyph and the menu shows
        // the gift glyph from icofont.
        typefaceFa = FontManager.getTypeface(LuckyCampAllEvents.this,"fontawesome-webfont.ttf");
        typefaceIco= FontManager.getTypeface(LuckyCampAllEvents.this,"icofont.ttf");
        textView_back_action.setTypeface(typefaceFa);
        textView_title.setTextSize(15);
        textView_title.setText(lc_title);
        textView_un_menu.setText(getResources().getString(R.string.fa_gift_ico));
        textView_un_menu.setTextSize(20f);
        textView_un_menu.setTypeface(typefaceIco);

        fragList = new ArrayList<>();
        tab_title = new ArrayList<>();

        fragCampaign = new FragCampaign();

        // These argument keys are the only way the campaign fragment gets the campaign data, so
        // renaming one here cuts that value off.
        Bundle fragBundle1 = new Bundle();
        fragBundle1.putString("lc_details_pic",lc_pic_url);
        fragBundle1.putString("lc_details_title",lc_title);
        fragBundle1.putString("lc_details_date",lc_full_date);
        fragBundle1.putString("lc_details_desc",lc_details);
        fragBundle1.putString("lc_id",lc_id);
        fragBundle1.putString(INTENT_THEME_COLOR,theme_color_value);
        fragBundle1.putString("delivery_list_intent",delivery_option_string);

        fragCampaign.setArguments(fragBundle1);

        fragList.add(fragCampaign);
        tab_title.add("Campaign");

        gsList = new GameSessionList();
        Bundle fragBundle2 = new Bundle();
        fragBundle2.putString("campaign_id",lc_id);
        gsList.setArguments(fragBundle2);

        fragList.add(gsList);
        tab_title.add("Game Sessions");

        // The prize tab goes in before winners, so with mode "1" winners moves from index 2 to 3
        // and shake records from 3 to 4; onPageSelected relies on this order.
        if(prize_list_mode.equals("1")){
            fragPrizeList = new FragWinner();
            Bundle f_bundle = new Bundle();
            f_bundle.putString("cam_id",lc_id);
            f_bundle.putString("list_mode","1");
            fragPrizeList.setArguments(f_bundle);
            fragList.add(fragPrizeList);
            tab_title.add("Campaign Prizes");
        }

        // Unlike the prize list, the winners fragment gets no list_mode argument.
        fragWinner = new FragWinner();
        Bundle f_bundle = new Bundle();
        f_bundle.putString("cam_id",lc_id);
        fragWinner.setArguments(f_bundle);
        fragList.add(fragWinner);
        tab_title.add("Campaign Winners");

        fragShakeList = new FragShakeList();
        Bundle fragShakeBundle = new Bundle();
        fragShakeBundle.putString("intent_shake",lc_id);
        fragShakeBundle.putString("intent_record_cam_title","-1");
        fragShakeList.setArguments(fragShakeBundle);
        fragList.add(fragShakeList);
        tab_title.add("Shake Records");

        // fragList and tab_title are parallel lists, so the title at each index labels the
        // fragment at the same index.
        lcTabAdapter = new LCTabAdapter(getSupportFragmentManager(),fragList,tab_title);
        viewPager_lucky_campaign.setAdapter(lcTabAdapter);
        tab_layout.setupWithViewPager(viewPager_lucky_campaign);

        textView_back_action.setOnClickListener(LuckyCampAllEvents.this);
        textView_un_menu.setOnClickListener(LuckyCampAllEvents.this);

        // Lets FragCampaign call onSwitchToGameSession on this activity.
        fragCampaign.onSetSwitchAction(LuckyCampAllEvents.this);
        viewPager_lucky_campaign.addOnPageChangeListener(LuckyCampAllEvents.this);
        // With at most five tabs, a limit of four keeps every page alive, so the fragment fields
        // that onPageSelected uses keep pointing at live pages.
        viewPager_lucky_campaign.setOffscreenPageLimit(4);
    }

    /**
     * Public so other code can end this screen with RESULT_VERIFIED_FAILED; the Intent it returns
     * carries no extras.
     */
    public void onReturnIntent(){
        setResult(UniversalVariable.RESULT_VERIFIED_FAILED,new Intent());
        finish();
    }

    /**
     * Same as onReturnIntent, but it reports RESULT_VERIFIED_BACK_TO_BEGINNING.
     */
    public void onReturnIntentFromRedeem(){
        setResult(UniversalVariable.RESULT_VERIFIED_BACK_TO_BEGINNING,new Intent());
        finish();
    }

    @Override
    public void onClick(View view) {
        if(view == textView_back_action){
            finish();
        }
        else if(view == textView_un_menu){
            Intent intent = new Intent(LuckyCampAllEvents.this,LuckyMomentList.class);
            intent.putExtra(INTENT_LC_COLOR_CODE,theme_color_value);
            // Only the theme colour is passed; the result comes back through onActivityResult
            // under this request code.
            startActivityForResult(intent,RESULT_PRIZE_CLAIM_VERIFIED);
        }
    }

    @Override
    public void onSwitchToGameSession() {
        // Index 1 is the game sessions tab in both prize modes, because the optional tab is
        // inserted after it.
        viewPager_lucky_campaign.setCurrentItem(1);
    }

    @Override
    public void onPageScrolled(int i, float v, int i1) {

    }

    /**
     * Maps the page index to a fragment by prize mode. For example, with mode "1", index 3 is
     * winners: the first visit only clears isFragWinner1stSeen, and later visits call
     * fragWinner.onRestartAction. Every index except 0 clears isShaking.
     */
    @Override
    public void onPageSelected(int i) {
        switch (i) {
            case 0:
                fragCampaign.onLoadChancesInfo();
                // Shaking is turned back on only if the campaign button still shows the
                // KEEP_SHAKING text, which means a shake round was running when the user left the
                // tab.
                if (fragCampaign.button_play_lucky_draw.getText().toString().equals(FragCampaign.KEEP_SHAKING)){
                    fragCampaign.isShaking = true;
                }
                break;
            case 1:
                if(isFragSession1stSeen){
                    isFragSession1stSeen = false;
                }
                else {
                    gsList.onRestartAction();
                }
                fragCampaign.isShaking = false;
                break;
            case 2:
                // Index 2 is the prize list in mode "1" and the winners list otherwise.
                if(prize_list_mode.equals("1")){
                    if(isFragPrize1stSeen){
                        isFragPrize1stSeen = false;
                    }
                    else{
                        fragPrizeList.onRestartAction();
                    }
                    fragCampaign.isShaking = false;
                }
                else{
                    if(isFragWinner1stSeen){
                        isFragWinner1stSeen = false;
                    }
                    else{
                        fragWinner.onRestartAction();
                    }
                    fragCampaign.isShaking = false;
                }
                break;
            case 3:
                // Index 3 is winners in mode "1" and shake records otherwise.
                if(prize_list_mode.equals("1")){
                    if(isFragWinner1stSeen){
                        isFragWinner1stSeen = false;
                    }
                    else{
                        fragWinner.onRestartAction();
                    }
                    fragCampaign.isShaking = false;
                }
                else{
                    if(isFragShake1stSeen){
                        isFragShake1stSeen = false;
                    }
                    else{
                        fragShakeList.onRestartAction();
                    }
                    fragCampaign.isShaking = false;
                }
                break;
            // Index 4 exists only in mode "1", where it is the shake records tab.
            case 4:
                if(isFragShake1stSeen){
                    isFragShake1stSeen = false;
                }
                else{
                    fragShakeList.onRestartAction();
                }
                fragCampaign.isShaking = false;
                break;

        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    /**
     * FragCampaign.isFirstSeen is static, so the first resume on the campaign tab only clears it
     * and later resumes run the dialog reset.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if(viewPager_lucky_campaign.getCurrentItem()==0){
            if(FragCampaign.isFirstSeen){
                FragCampaign.isFirstSeen = false;
            }
            else{
                // An open result dialog is closed and the shake prompt is shown again instead of
                // the result. Shaking resumes unless remained_chances is "-" or prac_chances is
                // zero or less, so remained_chances "3" with prac_chances 0 leaves isShaking
                // false.
                if(fragCampaign.dialog!=null && fragCampaign.dialog.isShowing()){
                    fragCampaign.dialog.dismiss();
                    fragCampaign.layout_shake_phone.setVisibility(View.VISIBLE);
                    fragCampaign.layout_shake_result.setVisibility(View.GONE);
                    fragCampaign.isShaking = !(fragCampaign.remained_chances.equals("-") || fragCampaign.prac_chances <= 0);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the two listed result codes close this screen and pass a matching result to its
        // caller; any other result from LuckyMomentList leaves it open.
        if(requestCode == RESULT_PRIZE_CLAIM_VERIFIED){
            if(resultCode == RESULT_PRIZE_REDEEM_FAILED){
                setResult(UniversalVariable.RESULT_VERIFIED_FAILED,new Intent());
                finish();
            }
            else if(resultCode == UniversalVariable.RESULT_VERIFIED_BACK_TO_BEGINNING){
                setResult(UniversalVariable.RESULT_VERIFIED_BACK_TO_BEGINNING,new Intent());
                finish();
            }
        }
    }
}
