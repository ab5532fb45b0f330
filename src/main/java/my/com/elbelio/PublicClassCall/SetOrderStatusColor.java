/*
 * Turns an order status code held as a string into a label, a text colour and a text size on a
 * given TextView. The codes "4" to "10" each have their own label and colour resource. Every other
 * value falls to a "-" label in grey.
 */
package my.com.elbelio.PublicClassCall;

import android.content.Context;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import my.com.elbelio.R;

public class SetOrderStatusColor {

    Context context;

    public SetOrderStatusColor(Context context) {
        this.context = context;
    }

    /**
     * Matching is on exact strings, so " 7" or "07" fall to the default. A null status makes the
     * string switch throw NullPointerException.
     */
    public void onSetStatusText(String status, TextView textView_order_status_value){
        // Every case sets all three of text, colour and size, so a reused TextView never keeps
        // values from an earlier status.
        switch (status){
            case "4":
                textView_order_status_value.setText("Pending");
                textView_order_status_value.setTextColor(ContextCompat.getColor(context,R.color.orange_FF8307));
                // setTextSize(float) takes scaled pixels, so 16 means 16sp.
                textView_order_status_value.setTextSize(16);
                break;
            case "5":
                textView_order_status_value.setText("Reject");
                textView_order_status_value.setTextColor(ContextCompat.getColor(context,R.color.orange_E74C3C));
                textView_order_status_value.setTextSize(16);
                break;
            case "6":
                textView_order_status_value.setText("Cancel");
                textView_order_status_value.setTextColor(ContextCompat.getColor(context,R.color.grey_A8AC96));
                textView_order_status_value.setTextSize(16);
                break;
            case "7":
                textView_order_status_value.setText("Completed");
                textView_order_status_value.setTextColor(ContextCompat.getColor(context,R.color.green_12A82B));
                textView_order_status_value.setTextSize(16);
                break;
            case "8":
                textView_order_status_value.setText("Payment Done");
                textView_order_status_value.setTextColor(ContextCompat.getColor(context,R.color.green_16A085));
                textView_order_status_value.setTextSize(16);
                break;
            case "9":
                textView_order_status_value.setText("Payment Awaiting Processing");
                textView_order_status_value.setTextColor(ContextCompat.getColor(context,R.color.yellow_CEB73D));
                // The long "Payment Awaiting Processing" label is the only case set to 14sp; all
                // the others use 16sp.
                textView_order_status_value.setTextSize(14);
                break;
            case "10":
                textView_order_status_value.setText("Payment Error");
                textView_order_status_value.setTextColor(ContextCompat.getColor(context,R.color.orange_E74C3C));
                textView_order_status_value.setTextSize(16);
                break;
            default:
                textView_order_status_value.setText("-");
                textView_order_status_value.setTextColor(ContextCompat.getColor(context,R.color.grey_707F8B));
                textView_order_status_value.setTextSize(16);
                break;
        }
    }
}
