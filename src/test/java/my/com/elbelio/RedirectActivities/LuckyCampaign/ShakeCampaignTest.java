/*
 * Drives the lucky-campaign screens end to end under Robolectric against the MerchantServer that
 * StandIn.server() starts. becomeMember goes from the main screen through MoreMenuIntent's "sc_1"
 * page, follows the unregistered campaign row to ShakeAccVerifyPage, completes the SMS
 * verification and hands RESULT_OK back to the campaign page. The two tests then start from that
 * member page, one to play the shake game and read its record, the other to edit the profile and
 * log out. The tests share static state (UniversalVariable.android_device_id and
 * LuckyCampaignList.member_status), and each test passes its own device id, by which the server
 * keys the SMS code.
 */
package my.com.elbelio.RedirectActivities.LuckyCampaign;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import androidx.appcompat.app.AlertDialog;
import android.content.Intent;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;
import android.os.Looper;
import android.view.View;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;

import my.com.elbelio.FragmentActivity.FragmentDistribution.MoreMenuIntent;
import my.com.elbelio.MainActivity;
import my.com.elbelio.PublicClassCall.NoticeDialog;
import my.com.elbelio.R;
import my.com.elbelio.RedirectActivities.IntentFragActivity;
import my.com.elbelio.RedirectActivities.ShakeAccVerifyPage;
import my.com.elbelio.StandIn;
import my.com.elbelio.StartTest;
import my.com.elbelio.UniversalVariable;

@RunWith(RobolectricTestRunner.class)
public class ShakeCampaignTest {

    /**
     * Returns the list's row at position 0 once the list holds exactly one item and that row is
     * laid out; StandIn.row waits up to 20 s and otherwise fails with an AssertionError.
     */
    private static View campaign(IntentFragActivity page) {
        return StandIn.row(page.findViewById(R.id.recyclerView_item_list), 1, 0);
    }

