/*
 * Opens a single-choice dialog for the setting at the index given to newInstance in the project's
 * setting list. Option values and their translated labels are lined up by position. A tap writes
 * the chosen value into the setting and passes the setting to the listener.
 */
package app.core.lib.android.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import app.base.core.common.model.settings.Setting;
import app.core.lib.model.common.config.SettingEntry;

import c.a.a.a.a.ui.BaseDialogFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the options of a LIST setting. The chosen option becomes the setting's value and the
 * setting goes to the listener.
 */
public class SettingsListFragment extends BaseDialogFragment {
    private Listener listener;

    public interface Listener {
        void onSettingChanged(SettingEntry.Item item);
    }

    public static SettingsListFragment newInstance(int index) {
        final SettingsListFragment fragment = new SettingsListFragment();
        final Bundle args = new Bundle();
        args.putInt("index", index);
        fragment.m(args);
        return fragment;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The index must lie within the setting list; a setting with no options shows an empty
        // list.
        final Setting setting = getProject().getSettingList().get(i().getInt("index"));
        // Copying the keys keeps the data's order, so position n in labels and in values is the
        // same option.
        final List<String> values = new ArrayList<>(setting.getOptions().keySet());
        final String[] labels = new String[values.size()];
        for (int n = 0; n < labels.length; n++) {
            labels[n] = translate(setting.getOptions().get(values.get(n)));
        }
        return new AlertDialog.Builder(d())
                .setTitle(translate(setting.getTitle()))
                .setSingleChoiceItems(labels, values.indexOf(setting.getValue()),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // The setting is changed in place before the listener is told, so
                                // the listener sees the new value.
                                setting.setValue(values.get(which));
                                listener.onSettingChanged(setting);
                            }
                        })
                .create();
    }
}
