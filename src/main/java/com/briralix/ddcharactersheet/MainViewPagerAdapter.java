/*
 * Supplies a fixed set of six tab pages, building a new list fragment for each position on
 * request. Tab titles come from one of two parallel arrays, chosen by whether the current player
 * is in DM mode, so both arrays must keep one entry per page.
 */
package com.briralix.ddcharactersheet;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

public class MainViewPagerAdapter extends FragmentPagerAdapter {

    final int PAGE_COUNT = 6;
    private String tabTitles[] = new String[] { "Abilities", "Stats", "Items", "Spells", "Features/Traits", "Backstory" };
    private String tabTitlesDM[] = new String[] { "Characters", "Stats", "Items", "Spells", "Features/Traits", "Backstory"};
    public MainViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        switch(position){
            case 0:return new ButtonListFragment();
            case 1:return new CharacterStatListFragment();
            case 2:return new ItemListFragment();
            case 3:return new SpellListFragment();
            case 4:return new FeaturesListFragment();
            case 5:return new LoreTraitsListFragment();
        }
        // Positions outside 0 to 5 fall back to the stats list instead of returning null.
        return new CharacterStatListFragment();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Only the first tab's label differs between modes, while getItem returns the same
        // fragment for position 0 either way.
        if(MainActivity.isCurrentPlayerDMMode())return tabTitlesDM[position];
        return tabTitles[position];
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }
}