    /**
     * Opens the campaigns from the app's menu on this device, and makes the device a member through
     * the phone verification that a campaign leads a non-member to, with the code its SMS carries.
     */
    private static IntentFragActivity becomeMember(String device) {
        MainActivity main = StartTest.launch();
        // Set after launch, whose StandIn.server() call writes DEVICE_ID only while this field is
        // still null, so from here on the app sends this test's id.
        UniversalVariable.android_device_id = device;
        new MoreMenuIntent(main, main).onClassIntent("sc_1", "Shake & Win");
        // The menu started the page from the main activity, so its intent is read from main's
        // shadow; setup() runs create, start and resume.
        IntentFragActivity page = Robolectric.buildActivity(IntentFragActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        // not yet a member: the campaign leads to the phone verification
        campaign(page).performClick();
        // This intent is kept because receiveResult at the end must be given the same intent to
        // deliver the verification's result to the page.
        Intent verify = shadowOf(page).getNextStartedActivity();
        assertEquals(ShakeAccVerifyPage.class.getName(), verify.getComponent().getClassName());
        // The controller is kept, not just the activity, because the code arrives later through
        // newIntent on this same instance.
        ActivityController<ShakeAccVerifyPage> verifying = Robolectric.buildActivity(ShakeAccVerifyPage.class, verify).setup();
        ((EditText) verifying.get().findViewById(R.id.editText_phone_number)).setText("123456789");
        verifying.get().findViewById(R.id.button_send_code).performClick();
        // smsCodeFor stays null until the send request reaches the server, so the wait covers that
        // background request.
        StandIn.until(() -> StandIn.server().smsCodeFor(device) != null);

        // the SMS arrives through the SMS retriever and its code reaches the open page
        Intent sms = new Intent(SmsRetriever.SMS_RETRIEVED_ACTION)
                .putExtra(SmsRetriever.EXTRA_STATUS, new Status(CommonStatusCodes.SUCCESS))
                .putExtra(SmsRetriever.EXTRA_SMS_MESSAGE, "<#> Your Elbelio code is " + StandIn.server().smsCodeFor(device));
        // Sent to the whole application; idling the main looper then delivers it to the receiver
        // the open verification page registered.
        RuntimeEnvironment.getApplication().sendBroadcast(sms);
        shadowOf(Looper.getMainLooper()).idle();
        // The receiver starts an activity with the application context, so its intent is read from
        // the application's shadow, not the page's.
        Intent withCode = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Delivered as onNewIntent to the existing page rather than a new one, which is how the
        // code ends up in its field.
        verifying.newIntent(withCode);
        assertEquals(StandIn.server().smsCodeFor(device),
                ((EditText) verifying.get().findViewById(R.id.editText_verification_code)).getText().toString());
        verifying.get().findViewById(R.id.button_verify).performClick();
        // Verification is a network request, so the test waits until the page finishes itself
        // before reading its result.
        StandIn.until(() -> verifying.get().isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(verifying.get()).getResultCode());
        assertEquals("1", LuckyCampaignList.member_status);
        // Robolectric does not route a finished activity's result back by itself, so the test
        // hands RESULT_OK to the campaign page by hand.
        shadowOf(page).receiveResult(verify, Activity.RESULT_OK, null);
        return page;
    }

    @Test
    public void aPhoneVerifiedBySmsBecomesAMemberThatShakesToPlay() {
        IntentFragActivity page = becomeMember("shake-device-1");

        // a member opens the campaign, arms the game and shakes the phone
        campaign(page).performClick();
        // Now that the device is a member, the same row starts the events page; its intent is
        // copied below rather than started by the system.
        Intent campaign = shadowOf(page).getNextStartedActivity();
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // The accelerometer is registered with the shadow SensorManager before any events page is
        // built, so the play button finds a sensor to listen to.
        shadowOf(sensors).addSensor(accelerometer);
        // opened without the merchant's colour, it takes the app's own
        Intent withoutColour = new Intent(campaign).putExtra(LuckyCampAllEvents.INTENT_LC_COLOR_CODE, "");
        // This only has to get through setup with an empty colour extra; it is destroyed at once
        // so that one events page stays for the rest of the test.
        Robolectric.buildActivity(LuckyCampAllEvents.class, withoutColour).setup().destroy();
        LuckyCampAllEvents events = Robolectric.buildActivity(LuckyCampAllEvents.class, campaign).setup().get();
        TextView chances = events.findViewById(R.id.textView_chances);
        // Three is the chance count the server gives this new member; the text is filled in by a
        // background request, hence the wait.
        StandIn.until(() -> chances.getText().toString().equals("Chances left: 3"));
        events.findViewById(R.id.button_play_lucky_draw).performClick();
        // x = 30 and y = 9.8 give a magnitude of about 31.6 m/s², roughly 3.2 times gravity alone.
        SensorEvent shake = SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[]{30f, 9.8f, 0f}).build();
        // The shadow calls every registered listener at once, so the shake is seen only because
        // the play button registered one first.
        shadowOf(sensors).sendSensorEventToListeners(shake);
        // One shake spends one chance, taking the count from 3 to 2 once the play request returns.
        StandIn.until(() -> chances.getText().toString().equals("Chances left: 2"));
        String result = ((TextView) events.findViewById(R.id.textView_shake_result)).getText().toString();
        // Either outcome passes, since the test does not fix whether the play wins; the text
        // itself is the failure message.
        assertTrue(result, result.startsWith("You won ") || result.startsWith("Not this time"));

        // the shake records tab lists the play
        ((ViewPager) events.findViewById(R.id.viewPager_lucky_campaign)).setCurrentItem(4);
        RecyclerView list = null;
        // If no FragShakeList is attached, list stays null and the row lookup below fails.
        for (Fragment fragment : events.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragShakeList) {
                list = fragment.getView().findViewById(R.id.recyclerView_item_list);
            }
        }
        // The record list holds exactly this one play, and its row shows the same text as the
        // result view.
        assertEquals(result, ((TextView) StandIn.row(list, 1, 0).findViewById(R.id.textView_shake_result)).getText().toString());
        // its view made again, as a pager does, it lists the play again
        RecyclerView again = StandIn.remakeView(events, FragShakeList.class).getView().findViewById(R.id.recyclerView_item_list);
        assertEquals(result, ((TextView) StandIn.row(again, 1, 0).findViewById(R.id.textView_shake_result)).getText().toString());
    }

    @Test
    public void aMemberUpdatesTheProfileAndLogsOut() {
        // A different device id from the other test, so the server treats this as a separate
        // member.
        IntentFragActivity page = becomeMember("shake-device-2");
        page.findViewById(R.id.imageView_more_menu).performClick();
        Intent toProfile = shadowOf(page).getNextStartedActivity();
        ActivityController<UpdateInfo> profile = Robolectric.buildActivity(UpdateInfo.class, toProfile).setup();
        TextView phone = profile.get().findViewById(R.id.textView_phone_number_string);
        // The prefix 60 and the 123456789 typed during verification give 60123456789, filled in
        // once the profile request returns.
        StandIn.until(() -> phone.getText().toString().equals("60123456789"));

        ((EditText) profile.get().findViewById(R.id.editText_bank_name)).setText("Siti");
        ((EditText) profile.get().findViewById(R.id.editText_payment_ref_no)).setText("siti@mail.example");
        profile.get().findViewById(R.id.button_update).performClick();
        // The confirmation dialog appears only after the update request returns, so the test waits
        // for it before dismissing it.
        StandIn.until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();

        // the update is kept: a new visit shows it
        UpdateInfo again = Robolectric.buildActivity(UpdateInfo.class, toProfile).setup().get();
        EditText name = again.findViewById(R.id.editText_bank_name);
        StandIn.until(() -> name.getText().toString().equals("Siti"));

        // a win that can no longer be redeemed, this device no longer a member, closes the profile with 999 too
        profile.get().findViewById(R.id.button_lucky_moment).performClick();
        Intent toMoments = shadowOf(profile.get()).getNextStartedActivity();
        // The result is handed to the first profile page, which is expected to finish itself and
        // pass the same code on.
        shadowOf(profile.get()).receiveResult(toMoments, UniversalVariable.RESULT_VERIFIED_FAILED, null);
        assertTrue(profile.get().isFinishing());
        assertEquals(UniversalVariable.RESULT_VERIFIED_FAILED, shadowOf(profile.get()).getResultCode());

        // logging out ends the membership and returns 999 to the campaigns
        again.findViewById(R.id.button_log_out).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Confirming runs the logout request; only when a NoticeDialog is showing has it come
        // back.
        StandIn.until(() -> ShadowDialog.getLatestDialog() instanceof NoticeDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.button_dismiss_notice_dialog).performClick();
        // The code is read from the second profile page, the one whose button logged out.
        assertEquals(UniversalVariable.RESULT_VERIFIED_FAILED, shadowOf(again).getResultCode());
        // The membership flag is reset to "0", the opposite of the "1" checked after verification.
        assertEquals("0", LuckyCampaignList.member_status);
    }
}
