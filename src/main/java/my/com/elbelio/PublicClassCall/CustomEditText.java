/*
 * Reports a Back press to a listener while the field has the keyboard, then lets normal handling
 * continue, so the keyboard still closes.
 */
package my.com.elbelio.PublicClassCall;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/** An EditText that tells its listener when Back is pressed while it has the keyboard. */
public class CustomEditText extends AppCompatEditText {

    public interface onSetBackAction {
        void onSetBackClick();
    }

    private onSetBackAction onSetBackAction;

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Replaces any earlier listener; passing null stops the callbacks.
     */
    public void onSetBackButtonAction(onSetBackAction onSetBackAction) {
        this.onSetBackAction = onSetBackAction;
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // Only the key's ACTION_UP is checked, so one press triggers the listener once, not once
        // for down and once for up.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && onSetBackAction != null) {
            onSetBackAction.onSetBackClick();
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
