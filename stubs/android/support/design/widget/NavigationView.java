// Stand-in for the support library's NavigationView: a FrameLayout holding a framework menu.
package android.support.design.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;
import android.widget.FrameLayout;
import android.widget.PopupMenu;

public class NavigationView extends FrameLayout {
    private final Menu menu;

    public NavigationView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Items in this menu are never drawn in the view, unlike the library's NavigationView.
        menu = new PopupMenu(context, this).getMenu();
    }

    public Menu getMenu() {
        return menu;
    }
}
