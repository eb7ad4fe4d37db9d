package com.fendazo.weather.ui.adapters;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.fendazo.weather.ui.fragments.BaseFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of the forecast screen, one fragment per tab, set as the pager's adapter.
 */
public class PagesAdapter extends FragmentPagerAdapter {

    private final FragmentActivity activity;
    private final List<Tab> tabs = new ArrayList<Tab>();
    private BaseFragment current;

    public PagesAdapter(FragmentActivity activity, ViewPager pager) {
        super(activity.getSupportFragmentManager());
        this.activity = activity;
        pager.setAdapter(this);
    }

    public void addTab(String title, Class<?> fragmentClass, Bundle args) {
        tabs.add(new Tab(title, fragmentClass, args));
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public Fragment getItem(int position) {
        Tab tab = tabs.get(position);
        return Fragment.instantiate(activity, tab.fragmentClass.getName(), tab.args);
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).title;
    }

    /**
     * POSITION_NONE makes notifyDataSetChanged rebuild every page's view, so the pages show the
     * city just loaded into their fragments.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        current = (BaseFragment) object;
    }

    /**
     * The list of the page on screen, or null when it has none.
     */
    public ListView getListView() {
        return current == null ? null : current.getListView();
    }

    private static class Tab {
        private final String title;
        private final Class<?> fragmentClass;
        private final Bundle args;

        Tab(String title, Class<?> fragmentClass, Bundle args) {
            this.title = title;
            this.fragmentClass = fragmentClass;
            this.args = args;
        }
    }
}
