/*
 * Provides the shared base activity that gates app access, tracks UI state and shows messages and
 * fragments for its subclasses. Access control starts at checkAccessPermission, which reads the
 * session's access config. It either asks for runtime permissions, or it checks a device registry,
 * compares a saved or entered access code against codes derived from device ids, or shows a
 * calculator, and then reports the result through the onLockStateChanged hook. Entered codes and
 * granted permissions loop back into that same check. Settings must be given through setSettings
 * before most helpers run, since the session is read from them, and subclasses supply preferences,
 * connectivity and optional hooks.
 */
package app.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.support.design.widget.NavigationView;
import android.support.v4.app.H;
import android.support.v4.app.l;
import android.support.v4.widget.DrawerLayout;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.base.android.common.BaseApplication;
import app.core.lib.android.ui.fragments.AccessCodeFragment;
import app.core.lib.android.ui.fragments.CalculatorFragment;
import app.core.lib.android.ui.fragments.MessageData;
import app.core.lib.android.ui.fragments.MessageFragment;
import app.core.lib.android.ui.fragments.PinEntryFragment;
import app.core.lib.android.ui.fragments.SettingsFragment;
import app.core.lib.android.ui.fragments.SettingsListFragment;
import app.core.lib.android.ui.fragments.ShareFragment;
import app.core.lib.android.ui.sync.SyncManager;
import app.core.lib.android.ui.util.CodeEncoder;
import app.core.lib.android.ui.util.InternetChecker;
import app.core.lib.model.common.AppSettings;
import app.core.lib.model.common.Session;
import app.core.lib.model.common.config.AccessConfig;
import app.core.lib.model.common.config.AccessType;
import app.core.lib.model.common.config.DeviceEntry;
import app.core.lib.model.common.config.LayoutSource;
import app.core.lib.model.common.config.MessageButton;
import app.core.lib.model.common.config.SettingEntry;
import app.core.lib.model.common.config.TextDirection;
import app.core.lib.model.common.config.TrialPeriod;
import app.core.lib.model.common.lang.InterfaceLanguage;
import app.base.core.common.util.StringUtils;
import app.base.core.common.util.Translator;

import org.sil.app.android.common.components.CustomTypefaceSpan;
import org.sil.app.android.common.components.LoadingDialog;
import org.sil.app.android.common.components.MessageListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.EnumSet;
import java.util.List;

