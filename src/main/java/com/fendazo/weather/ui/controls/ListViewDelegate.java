/*
 * Tells the pull-to-refresh library whether a ListView sits at its top, so a pull may start a
 * refresh. A list is ready when it is empty, or when its first item is visible and not scrolled
 * above the top padding. With an always-visible fast scroller, a touch on the scrollbar strip does
 * not count. SDK checks route the scrollbar queries to API 11 methods or to older fallbacks.
 */
package com.fendazo.weather.ui.controls;

import android.annotation.TargetApi;
import android.os.Build;
import android.view.View;
import android.widget.ListView;

import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.ViewDelegate;

public class ListViewDelegate implements ViewDelegate {

    /**
     * Declares the view type this delegate handles; isReadyForPull casts its view to ListView.
     */
    public static final Class[] SUPPORTED_VIEW_CLASSES = new Class[]{
            ListView.class
    };

    @Override
    public boolean isReadyForPull(View view, float x, float y) {
        final ListView listView = (ListView) view;

        boolean isReady;

        if (listView.getCount() == 0) {
            // If the ListView is empty, we can refresh
            isReady = true;
        } else if (listView.getFirstVisiblePosition() == 0) {
            final View firstVisibleChild = listView.getChildAt(0);
            if (firstVisibleChild != null) {
                // A first child whose top lies above the padding means the list is partly
                // scrolled. A top of -12 with padding 0 is not ready.
                isReady = firstVisibleChild.getTop() >= listView.getPaddingTop();
            } else {
                isReady = false;
            }
        } else {
            isReady = false;
        }

        if (isReady && listView.isFastScrollEnabled() && isFastScrollAlwaysVisible(listView)) {
            // If we're fastscrollable and the fast scroller is currently visible, we'll see
            // whether the gesture has taken place on it
            switch (getVerticalScrollbarPosition(listView)) {
                case View.SCROLLBAR_POSITION_LEFT:
                    isReady = x > listView.getVerticalScrollbarWidth();
                    break;
                case View.SCROLLBAR_POSITION_RIGHT:
                    // On the right side, x must be left of getRight minus the bar width. With
                    // getRight 480 and a width of 20, only x below 460 stays ready.
                    isReady = x < listView.getRight() - listView.getVerticalScrollbarWidth();
                    break;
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
     * Fallbacks for releases before API 11. Reporting no always-visible fast scroller means the
     * scrollbar check is skipped there.
     */
    static class Compat {
        static int getVerticalScrollbarPosition(ListView absListView) {
            // Always assume scrollbar is on the right.
            return View.SCROLLBAR_POSITION_RIGHT;
        }

        static boolean isFastScrollAlwaysVisible(ListView absListView) {
            return false;
        }
    }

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
