/*
 * Supplies the two pages of the main screen's tab pager and their titles.
 */
package karaoke.tsyvaniuk.vasili.com.karaoke.controller;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import karaoke.tsyvaniuk.vasili.com.karaoke.R;
import karaoke.tsyvaniuk.vasili.com.karaoke.fragment.RecentListFragment;
import karaoke.tsyvaniuk.vasili.com.karaoke.fragment.RecordsFragment;

/**
 * The main screen's tabs: page 0 the local records, page 1 the recent uploads of all users.
 */
public class SectionsPagerAdapter extends FragmentPagerAdapter {
    private final Context context;

    public SectionsPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        this.context = context;
    }

    @Override
    public Fragment getItem(int position) {
        // Any position other than 0 yields the recent list. FragmentPagerAdapter calls this only
        // when it has no fragment for that position yet, so each page is built once and then
        // reused.
        return position == 0 ? new RecordsFragment() : RecentListFragment.newInstance();
    }

    @Override
    public int getCount() {
        // Fixed count; it must match the two cases in getItem and getPageTitle.
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return context.getString(position == 0 ? R.string.tab_records : R.string.tab_recent);
    }
}
