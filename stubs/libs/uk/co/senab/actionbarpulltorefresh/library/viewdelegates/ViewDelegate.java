// Stand-in for ActionBar-PullToRefresh: decides whether a pullable view is ready for a pull.
package uk.co.senab.actionbarpulltorefresh.library.viewdelegates;

import android.view.View;

public interface ViewDelegate {

    boolean isReadyForPull(View view, float x, float y);
}
