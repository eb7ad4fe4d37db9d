// Stand-in for ActionBar-PullToRefresh (actionbarcompat extra): a FrameLayout that starts a refresh
// when a pullable child is pulled down far enough, showing a header view while refreshing.
package uk.co.senab.actionbarpulltorefresh.extras.actionbarcompat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.LinkedHashMap;
import java.util.Map;

import uk.co.senab.actionbarpulltorefresh.library.Options;
import uk.co.senab.actionbarpulltorefresh.library.listeners.OnRefreshListener;
import uk.co.senab.actionbarpulltorefresh.library.viewdelegates.ViewDelegate;

public class PullToRefreshLayout extends FrameLayout {

    /**
     * The pull distance is fixed here. The library sets it through its options, as a share of the
     * view's height.
     */
    private static final float PULL_THRESHOLD_DP = 64f;

    private OnRefreshListener listener;
    private final Map<Class<?>, ViewDelegate> delegates = new LinkedHashMap<Class<?>, ViewDelegate>();
    private View header;
    private boolean refreshing;

    private float downX;
    private float downY;
    private View target;
    private boolean startedThisGesture;

    public PullToRefreshLayout(Context context) {
        super(context);
    }

    public PullToRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Called by ActionBarPullToRefresh.SetupWizard.setup. */
    public void setup(OnRefreshListener listener, Options options, Map<Class<?>, ViewDelegate> delegates) {
        this.listener = listener;
        this.delegates.clear();
        this.delegates.putAll(delegates);
        if (header != null) {
            removeView(header);
            header = null;
        }
        // The header is inflated into this layout and only shown or hidden. The library places its
        // header over the action bar and animates it.
        if (options != null && options.getHeaderLayout() != 0) {
            header = LayoutInflater.from(getContext()).inflate(options.getHeaderLayout(), this, false);
            LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP);
            // Added last so it draws over the content, at the top edge.
            addView(header, params);
            header.setVisibility(refreshing ? VISIBLE : GONE);
        }
    }

    public void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (header != null) {
            header.setVisibility(refreshing ? VISIBLE : GONE);
        }
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void setRefreshComplete() {
        setRefreshing(false);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                target = findPullableChild(downX, downY);
                startedThisGesture = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float threshold = PULL_THRESHOLD_DP * getResources().getDisplayMetrics().density;
                if (target != null && !refreshing && !startedThisGesture
                        && ev.getY() - downY > threshold
                        && isReadyForPull(target, ev.getX(), ev.getY())) {
                    startedThisGesture = true;
                    setRefreshing(true);
                    if (listener != null) {
                        listener.onRefreshStarted(target);
                    }
                }
                break;
        }
        // Every event is passed on to the children, and no gesture is ever intercepted, unlike in
        // the library.
        return super.dispatchTouchEvent(ev);
    }

    private View findPullableChild(float x, float y) {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            if (child == header || child.getVisibility() != VISIBLE) {
                continue;
            }
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return child;
            }
        }
        return null;
    }

    private boolean isReadyForPull(View child, float x, float y) {
        for (Map.Entry<Class<?>, ViewDelegate> entry : delegates.entrySet()) {
            if (entry.getKey().isInstance(child)) {
                return entry.getValue().isReadyForPull(child, x, y);
            }
        }
        return !child.canScrollVertically(-1);
    }
}
