/*
 * Shows a title-less notice at 70% of screen width, with an optional title, a message and one
 * dismiss button. onSetNoticeDialogTitle stores the text and calls show(). onCreate builds the
 * views once, and onStart copies the stored text into them each time the dialog is shown. Pressing
 * the button runs the optional onSetCancelAction callback and then dismisses the dialog.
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

public class NoticeDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private Button button_dismiss_notice_dialog;
    private TextView textView_dialog_title, textView_dialog_message;

    /**
     * These start empty, so calling show() directly without setting text gives an empty message
     * with the title hidden.
     */
    private String message_title = "";
    private String message_string = "";

    private onSetCancelAction onSetCancelAction;

    public interface onSetCancelAction {
        void onCancelHandleListener();
    }

    public NoticeDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    /**
     * The text is bound in onStart, on every show(), so one instance can show another message.
     */
    public void onSetNoticeDialogTitle(String message_title, String message_string){
        // message_title must not be null, because onStart calls trim on it.
        this.message_title = message_title;
        this.message_string = message_string;

        show();
    }

    public void onGetCancelActionInterface(NoticeDialog.onSetCancelAction onSetCancelAction){
        this.onSetCancelAction = onSetCancelAction;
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

        View dialogView = inflater.inflate(R.layout.dialog_notice, null);

        setContentView(dialogView, layoutParams);

        // The views are kept in fields because onStart fills them again on every later show.
        textView_dialog_title = dialogView.findViewById(R.id.textView_dialog_title);
        textView_dialog_message = dialogView.findViewById(R.id.textView_dialog_message);

        button_dismiss_notice_dialog = dialogView.findViewById(R.id.button_dismiss_notice_dialog);

        button_dismiss_notice_dialog.setOnClickListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // A blank title such as "  " hides the title view with GONE, so the layout closes the gap.
        // Any other title is set and made visible again, since an earlier show may have hidden it.
        if(message_title.trim().isEmpty()){
            textView_dialog_title.setVisibility(View.GONE);
        }else {
            textView_dialog_title.setVisibility(View.VISIBLE);
            textView_dialog_title.setText(message_title);
        }

        textView_dialog_message.setText(message_string);
    }

    @Override
    public void onClick(View v) {
        if (v == button_dismiss_notice_dialog){
            // check if got initialize listener or else it will stop function
            if (onSetCancelAction != null) {
                onSetCancelAction.onCancelHandleListener();
            }
            // Dismissal comes after the callback, so the callback runs while the dialog is still
            // showing.
            dismiss();
        }
    }
}
