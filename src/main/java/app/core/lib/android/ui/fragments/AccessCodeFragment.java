package app.core.lib.android.ui.fragments;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import app.base.core.common.util.Translator;

/**
 * Asks for the access code. The entered code goes to the listener; the input closes only when the
 * listener takes the code, and can't be cancelled.
 */
public class AccessCodeFragment extends android.support.v4.app.h {
    private Listener listener;

    public interface Listener {
        /**
         * True when the code opens the app.
         */
        boolean onAccessCodeEntered(String code);
    }

    /**
     * The input keeps the given top margin clear, e.g. for the status bar.
     */
    public static AccessCodeFragment newInstance(int topMargin) {
        final AccessCodeFragment fragment = new AccessCodeFragment();
        final Bundle args = new Bundle();
        args.putInt("topMargin", topMargin);
        fragment.m(args);
        return fragment;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        // Back and touches outside the dialog don't close it. Only an accepted code does.
        setCancelable(false);
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final LinearLayout layout = new LinearLayout(d());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(0, i().getInt("topMargin"), 0, 0);
        final EditText input = new EditText(d());
        // Numbers only. The code goes to the listener as text, so leading zeros are kept.
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        input.setHint(Translator.INSTANCE.translate("Access_Code_Enter"));
        layout.addView(input);
        final Button okButton = new Button(d());
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Needs setListener before OK is pressed. The listener lives in a field, not in
                // the arguments, so a recreated fragment needs it set again.
                if (listener.onAccessCodeEntered(input.getText().toString())) {
                    da();
                } else {
                    // A code that isn't accepted is cleared for another try, and the input stays
                    // open.
                    input.setText("");
                }
            }
        });
        layout.addView(okButton);
        return layout;
    }
}
