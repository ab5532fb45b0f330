package my.com.elbelio.PublicClassCall;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The member area's request and result codes, and the ways a member-area screen ends with one of
 * them so that the screen before it (at last CRMDashboard) can follow on.
 */
public class ActivityRequestCode {

    /**
     * The codes must stay distinct, since the screen before tells the outcome apart by them alone.
     */
    public static final int REQUEST_CRM_NEXT_PAGE = 6001;
    public static final int CRM_RETURN_TOKEN_FAILED = 6002;
    public static final int CRM_RETURN_CANCELLED = 6003;
    public static final int CRM_RETURN_CHANGE_PASS_SUCCESSFUL = 6004;
    public static final int REQUEST_CRM_GO_TO_ORDER_LIST = 6005;
    public static final int RETURN_FROM_PAYPAL = 6006;

    /** The server refused the token: shows its message and returns CRM_RETURN_TOKEN_FAILED. */
    public void onReturnJSONForTokenFailed(Activity activity, JSONObject json) throws JSONException {
        // "data" must be present, or this throws JSONException; a blank message shows no toast.
        String message = json.getJSONObject("data").optString("message");
        if (!message.trim().isEmpty()) {
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show();
        }
        onReturn(activity, CRM_RETURN_TOKEN_FAILED);
    }

    public void onReturnActivityForTokenFailed(Activity activity) {
        onReturn(activity, CRM_RETURN_TOKEN_FAILED);
    }

    /**
     * Gives the same code as onReturnActivityForCancelledOnly, so the caller sees no difference
     * between the two.
     */
    public void onReturnActivityForBackToDashBoard(Activity activity) {
        onReturn(activity, CRM_RETURN_CANCELLED);
    }

    public void onReturnActivityForCancelledOnly(Activity activity) {
        onReturn(activity, CRM_RETURN_CANCELLED);
    }

    public void onReturnActivityForViewOrderList(Activity activity) {
        onReturn(activity, REQUEST_CRM_GO_TO_ORDER_LIST);
    }

    public void onReturnBackFromPayPal(Activity activity) {
        onReturn(activity, RETURN_FROM_PAYPAL);
    }

    public void onReturnActivityForTokenUpdated(Activity activity) {
        onReturn(activity, CRM_RETURN_CHANGE_PASS_SUCCESSFUL);
    }

    private void onReturn(Activity activity, int resultCode) {
        // The result must be set before finish to reach the previous screen; the Intent carries no
        // extras.
        activity.setResult(resultCode, new Intent());
        activity.finish();
    }
}
