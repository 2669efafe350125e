/*
 * An AlertDialog with the same shape as the password dialog: plain path, cipher path and an int
 * code, stored by the constructor.
 */
package com.mellatro.encryptor.dialog;

import android.app.AlertDialog;
import android.content.Context;

public class FileExistsDialog extends AlertDialog {
    public String plainFile;
    public String cipherFile;
    public int what;

    public FileExistsDialog(Context context, String plainFile,
                            String cipherFile, int what) {
        super(context);
        this.plainFile = plainFile;
        this.cipherFile = cipherFile;
        this.what = what;
    }

}
