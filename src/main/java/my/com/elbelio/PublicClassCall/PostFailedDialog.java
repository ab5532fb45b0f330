/*
 * Shows a title-less failure notice at 70% of screen width with one dismiss button. It picks one
 * of two preset title and message pairs from string resources. onSetDialogMsgNTitle stores the
 * choice and calls show(), and onCreate reads the choice on the first show to set the texts.
 */
package my.com.elbelio.PublicClassCall;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import my.com.elbelio.R;

public class PostFailedDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private Button button_dismiss_notice_dialog;

    /**
     * 1 selects the internet-issue texts and any other value selects the notice-issue texts.
     * Because it starts at 1, a plain show() gives the internet-issue pair.
     */
    private int dialog_value = 1;

    public PostFailedDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    /**
     * The value is read only in onCreate, which runs once per instance. A second call with a
     * different value still shows the texts chosen the first time.
     */
    public void onSetDialogMsgNTitle(int dialog_value){
        this.dialog_value = dialog_value;

        show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        DisplayMetrics displaymetrics = getContext().getResources().getDisplayMetrics();
        int screenWidth = displaymetrics.widthPixels;

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                (int) (0.7 * screenWidth),
                LinearLayout.LayoutParams.WRAP_CONTENT);

        LayoutInflater inflater = LayoutInflater.from(context);

        // Uses the same dialog_notice layout and view ids as NoticeDialog.
        View dialogView = inflater.inflate(R.layout.dialog_notice, null);

        setContentView(dialogView, layoutParams);

        TextView textView_dialog_title = dialogView.findViewById(R.id.textView_dialog_title);
        TextView textView_dialog_message = dialogView.findViewById(R.id.textView_dialog_message);

        button_dismiss_notice_dialog = dialogView.findViewById(R.id.button_dismiss_notice_dialog);

        if(dialog_value == 1){
            textView_dialog_title.setText(context.getResources().getString(R.string.internet_issue_title));
            textView_dialog_message.setText(context.getResources().getString(R.string.internet_issue_message));
        }else {
            textView_dialog_title.setText(context.getResources().getString(R.string.notice_issue_title));
            textView_dialog_message.setText(context.getResources().getString(R.string.notice_issue_message));
        }

        button_dismiss_notice_dialog.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The button only dismisses; no callback is offered.
        if (v == button_dismiss_notice_dialog)
            dismiss();
    }
}
