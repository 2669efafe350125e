/*
 * An AlertDialog that carries one ActionMessage in a public field, set by its constructor, for
 * whatever handles the dialog.
 */
package com.mellatro.encryptor.dialog;

import android.app.AlertDialog;
import android.content.Context;

import com.mellatro.encryptor.domain.ActionMessage;

public class ActionConfirmDialog extends AlertDialog {
    public ActionMessage actionMessage;

    public ActionConfirmDialog(Context context,ActionMessage actionMessage) {
        super(context);

        this.actionMessage = actionMessage;
    }

}
