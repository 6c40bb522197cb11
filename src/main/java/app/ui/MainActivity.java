/*
 * Sets up the launcher screen in onCreate (layout, drawer, connectivity, settings, title and
 * layout direction), then runs the trial and access checks only when initializeState returns true.
 * The BaseActivity overrides onLockStateChanged and onAccessGranted record whether access is open
 * and show the settings screen when it is. accessOpen decides whether onCreateOptionsMenu adds the
 * Settings and About items, so each change of it, or of the language, is followed by
 * invalidateOptionsMenu.
 */
package app.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import app.core.lib.android.ui.fragments.SettingsFragment;

import c.a.a.a.a.ui.AboutDialogFragment;

/**
 * The launcher activity: checks the trial and access, then shows the settings screen. Its menu
 * opens Settings and About once access is open.
 */
public class MainActivity extends BaseActivity {
  private Connectivity connectivity;
  private boolean accessOpen = false;
  
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_main);
    drawerLayout = findViewById(R.id.drawer_layout);
    navView = findViewById(R.id.nav_view);
    drawerToggle = new android.support.v7.app.c(this);
    connectivity = new Connectivity(this);
    // Settings are set first because the title on the next line is read from them.
    setSettings(getAppState().getProject());
    setTitle(getSettings().getTitle());
    applyLayoutDirection();
    if (initializeState()) {
      checkStartDate();
      checkAccessPermission();
    }
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    applyKeepScreenOn();
  }
  
  @Override
  protected Connectivity getConnectivity() {
    return connectivity;
  }
  
  @Override
  protected SharedPreferences getPreferences() {
    return getAppState().getPreferences();
  }
  
  @Override
  protected int getContainerId() {
    return R.id.content_frame;
  }
  
  @Override
  protected void onLockStateChanged(boolean isOpen) {
    accessOpen = isOpen;
    if (isOpen) {
      showFragment(new SettingsFragment(), "Fragment-Settings");
    }
    invalidateOptionsMenu();
  }
  
  @Override
  protected void onAccessGranted() {
    // Opening goes through onLockStateChanged, so the settings screen and the menu update as for
    // any unlock.
    onLockStateChanged(true);
    dismissProgress();
  }
  
  @Override
  protected void onInterfaceLanguageChanged() {
    // Both the layout direction and the localized menu titles depend on the language, so both are
    // redone.
    applyLayoutDirection();
    invalidateOptionsMenu();
  }
  
  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    if (accessOpen) {
      // Item ids 1 and 2 are the ones onOptionsItemSelected tests for.
      menu.add(0, 1, 0, getLocalizedString("Menu_Settings"));
      menu.add(0, 2, 0, getLocalizedString("Menu_About"));
    }
    return true;
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == 1) {
      showFragment(new SettingsFragment(), "Fragment-Settings");
    } else if (item.getItemId() == 2) {
      // The action bar height becomes the dialog's top margin, placing it below the bar.
      AboutFragment.newInstance(getActionBarHeight()).a(y().a(), "Fragment-About");
    } else {
      return super.onOptionsItemSelected(item);
    }
    return true;
  }
  
  /**
   * The About dialog: the data's about text below the action bar.
   */
  public static class AboutFragment extends AboutDialogFragment {
    static AboutFragment newInstance(int topMargin) {
      final AboutFragment fragment = new AboutFragment();
      setTopMargin(fragment, topMargin);
      return fragment;
    }
    
    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      final View view = super.a(inflater, container, savedInstanceState);
      // Loads the translated About_Text as HTML into the view the base class built.
      getContentView().loadHtml(translate("About_Text"));
      return view;
    }
    
    @Override
    protected void onLayoutUpdated() {
    }
  }
}