public abstract class BaseActivity
  extends android.support.v7.app.o
  implements SettingsListFragment.Listener, CalculatorFragment.Listener
{
  /**
   * Null until setSettings is called; getTransactionApi then yields null, so the helpers that test
   * the session do nothing.
   */
  private AppSettings settings = null;
  protected NavigationView navView;
  /**
   * Set by initializeState from the session and, on legacy devices, from the font load result.
   */
  private boolean pinRequired = false;
  private AlertDialog alertDialog = null;
  private Typeface typeface = null;
  protected DrawerLayout drawerLayout;
  private LoadingDialog progressDialog;
  /**
   * May stay null; updateHomeIcon and hideDrawerIndicator check for that before using it.
   */
  protected android.support.v7.app.c drawerToggle;
  private boolean homeEnabled = true;
  /**
   * Counts showFragment calls; nextTransactionId raises it before building an id, so the first id
   * is "tr-1".
   */
  private int transactionCount = 0;
  /**
   * Holds whatever setScreenMode last stored; showCalculatorFragment sets 5.
   */
  private int screenMode = 0;
  
  /**
   * Used by setImmersiveUi on API 14 to 18, where the immersive flags are not applied.
   */
  @SuppressLint({"NewApi"})
  private void setLowProfileUi()
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    {
      View decor = getWindow().getDecorView();
      // The other visibility bits are kept.
      decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }
  }
  
  /**
   * Runs from ReopenRunnable once the calculator flow opens access. It shows the progress dialog,
   * looks up any calculator fragment by its tag and passes it to tran.c before tran.b() runs, then
   * unlocks the drawer and calls the onAccessGranted hook.
   */
  private void clearFragmentsAndReset()
  {
    initProgressDialog();
    
    H tran = y().a();
    l calc = y().a("Fragment-Calculator");
    if (calc != null) {
      tran.c(calc);
    }
    tran.b();
    
    unlockDrawer();
    onAccessGranted();
  }
  
  /**
   * Returns the session of the current settings, or null before setSettings has been called.
   */
  private Session getTransactionApi()
  {
    return this.settings != null ? this.settings.getSession() : null;
  }
  
  private AccessState getAccessState()
  {
    return getAppState().getAccessState();
  }
  
  /**
   * Builds the id from the current count without changing it, so right after showFragment it
   * returns the id that showFragment just used.
   */
  private String peekTransactionId()
  {
    return "tr-" + this.transactionCount;
  }
  
  /**
   * Increments first, then builds the id: with a count of 2 the call returns "tr-3".
   */
  private String nextTransactionId() {
    this.transactionCount += 1;
    return peekTransactionId();
  }
  
  protected abstract Connectivity getConnectivity();
  
  /**
   * Builds a fresh PermissionCheck on each call; checkAccessPermission tests it and
   * PermissionCallback asks for its permissions.
   */
  private PermissionCheck createListener() {
    return new PermissionCheck(this);
  }
  
  /**
   * Gives an empty string when no code was ever saved, and matchAccessCode treats an empty code as
   * no match.
   */
  private String getSavedAccessCode()
  {
    return getPreferences().getString("access-code", "");
  }
  
  private SettingsFragment getSettingsFragment()
  {
    return (SettingsFragment)y().a("Fragment-Settings");
  }
  
  // Chromium-based environments (brand and manufacturer both "chromium") are never treated as legacy
  private boolean isLegacyDevice() {
    // Needs a non-null session; initializeState calls this only after checking. The legacy rule is
    // asked about the running API level first, and API 21 and above then forces false.
    Session session = getTransactionApi();
    boolean match = session.getDeviceRules().getLegacyRule().isLegacy(Build.VERSION.SDK_INT);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
      match = false;
    }
    String brand = StringUtils.isNotEmpty(Build.BRAND) ? Build.BRAND : "";
    String mfr = StringUtils.isNotEmpty(Build.MANUFACTURER) ? Build.MANUFACTURER : "";
    if ((brand.equals("chromium")) && (mfr.equals("chromium"))) {
      match = false;
    }
    return match;
  }
  
  /**
   * Any earlier access code fragment found under the tag is passed to tran.c first. The new
   * fragment gets the status bar height and an AccessCodeCallback, which runs
   * checkAccessPermission again once an entered code matches.
   */
  private void showAccessCodeInput() {
    H tran = y().a();
    l lastFrag = y().a("Fragment-Users-Input-Access-Code");
    if (lastFrag != null) {
      tran.c(lastFrag);
    }
    AccessCodeFragment accFragment = AccessCodeFragment.newInstance(getStatusBarHeight());
    accFragment.setListener(new AccessCodeCallback(this));
    accFragment.a(tran, "Fragment-Users-Input-Access-Code");
  }
  
  /**
   * Used for the CALCULATOR access type. After the fragment is set up with this activity as its
   * listener, it records screen mode 5, calls the onCalculatorShown hook and locks the drawer.
   */
  private void showCalculatorFragment()
  {
    H tran = y().a();
    l last = y().a("Fragment-Calculator");
    if (last != null)
      tran.c(last);
    dismissProgress();
    
    CalculatorFragment calc = CalculatorFragment.newInstance();
    calc.setListener(this);
    tran.a(getContainerId(), calc, "Fragment-Calculator");
    tran.b();
    
    setScreenMode(5);
    onCalculatorShown();
    lockDrawer();
  }
  
  /**
   * Clears only the low-profile bit and leaves the other visibility flags as they were; it undoes
   * setLowProfileUi.
   */
  @SuppressLint("NewApi")
  private void clearLowProfileUi()
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH)
    {
      View decor = getWindow().getDecorView();
      decor.setSystemUiVisibility(decor.getSystemUiVisibility() & ~View.SYSTEM_UI_FLAG_LOW_PROFILE);
    }
  }
  
  /**
   * Called when font loading fails on a legacy device. The primary ABI comes from SUPPORTED_ABIS
   * on API 21 and up and from CPU_ABI below that. A blocking message appears only on API 17 or 18:
   * an ABI containing "x86", such as "x86_64", picks the Intel key, and any other ABI picks the
   * other key. On other API levels nothing is shown.
   */
  @SuppressLint({"NewApi"})
  private void reportNativeLoadFailure() {
    String name = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 
      Build.SUPPORTED_ABIS[0] : Build.CPU_ABI;
    if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR1)
      || (Build.VERSION.SDK_INT == Build.VERSION_CODES.JELLY_BEAN_MR2)) {
      String key = name.contains("x86") ? 
        "Grandroid_Load_Fail_42_43_Intel" : "Grandroid_Load_Fail_42_43_Other";
      showBlockingMessage("", getLocalizedString(key));
    }
  }
  
  // Encodes the device id, reduces it to digits and offsets each digit by the first encoded code point
  private String computeCodeByAlgorithmA(String deviceId, AccessConfig accessConfig) {
    String salt = accessConfig.getSecret();
    CodeEncoder encoder = new CodeEncoder(salt);
    String enc = encoder.encode(deviceId);
    int sum = 0;
    int i = 0;
    StringBuilder buf = new StringBuilder();
    // For example, if enc is "ab" (code points 97 and 98), the reverse loop appends 8 and then 7
    // and leaves sum at 97, the code point at index 0. With length 2 and padded text starting
    // "87", the offset step gives 5 and 4, so the result is "54".
    for (i = enc.length() - 1; i >= 0; i--) {
      buf.append(Integer.toString(enc.codePointAt(i) % 10));
      sum = enc.codePointAt(i);
    }
    // substring keeps the first length characters, so the result has exactly that many digits;
    // each kept character must be a digit for the parseInt below.
    int length = accessConfig.getLength();
    String code = StringUtils.padToLength(buf.toString(), length);
    code = code.substring(0, length);
    buf.setLength(0);
    for (i = 0; i < code.length(); i++) {
      int digit = Integer.parseInt(code.substring(i, i + 1));
      digit = (digit + sum) % 10;
      buf.append(Integer.toString(digit));
    }
    return buf.toString();
  }
  
  /**
   * A null font leaves the item title set to its current text with no new span added.
   */
  private void applyTypeface(MenuItem item, Typeface font) {
    if (font != null) {
      SpannableString s = new SpannableString(item.getTitle());
      // The typeface also covers text inserted at either end.
      s.setSpan(new CustomTypefaceSpan(font), 0, s.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
      item.setTitle(s);
    } else {
      item.setTitle(item.getTitle());
    }
  }
  
  /**
   * A non-empty identifier list is searched in order, and the first registry hit wins. The primary
   * identifier is tried only when that list is empty, and an empty primary identifier gives false.
   * On a hit, the entry's name becomes the device name and the state store is saved.
   */
  private boolean isDeviceAllowed(AccessConfig accessConfig) {
    boolean result = false;
    AccessState accState = getAccessState();
    List<String> ids = accState.getIdentifiers();
    DeviceEntry entry = null;
    if (!ids.isEmpty()) {
      for (String id : ids) {
        entry = accessConfig.getDeviceRegistry().findByIdentifier(id);
        if (entry != null) {
          result = true;
          break;
        }
      }
    } else {
      String id = accState.getPrimaryIdentifier();
      if (StringUtils.isNotEmpty(id)) {
        entry = accessConfig.getDeviceRegistry().findByPrimaryIdentifier(id);
        if (entry != null)
          result = true;
      }
    }
    if (entry != null) {
      getAppState().getDeviceInfo().setName(entry.getName());
      getAppState().getStateStore().save();
    }
    return result;
  }
  
  // For codes longer than four digits, shuffles the algorithm A result and offsets each digit
  private String computeCodeByAlgorithmB(String deviceId, AccessConfig accessConfig)
  {
    // The algorithm A code has exactly accessConfig.getLength() digits, so the index arithmetic
    // below works on that length.
    String code = computeCodeByAlgorithmA(deviceId, accessConfig);
    StringBuilder seq = new StringBuilder();
    // With length 5 and the algorithm A code "01234", the reordering gives "42130": last, third
    // from last, the middle slice (empty here), second, second from last, first. The first two
    // digits multiply to 8, and digit j becomes (k + 8 + j) mod 10, which gives "21142". The
    // reordering always keeps n digits, since 1 + 1 + (n - 5) + 3 = n.
    if (accessConfig.getLength() > 4) {
      seq.append(code.charAt(code.length() - 1));
      seq.append(code.charAt(code.length() - 3));
      seq.append(code.substring(2, code.length() - 3));
      seq.append(code.charAt(1));
      seq.append(code.charAt(code.length() - 2));
      seq.append(code.charAt(0));
      String text2 = seq.toString();
      int n1 = Integer.parseInt(text2.substring(0, 1));
      int n2 = Integer.parseInt(text2.substring(1, 2));
      int product = n1 * n2;
      seq.setLength(0);
      for (int j = 0; j < text2.length(); j++) {
        int k = Integer.parseInt(text2.substring(j, j + 1));
        int n = (k + product + j) % 10;
        seq.append(Integer.toString(n));
      }
    }
    else {
      // Codes of four or fewer digits are returned exactly as algorithm A made them.
      seq.append(code);
    }
    return seq.toString();
  }
  
  private Class<?> findActivityClass(String key) {
    try {
      PackageManager pm = getPackageManager();
      // The first manifest activity whose name contains the key is used. Lookup or load failures
      // give null.
      PackageInfo pi = pm.getPackageInfo(getPackageName(), PackageManager.GET_ACTIVITIES);
      ActivityInfo[] activities = pi.activities;
      for (ActivityInfo x : activities) {
        String name = x.name;
        if (name.contains(key)) {
          return Class.forName(name);
        }
      }
    }
    catch (PackageManager.NameNotFoundException e) {
    }
    catch (ClassNotFoundException e) {}
    
    return null;
  }
  
  /**
   * Spaces in the entered code are removed before comparing, so "12 34" matches "1234". Each
   * device id is encoded in turn, and the loop stops at the first match. An empty code or a state
   * with no device ids gives false.
   */
  private boolean matchAccessCode(String enteredCode) {
    boolean success = false;
    AccessState accState = getAccessState();
    if ((StringUtils.isNotEmpty(enteredCode)) && (accState.hasDeviceIds())) {
      List<String> ids = accState.getDeviceIds();
      for (String id : ids) {
        String code = encodeAccessCode(id);
        success = enteredCode.replace(" ", "").equals(code);
        if (success)
          break;
      }
    }
    return success;
  }
  
  /**
   * apply updates the in-memory preferences at once and writes to disk in the background, so the
   * checkAccessPermission call that follows in AccessCodeCallback already sees the code.
   */
  private void saveAccessCode(String enteredCode) {
    SharedPreferences prefs = getPreferences();
    SharedPreferences.Editor ed = prefs.edit();
    ed.putString("access-code", enteredCode);
    ed.apply();
  }
  
  /**
   * DenyCallback finishes the activity when the message's button is pressed, after MessageCallback
   * has dismissed the message.
   */
  private void showErrorDialog(String msg) {
    DenyCallback callback = new DenyCallback(this);
    AppSettings settings = getSettings();
    String title = settings.getTitle();
    showMessageWithCallback(title, msg, callback, false);
  }
  
  protected void hideDrawerIndicator() {
    if (this.drawerToggle != null)
      this.drawerToggle.a(false);
  }
  
  protected void unlockDrawer()
  {
    if (this.drawerLayout != null) {
      this.drawerLayout.setDrawerLockMode(0);
    }
  }
  
  protected void onInterfaceLanguageChanged() {}
  
  /**
   * Acts only from API 17. It sets the decor direction and then refreshes the home arrow; both
   * steps call getLayoutDirection, which also stores the value.
   */
  protected void applyLayoutDirection()
  {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      getWindow().getDecorView().setLayoutDirection(getLayoutDirection());
      updateHomeIcon();
    }
  }
  
  protected void applyKeepScreenOn()
  {
    AppSettings settings = getSettings();
    Session session = settings.getSession();
    // The preference defaults to false, so the flag is cleared when the setting was never stored.
    boolean keepOn = session.getStore().getBoolean("keep-screen-on", false);
    if (keepOn) {
      // The flag is set or cleared to match the stored preference.
      getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    } else {
      getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }
  }
  
  /**
   * Uses the forward arrow for right-to-left layouts and the back arrow otherwise, tinted white.
   * Nothing happens without a drawer toggle.
   */
  protected void updateHomeIcon() {
    if (this.drawerToggle != null) {
      int resId = isRightToLeft() ? 
        R.drawable.ic_arrow_forward_black_24dp : R.drawable.ic_arrow_back_black_24dp;
      Drawable drawable = getTintedDrawable(resId, Color.WHITE);
      this.drawerToggle.a(drawable);
    }
  }
  
  protected Typeface getTypeface(String key) {
    return getFontProvider().loadTypeface(getSettings(), key, this);
  }
  
  @SuppressLint({"SimpleDateFormat"})
  protected void checkStartDate()
  {
    // Needs a session, and it does nothing unless the trial period is enabled.
    Session session = getTransactionApi();
    TrialPeriod period = session.getTrialPeriod();
    if (period.isEnabled()) {
      Calendar start = Calendar.getInstance();
      start.set(10, 0);
      
      SharedPreferences prefs = getPreferences();
      // When no date is stored, today's date is written in yyyy-MM-dd form and used as the start.
      // A stored date that fails to parse is logged, today is used instead, and nothing is
      // rewritten.
      String dateString = prefs.getString("start-date", "");
      
      SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
      if (StringUtils.isNotEmpty(dateString)) {
        try {
          Date startDate = sdf.parse(dateString);
          start.setTime(startDate);
        }
        catch (ParseException e) {
          e.printStackTrace();
        }
      } else {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("start-date", sdf.format(start.getTime()));
        editor.apply();
      }
      
      Calendar current = Calendar.getInstance();
      current.set(10, 0);
      
      // Once the period has elapsed, connectivity is refreshed. If the trial is not yet marked
      // started, it is marked and its message is shown, and the activity finishes on OK. Otherwise
      // the activity finishes at once, but only if the period reports expired.
      if (period.hasElapsed(start, current)) {
        getConnectivity().refresh();
        StartDateCallback callback = new StartDateCallback(this);
        boolean started = session.isTrialStarted();
        if (!started) {
          session.setTrialStarted(true);
          String message = period.getMessage();
          showMessageWithCallback("", message, callback, false);
        } else {
          TrialPeriod period2 = session.getTrialPeriod();
          boolean expired = period2.isExpired();
          if (expired) {
            finish();
          }
        }
      }
    }
  }
  
  /**
   * With a null session nothing happens. When the config needs permissions this activity lacks, an
   * explanation is shown whose OK asks for them with request code 200, and onLockStateChanged is
   * not called. The permission result comes back into this method through handleRequestCode.
   */
  protected void checkAccessPermission() {
    Session session = getTransactionApi();
    if (session != null)
    {
      AccessConfig accessConfig = session.getAccessConfig();
      AccessType accessType = accessConfig.getAccessType();
      AccessState accState = getAccessState();
      
      PermissionCheck permissions = createListener();
      
      boolean deviceAllowed = false;
      boolean permissionsRequired = accessConfig.requiresPermission();
      if ((permissionsRequired) && 
        (!accState.hasPermissions(permissions))) {
        Object callback = new PermissionCallback(this);
        String text = accessConfig.getStrings().getString("Access_Explain_Permission");
        AppSettings settings = getSettings();
        String title = settings.getTitle();
        showMessageWithCallback(title, text, (MessageListener)callback, false);
      }
      else
      {
        // Each branch sets deviceAllowed, which goes to onLockStateChanged after the switch; the
        // CALCULATOR type and unknown types leave it false.
        switch (accessType) {
        case ANY_DEVICE:
          deviceAllowed = true;
          break;
        case RESTRICTED_DEVICES:
          deviceAllowed = isDeviceAllowed(accessConfig);
          if (!deviceAllowed) {
            String msg = "Permission denied";
            showErrorDialog(msg);
          }
          
          break;
        case CODE_REQUIRED:
          // requiresAccessCode checks the device registry first. If that fails, a code saved by an
          // earlier entry is tried, and only then is the input fragment shown. Without device ids
          // no code can be computed, so the activity ends through the error dialog.
          deviceAllowed = requiresAccessCode();
          if (!deviceAllowed) {
            if (accState.hasDeviceIds()) {
              String enteredCode = getSavedAccessCode();
              if (matchAccessCode(enteredCode))
                deviceAllowed = true;
              else
                showAccessCodeInput();
            } else {
              String msg = "Device ID not found";
              showErrorDialog(msg);
            }
          }
          break;
        case CALCULATOR:
          // Access for this type is opened later by onAccessCodeChanged and onAccessGranted, so
          // false is reported here.
          showCalculatorFragment();
          break;
        
        default:
          break;
        }
        
        onLockStateChanged(deviceAllowed);
      }
    }
  }
  
  protected void clearTransactionPin() {
    Session session = getTransactionApi();
    if (session != null) {
      session.getStore().remove("transaction-pin");
    }
  }
  
  protected void closeDrawer() {
    if (this.drawerLayout != null)
      this.drawerLayout.a(Gravity.START);
  }
  
  protected void onAccessGranted() {}
  
  /**
   * Uses D().i() first. When that gives 0, the theme's actionBarSize attribute is resolved and
   * converted to pixels; if the attribute can't be resolved, the result stays 0.
   */
  public int getActionBarHeight() {
    int actionBarHeight = D().i();
    if (actionBarHeight == 0) {
      TypedValue tv = new TypedValue();
      if (getTheme().resolveAttribute(R.attr.actionBarSize, tv, true)) {
        actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data, getResources().getDisplayMetrics());
      }
    }
    return actionBarHeight;
  }
  
  /**
   * The application object must be a BaseApplication, or the cast throws ClassCastException.
   */
  public BaseApplication getAppState() {
    return (BaseApplication)getApplicationContext();
  }
  
  protected AppSettings getSettings() {
    return this.settings;
  }
  
  /**
   * With no session, the result is left to right and nothing is stored. Layout sources the switch
   * doesn't list, and FROM_TEXT with the default hook, also give left to right.
   */
  protected int getLayoutDirection() {
    LayoutSource layoutSrc = null;
    int direction = View.LAYOUT_DIRECTION_LTR;
    Session session = getTransactionApi();
    if (session != null)
    {
      // Below API 17 the direction is always left to right. The value is also written to the
      // store on every call.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
        layoutSrc = session.getLayoutSource();
        if (layoutSrc != null) {
          switch (layoutSrc) {
          case RIGHT_TO_LEFT: 
            direction = View.LAYOUT_DIRECTION_RTL;
            break;
          case FROM_INTERFACE_LANGUAGE: 
            // The interface language decides the direction only when it is present and marked
            // right to left.
            InterfaceLanguage lang = session.getInterfaceLanguage();
            if ((lang != null) && (lang.getDirection() == TextDirection.RIGHT_TO_LEFT))
              direction = View.LAYOUT_DIRECTION_RTL;
            break;
          case FROM_TEXT: 
            direction = getDefaultLayoutDirection();
            break;
          }
        }
      }
      session.getStore().putInt("layout-direction", direction);
    }
    return direction;
  }
  
  /**
   * Returns 0 unless a subclass overrides it; showFragment and showCalculatorFragment pass this id
   * to their transactions.
   */
  protected int getContainerId() {
    return 0;
  }
  
  protected int getDefaultLayoutDirection() {
    return View.LAYOUT_DIRECTION_LTR;
  }
  
  protected FontProvider getFontProvider() {
    return FontProvider.INSTANCE;
  }
  
  /**
   * Gives the first manifest activity whose name contains "Intro", or null.
   */
  protected Class<?> getIntroClass() {
    return findActivityClass("Intro");
  }
  
  protected MessageFragment getMessageFragment() {
    return (MessageFragment)y().a("Fragment-Message");
  }
  
  public int getScreenMode() {
    return this.screenMode;
  }
  
  @SuppressLint({"NewApi"})
  public int getRealScreenWidth() {
    // From API 17, the real size includes the areas taken by system decoration; below that, it
    // falls back to the width from the display metrics.
    Display display = getWindowManager().getDefaultDisplay();
    
    int realWidth = 0;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
      Point screenSize = new Point();
      display.getRealSize(screenSize);
      realWidth = screenSize.x;
    }
    else {
      realWidth = getDisplayWidth();
    }
    return realWidth;
  }
  
  @SuppressLint({"NewApi"})
  public int getDisplayHeight() {
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    return metrics.heightPixels;
  }
  
  @SuppressLint({"NewApi"})
  public int getDisplayWidth() {
    DisplayMetrics metrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(metrics);
    return metrics.widthPixels;
  }
  
  protected abstract SharedPreferences getPreferences();
  
  protected void applyDrawerFont(NavigationView nav)
  {
    // Does nothing without a session. Sub-items get the typeface before their parent item, and all
    // of them use the one typeface loaded for key "ui.drawer.item.text".
    Session session = getTransactionApi();
    if (session != null) {
      Typeface font = getTypeface("ui.drawer.item.text");
      Menu menu = nav.getMenu();
      for (int i = 0; i < menu.size(); i++) {
        MenuItem item = menu.getItem(i);
        SubMenu subMenu = item.getSubMenu();
        if ((subMenu != null) && (subMenu.size() > 0)) {
          for (int j = 0; j < subMenu.size(); j++) {
            MenuItem subItem = subMenu.getItem(j);
            applyTypeface(subItem, font);
          }
        }
        applyTypeface(item, font);
      }
    }
  }
  
  /**
   * Each call takes a fresh id from nextTransactionId, so showPinEntry can read that same id with
   * peekTransactionId straight after.
   */
  protected void showFragment(l f, String tag) {
    H ft = y().a();
    ft.b(getContainerId(), f, tag);
    ft.a(nextTransactionId());
    ft.a();
  }
  
  /**
   * With a font, the title gets a span over the whole text and the condensed title keeps the plain
   * text. A null text with a font gives an empty title, and without a font the text is set
   * unchanged.
   */
  protected void setMenuItemTitle(MenuItem item, String key, Typeface newFont) {
    if (item != null) {
      String text = getLocalizedString(key);
      if (newFont != null) {
        if (text != null) {
          SpannableString s = new SpannableString(text);
          CustomTypefaceSpan font = new CustomTypefaceSpan(newFont);
          s.setSpan(font, 0, s.length(), 0);
          item.setTitle(s);
          item.setTitleCondensed(text);
        } else {
          item.setTitle("");
        }
      } else {
        item.setTitle(text);
      }
    }
  }
  
  public void showMessage(MessageData messageData) {
    MessageFragment fragment = MessageFragment.newInstance(messageData);
    H transaction = y().a();
    fragment.a(transaction, "Fragment-Message");
  }
  
  /**
   * Needs a session. When the config doesn't require internet, the callback gets true at once;
   * when it does and Connectivity reports no network, the callback gets false. With a network, an
   * InternetChecker is built with the callback and this method returns without calling the
   * callback itself.
   */
  protected void checkInternet(InternetChecker.Callback callback)
  {
    boolean passed = true;
    Session session = getTransactionApi();
    AccessConfig accessConfig = session.getAccessConfig();
    boolean requiresInternet = accessConfig.getOptions().getBoolean("require-internet");
    if (requiresInternet) {
      boolean connected = Connectivity.isAvailable(this);
      if (connected) {
        new InternetChecker(callback);
        return;
      }
      else
        passed = false;
    }
    if (passed)
      callback.onResult(true);
    else
      callback.onResult(false);
  }
  
  @Override
  public void onSettingChanged(SettingEntry.Item item)
  {
    // The list is hidden first. If a settings fragment is present, it refreshes the item, and a
    // change to "interface-language" also runs onInterfaceLanguageChanged.
    hideSettingsList();
    SettingsFragment frag = getSettingsFragment();
    if (frag != null) {
      frag.updateItem(item);
      String key = item.getKey();
      if ((key != null) && (key.equals("interface-language"))) {
        onInterfaceLanguageChanged();
      }
    }
  }
  
  public void showSettingsList(SettingEntry.Item item, SettingsListFragment.Listener listener) {
    hideSettingsList();
    H ft = y().a();
    // indexOf gives -1 for an item not in the entries, and that -1 goes to the new list fragment
    // unchanged.
    int index = getSettings().getEntries().indexOf(item);
    SettingsListFragment frag = SettingsListFragment.newInstance(index);
    frag.setListener(listener);
    frag.a(ft, "Fragment-Settings-List");
  }
  
  protected void setSettings(AppSettings settings) {
    this.settings = settings;
  }
  
  public void showTitledMessage(String title, String body) {
    showMessageWithCallback(title, body, null, true);
  }
  
  /**
   * A non-null body is logged with the title as the log tag. Every message gets a single OK
   * button, and the listener is wrapped in MessageCallback so the message is dismissed before the
   * caller's listener runs.
   */
  public void showMessageWithCallback(String title, String body, MessageListener callback, boolean addOk)
  {
    if (body != null) {
      Log.i(title, body);
    }
    MessageData message = new MessageData(title, body);
    message.setButtons(EnumSet.of(MessageButton.OK));
    MessageCallback wrapperCallback = new MessageCallback(this, callback);
    message.setCallback(wrapperCallback);
    showMessage(message);
  }
  
  /**
   * The top of the visible frame is used first, clamped at 0. If that gives 0, the platform
   * dimension "status_bar_height" is read, and the result stays 0 when that resource isn't found.
   */
  public int getStatusBarHeight() {
    Rect rectangle = new Rect();
    Window window = getWindow();
    window.getDecorView().getWindowVisibleDisplayFrame(rectangle);
    int statusBarHeight = Math.max(rectangle.top, 0);
    
    if (statusBarHeight == 0) {
      int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
      
      if (resourceId > 0) {
        statusBarHeight = getResources().getDimensionPixelSize(resourceId);
      }
    }
    return statusBarHeight;
  }
  
  /**
   * The drawable is copied from its constant state and mutated so the color filter doesn't change
   * other drawables sharing that state; SRC_ATOP tints the opaque pixels with the color.
   */
  protected Drawable getTintedDrawable(int resId, int color) {
    Drawable drawable = android.support.v4.content.a.c(this, resId);
    Drawable.ConstantState state = drawable.getConstantState();
    drawable = state.newDrawable();
    drawable.mutate();
    drawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
    return drawable;
  }
  
  /**
   * Loggable messages are logged as "title: text", or as just the text when there is no title. Any
   * current message fragment is passed to trans.c before the new one is given the same tag.
   */
  public void replaceMessage(MessageData messageData) {
    if (messageData.isLoggable()) {
      String text = messageData.getText();
      String body = messageData.hasTitle() ? 
        messageData.getTitle() + ": " + text : text;
      Log.i("Message", body);
    }
    MessageFragment oldFragment = getMessageFragment();
    H trans = y().a();
    if (oldFragment != null) {
      trans.c(oldFragment);
    }
    MessageFragment fragment = MessageFragment.newInstance(messageData);
    fragment.a(trans, "Fragment-Message");
  }
  
  /**
   * No listener is given, so pressing OK only dismisses the message.
   */
  public void showBlockingMessage(String title, String body) { showMessageWithCallback(title, body, null, false); }
  
  protected void onLockStateChanged(boolean isOpen) {}
  
  /**
   * Needs a session; gives an empty string when no PIN id is stored.
   */
  protected String getTransactionPin() {
    Session session = getTransactionApi();
    String pin = session.getStore().getString("transaction-pin", "");
    return pin;
  }
  
  @Override
  public void onAccessCodeChanged(String userId) {
    // Acts only when userId equals the access config id. ReopenRunnable then runs after 400 ms on
    // a Handler tied to the calling thread's looper and calls clearFragmentsAndReset.
    Session session = getTransactionApi();
    if (session != null) {
      AccessConfig config = session.getAccessConfig();
      String id = config.getId();
      if (id.equals(userId)) {
        Handler h = new Handler();
        h.postDelayed(new ReopenRunnable(this), 400L);
      }
    }
  }
  
  protected void setHomeEnabled(boolean enabled) {
    this.homeEnabled = enabled;
  }
  
  public boolean isMessageShown() {
    return getMessageFragment() != null;
  }
  
  public void showMessageBody(String body) {
    showMessageWithCallback("", body, null, false);
  }
  
  protected boolean hasTransactionPin() { return StringUtils.isNotEmpty(getTransactionPin()); }
  
  /**
   * The content is trimmed first, so device ids with surrounding spaces give the same code. The
   * config is seeded on the first call that finds it unseeded.
   */
  public String encodeAccessCode(String content)
  {
    content = content.trim();
    Session session = getTransactionApi();
    AccessConfig accessConfig = session.getAccessConfig();
    if (!accessConfig.isSeeded()) {
      accessConfig.seed("ACCESS_CODE_SEED");
    }
    String encoded = "";
    String algorithm = accessConfig.getOptions().getString("access-code-algorithm");
    if (algorithm.equals("A")) {
      encoded = computeCodeByAlgorithmA(content, accessConfig);
    }
    else {
      // Every algorithm other than "A" is handled as "B"
      encoded = computeCodeByAlgorithmB(content, accessConfig);
    }
    return encoded;
  }
  
  @SuppressLint({"NewApi"})
  protected void setImmersiveUi() {
    // The new bits are ORed into the current visibility, so flags set elsewhere survive;
    // clearImmersiveUi removes only these two.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      View decor = getWindow().getDecorView();
      int flags = decor.getSystemUiVisibility();
      // Below API 19 only low profile is used.
      flags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
      flags |= View.SYSTEM_UI_FLAG_IMMERSIVE;
      decor.setSystemUiVisibility(flags);
    }
    else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      setLowProfileUi();
    }
  }
  
  protected String getLocalizedString(String key) {
    return Translator.INSTANCE.translate(key);
  }
  
  /**
   * Dismisses only the dialog from the last initProgressDialog call, and does nothing if there was
   * none.
   */
  protected void dismissProgress() {
    if (this.progressDialog != null)
      this.progressDialog.dismiss();
  }
  
  @SuppressLint({"NewApi"})
  protected void setFullscreenFlags() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      Window window = getWindow();
      // FLAG_FORCE_NOT_FULLSCREEN is cleared so it doesn't override them.
      window.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
      window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
      window.clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
    }
  }
  
  /**
   * Runs only when there is a session that reports pending sync; the sync manager is reset before
   * it starts.
   */
  protected void syncPendingData() {
    Session session = getTransactionApi();
    if ((session != null) && (session.hasPendingSync())) {
      SyncManager syncManager = getAppState().getSyncManager();
      syncManager.reset();
      syncManager.start();
    }
  }
  
  protected void onCalculatorShown() {}
  
  public boolean isHomeEnabled() {
    return this.homeEnabled;
  }
  
  /**
   * Returns isDeviceAllowed only for the CODE_REQUIRED access type; any other type, or no session,
   * gives false. A true result lets a registered device skip the code entry in
   * checkAccessPermission.
   */
  protected boolean requiresAccessCode() {
    Session session = getTransactionApi();
    if (session != null) {
      AccessConfig accessConfig = session.getAccessConfig();
      if (accessConfig.getAccessType() == AccessType.CODE_REQUIRED) {
        return isDeviceAllowed(accessConfig);
      }
    }
    return false;
  }
  
  /**
   * Code 200 runs the access check again after permission was granted. Codes 201 and 202 do
   * nothing, 203 notifies the share fragment if one exists, and any other code is ignored.
   */
  protected void handleRequestCode(int requestCode) {
    switch (requestCode) {
    case 200: 
      checkAccessPermission();break;
    case 201: 
    case 202: break;
    case 203: 
      l shareFrag = y().a("Fragment-Share");
      if (shareFrag != null) {
        ((ShareFragment)shareFrag).onPermissionGranted();
      }
      break;
    }
  }
  
  protected boolean isRightToLeft() {
    return getLayoutDirection() == View.LAYOUT_DIRECTION_RTL;
  }
  
  /**
   * After showFragment, peekTransactionId returns the id it just used, and that id is stored as
   * the transaction PIN. With a count of 0 before the call, the stored value is "tr-1". Needs a
   * session.
   */
  protected void showPinEntry(int requestCode) {
    PinEntryFragment f = PinEntryFragment.newInstance(requestCode);
    showFragment(f, "Fragment-PIN-Entry");
    
    Session session = getTransactionApi();
    session.getStore().putString("transaction-pin", peekTransactionId());
  }
  
  protected boolean isPinRequired() {
    return this.pinRequired;
  }
  
  protected void setScreenMode(int value) {
    this.screenMode = value;
  }
  
  protected boolean isDrawerClosed() {
    return !isDrawerOpen();
  }
  
  public void onMessageAction(int progress) {
    MessageFragment fragment = getMessageFragment();
    if (fragment != null) {
      fragment.onAction(progress);
    }
  }
  
  protected boolean isDrawerOpen() { return (this.drawerLayout != null) && (this.drawerLayout.f(Gravity.START)); }
  
  @Override
  @SuppressLint({"NewApi"})
  public View onCreateView(View parent, String name, Context context, AttributeSet attrs)
  {
    // Below API 11 this returns null without calling the superclass; from API 11 on, the
    // superclass decides.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
      return super.onCreateView(parent, name, context, attrs);
    }
    return null;
  }
  
  @Override
  protected void onPause()
  {
    super.onPause();
    // The application records the pause, so onRequestPermissionsResult can tell whether to handle
    // a grant now or keep it pending.
    getAppState().onActivityPaused();
  }
  
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
  {
    // Only the first grant result counts, and a denial or an empty result leaves nothing to do. A
    // grant that arrives while the activity is paused is stored on the application and replayed by
    // onResume.
    boolean granted = false;
    if ((grantResults.length > 0) && 
      (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
      granted = true;
    }
    if (granted) {
      BaseApplication app = getAppState();
      if (app.isActivityResumed()) {
        handleRequestCode(requestCode);
      } else {
        app.setPendingRequest(requestCode);
      }
    }
  }
  
  @Override
  protected void onResume() {
    super.onResume();
    BaseApplication app = getAppState();
    app.onActivityResumed();
    if (app.hasPendingRequest()) {
      int requestCode = app.getPendingRequestCode();
      // The pending code is cleared before it is handled, so each stored request is handled once.
      app.clearPendingRequest();
      handleRequestCode(requestCode);
    }
  }
  
  /**
   * A height equal to the width counts as portrait, which matches the strict comparison in
   * isLandscape.
   */
  public boolean isPortrait() {
    return getDisplayHeight() >= getDisplayWidth();
  }
  
  public boolean isLandscape() { return getDisplayHeight() < getDisplayWidth(); }
  
  @SuppressLint({"NewApi"})
  public boolean isNotFullscreen()
  {
    // Below API 16 the window always counts as not fullscreen.
    return (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) || (
      (getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == 0);
  }
  
  /**
   * Returns true unless fonts fail to load on a legacy device, and with no settings or session
   * nothing changes. When the session needs no PIN and the device is legacy, pinRequired takes the
   * font load result, and a failed load shows the native load message.
   */
  protected boolean initializeState() {
    boolean state = true;
    if (this.settings != null) {
      Session session = getTransactionApi();
      if (session != null) {
        this.pinRequired = session.isPinRequired();
        if (!this.pinRequired)
        {
          if (isLegacyDevice()) {
            FontProvider provider = getFontProvider();
            boolean loadedFonts = provider.ensureLoaded(this, this.settings);
            this.pinRequired = loadedFonts;
            state = loadedFonts;
            if (!state) {
              reportNativeLoadFailure();
            }
          }
        }
      }
    }
    return state;
  }
  
  protected void lockDrawer() {
    if (this.drawerLayout != null)
      this.drawerLayout.setDrawerLockMode(1);
  }
  
  protected void openDrawer() {
    if (this.drawerLayout != null)
      this.drawerLayout.h(Gravity.START);
  }
  
  public void dismissMessage() {
    MessageFragment message = getMessageFragment();
    if (message != null) {
      message.da();
    }
  }
  
  /**
   * Looks up the list fragment under its tag and passes it to trans.c; this runs before a new list
   * is shown and after each setting change.
   */
  public void hideSettingsList() {
    H trans = y().a();
    l lastFrag = 
      y().a("Fragment-Settings-List");
    if (lastFrag != null) {
      trans.c(lastFrag);
    }
    trans.a();
  }
  
  @SuppressLint({"NewApi"})
  protected void clearImmersiveUi() {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      View decor = getWindow().getDecorView();
      int flags = decor.getSystemUiVisibility();
      flags &= ~View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
      flags &= ~View.SYSTEM_UI_FLAG_IMMERSIVE;
      decor.setSystemUiVisibility(flags);
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
      clearLowProfileUi();
    }
  }
  
  /**
   * Each call replaces the stored dialog reference, so dismissProgress reaches only the newest
   * dialog.
   */
  protected void initProgressDialog()
  {
    this.progressDialog = LoadingDialog.show(this);
  }
  
  @SuppressLint({"NewApi"})
  protected void clearFullscreenFlags() {
    // Reverses setFullscreenFlags from API 16 on: force-not-fullscreen is added, and the no-limits
    // and fullscreen flags are cleared.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
      Window window = getWindow();
      window.addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
      window.clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
      window.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
  }
  
  /**
   * Checks an entered access code. A matching code is saved and the access check runs again.
   */
  static class AccessCodeCallback implements AccessCodeFragment.Listener {
    private final BaseActivity activity;
    
    AccessCodeCallback(BaseActivity activity) {
      this.activity = activity;
    }
    
    /**
     * Returns false on a mismatch and saves nothing. On a match, the code is saved before the
     * access check runs again, so the CODE_REQUIRED branch finds it through getSavedAccessCode.
     */
    @Override
    public boolean onAccessCodeEntered(String code) {
      if (!activity.matchAccessCode(code)) {
        return false;
      }
      activity.saveAccessCode(code);
      activity.checkAccessPermission();
      return true;
    }
  }
  
  /**
   * Closes the activity once access is denied.
   */
  static class DenyCallback implements MessageListener {
    private final BaseActivity activity;
    
    DenyCallback(BaseActivity activity) {
      this.activity = activity;
    }
    
    @Override
    public void onButtonPressed() {
      activity.finish();
    }
  }
  
  /**
   * Closes the message, then tells the caller's listener, if any.
   */
  static class MessageCallback implements MessageListener {
    private final BaseActivity activity;
    private final MessageListener callback;
    
    MessageCallback(BaseActivity activity, MessageListener callback) {
      this.activity = activity;
      this.callback = callback;
    }
    
    @Override
    public void onButtonPressed() {
      activity.dismissMessage();
      if (callback != null) {
        callback.onButtonPressed();
      }
    }
  }
  
  /**
   * Asks for the permissions that the access config requires, with request code 200.
   */
  static class PermissionCallback implements MessageListener {
    private final BaseActivity activity;
    
    PermissionCallback(BaseActivity activity) {
      this.activity = activity;
    }
    
    /**
     * The answer comes back through onRequestPermissionsResult, which sends code 200 on to
     * checkAccessPermission.
     */
    @Override
    public void onButtonPressed() {
      activity.requestPermissions(activity.createListener().getPermissions(), 200);
    }
  }
  
  /**
   * Opens the app after the calculator.
   */
  static class ReopenRunnable implements Runnable {
    private final BaseActivity activity;
    
    ReopenRunnable(BaseActivity activity) {
      this.activity = activity;
    }
    
    /**
     * Runs on the Handler 400 ms after onAccessCodeChanged accepted the config id.
     */
    @Override
    public void run() {
      activity.clearFragmentsAndReset();
    }
  }
  
  /**
   * Closes the activity once the trial message is read.
   */
  static class StartDateCallback implements MessageListener {
    private final BaseActivity activity;
    
    StartDateCallback(BaseActivity activity) {
      this.activity = activity;
    }
    
    @Override
    public void onButtonPressed() {
      activity.finish();
    }
  }
}
