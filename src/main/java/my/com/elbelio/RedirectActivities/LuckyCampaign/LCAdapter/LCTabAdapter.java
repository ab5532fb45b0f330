/*
 * Feeds a ViewPager a fixed set of campaign tab fragments and their titles, which are looked up by
 * the same position in two parallel lists.
 */
package my.com.elbelio.RedirectActivities.LuckyCampaign.LCAdapter;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

/** A campaign's tabs: the fragments with their titles. */
public class LCTabAdapter extends FragmentPagerAdapter {

    private final List<Fragment> fragments;
    private final List<String> titles;

    public LCTabAdapter(FragmentManager fragmentManager, List<Fragment> fragments, List<String> titles) {
        // BEHAVIOR_SET_USER_VISIBLE_HINT keeps the older pager behaviour, where the current page's
        // fragment gets setUserVisibleHint(true) and the others get false.
        super(fragmentManager, BEHAVIOR_SET_USER_VISIBLE_HINT);
        // Both lists are kept as passed. titles needs at least as many entries as fragments, or
        // getPageTitle throws IndexOutOfBoundsException for the later positions.
        this.fragments = fragments;
        this.titles = titles;
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
