/*
 * Feeds a view pager from a fragment list handed in by the caller; the list reference is kept, not
 * copied, so item and count lookups follow later changes to that list.
 */
package my.com.elbelio.Adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.List;

public class FragmentAdapter extends FragmentStatePagerAdapter {

    private List<Fragment> fragList;
    public FragmentAdapter (FragmentManager fm, List<Fragment> fragList){
        super(fm);
        this.fragList = fragList;
    }

    @Override
    public Fragment getItem(int position) {
        // position must lie in 0 to getCount()-1, or List.get throws.
        return fragList.get(position);
    }

    public String getFragmentTag(int position){
        return fragList.get(position).toString();
    }

    @Override
    public int getCount() {
        return fragList.size();
    }
}
