/*
 * Drives EncryptorActivity under Robolectric as a user would, through its list rows, context
 * menus, dialogs, buttons, options menu, back key and preferences. Each test then checks the
 * listing, the bytes on disk and the toasts. Every test works in its own folder under /sdcard, so
 * that folder also shows in the home listing, and the folder is removed afterwards. AsyncTask work
 * is queued on a paused executor, and every helper that acts ends with settle. That way an
 * assertion only ever sees finished loads, dialogs and file operations.
 */
package com.mellatro.encryptor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Adapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.mellatro.encryptor.dialog.EnterPasswordDialog;
import com.mellatro.encryptor.domain.CipherFile;
import com.mellatro.encryptor.settings.SettingsActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/** Each job as a user does it, through EncryptorActivity as the manifest starts it. */
@RunWith(RobolectricTestRunner.class)
public class EncryptorActivityTest {
    static final File HOME = new File("/sdcard");
    /**
     * 56 bytes of known text, written as plain content and compared byte for byte after round
     * trips.
     */
    static final byte[] CONTENT = "The quick brown fox jumps over the lazy dog, 0123456789.".getBytes();
    static final String PASSWORD = "password";

    /**
     * One executor per test instance. start installs it before the activity exists, so every
     * AsyncTask the activity starts waits here until settle runs it.
     */
    final PausedExecutorService background = new PausedExecutorService();
    File dir;
    ActivityController<EncryptorActivity> controller;
    EncryptorActivity activity;

    @Before
    public void start() throws Exception {
        // The nanoTime suffix keeps the folder name unique, so a leftover from an earlier run
        // cannot clash; if mkdirs fails the test stops at once.
        dir = new File(HOME, "encryptor-test-" + System.nanoTime());
        assertTrue(dir.mkdirs());
        ShadowPausedAsyncTask.overrideExecutor(background);
        // setup runs create, start and resume; the settle call that follows lets the first listing
        // of /sdcard finish loading.
        controller = Robolectric.buildActivity(EncryptorActivity.class).setup();
        activity = controller.get();
        settle();
    }

    @After
    public void removeFolder() {
        delete(dir);
    }

