package my.com.elbelio.RedirectActivities.LuckyCampaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

import my.com.elbelio.FragmentActivity.FragmentDistribution.MoreMenuIntent;
import my.com.elbelio.MainActivity;
import my.com.elbelio.R;
import my.com.elbelio.RedirectActivities.IntentFragActivity;
import my.com.elbelio.RedirectActivities.ShakeAccVerifyPage;
import my.com.elbelio.StandIn;
import my.com.elbelio.StartTest;
import my.com.elbelio.UniversalVariable;

@RunWith(RobolectricTestRunner.class)
public class ShakeCampaignTest {

    private static RecyclerView campaigns(IntentFragActivity page) {
        RecyclerView list = page.findViewById(R.id.recyclerView_item_list);
        StandIn.until(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1
                && !list.hasPendingAdapterUpdates() && list.findViewHolderForAdapterPosition(0) != null);
        return list;
    }

    @Test
    public void aPhoneVerifiedBySmsBecomesAMemberThatShakesToPlay() {
        MainActivity main = StartTest.launch();
        UniversalVariable.android_device_id = "shake-device-1";
        new MoreMenuIntent(main, main).onClassIntent("sc_1", "Shake & Win");
        IntentFragActivity page = Robolectric.buildActivity(IntentFragActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        // not yet a member: the campaign leads to the phone verification
        campaigns(page).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent verify = shadowOf(page).getNextStartedActivity();
        assertEquals(ShakeAccVerifyPage.class.getName(), verify.getComponent().getClassName());
        ActivityController<ShakeAccVerifyPage> verifying = Robolectric.buildActivity(ShakeAccVerifyPage.class, verify).setup();
        ((EditText) verifying.get().findViewById(R.id.editText_phone_number)).setText("123456789");
        verifying.get().findViewById(R.id.button_send_code).performClick();
        StandIn.until(() -> StandIn.server().smsCodeFor("shake-device-1") != null);

        // the SMS arrives through the SMS retriever and its code reaches the open page
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your Elbelio code is " + StandIn.server().smsCodeFor("shake-device-1"));
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        shadowOf(Looper.getMainLooper()).idle();
        Intent withCode = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        verifying.newIntent(withCode);
        assertEquals(StandIn.server().smsCodeFor("shake-device-1"),
                ((EditText) verifying.get().findViewById(R.id.editText_verification_code)).getText().toString());
        verifying.get().findViewById(R.id.button_verify).performClick();
        StandIn.until(() -> verifying.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(verifying.get()).getResultCode());
        assertEquals("1", LuckyCampaignList.member_status);

        // a member opens the campaign, arms the game and shakes the phone
        shadowOf(page).receiveResult(verify, Activity.RESULT_OK, null);
        campaigns(page).findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent campaign = shadowOf(page).getNextStartedActivity();
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        LuckyCampAllEvents events = Robolectric.buildActivity(LuckyCampAllEvents.class, campaign).setup().get();
        TextView chances = events.findViewById(R.id.textView_chances);
        StandIn.until(() -> chances.getText().toString().equals("Chances left: 3"));
        events.findViewById(R.id.button_play_lucky_draw).performClick();
        SensorEvent shake = SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{30f, 9.8f, 0f}).build();
        shadowOf(sensors).sendSensorEventToListeners(shake);
        StandIn.until(() -> chances.getText().toString().equals("Chances left: 2"));
        String result = ((TextView) events.findViewById(R.id.textView_shake_result)).getText().toString();
        assertTrue(result, result.startsWith("You won ") || result.startsWith("Not this time"));

        // the shake records tab lists the play
        ((ViewPager) events.findViewById(R.id.viewPager_lucky_campaign)).setCurrentItem(4);
        Fragment[] records = new Fragment[1];
        for (Fragment fragment : events.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragShakeList) {
                records[0] = fragment;
            }
        }
        StandIn.until(() -> {
            RecyclerView list = records[0].getView().findViewById(R.id.recyclerView_item_list);
            return list.getAdapter() != null && list.getAdapter().getItemCount() == 1 && list.getChildCount() == 1;
        });
        RecyclerView list = records[0].getView().findViewById(R.id.recyclerView_item_list);
        assertEquals(result, ((TextView) list.getChildAt(0).findViewById(R.id.textView_shake_result)).getText().toString());
    }
}
