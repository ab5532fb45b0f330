/*
 * Hosts the CRM message list fragment in layout_fragment and can end itself with a token-failure
 * result for whichever activity started it.
 */
package my.com.elbelio.RedirectActivities.CRMManage;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import my.com.elbelio.PublicClassCall.ActivityRequestCode;
import my.com.elbelio.R;

public class CRMMessagePageLoader extends AppCompatActivity {

    String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_load_frag);

        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // A recreated activity keeps the fragment the system restored
        if (savedInstanceState == null)
            ft.add(R.id.layout_fragment, new CRMMessagesList(), "fragment_msg_list");
        // Commits even on recreation, when nothing was added, leaving an empty transaction.
        ft.commit();

        FragmentUtil fu = new FragmentUtil();
        fu.printActivityFragmentList(fm);
    }

    /**
     * Ends with ActivityRequestCode.CRM_RETURN_TOKEN_FAILED as the result code and an empty
     * intent, so a caller that started this activity for a result receives that code.
     */
    public void onSetIntentResult(){
        Intent returnIntent = new Intent();
        setResult(ActivityRequestCode.CRM_RETURN_TOKEN_FAILED, returnIntent);
        finish();
    }
}
