/*
 * Hosts a CRMProductAlbumList fragment. It reads the launching intent's extras, passes them to a
 * new fragment added under a tag to the container, and logs the tags of the fragments the manager
 * holds. If there are no extras, it shows a toast and closes.
 */
package my.com.elbelio.RedirectActivities.CRMManage;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import my.com.elbelio.R;

public class CRMProductAlbumLoader extends AppCompatActivity {

    public static final String INTENT_CRM_TOKEN = "intent_crm_token";
    String token;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_load_frag);
        Bundle bundle = getIntent().getExtras();

        if(bundle != null) {
            // Bundle.getString returns null when the key is absent, so token may be null even when
            // extras exist.
            token = bundle.getString(INTENT_CRM_TOKEN);

            FragmentManager fm = getSupportFragmentManager();

            FragmentTransaction ft = fm.beginTransaction();

            CRMProductAlbumList firstFragment = new CRMProductAlbumList();

            Bundle fragBundle = new Bundle();
            fragBundle.putString(INTENT_CRM_TOKEN, token);
            // the intent extras are handed over as the fragment arguments
            firstFragment.setArguments(bundle);

            // The tag "fragment_1st_album" is how FragmentUtil.getFragmentByTagName can find this
            // fragment later.
            // A recreated activity keeps the fragment the system restored
            if (savedInstanceState == null)
                ft.add(R.id.layout_fragment, firstFragment, "fragment_1st_album");
            // Commit runs in both cases, but after recreation the transaction holds no operations.
            ft.commit();

            FragmentUtil fragmentUtil = new FragmentUtil();
            // Commit is asynchronous, so the freshly added fragment may not yet appear in this
            // logged list.
            fragmentUtil.printActivityFragmentList(fm);
        }else{
            Toast.makeText(this, "Loading Error", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
