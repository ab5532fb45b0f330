/*
 * Exercises two shared dialogs through their views. The notice dialog fills its title and message
 * and calls its cancel callback on dismiss. It can be reused on the same instance for a second
 * message, where a blank title is hidden. The choice dialog shows its labels and colours and calls
 * the left or right action without closing.
 */
package my.com.elbelio.PublicClassCall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import my.com.elbelio.R;

@RunWith(RobolectricTestRunner.class)
public class PublicDialogsTest {

    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void noticeDialogShowsEachMessageAndCallsBackOnDismiss() {
        List<String> calls = new ArrayList<>();
        NoticeDialog dialog = new NoticeDialog(activity);
        // The cancel action is set before any message, so the first dismiss already reaches it.
        dialog.onGetCancelActionInterface(() -> calls.add("cancel"));

        // No show() is called: onSetNoticeDialogTitle itself shows the dialog, which the isShowing
        // check after the second call confirms.
        dialog.onSetNoticeDialogTitle("Title", "First message");
        TextView title = dialog.findViewById(R.id.textView_dialog_title);
        TextView message = dialog.findViewById(R.id.textView_dialog_message);
        assertEquals("Title", title.getText().toString());
        assertEquals("First message", message.getText().toString());

        dialog.findViewById(R.id.button_dismiss_notice_dialog).performClick();
        assertEquals(1, calls.size());
        assertFalse(dialog.isShowing());

        // the same instance reused for another message, with a blank title
        dialog.onSetNoticeDialogTitle(" ", "Second message");
        // Running the main looper lets whatever the second call posted take effect before the
        // checks.
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.isShowing());
        // The message view looked up before the dismiss still shows the new text, so the same
        // views are kept across reuse.
        assertEquals("Second message", message.getText().toString());
        // A title of only whitespace hides the title view instead of showing an empty line.
        assertEquals(View.GONE, title.getVisibility());
    }

    @Test
    public void noticeWithChoicesDialogShowsLabelsAndCallsEachSide() {
        List<String> calls = new ArrayList<>();
        NoticeWithChoicesDialog dialog = new NoticeWithChoicesDialog(activity);
        dialog.onSetNoticeDialogTitle("Remove", "Remove this item?", "Keep", "Remove");
        // Only the left colour is checked below; the right one is passed as 0.
        dialog.onSetButtonColor(Color.RED, 0);
        dialog.onSetButtonAction(new NoticeWithChoicesDialog.onSetButtonClickAction() {
            @Override public void actionButtonLeft() { calls.add("left"); }
            @Override public void actionButtonRight() { calls.add("right"); }
        });
        dialog.show();

        TextView left = dialog.findViewById(R.id.button_action_left);
        assertEquals("Keep", left.getText().toString());
        assertEquals(Color.RED, left.getCurrentTextColor());
        assertEquals("Remove this item?",
                ((TextView) dialog.findViewById(R.id.textView_dialog_w_choice_message)).getText().toString());
        left.performClick();
        dialog.findViewById(R.id.button_action_right).performClick();
        assertEquals(List.of("left", "right"), calls);
        // Neither button closes this dialog, unlike the notice dialog's dismiss button.
        assertTrue(dialog.isShowing());
    }
}
