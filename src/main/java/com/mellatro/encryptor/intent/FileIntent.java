/*
 * Strategy that turns an absolute file path into an Intent that opens the file.
 */
package com.mellatro.encryptor.intent;

import android.content.Intent;

public interface FileIntent {
    Intent getIntent(String absolutePath);
}
