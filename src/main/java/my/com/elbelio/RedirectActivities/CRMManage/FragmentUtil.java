/*
 * Helpers that scan a FragmentManager's current fragments: one looks up a fragment by its tag, the
 * other logs every tag followed by a separator line.
 */
package my.com.elbelio.RedirectActivities.CRMManage;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.List;

class FragmentUtil {
    private static final String TAG_NAME_FRAGMENT = "ACTIVITY_FRAGMENT";

    /**
     * Scans the whole list without stopping early, so if several fragments share the tag, the last
     * one wins; returns null if none match or the list is empty.
     */
    Fragment getFragmentByTagName(FragmentManager fm, String frag_name){
        Fragment activeFragment = null;
        // find a fragment by tag name from the FragmentManager
        List<Fragment> list = fm.getFragments();
        int list_size = list.size();
        for(int i=0; i<list_size; i++){
            Fragment fragment = list.get(i);
            if(fragment != null && fragment.getTag() != null) {
                if(fragment.getTag().equals(frag_name)){
                    activeFragment = fragment;
                }
            }
        }
        return activeFragment;
    }

    void printActivityFragmentList(FragmentManager fm){
        List<Fragment> list = fm.getFragments();
        int list_size = list.size();
        for(int i=0; i<list_size; i++){
            Fragment fragment = list.get(i);
            if(fragment != null) {
                // String.valueOf makes an untagged fragment log as "null" instead of throwing.
                Log.i(TAG_NAME_FRAGMENT, String.valueOf(fragment.getTag()));
            }
        }
        Log.i(TAG_NAME_FRAGMENT, "***********************************");
    }
}
