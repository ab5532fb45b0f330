/*
 * Receives SMS Retriever broadcasts and pulls a six-digit code from the text of a retrieved
 * message. A found code goes to the listener set through onSetSMSRetrieval, if any. It also
 * launches ShakeAccVerifyPage with the code as the "verification_code" extra. A timeout is only
 * logged, and other status codes are ignored.
 */
package my.com.elbelio.PushService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import my.com.elbelio.RedirectActivities.ShakeAccVerifyPage;

public class MySMSBroadcastReceiver extends BroadcastReceiver {

    /**
     * Null until onSetSMSRetrieval is called; the verify page opens whether or not a listener is
     * set.
     */
    onReceivingSMSInterface orSMSInterface;

    public void onSetSMSRetrieval(onReceivingSMSInterface onReceivingSMSInterface){
        this.orSMSInterface = onReceivingSMSInterface;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        if (SmsRetriever.SMS_RETRIEVED_ACTION.equals(intent.getAction())) {
            Bundle extras = intent.getExtras();
            Status status = null;

            if (extras != null)
                status = (Status) extras.get(SmsRetriever.EXTRA_STATUS);

            if (status != null) {

                switch(status.getStatusCode()) {

                    case CommonStatusCodes.SUCCESS:

                        // extras is non-null here, since status could only have been read from it.
                        String message = (String) extras.get(SmsRetriever.EXTRA_SMS_MESSAGE);
                        // find() takes the first run of six digits anywhere in the text, so "Code
                        // 1234567" yields "123456", while a five-digit code matches nothing.
                        Pattern pattern = Pattern.compile("\\d{6}");

                        if (message != null) {
                            try {

                                Matcher matcher = pattern.matcher(message);

                                // if there is any matching pattern
                                if (matcher.find())
                                {
                                    if (orSMSInterface != null)
                                        orSMSInterface.onOTPReceive(matcher.group(0));

                                    Intent go_verifyIntent = new Intent(context, ShakeAccVerifyPage.class);

                                    // NEW_TASK is needed to start an activity from a receiver's
                                    // non-activity context; SINGLE_TOP delivers the code to a
                                    // verify page already on top instead of opening another.
                                    go_verifyIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    go_verifyIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                    go_verifyIntent.putExtra("verification_code", matcher.group(0));
                                    context.startActivity(go_verifyIntent);
                                    Log.i("msg_status", matcher.group(0) + "");
                                }
                                else
                                    Log.i("msg_status", "no_msg");

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    break;

                    case CommonStatusCodes.TIMEOUT:

                        // waiting for SMS timed out
                        Log.i("msg_status", "timeout");
                    break;
                }
            }
        }
    }

    public interface onReceivingSMSInterface{
        public void onOTPReceive(String otp);
    }
}
