/*
 * Shows the project's settings as an HTML page and keeps it in step with saved preferences.
 * loadContent reloads the settings and rebuilds the whole page. Clicks on links whose target
 * starts with "I-" pick a setting by index and either open a list chooser or toggle a checkbox.
 * onSettingChanged saves a changed setting and then rebuilds the page or patches one row through
 * JavaScript, where a setting's index in getSettingList is the row number the page scripts use.
 */
package c.a.a.a.a.ui;

import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;

import app.ui.BaseActivity;
import app.base.core.common.html.SettingsPageBuilder;
import app.base.core.common.model.settings.Setting;
import app.base.core.common.model.settings.SettingList;
import app.base.core.common.util.StringUtils;

public abstract class SettingsFragment extends BaseContentFragment {
    @Override
    protected String getBodyClass() {
        return "body.settings";
    }

    /**
     * Hook run first in every loadContent, including the reloads from onSettingChanged.
     */
    protected void onBeforeLoad() {
    }

    @Override
    protected void loadContent() {
        this.onBeforeLoad();

        // Build settings html
        final SettingsPageBuilder builder = new SettingsPageBuilder(getProject());
        // Settings are loaded and the view cleared before the HTML is built and loaded.
        this.getSettingsManager().loadSettings();
        this.getWebView().clear();
        final String htmlContent = builder.buildHtml();
        this.getWebView().loadHtml(htmlContent);
    }

    public void onSettingChanged(Setting selSetting) {
        // Save setting
        getSettingsManager().saveSetting(selSetting);

        final String settingId = selSetting.getId();
        // Language and layout direction affect the whole page, so it is rebuilt instead of
        // patched.
        if (settingId.equals("interface-language")
                || settingId.equals("app-layout-direction")) {
            // update html if language changes
            loadContent();
        } else {
            // modify html pane
            final String summary = translate(selSetting.getSummary());
            // The setting's index in getSettingList picks the row. The translated summary, with its
            // backslashes and single quotes escaped, is placed inside single quotes as a JavaScript
            // string, e.g. changeSummary(2, 'text').
            final String settingJS = "changeSummary("
                    + getSettingList().indexOf(selSetting) + ", '"
                    + String.valueOf(summary).replace("\\", "\\\\").replace("'", "\\'") + "')";
            getWebView().runJavaScript(settingJS);
        }
    }

    protected SettingList getSettingList() {
        return getProject().getSettingList();
    }

    @Override
    @SuppressLint({"CommitPrefEdits", "ApplySharedPref"})
    protected void onItemClicked(String link) {
        final String target = StringUtils.getLinkTarget(link);
        if (target.startsWith("I-")) {
            // retrieve the checkbox in the UI code
            final String code = target.substring(2);
            // A target of "I-3" gives code "3" and index 3 into getSettingList.
            final int i = StringUtils.toInt(code);
            final Setting selSetting = getSettingList().get(i);
            switch (selSetting.getType()) {
            // activity is cast to BaseActivity, so the host must be one.
            case LIST:
                final BaseActivity baseActivity = (BaseActivity)activity;
                baseActivity.showSettingsList(selSetting, baseActivity);
                break;
            case CHECKBOX:
                // toggle the checkbox
                selSetting.setChecked(!selSetting.isChecked());

                // store the checkbox in the settings
                final SharedPreferences.Editor editor = this.getApp()
                        .getPreferences().edit();
                editor.putBoolean(selSetting.getId(), selSetting.isChecked());
                // commit writes synchronously, before applySettings runs.
                editor.commit();

                getSettingsManager().applySettings();

                // update the checkbox in the HTML view
                final String settingJS = "changeCheckbox("
                        + i
                        + ", "
                        + Boolean.toString(selSetting.isChecked())
                        + ")";
                // E.g. turning on the setting at index 3 runs changeCheckbox(3, true).
                getWebView().runJavaScript(settingJS);
                break;
            default:
                break;
            }
        }
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
    }
}
