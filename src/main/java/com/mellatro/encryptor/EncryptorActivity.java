/*
 * Browses the folders under /sdcard as a list, loading each directory through a new LoadFileTask,
 * and lets a long press encrypt, decrypt or delete an entry. The title-bar buttons and the back
 * key move home, up or refresh, and the up moves stop at the home directory. FileListAdapter
 * reuses row views through a holder, and for image files starts LoadFileIconTask, which finds a
 * MediaStore mini thumbnail, scales it and caches it on the CipherFile. A tag on each icon view
 * keeps a late thumbnail off a recycled row. Settings are reapplied on each resume, and an
 * accepted file-exists result is passed to the inherited handler as a Message.
 */
package com.mellatro.encryptor;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.mellatro.encryptor.domain.CipherFile;
import com.mellatro.encryptor.intent.IntentFactory;
import com.mellatro.encryptor.settings.SettingsActivity;
import com.mellatro.encryptor.util.CipherUtils;
import com.mellatro.encryptor.util.FileUtils;
import com.mellatro.encryptor.util.SettingsUtils;
import com.mellatro.encryptor.view.NoFileImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class EncryptorActivity extends BaseActivity {

    /*
     * 按住菜单项提示
     */
    public static final int CONTEXT_MENU_ITEM_ENCRYPT_FILE = Menu.FIRST;
    /**
     * The ids run on from Menu.FIRST, and onContextItemSelected sends any id other than encrypt or
     * decrypt to deleteFile.
     */
    public static final int CONTEXT_MENU_ITEM_DECRYPT_FILE = Menu.FIRST + 1;
    public static final int CONTEXT_MENU_ITEM_DELETE_FILE = Menu.FIRST + 2;

    /** * 系统文件根目录 */
    private static final String DEFAULT_HOME_DIRECTORY = "/sdcard";

    /** 后退 */
    Button upButton;
    /** 返回Home目录 */
    Button homeButton;
    /** 刷新界面 */
    Button refreshButton;
    TextView textView;

    /** Click Listener */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        // Views are matched by identity against the three title buttons; a click from any other
        // view does nothing.
        public void onClick(View v) {
            if (homeButton == v) {
                listHomeDir();
            } else if (upButton == v) {
                listUpDir();
            } else if (refreshButton == v) {
                refreshDir();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A window feature has to be requested before setContentView, and the custom title layout
        // is set in initViews only after the content exists.
        requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
        setContentView(R.layout.file_list);

        initViews();
        /** 界面第一次初始时没有文件 */
        fileList = new ArrayList<CipherFile>();
        // The adapter is built over fileList itself, so a change to that list shows once the
        // adapter is notified.
        fileListAdapter = new FileListAdapter(this, R.layout.file_list_item, fileList);
        setListAdapter(fileListAdapter);
        /** 注册上下文菜单 */
        registerForContextMenu(getListView());
        // While currentFile is still null, listHomeDir loads /sdcard.
        listHomeDir();
    }

    /** 加载初始目录... */
    private void listHomeDir() {
        // Comparison is by absolute path string: from /sdcard/DCIM the path differs, so a new
        // CipherFile for /sdcard is loaded, while at /sdcard nothing is reloaded.
        if (currentFile == null || !DEFAULT_HOME_DIRECTORY.equals(currentFile.getAbsolutePath())) {
            currentFile = new CipherFile(new File(DEFAULT_HOME_DIRECTORY));
            new LoadFileTask().execute(currentFile);
        }
    }

    /** Up to last directory. */
    private void listUpDir() {
        // Example: /sdcard/DCIM/Camera becomes /sdcard/DCIM; at /sdcard itself the button does
        // nothing, so it never climbs above home.
        if (currentFile != null && !DEFAULT_HOME_DIRECTORY.equals(currentFile.getAbsolutePath())) {
            currentFile = currentFile.getParentFile();
            new LoadFileTask().execute(currentFile);
        }
    }

    /** Refresh */
    private void refreshDir() {
        // Reloads currentFile as it stands, picking up files added or removed since the last load.
        new LoadFileTask().execute(currentFile);
    }

    /** 初始View */
    private void initViews() {
        /** 标题栏界面 */
        getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE, R.layout.file_list_title);

        titleView = (TextView) findViewById(R.id.titleView);
        // Keeps the title on one line instead of wrapping a long path.
        titleView.setHorizontallyScrolling(true);
        titleView.setFocusable(true);

        homeButton = (Button) findViewById(R.id.homeButton);
        upButton = (Button) findViewById(R.id.upButton);
        refreshButton = (Button) findViewById(R.id.refreshButton);
        /** 注冊點擊事件 */
        homeButton.setOnClickListener(clickListener);
        upButton.setOnClickListener(clickListener);
        refreshButton.setOnClickListener(clickListener);

        noFileImage = (NoFileImageView) findViewById(R.id.noFileImage);
        processProgressBar = (ProgressBar) findViewById(R.id.processProgressBar);

        noFileText = (TextView) findViewById(R.id.noFileText);
        noFileImage.setImageResource(R.drawable.no_file);
    }

    @Override
    protected void onResume() {
        /** 调用Setting设置 */
        SettingsUtils.initSettings(this, settings);
        // Settings are read before super.onResume, so they are in place each time the activity
        // comes back, including after SettingsActivity closes.
        super.onResume();
    }

    // ================================Context menu================================
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        AdapterView.AdapterContextMenuInfo mi = null;
        try {
            // When the menu info is not for an adapter row, the method returns with no items
            // added.
            mi = (AdapterView.AdapterContextMenuInfo) menuInfo;
        } catch (ClassCastException e) {
            e.printStackTrace();
            return;
        }
        CipherFile f = (CipherFile) getListAdapter().getItem(mi.position);
        if (f != null) {
            // regular file only
            if (f.isFile()) {
                menu.setHeaderTitle(f.getName());
                String fileNameExtension = FileUtils.getFileNameExtension(f);
                // encrypt file
                if (!CipherUtils.isEncryptedFile(fileNameExtension)) {
                    menu.add(Menu.NONE, CONTEXT_MENU_ITEM_ENCRYPT_FILE, Menu.NONE,
                            getString(R.string.context_menu_encrypt));
                } else {
                    menu.add(Menu.NONE, CONTEXT_MENU_ITEM_DECRYPT_FILE, Menu.NONE,
                            getString(R.string.context_menu_decrypt));
                }
            }
            // Delete is added for files and directories alike.
            menu.add(Menu.FIRST, CONTEXT_MENU_ITEM_DELETE_FILE, Menu.FIRST,
                    getString(R.string.context_menu_delete));
        }
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
        // The file is looked up by the row position recorded when the menu opened.
        CipherFile f = (CipherFile) getListAdapter().getItem(mi.position);
        switch (item.getItemId()) {
            case CONTEXT_MENU_ITEM_ENCRYPT_FILE:
                encryptFile(f);
                break;
            case CONTEXT_MENU_ITEM_DECRYPT_FILE:
                decryptFile(f);
                break;
            default:
                deleteFile(f);
                break;
        }
        return false;
    }

    // ================================Option menu================================
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.options_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean b = false;
        switch (item.getItemId()) {
            case R.id.menu_settings:
                Intent intent = new Intent(this, SettingsActivity.class);
                // REQUEST_CODE_SETTINGS is not handled in onActivityResult; new settings take
                // effect through onResume instead.
                startActivityForResult(intent, REQUEST_CODE_SETTINGS);
                return true;
            case R.id.menu_quit:
                finish();
                return true;
            default:
                // Items this menu does not define fall through to the default handling.
                b = super.onOptionsItemSelected(item);
                break;
        }
        return b;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        CipherFile cipherFile = fileListAdapter.getItem(position);
        if (cipherFile != null) {
            // A directory is opened by loading it into the list; a file is handed to another
            // activity.
            if (cipherFile.isDirectory()) {
                new LoadFileTask().execute(cipherFile);
            } else {
                try {
                    // If building or starting the specific intent throws, for example when no
                    // activity can handle it, the default intent for the file is tried instead.
                    startActivityForResult(IntentFactory.getIntent(cipherFile), REQUEST_CODE_OPEN_FILE);
                } catch (Exception e) {
                    e.printStackTrace();
                    startActivityForResult(IntentFactory.getDefaultIntent(cipherFile), REQUEST_CODE_OPEN_FILE);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQUEST_CODE_FILE_EXISTS with RESULT_OK is forwarded. The "what" extra becomes the
        // message code (-1 if missing), and all extras go along as the message data.
        if (requestCode == REQUEST_CODE_FILE_EXISTS && resultCode == RESULT_OK) {
            int what = data.getIntExtra("what", -1);
            Message msg = handler.obtainMessage();
            msg.what = what;
            msg.setData(data.getExtras());
            handler.sendMessage(msg);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean b = false;
        // back key moves up to the parent directory until the home directory is reached
        if (keyCode == KeyEvent.KEYCODE_BACK && currentFile != null
                && !DEFAULT_HOME_DIRECTORY.equals(currentFile.getAbsolutePath())) {
            // Returning true consumes the key here; at home the key falls to the default handling.
            currentFile = currentFile.getParentFile();
            new LoadFileTask().execute(currentFile);
            b = true;
        } else {
            b = super.onKeyDown(keyCode, event);
        }
        return b;
    }

    // =================================Inner class=================================
    /** 包含文件与子文件夹的列表 */
    class FileListAdapter extends ArrayAdapter<CipherFile> {

        private LayoutInflater inflater;

        public FileListAdapter(Context context, int textViewResourceId, List<CipherFile> objects) {
            super(context, textViewResourceId, objects);
            inflater = LayoutInflater.from(context);
        }

        /**
         * Rows are recycled: a new row is inflated and its two child views stored in a holder tag,
         * and a reused row takes them back from that tag instead of searching again.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            FileViewHolder fvh = null;
            if (convertView == null) {
                fvh = new FileViewHolder();
                convertView = inflater.inflate(R.layout.file_list_item, null);
                fvh.fileIconView = (ImageView) convertView.findViewById(R.id.fileIconView);
                fvh.fileNameView = (TextView) convertView.findViewById(R.id.fileNameView);
                convertView.setTag(fvh);
            } else {
                fvh = (FileViewHolder) convertView.getTag();
            }
            CipherFile f = fileListAdapter.getItem(position);
            // The icon view is tagged with its current file, so a late thumbnail skips a reused row.
            fvh.fileIconView.setTag(f);
            if (!FileUtils.isImageFile(f)) {
                FileUtils.setFileIcon(fvh.fileIconView, f);
            } else {
                // A cached bitmap is shown at once; otherwise a placeholder icon stays up until
                // the task sets the thumbnail.
                if (f.iconBitmap == null) {
                    fvh.fileIconView.setImageResource(R.drawable.unknow_file);
                    new LoadFileIconTask().execute(fvh.fileIconView, f);
                } else {
                    fvh.fileIconView.setImageBitmap(f.iconBitmap);
                }
            }
            fvh.fileNameView.setText(f.getName());
            return convertView;
        }

        class FileViewHolder {
            ImageView fileIconView;
            TextView fileNameView;
        }
    }

    /** 加载小图标 */
    class LoadFileIconTask extends AsyncTask<Object, Void, Bitmap> {

        private ImageView mView;
        private CipherFile mFile;

        // 在后台执行加载
        @Override
        protected Bitmap doInBackground(Object... objects) {
            // Arguments arrive in a fixed order: the icon view first, then its file.
            mView = (ImageView) objects[0];
            CipherFile f = (CipherFile) objects[1];
            mFile = f;
            Bitmap b = null;
            // The thumbnail is scaled to 72 by 72 whatever its shape, so a 160 by 120 image is
            // squeezed to a square.
            int dimension = 72;
            Cursor cursor = null, miniCursor = null;
            try {
                // An ordinary image is found in MediaStore by its path to get its id, then the
                // path of its mini thumbnail is read and decoded; a file that is already a
                // thumbnail is decoded directly.
                if (!FileUtils.isThumbnailsFile(f)) {
                    Uri uri = MediaStore.Images.Media.getContentUri("external");
                    String where = "_data = ? ";
                    cursor = MediaStore.Images.Media.query(getContentResolver(), uri,
                            new String[] { MediaStore.Images.Media._ID }, where,
                            new String[] { f.getAbsolutePath() }, null);
                    // If no row matches the path, moveToFirst returns false and the next read
                    // throws, which lands in the catch with b still null.
                    cursor.moveToFirst();
                    int index = cursor.getColumnIndex(MediaStore.Images.Media._ID);
                    long imageId = cursor.getLong(index);
                    miniCursor = MediaStore.Images.Thumbnails.queryMiniThumbnail(getContentResolver(), imageId,
                            MediaStore.Images.Thumbnails.MINI_KIND, new String[] { MediaStore.Images.Media.DATA });
                    miniCursor.moveToFirst();
                    index = miniCursor.getColumnIndex(MediaStore.Images.Media.DATA);
                    String path = miniCursor.getString(index);
                    /** 解码 */
                    b = BitmapFactory.decodeFile(path);
                    /** 压缩 */
                    b = Bitmap.createScaledBitmap(b, dimension, dimension, true);
                } else {
                    /** 解码 */
                    b = BitmapFactory.decodeFile(f.getAbsolutePath());
                    /** 压缩 */
                    b = Bitmap.createScaledBitmap(b, dimension, dimension, true);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Both cursors are closed whether the lookup worked or failed part way.
                if (cursor != null) {
                    cursor.close();
                }
                if (miniCursor != null) {
                    miniCursor.close();
                }
            }
            // The result is cached on the file, so later getView calls show it directly; a null
            // leaves the next getView to start another attempt.
            f.iconBitmap = b;
            return b;
        }

        /**
         * This runs on the UI thread, so touching the view here is allowed. A null result, or a
         * view now showing another file, leaves the view as it is.
         */
        protected void onPostExecute(Bitmap bitmap) {
            // Identity comparison with the tag set in getView: if the row was recycled for another
            // file, this thumbnail is dropped.
            if (bitmap != null && mView.getTag() == mFile) {
                mView.setImageBitmap(bitmap);
            }
        }
    }

}
