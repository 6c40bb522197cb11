// Stand-in for the support library's DrawerLayout: a FrameLayout whose child with the given
// layout_gravity is the drawer, shown when open and gone when closed.
package android.support.v4.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

public class DrawerLayout extends FrameLayout {
    private int lockMode = 0;

    public DrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDrawerLockMode(int mode) {
        lockMode = mode;
        if (mode == 1) {
            a(android.view.Gravity.START);
        }
    }

    /**
     * The gravity is ignored here, and one mode is kept for every edge, unlike the library, which
     * keeps a lock mode for each drawer edge.
     */
    public int getDrawerLockMode(int gravity) {
        return lockMode;
    }

    public boolean f(int gravity) {
        final View drawer = findDrawer(gravity);
        return drawer != null && drawer.getVisibility() == VISIBLE;
    }

    public void h(int gravity) {
        final View drawer = findDrawer(gravity);
        if (drawer != null) {
            drawer.setVisibility(VISIBLE);
        }
    }

    public void a(int gravity) {
        final View drawer = findDrawer(gravity);
        if (drawer != null) {
            drawer.setVisibility(GONE);
        }
    }

    private View findDrawer(int gravity) {
        for (int i = 0; i < getChildCount(); i++) {
            final View child = getChildAt(i);
            if (((LayoutParams)child.getLayoutParams()).gravity == gravity) {
                return child;
            }
        }
        return null;
    }
}
