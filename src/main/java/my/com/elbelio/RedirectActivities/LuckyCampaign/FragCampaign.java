/*
 * Fills the campaign's texts, picture and button colour from its arguments, then asks the server
 * for the chances left. The Play button either calls the switch-tab listener or arms isShaking.
 * onSensorChanged, registered from onResume to onPause, turns the first strong enough acceleration
 * while armed into one play request. Both requests run through CampaignTask, whose answer updates
 * the chances and, for a play, the result view and a notice dialog. prac_chances then decides what
 * the next Play tap does.
 */
package my.com.elbelio.RedirectActivities.LuckyCampaign;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import my.com.elbelio.Helper.MerchantRequest;
import my.com.elbelio.PublicClassCall.NoticeDialog;
import my.com.elbelio.R;
import my.com.elbelio.UniversalVariable;

/**
 * The campaign tab: the campaign and the chances left. Play arms the shake; while armed, a shake of
 * the phone plays one chance on the server and shows its result. With no chance left, Play
 * switches to the game sessions.
 */
public class FragCampaign extends Fragment implements SensorEventListener {

    /**
     * Set with onSetSwitchAction and called when Play is tapped with no chance left.
     */
    public interface onSwitchTab {
        void onSwitchToGameSession();
    }

    /** A shake is this many times the gravity. */
    private static final float SHAKE_G_FORCE = 2.5f;
    static final String KEEP_SHAKING = "Just Keep Shaking!";

    public static boolean isFirstSeen = true;

    /**
     * Armed by Play and disarmed by the first shake, so each tap sends at most one play request.
     */
    boolean isShaking = false;
    /**
     * The server's text for the chances left; "-" until the first answer arrives.
     */
    String remained_chances = "-";
    /**
     * Starts at 0, so a Play tap before the first answer switches to the game sessions.
     */
    int prac_chances = 0;
    Button button_play_lucky_draw;
    View layout_shake_phone, layout_shake_result;
    NoticeDialog dialog;

    private Context context;
    private onSwitchTab switchTab;
    private SensorManager sensorManager;
    private TextView textView_chances, textView_shake_result;
    private String lc_id;

    public void onSetSwitchAction(onSwitchTab switchTab) {
        this.switchTab = switchTab;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
        // Taken here so onResume can register for the accelerometer.
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.frag_campaign, container, false);
        // Missing arguments read as an empty bundle, so each getString below gives null.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        lc_id = args.getString("lc_id");
        ((TextView) view.findViewById(R.id.textView_campaign_title)).setText(args.getString("lc_details_title"));
        ((TextView) view.findViewById(R.id.textView_campaign_date)).setText(args.getString("lc_details_date"));
        ((TextView) view.findViewById(R.id.textView_campaign_desc)).setText(args.getString("lc_details_desc"));
        ImageView imageView_campaign = view.findViewById(R.id.imageView_campaign);
        // With no picture url the layout's own image stays.
        if (!TextUtils.isEmpty(args.getString("lc_details_pic"))) {
            Picasso.get().load(args.getString("lc_details_pic")).placeholder(R.drawable.image_placeholder).into(imageView_campaign);
        }
        textView_chances = view.findViewById(R.id.textView_chances);
        textView_shake_result = view.findViewById(R.id.textView_shake_result);
        layout_shake_phone = view.findViewById(R.id.layout_shake_phone);
        layout_shake_result = view.findViewById(R.id.layout_shake_result);
        button_play_lucky_draw = view.findViewById(R.id.button_play_lucky_draw);
        String color = args.getString("all_frag_color");
        // An empty colour keeps the layout's button background.
        if (!TextUtils.isEmpty(color)) {
            button_play_lucky_draw.setBackgroundColor(Color.parseColor(color));
        }
        button_play_lucky_draw.setOnClickListener(v -> {
            // Zero or fewer chances switch tabs instead of arming a shake.
            if (prac_chances <= 0) {
                if (switchTab != null) {
                    switchTab.onSwitchToGameSession();
                }
            } else {
                isShaking = true;
                button_play_lucky_draw.setText(KEEP_SHAKING);
                layout_shake_phone.setVisibility(View.VISIBLE);
                layout_shake_result.setVisibility(View.GONE);
            }
        });
        // Runs each time the view is created, so a recreated view fetches a fresh count.
        onLoadChancesInfo();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        Sensor accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        // A device without an accelerometer gets no listener, and no shake is ever detected.
        if (accelerometer != null) {
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_UI);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // No shakes are detected while the fragment is not resumed.
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Dividing by gravity gives each axis in g; a phone at rest reads about 1 g in total,
        // since gravity itself is measured.
        float gX = event.values[0] / SensorManager.GRAVITY_EARTH;
        float gY = event.values[1] / SensorManager.GRAVITY_EARTH;
        float gZ = event.values[2] / SensorManager.GRAVITY_EARTH;
        // e.g. readings of (20, 15, 9.81) m/s² give about (2.04, 1.53, 1.0) g, a magnitude near
        // 2.74, above 2.5, so this counts as a shake.
        if (isShaking && Math.sqrt(gX * gX + gY * gY + gZ * gZ) > SHAKE_G_FORCE) {
            // Disarmed before sending, so the following events of the same shake send nothing.
            isShaking = false;
            new CampaignTask(true).execute("https://www.portal.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/shake_campaign/" + lc_id + "/play");
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /** Loads the chances left in this campaign. */
    public void onLoadChancesInfo() {
        // Without an lc_id argument nothing is asked and the chances stay "-".
        if (lc_id != null) {
            new CampaignTask(false).execute("https://www.portal.example/customer/native_api/v2/merchant/" + UniversalVariable.company_id + "/shake_campaign/" + lc_id + "/chances");
        }
    }

    @SuppressLint("StaticFieldLeak")
    private class CampaignTask extends AsyncTask<String, Void, String> {

        /**
         * True for a play and false for the chances request; only a play shows a result.
         */
        private final boolean isPlay;

        CampaignTask(boolean isPlay) {
            this.isPlay = isPlay;
        }

        @Override
        protected String doInBackground(String... urls) {
            return MerchantRequest.post(urls[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            // Answers that arrive after the fragment is detached are dropped.
            if (!isAdded()) {
                return;
            }
            try {
                JSONObject json = new JSONObject(result);
                // A failed answer's message is read from data below, so data is taken before the
                // status check; an answer without data ends in the catch.
                JSONObject data = json.getJSONObject("data");
                if (!"1".equals(json.getString("status"))) {
                    Toast.makeText(context, data.optString("message"), Toast.LENGTH_SHORT).show();
                    return;
                }
                remained_chances = data.getString("remained_chances");
                // The numeric copy decides the next Play tap; e.g. "0" makes Play switch to the
                // game sessions.
                prac_chances = Integer.parseInt(remained_chances);
                textView_chances.setText(context.getString(R.string.chances_left_text, remained_chances));
                if (isPlay) {
                    textView_shake_result.setText(data.getString("result"));
                    layout_shake_phone.setVisibility(View.GONE);
                    layout_shake_result.setVisibility(View.VISIBLE);
                    // The button reads Play again; the next tap arms another shake if chances
                    // remain.
                    button_play_lucky_draw.setText(R.string.play_text);
                    dialog = new NoticeDialog(context);
                    dialog.onSetNoticeDialogTitle(context.getString(R.string.shake_result_title), data.getString("result"));
                }
            } catch (Exception e) {
                // Any parse error, e.g. a reply that is not JSON, shows the connection message.
                Toast.makeText(context, context.getString(R.string.check_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
