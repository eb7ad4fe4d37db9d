/*
 * Decides pull-to-refresh readiness for a ViewPager from the ListView that the pager's
 * PagesAdapter exposes. With no such list, a pull is always allowed. Otherwise a pull is allowed
 * when the list is empty or scrolled to the top. A touch on an always-visible fast scroller never
 * counts.
 */
package com.fendazo.weather.ui.controls;

import android.annotation.TargetApi;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.fendazo.weather.ui.adapters.PagesAdapter;

import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.ViewDelegate;

public class ViewPagerDelegate implements ViewDelegate {

    public static final Class[] SUPPORTED_VIEW_CLASSES = new Class[]{
            ViewPager.class
    };

    @Override
    public boolean isReadyForPull(View view, float x, float y) {
        final ViewPager viewPager = (ViewPager) view;
        // The pager's adapter must be a PagesAdapter, or this cast throws.
        final PagesAdapter adapter = (PagesAdapter) viewPager.getAdapter();
        final ListView listView = adapter.getListView();

        boolean isReady;

        // With a null list nothing can scroll, so the pull is accepted at once.
        if (listView == null) {
            isReady = true;
        } else {
            if (listView.getCount() == 0) {
                isReady = true;
            } else if (listView.getFirstVisiblePosition() == 0) {
                final View firstVisibleChild = listView.getChildAt(0);
                if (firstVisibleChild != null) {
                    // The list is ready only if the first child's top is not above the padding. A
                    // top of -5 with padding 0 means the list is scrolled, and the pull is left to
                    // it.
                    isReady = firstVisibleChild.getTop() >= listView.getPaddingTop();
                } else {
                    isReady = false;
                }
            } else {
                isReady = false;
            }

            if (isReady && listView.isFastScrollEnabled() && isFastScrollAlwaysVisible(listView)) {
                // The scrollbar strip is excluded here. With the bar on the right, getRight 480
                // and a width of 20, x must be below 460.
                switch (getVerticalScrollbarPosition(listView)) {
                    case View.SCROLLBAR_POSITION_LEFT:
                        isReady = x > listView.getVerticalScrollbarWidth();
                        break;
                    case View.SCROLLBAR_POSITION_RIGHT:
                        isReady = x < listView.getRight() - listView.getVerticalScrollbarWidth();
                        break;
                }
            }
        }

        return isReady;
    }

    int getVerticalScrollbarPosition(ListView absListView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return CompatV11.getVerticalScrollbarPosition(absListView);
        } else {
            return Compat.getVerticalScrollbarPosition(absListView);
        }
    }

    boolean isFastScrollAlwaysVisible(ListView absListView) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            return CompatV11.isFastScrollAlwaysVisible(absListView);
        } else {
            return Compat.isFastScrollAlwaysVisible(absListView);
        }
    }

    /**
     * Fallbacks for releases before API 11 report a right scrollbar and never an always-visible
     * scroller, so the strip check is skipped.
     */
    static class Compat {
        static int getVerticalScrollbarPosition(ListView absListView) {
            return View.SCROLLBAR_POSITION_RIGHT;
        }

        static boolean isFastScrollAlwaysVisible(ListView absListView) {
            return false;
        }
    }

    /**
     * Calls ListView methods that exist only from API 11, reached only after the SDK check.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    static class CompatV11 {
        static int getVerticalScrollbarPosition(ListView absListView) {
            return absListView.getVerticalScrollbarPosition();
        }

        static boolean isFastScrollAlwaysVisible(ListView absListView) {
            return absListView.isFastScrollAlwaysVisible();
        }
    }
}
