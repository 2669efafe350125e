/*
 * Builds a view intent that opens a local path as a PowerPoint presentation.
 */
package com.mellatro.encryptor.intent;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class PptFileIntent implements FileIntent {

    @Override
    public Intent getIntent(String absolutePath) {

        // ACTION_VIEW asks for a viewer, and the intent is only returned here, not started.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(new File(absolutePath));
        intent.setDataAndType(uri, "application/vnd.ms-powerpoint");
        return intent;
    }

}