    /**
     * Removes depth first. listFiles returns null for a plain or missing file, which ends the
     * recursion, and a folder is deleted only after its children because File.delete fails on a
     * non-empty folder. Failed deletes are ignored.
     */
    static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        f.delete();
    }

    /** Runs the background tasks and the main looper until both are idle. */
    void settle() {
        do {
            // idleFor also moves the paused clock on by 100 ms, so posts delayed by up to that
            // much run as well. The loop repeats while runAll ran any task, because a finished
            // task posts to the looper and may start more tasks.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        } while (background.runAll() > 0);
    }

    static File write(File file, byte[] bytes) throws Exception {
        // Creates the file, or truncates it if it exists.
        Files.write(file.toPath(), bytes);
        return file;
    }

    /**
     * Entry names in adapter order, which is the order the list shows.
     */
    List<String> names() {
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < activity.getListAdapter().getCount(); i++) {
            names.add(((CipherFile) activity.getListAdapter().getItem(i)).getName());
        }
        return names;
    }

    static ListView layout(ListView list) {
        // A ListView creates row views only once it is measured and laid out. A height of 100000
        // pixels leaves room for every row, so a child index equals its adapter position.
        list.measure(0, 0);
        list.layout(0, 0, 480, 100000);
        return list;
    }

    View row(String name) {
        // indexOf gives -1 for an absent name, and getChildAt(-1) returns null.
        return layout(activity.getListView()).getChildAt(names().indexOf(name));
    }

    void tap(String name) {
        ListView list = activity.getListView();
        int position = names().indexOf(name);
        // performItemClick calls the list's item click listener with the row view, as a tap on it
        // would.
        list.performItemClick(row(name), position, position);
        settle();
    }

    void click(int buttonId) {
        activity.findViewById(buttonId).performClick();
        settle();
    }

    /** Long-presses an entry and returns the context menu's items. */
    List<String> contextMenu(String name) {
        // The context menu opens as the latest dialog, an AlertDialog, and its list adapter holds
        // the item titles.
        activity.getListView().showContextMenuForChild(row(name));
        settle();
        List<String> items = new ArrayList<String>();
        Adapter adapter = shadowOf(latestAlert()).getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            items.add(adapter.getItem(i).toString());
        }
        return items;
    }

    static AlertDialog latestAlert() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Long-presses an entry, picks an item of its context menu and returns the menu's items. */
    List<String> choose(String name, String item) {
        List<String> items = contextMenu(name);
        // clickOnItem takes a position, and a title that is not in the menu gives -1.
        shadowOf(latestAlert()).clickOnItem(items.indexOf(item));
        settle();
        return items;
    }

    void confirm() {
        // Presses the positive button of whichever dialog opened last, so the caller must know
        // which dialog that is.
        latestAlert().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
    }

    void enterPassword(String password) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The password dialog must be the latest dialog and must be showing. confirm then casts it
        // to AlertDialog.
        assertTrue(dialog instanceof EnterPasswordDialog && dialog.isShowing());
        ((TextView) dialog.findViewById(R.id.passwordView)).setText(password);
        confirm();
    }

    void useAlgorithm(String algorithm) {
        // commit writes synchronously, so the value is stored before the activity resumes.
        PreferenceManager.getDefaultSharedPreferences(activity).edit()
                .putString("encrypt_algorithm", algorithm).commit();
        // The tests expect the activity to read the algorithm again when it resumes.
        controller.pause().resume();
    }

    void menu(int itemId) {
        // Runs the handler of an options-menu item directly, without opening the menu panel.
        activity.getWindow().performPanelIdentifierAction(Window.FEATURE_OPTIONS_PANEL, itemId, 0);
        settle();
    }

    void back() {
        // Sends both key down and key up, so the back press is handled whichever of the two the
        // activity acts on.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        settle();
    }

    /**
     * The expected listing is rebuilt from disk rather than hard-coded, since /sdcard may hold
     * other entries.
     */
    @Test
    public void startListsHomeFoldersFirstWithoutHiddenAndWritesKeys() {
        assertEquals("/sdcard", activity.titleView.getText().toString());
        File[] visible = HOME.listFiles(f -> !f.isHidden());
        // false sorts before true, so entries whose isFile is false (folders) come first, then
        // names in case-sensitive String order.
        Arrays.sort(visible, Comparator.comparing(File::isFile).thenComparing(File::getName));
        List<String> expected = new ArrayList<String>();
        for (File f : visible) {
            expected.add(f.getName());
        }
        assertEquals(expected, names());
        assertTrue(names().contains(dir.getName()));
        // Start-up must leave a non-empty key file for each of the three block ciphers in the
        // app's private files folder.
        for (String algorithm : new String[] {"DES", "DESede", "AES"}) {
            assertTrue(algorithm, new File(activity.getFilesDir(), algorithm + ".dat").length() > 0);
        }
    }

    @Test
    public void browseTapUpHomeRefreshAndBack() throws Exception {
        new File(dir, "sub").mkdir();
        write(new File(dir, "b.txt"), CONTENT);
        write(new File(dir, "B.txt"), CONTENT);
        write(new File(dir, ".hidden"), CONTENT);
        tap(dir.getName());
        assertEquals(dir.getAbsolutePath(), activity.titleView.getText().toString());
        // 'B' (66) sorts before 'b' (98), and .hidden is left out.
        assertEquals(Arrays.asList("sub", "B.txt", "b.txt"), names());

        write(new File(dir, "new.txt"), CONTENT);
        click(R.id.refreshButton);
        // new.txt shows only after the refresh button reloads the folder.
        assertEquals(Arrays.asList("sub", "B.txt", "b.txt", "new.txt"), names());

        tap("sub");
        assertEquals(new File(dir, "sub").getAbsolutePath(), activity.titleView.getText().toString());
        click(R.id.upButton);
        assertEquals(dir.getAbsolutePath(), activity.titleView.getText().toString());
        // The first of these two presses reaches /sdcard; the second shows that up does not climb
        // above the home folder.
        click(R.id.upButton);
        click(R.id.upButton);
        assertEquals("/sdcard", activity.titleView.getText().toString());

        tap(dir.getName());
        tap("sub");
        // Home jumps straight back from two levels down.
        click(R.id.homeButton);
        assertEquals("/sdcard", activity.titleView.getText().toString());

        tap(dir.getName());
        // Inside a folder, back goes to the parent instead of leaving the activity.
        back();
        assertEquals("/sdcard", activity.titleView.getText().toString());
        // At home the first back only warns with a toast; the second finishes the activity.
        back();
        assertEquals(activity.getString(R.string.press_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }

    /** The media store that the host lacks: one image row, whose mini thumbnail is the given file. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Collects every cursor handed out, so the test can check that each was closed. The field
         * is static because Robolectric creates the provider instance.
         */
        static final List<Cursor> cursors = new ArrayList<Cursor>();
        /**
         * The file path answered to the thumbnails query; the test sets it before the listing
         * loads.
         */
        static String thumbnail;

        public boolean onCreate() { return true; }
        /**
         * Each row holds one value, so the caller must ask for exactly one column; MatrixCursor
         * rejects a row whose length differs from the projection. A path ending in "thumbnails"
         * gets the thumbnail file path, and any other query gets the id 1.
         */
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[] {uri.getPath().endsWith("thumbnails") ? thumbnail : 1L});
            cursors.add(cursor);
            return cursor;
        }
        public String getType(Uri uri) { return null; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] args) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Test
    public void imageRowsShowTheirOwnThumbnail() throws Exception {
        // Registers the provider under the "media" authority, the one MediaStore content URIs use.
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        // The leading dot hides the thumbnail from the listing, so only a.png and b.txt show.
        File thumbnail = new File(dir, ".thumb.png");
        try (FileOutputStream out = new FileOutputStream(thumbnail)) {
            Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        MediaStoreProvider.thumbnail = thumbnail.getAbsolutePath();
        write(new File(dir, "a.png"), CONTENT);
        write(new File(dir, "b.txt"), CONTENT);
        tap(dir.getName());
        CipherFile image = activity.fileListAdapter.getItem(names().indexOf("a.png"));
        // The row for a.png must display the very bitmap that its entry caches.
        assertSame(image.iconBitmap, icon(row("a.png")));

        // A row reused for b.txt before a.png's thumbnail is ready keeps b.txt's icon.
        image.iconBitmap = null;
        // Clearing the cache makes getView start a new thumbnail load for a.png. The same view is
        // then rebound to b.txt before settle lets that load finish.
        View view = activity.fileListAdapter.getView(names().indexOf("a.png"), null, activity.getListView());
        activity.fileListAdapter.getView(names().indexOf("b.txt"), view, activity.getListView());
        settle();
        // The load still completes and caches its bitmap on the entry, but it must not be drawn
        // into the view that now shows b.txt.
        assertNotNull(image.iconBitmap);
        assertNotSame(image.iconBitmap, icon(view));
        // Every cursor the provider returned must have been closed by the code that queried it.
        for (Cursor cursor : MediaStoreProvider.cursors) {
            assertTrue(cursor.isClosed());
        }
    }

    static Bitmap icon(View row) {
        // Expects the icon view to hold a BitmapDrawable; any other drawable throws
        // ClassCastException here.
        return ((BitmapDrawable) ((ImageView) row.findViewById(R.id.fileIconView)).getDrawable()).getBitmap();
    }

    @Test
    public void encryptWithEachAlgorithm() throws Exception {
        File plain = write(new File(dir, "notes.txt"), CONTENT);
        tap(dir.getName());
        useAlgorithm("FAST");
        // A plain file's menu offers Encrypt and Delete. FAST writes notes.txt.fk and removes
        // notes.txt.
        assertEquals(Arrays.asList("Encrypt", "Delete"), choose("notes.txt", "Encrypt"));
        enterPassword(PASSWORD);
        File fast = new File(dir, "notes.txt.fk");
        assertFalse(plain.exists());
        assertFalse(Arrays.equals(CONTENT, Files.readAllBytes(fast.toPath())));
        assertEquals(Arrays.asList("notes.txt.fk"), names());

        write(plain, CONTENT);
        click(R.id.refreshButton);
        // Unlike FAST, these four keep notes.txt, which is why it is still listed and unchanged
        // below. Each one adds its own extension.
        for (String algorithm : new String[] {"PBEWithMD5AndDES", "DES", "DESede", "AES"}) {
            useAlgorithm(algorithm);
            choose("notes.txt", "Encrypt");
            enterPassword(PASSWORD);
        }
        // notes.txt is a prefix of every other name, so String order puts it first.
        assertEquals(Arrays.asList("notes.txt", "notes.txt.aes", "notes.txt.des", "notes.txt.desede",
                "notes.txt.fk", "notes.txt.pbe"), names());
        assertArrayEquals(CONTENT, Files.readAllBytes(plain.toPath()));

        // An existing target asks first; an empty password brings the password dialog back.
        File aes = write(new File(dir, "notes.txt.aes"), "old".getBytes());
        choose("notes.txt", "Encrypt");
        // The overwrite question names the existing target, and it must be confirmed before the
        // password dialog opens.
        assertEquals(activity.getString(R.string.dialog_message_file_exists, "notes.txt.aes"),
                shadowOf(latestAlert()).getMessage().toString());
        confirm();
        Dialog first = ShadowDialog.getLatestDialog();
        // A blank password brings up a new password dialog instead of encrypting.
        enterPassword("   ");
        assertNotSame(first, ShadowDialog.getLatestDialog());
        enterPassword(PASSWORD);
        // The 3-byte "old" content is replaced by output longer than the 56-byte plain text.
        assertTrue(aes.length() > CONTENT.length);

        // The file goes away while the password dialog is open: the cipher's message shows.
        for (String algorithm : new String[] {"PBEWithMD5AndDES", "DES", "AES"}) {
            useAlgorithm(algorithm);
            ShadowToast.reset();
            choose("notes.txt", "Encrypt");
            // The target from the earlier round still exists, so confirm answers the overwrite
            // question first.
            confirm();
            // The file is deleted while the password dialog is open.
            plain.delete();
            enterPassword(PASSWORD);
            // String.valueOf turns a missing toast into "null", so the assertion fails cleanly
            // instead of throwing.
            assertTrue(algorithm, String.valueOf(ShadowToast.getTextOfLatestToast()).contains("notes.txt"));
            write(plain, CONTENT);
            // Restores notes.txt for the next algorithm.
            click(R.id.refreshButton);
        }
    }

    @Test
    public void decryptWithRightAndWrongPassword() throws Exception {
        tap(dir.getName());
        // Each call starts and ends with an empty folder, so the algorithms do not see each
        // other's files.
        for (String algorithm : new String[] {"FAST", "PBEWithMD5AndDES", "DES", "DESede", "AES"}) {
            encryptThenDecrypt(algorithm, PASSWORD, CONTENT);
        }
        // A password longer than the cipher's first block of output, on a file of a few bytes.
        encryptThenDecrypt("DES", "0123456789", "PIN".getBytes());
    }

    /**
     * Encrypts notes.txt and removes the plain file, so the cipher file is the only entry. A wrong
     * password must then leave no plain file and show a toast, and the right one must restore the
     * exact bytes. Last, the cipher file is deleted for the next call.
     */
    void encryptThenDecrypt(String algorithm, String password, byte[] content) throws Exception {
        File plain = new File(dir, "notes.txt");
        write(plain, content);
        click(R.id.refreshButton);
        useAlgorithm(algorithm);
        choose("notes.txt", "Encrypt");
        enterPassword(password);
        // FAST has already removed this file; the block ciphers have not, so the delete returns
        // false only for FAST.
        plain.delete();
        click(R.id.refreshButton);
        // The only entry left, whatever extension the algorithm gave it.
        String cipherName = names().get(0);

        // The toast is reset so that the one checked below must come from the wrong password.
        ShadowToast.reset();
        assertEquals(algorithm, Arrays.asList("Decrypt", "Delete"), choose(cipherName, "Decrypt"));
        enterPassword("wrongpwd");
        assertTrue(algorithm, ShadowToast.getTextOfLatestToast().length() > 0);
        assertFalse(algorithm, plain.exists());

        choose(cipherName, "Decrypt");
        enterPassword(password);
        assertArrayEquals(algorithm, content, Files.readAllBytes(plain.toPath()));
        new File(dir, cipherName).delete();
    }

    @Test
    public void deleteFileAndFolderAfterConfirm() throws Exception {
        File folder = new File(dir, "folder");
        new File(folder, "inner").mkdirs();
        write(new File(folder, "inner/deep.txt"), CONTENT);
        write(new File(dir, "file.txt"), CONTENT);
        tap(dir.getName());

        choose("file.txt", "Delete");
        confirm();
        assertFalse(new File(dir, "file.txt").exists());
        // The toast reads "<name> deleted".
        assertEquals("file.txt deleted", ShadowToast.getTextOfLatestToast());

        // A folder's menu offers only Delete.
        assertEquals(Arrays.asList("Delete"), choose("folder", "Delete"));
        assertEquals(String.format(activity.getString(R.string.dialog_message_delete_folder), "folder"),
                shadowOf(latestAlert()).getMessage().toString());
        confirm();
        // The folder goes together with its nested folder and file.
        assertFalse(folder.exists());
        assertEquals("folder deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList(), names());
    }

    @Test
    public void settingsChangeTheAlgorithmOfTheNextEncryption() throws Exception {
        menu(R.id.menu_settings);
        // Robolectric records the started intent without launching it, so the test builds
        // SettingsActivity from that intent.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());

        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, intent).setup();
        ListPreference preference = (ListPreference) settings.get().findPreference("encrypt_algorithm");
        // The preference title shows the current value, which is PBEWithMD5AndDES when nothing has
        // been chosen.
        assertEquals("PBEWithMD5AndDES", preference.getTitle().toString());
        ListView list = layout(settings.get().getListView());
        // Row 0 of the preference list is the algorithm preference. Tapping it opens its choice
        // dialog, whose item 0 is the FAST choice.
        list.performItemClick(list.getChildAt(0), 0, 0);
        settle();
        shadowOf(latestAlert()).clickOnItem(0);
        settle();
        assertEquals(activity.getString(R.string.encrypt_algorithm_fast_encrypt), preference.getTitle().toString());
        settings.pause().stop().destroy();

        // The main activity resumes so that it reads the new choice.
        controller.pause().resume();
        write(new File(dir, "notes.txt"), CONTENT);
        tap(dir.getName());
        choose("notes.txt", "Encrypt");
        enterPassword(PASSWORD);
        assertEquals(Arrays.asList("notes.txt.fk"), names());
    }

    @Test
    public void quitFinishes() {
        menu(R.id.menu_quit);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void tappingAFileOpensAViewIntentByType() throws Exception {
        String[][] cases = {{"a.txt", "text/plain"}, {"b.pdf", "application/pdf"}, {"c.xyz", "*/*"}};
        for (String[] c : cases) {
            write(new File(dir, c[0]), CONTENT);
        }
        tap(dir.getName());
        for (String[] c : cases) {
            tap(c[0]);
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals("file://" + new File(dir, c[0]).getAbsolutePath(), intent.getData().toString());
            assertEquals(c[1], intent.getType());
        }
    }
}
