/*
 * Builds a bottom sheet from the layout dialog_contact, puts the company name at the top and adds
 * one row per contact channel. The rows come from static fields of MainActivity, so those must be
 * loaded before the sheet opens. Each row is a single TextView that shows a FontAwesome icon
 * followed by a label. Tapping a row closes the sheet first and then runs that row's action. A new
 * sheet is built on each call to onDialogShow.
 */
package my.com.elbelio.PublicClassCall;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.text.SpannableString;
import android.text.Spanned;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import my.com.elbelio.Helper.CustomTypefaceSpan;
import my.com.elbelio.Helper.FontManager;
import my.com.elbelio.MainActivity;
import my.com.elbelio.R;

/**
 * The company's contact sheet, from the merchant settings that MainActivity keeps: call, e-mail,
 * WhatsApp, Messenger and share, each left out when its value is blank.
 */
public class ContactDialog {

    private final Activity activity;
    private final Context context;
    private final ExternalAppRedirect eaRedirect;

    public ContactDialog(Activity activity, Context context) {
        this.activity = activity;
        this.context = context;
        // The WhatsApp and Messenger rows send their links through this, together with the app's
        // package id and its store link.
        this.eaRedirect = new ExternalAppRedirect(activity, context);
    }

    public void onDialogShow() {
        BottomSheetDialog dialog = new BottomSheetDialog(activity);
        View sheet = LayoutInflater.from(context).inflate(R.layout.dialog_contact, null);
        LinearLayout rows = sheet.findViewById(R.id.layout_contact_rows);
        ((TextView) sheet.findViewById(R.id.textView_contact_company)).setText(MainActivity.com_name);
        Typeface fontAwesome = FontManager.getTypeface(context, "fontawesome-webfont.ttf");

        // Rows appear in the order of these calls. ACTION_DIAL opens the dialer with the number
        // filled in but does not place the call.
        addRow(dialog, rows, fontAwesome, R.string.fa_phone_ico, R.string.call_us_text, MainActivity.contact_num, () ->
                activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + MainActivity.contact_num))));
        addRow(dialog, rows, fontAwesome, R.string.fa_envelop_ico, R.string.email_us_text, MainActivity.email, () ->
                activity.startActivity(new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + MainActivity.email))));
        // The link adds the "+" itself, so the stored number is expected without it.
        addRow(dialog, rows, fontAwesome, R.string.fa_whatsapp_ico, R.string.btn_text_whatsapp, MainActivity.whatsApp_num, () ->
                eaRedirect.onExternalAppRedirect("whatsapp://send?phone=+" + MainActivity.whatsApp_num, "com.whatsapp",
                        "market://details?id=com.whatsapp"));
        addRow(dialog, rows, fontAwesome, R.string.fa_messenger_ico, R.string.btn_text_messenger, MainActivity.messenger_contact, () ->
                eaRedirect.onExternalAppRedirect(MainActivity.messenger_contact, "com.facebook.orca",
                        "market://details?id=com.facebook.orca"));
        // The share row is shown only when a share URL exists. It sends that URL as plain text
        // through the system chooser.
        addRow(dialog, rows, fontAwesome, R.string.fa_share_post_ico, R.string.share_app_text, MainActivity.share_url, () -> {
            Intent share = new Intent(Intent.ACTION_SEND);
            share.setType("text/plain");
            share.putExtra(Intent.EXTRA_TEXT, MainActivity.share_url);
            activity.startActivity(Intent.createChooser(share, context.getString(R.string.share_app_text)));
        });

        dialog.setContentView(sheet);
        dialog.show();
    }

    private void addRow(BottomSheetDialog dialog, LinearLayout rows, Typeface font, int icon, int label, String value, Runnable action) {
        // A null or blank value skips the row, so a channel with no data never appears.
        if (value == null || value.trim().isEmpty()) {
            return;
        }
        TextView row = (TextView) LayoutInflater.from(context).inflate(R.layout.dialog_contact_row, rows, false);
        // The icon string's glyph comes first, then three spaces, then the label text.
        SpannableString text = new SpannableString(context.getString(icon) + "   " + context.getString(label));
        // The span covers only the first character, so only a one-character icon string gets the
        // FontAwesome font, and the label keeps the row's own font.
        text.setSpan(new CustomTypefaceSpan("", font), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        row.setText(text);
        row.setOnClickListener(v -> {
            // Dismissing first means the sheet is already closed when the user returns from the
            // app the action opens.
            dialog.dismiss();
            action.run();
        });
        rows.addView(row);
    }
}
