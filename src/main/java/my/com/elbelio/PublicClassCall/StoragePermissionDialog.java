/*
 * Builds an alert asking the user to grant storage permission by hand in this app's system
 * settings page, and shows it on request. onPromptPermissionUI must run first, because it creates
 * the builder that onPromptReadNWriteStoragePermission shows. Calling the show method first meets
 * a null builder.
 */
package my.com.elbelio.PublicClassCall;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import my.com.elbelio.R;

public class StoragePermissionDialog {

    private Context context;

    private AlertDialog.Builder dialog;

    public StoragePermissionDialog(Context context) {
        this.context = context;
    }

    public void onPromptPermissionUI(){
        String msg2 = context.getResources().getString(R.string.storage_permissions_reminder);

        // prompt dialog to open setting Setting to manually open the permission
        dialog = new AlertDialog.Builder(context);
        dialog.setMessage(msg2);
        dialog.setPositiveButton(context.getResources().getString(R.string.open_location_settings), (dialog, which) -> {
            // Uri.fromParts gives a package: URI for this app, which the settings action opens as
            // this app's details page. FLAG_ACTIVITY_NEW_TASK allows starting it from a context
            // that is not an activity.
            Intent settingIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", context.getPackageName(), null));
            settingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(settingIntent);
        });
        // Cancel closes the dialog and repeats the reminder text as a toast.
        dialog.setNegativeButton(context.getResources().getString(R.string.cancel_changing_setting_text), (dialog1, which) -> {
            dialog1.dismiss();
            Toast.makeText(context, context.getResources().getString(R.string.storage_permissions_reminder),Toast.LENGTH_SHORT).show();
        });
        dialog.create();

    }

    public void onPromptReadNWriteStoragePermission(){
        // Builder.show() creates a new AlertDialog on each call, so repeated calls open separate
        // dialogs.
        dialog.show();
    }
}
