/*
 * Builds a calculator screen in code: a text display above a four-column grid with one button per
 * character of KEYS, all handled by onClick. Digits build the current number, an operator folds it
 * into the running total with the operator before it, '=' does the same and clears the operator,
 * and C resets. After every key the new display text goes to the listener, when one is set.
 */
package app.core.lib.android.ui.fragments;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * A calculator for + - * /, worked left to right. Each key press reports the display to the
 * listener.
 */
public class CalculatorFragment extends android.support.v4.app.l implements View.OnClickListener {
    /**
     * Read row by row into the 4-column grid: 789/, 456*, 123-, C0=+; the button text is the key
     * that onClick reads back.
     */
    private static final String KEYS = "789/456*123-C0=+";
    private Listener listener;
    private TextView display;
    private double total = 0;
    /**
     * 0 means no operator is waiting; otherwise it is applied between total and the next number.
     */
    private char operator = 0;
    /**
     * True after an operator, '=' or C, so the next digit starts a new number instead of extending
     * the shown one.
     */
    private boolean newNumber = true;

    public interface Listener {
        void onAccessCodeChanged(String display);
    }

    public static CalculatorFragment newInstance() {
        return new CalculatorFragment();
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final LinearLayout layout = new LinearLayout(d());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setBackgroundColor(0xFFFFFFFF);
        display = new TextView(d());
        display.setTextSize(32);
        display.setGravity(Gravity.END);
        display.setText("0");
        layout.addView(display);
        final GridLayout keys = new GridLayout(d());
        keys.setColumnCount(4);
        for (int n = 0; n < KEYS.length(); n++) {
            final Button key = new Button(d());
            key.setText(String.valueOf(KEYS.charAt(n)));
            key.setOnClickListener(this);
            keys.addView(key);
        }
        layout.addView(keys);
        return layout;
    }

    @Override
    public void onClick(View view) {
        final char key = ((Button)view).getText().charAt(0);
        String text = display.getText().toString();
        if (Character.isDigit(key)) {
            // A lone 0 is replaced rather than extended, e.g. 0 then 7 shows 7, not 07.
            text = newNumber || text.equals("0") ? String.valueOf(key) : text + key;
            newNumber = false;
        } else if (key == 'C') {
            total = 0;
            operator = 0;
            newNumber = true;
            text = "0";
        } else {
            // Evaluation is strictly left to right with no precedence, e.g. 2 + 3 * 4 = shows 5 at
            // '*' and 20 at '=', not 14.
            total = operator == 0 ? Double.parseDouble(text) : apply(total, operator, Double.parseDouble(text));
            operator = key == '=' ? 0 : key;
            newNumber = true;
            // Whole finite results show without a decimal point, e.g. 20.0 as 20; others use
            // Double.toString, e.g. 1 / 4 = shows 0.25 and 1 / 0 = shows Infinity.
            text = total == Math.rint(total) && !Double.isInfinite(total)
                    ? Long.toString((long)total) : Double.toString(total);
        }
        display.setText(text);
        if (listener != null) {
            listener.onAccessCodeChanged(text);
        }
    }

    private static double apply(double left, char operator, double right) {
        switch (operator) {
        case '+':
            return left + right;
        case '-':
            return left - right;
        case '*':
            return left * right;
        // Any other operator divides, so dividing by zero yields Infinity or NaN rather than
        // throwing.
        default:
            return left / right;
        }
    }
}
