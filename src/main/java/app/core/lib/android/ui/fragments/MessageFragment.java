/*
 * Builds an AlertDialog from the MessageData given to newInstance, adding the title only when it
 * is non-empty and the OK button only when the message's buttons include OK. A ProgressMessage may
 * also get a Cancel button and, when its type is DETERMINATE, a horizontal bar that later onAction
 * calls move. Both buttons go through ButtonListener, which does nothing for a null listener.
 */
package app.core.lib.android.ui.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ProgressBar;

import app.base.core.common.model.ProgressType;
import app.core.lib.model.common.config.MessageButton;

import c.a.a.a.a.ui.ProgressMessage;

import org.sil.app.android.common.components.MessageListener;

/**
 * Shows a message as a dialog with its buttons. OK tells the message's callback, Cancel the cancel
 * listener of a progress message; either closes the dialog. A determinate progress message shows a
 * bar that onAction moves.
 */
public class MessageFragment extends android.support.v4.app.h {
    private MessageData data;
    /**
     * Stays null unless a determinate progress message built a bar, so onAction does nothing for
     * other messages.
     */
    private ProgressBar progressBar = null;

    public static MessageFragment newInstance(MessageData data) {
        final MessageFragment fragment = new MessageFragment();
        // onCreateDialog reads data, so the fragment must come from newInstance; otherwise data is
        // null.
        fragment.data = data;
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final AlertDialog.Builder builder = new AlertDialog.Builder(d());
        if (data.hasTitle()) {
            builder.setTitle(data.getTitle());
        }
        builder.setMessage(data.getText());
        if (data.getButtons().contains(MessageButton.OK)) {
            builder.setPositiveButton(android.R.string.ok, new ButtonListener(data.getCallback()));
        }
        if (data instanceof ProgressMessage) {
            final ProgressMessage progress = (ProgressMessage)data;
            // CANCEL only counts for progress messages; a plain message listing CANCEL shows no
            // Cancel button.
            if (data.getButtons().contains(MessageButton.CANCEL)) {
                builder.setNegativeButton(android.R.string.cancel, new ButtonListener(progress.getCancelListener()));
            }
            if (progress.getProgressType() == ProgressType.DETERMINATE) {
                progressBar = new ProgressBar(d(), null, android.R.attr.progressBarStyleHorizontal);
                // A maximum of 100 lets onAction take a percentage directly, e.g. 40 fills two
                // fifths of the bar.
                progressBar.setMax(100);
                builder.setView(progressBar);
            }
        }
        return builder.create();
    }

    /**
     * Sets the progress, from 0 to 100, of a determinate progress message.
     */
    public void onAction(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    private static class ButtonListener implements DialogInterface.OnClickListener {
        private final MessageListener listener;

        ButtonListener(MessageListener listener) {
            this.listener = listener;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // A message without a callback still closes on the button press; nothing is called.
            if (listener != null) {
                listener.onButtonPressed();
            }
        }
    }
}
