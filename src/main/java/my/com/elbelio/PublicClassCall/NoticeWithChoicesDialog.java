/*
 * Shows a title-less two-button choice dialog at 70% of screen width and reports which button was
 * pressed. The setters only store values. onCreate copies the title, message, button labels and
 * optional text colours into the views. Because onCreate runs once per instance, on the first
 * show(), the setters must be called before that. Clicks go to the registered
 * onSetButtonClickAction. Neither button dismisses the dialog, so the callback has to do that.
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

public class NoticeWithChoicesDialog extends Dialog implements View.OnClickListener {

    private Context context;

    private Button button_action_left, button_action_right;

    private String message_title = "";
    private String message_string = "";
    /**
     * These default labels apply when onSetNoticeDialogTitle is never called.
     */
    private String text_on_button_left = "Cancel";
    private String text_on_button_right = "OK";

    /**
     * Zero means keep the layout's own colour, because onCreate skips setTextColor for 0. Fully
     * transparent black is also 0, so that colour cannot be chosen here.
     */
    private int color_button_1 = 0;
    private int color_button_2 = 0;

    private onSetButtonClickAction onSetButtonClickAction;

    // interface
    public interface onSetButtonClickAction {
        void actionButtonLeft();
        void actionButtonRight();
    }


    public NoticeWithChoicesDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    // initialize interface
    public void onSetButtonAction(onSetButtonClickAction onSetButtonAction){
        this.onSetButtonClickAction = onSetButtonAction;
    }

    /**
     * Unlike NoticeDialog, this does not call show(); the caller shows the dialog afterwards.
     */
    public void onSetNoticeDialogTitle(String message_title, String message_string, String text_on_button_left, String text_on_button_right){
        this.message_title = message_title;
        this.message_string = message_string;
        this.text_on_button_left = text_on_button_left;
        this.text_on_button_right = text_on_button_right;
    }

    /**
     * color1 goes to the left button's text and color2 to the right; both are colour ints passed
     * straight to setTextColor.
     */
    public void onSetButtonColor(int color1, int color2){
        this.color_button_1 = color1;
        this.color_button_2 = color2;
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

        View dialogView = inflater.inflate(R.layout.dialog_notice_w_choice, null);

        setContentView(dialogView, layoutParams);

        TextView textView_dialog_title = dialogView.findViewById(R.id.textView_dialog_w_choice_title);
        TextView textView_dialog_message = dialogView.findViewById(R.id.textView_dialog_w_choice_message);
        button_action_left = dialogView.findViewById(R.id.button_action_left);
        button_action_right = dialogView.findViewById(R.id.button_action_right);

        // Text is bound here rather than in onStart, so setter calls made after the first show()
        // do not change what is displayed.
        textView_dialog_title.setText(message_title);
        textView_dialog_message.setText(message_string);

        button_action_left.setText(text_on_button_left);
        button_action_right.setText(text_on_button_right);

        if (color_button_1 != 0){
            button_action_left.setTextColor(color_button_1);
        }

        if (color_button_2 != 0){
            button_action_right.setTextColor(color_button_2);
        }

        button_action_left.setOnClickListener(this);
        button_action_right.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // With no listener set, both buttons do nothing.
        if (v == button_action_left){
            if (onSetButtonClickAction != null){
                onSetButtonClickAction.actionButtonLeft();
            }
        }else if (v == button_action_right){
            if (onSetButtonClickAction != null){
                onSetButtonClickAction.actionButtonRight();
            }
        }
    }
}
