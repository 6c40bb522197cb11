/*
 * Shows a single numeric input whose digits are masked, with the translated "PIN_Enter" text as
 * its hint. The request code given to newInstance is kept in the fragment's arguments.
 */
package app.core.lib.android.ui.fragments;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import app.base.core.common.util.Translator;

/**
 * The PIN screen: a hidden numeric input for the PIN of the request it was opened for.
 */
public class PinEntryFragment extends android.support.v4.app.l {
    public static PinEntryFragment newInstance(int requestCode) {
        final PinEntryFragment fragment = new PinEntryFragment();
        final Bundle args = new Bundle();
        args.putInt("requestCode", requestCode);
        fragment.m(args);
        return fragment;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final EditText input = new EditText(d());
        // The number class brings up a numeric keyboard and the password variation hides the typed
        // digits.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        input.setHint(Translator.INSTANCE.translate("PIN_Enter"));
        return input;
    }
}
