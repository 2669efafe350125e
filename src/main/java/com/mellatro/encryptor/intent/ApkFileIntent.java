/*
 * Builds an ACTION_VIEW intent for a file path with the Android package archive MIME type, so a
 * package installer can handle it.
 */
package com.mellatro.encryptor.intent;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

public class ApkFileIntent implements FileIntent {

    @Override
    public Intent getIntent(String absolutePath) {

        Intent intent = new Intent(Intent.ACTION_VIEW);
        Uri uri = Uri.fromFile(new File(absolutePath));
        intent.setDataAndType(uri, "application/vnd.android.package-archive");
        return intent;
    }

}
