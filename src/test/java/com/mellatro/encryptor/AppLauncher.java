/*
 * Runs the app's first screen headlessly and prints it. The launcher class is looked up through
 * the package manager rather than named. AsyncTask work goes to a paused executor, and the main
 * looper and that executor are drained in turn until no task is left. Only then are the title, the
 * path header and each entry read, so the printed list is the finished one.
 */
package com.mellatro.encryptor;

import static org.robolectric.Shadows.shadowOf;

import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.mellatro.encryptor.domain.CipherFile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app in Robolectric, the Android host here: mvn -B test -Dtest=AppLauncher
 * It launches the manifest's launcher activity, lets the file list load and prints the screen.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        PausedExecutorService background = new PausedExecutorService();
        // The paused executor holds each AsyncTask body until runAll, so this method decides when
        // background loading happens.
        ShadowPausedAsyncTask.overrideExecutor(background);
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws ClassCastException if the launcher is not a ListActivity; the list
        // adapter read below needs one.
        Class<? extends ListActivity> launcher = Class.forName(launch.getComponent().getClassName())
                .asSubclass(ListActivity.class);
        ListActivity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        // A finished task posts its result to the main looper, and that can start another task, so
        // the loop runs until runAll found nothing to do.
        do {
            shadowOf(Looper.getMainLooper()).idle();
        } while (background.runAll() > 0);

        System.out.println("== " + activity.getTitle() + " ==");
        System.out.println(((TextView) activity.findViewById(R.id.titleView)).getText());
        ListAdapter entries = activity.getListAdapter();
        for (int i = 0; i < entries.getCount(); i++) {
            CipherFile f = (CipherFile) entries.getItem(i);
            System.out.println((f.isDirectory() ? "  [folder] " : "  ") + f.getName());
        }
        // An empty listing prints the activity's placeholder text instead of entries.
        if (entries.isEmpty()) {
            System.out.println("  " + ((TextView) activity.findViewById(R.id.noFileText)).getText());
        }
    }
}
