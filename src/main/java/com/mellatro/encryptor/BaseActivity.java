/*
 * Provides a list screen for browsing a directory and encrypting, decrypting or deleting its
 * files. Every action is packed into an ActionMessage and posted to handler. The handler either
 * opens a dialog that posts the message again with more detail, or starts an AsyncTask that does
 * the work off the main thread. Each task ends in refreshFileList, which reloads currentFile's
 * listing through LoadFileTask into fileListAdapter and the title. Two presses of back within two
 * seconds close the screen. currentFile, fileListAdapter, titleView and the three empty-state
 * views must all be assigned before any refresh runs.
 */
package com.mellatro.encryptor;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mellatro.encryptor.cipher.BaseCipher;
import com.mellatro.encryptor.cipher.CipherFactory;
import com.mellatro.encryptor.dialog.ActionConfirmDialog;
import com.mellatro.encryptor.dialog.EnterPasswordDialog;
import com.mellatro.encryptor.dialog.FileExistsDialog;
import com.mellatro.encryptor.domain.ActionMessage;
import com.mellatro.encryptor.domain.ActionType;
import com.mellatro.encryptor.domain.CipherFile;
import com.mellatro.encryptor.excutor.ActionExcutor;
import com.mellatro.encryptor.factory.ActionExecutorFactory;
import com.mellatro.encryptor.settings.Settings;
import com.mellatro.encryptor.util.CipherUtils;
import com.mellatro.encryptor.util.FileUtils;
import com.mellatro.encryptor.util.SettingsUtils;
import com.mellatro.encryptor.view.NoFileImageView;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class BaseActivity extends ListActivity {
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");
	public static final int REQUEST_CODE_OPEN_FILE = 1;
	public static final int REQUEST_CODE_FILE_EXISTS = 2;
	public static final int REQUEST_CODE_SETTINGS = 3;
	/**
	 * Filled by SettingsUtils.initSettings in onCreate. Its encryptAlgorithm is read when each
	 * encryption starts, so a later change applies to the next file.
	 */
	public Settings settings = new Settings();
	
	/**
	 * Each flag is true from a task's onPreExecute until its onPostExecute.
	 */
	public boolean isEncrypting = false;
	public boolean isDecrypting = false;
	/**
	 * isExit marks that one back press is pending. hasTask stops a second timer from being
	 * scheduled while the first is still waiting.
	 */
	private boolean isExit = false;
	private boolean hasTask = false;
	private Timer timer = null;
	// Resets the "press back again to exit" state once the timer fires
	private Handler quitHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 88) {
				if(timer!=null)
				{
					timer.cancel();
					timer = null;
					isExit = false;
					hasTask = false;
				}
			}
		}	
	};
	private class QuitTimerTask extends TimerTask {
		@Override
		public void run() {
			// Runs on the Timer's own thread, so the reset is handed to quitHandler instead of
			// changing the fields here.
			quitHandler.sendEmptyMessage(88);
		}
	}
	/**
	 * A first back press shows a toast and arms a 2000 ms timer. Another back press before the
	 * timer fires calls finish(). Once it fires, the next press starts over. Every key returns
	 * false, so none is reported as consumed.
	 */
	public synchronized boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if(!isExit) {
				isExit = true;
				Toast.makeText(this, getString(R.string.press_to_exit), Toast.LENGTH_SHORT).show();
				if(!hasTask) {
					hasTask = true;
					timer = new Timer();
					timer.schedule(new QuitTimerTask(), 2000);
				}
			} else {
				finish();
			}
		}
		return false;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The static helpers below read the objects stored here. Their getters need these init
		// calls to have run first.
		ApplicationContextUtils.init(this.getApplication());
		// The default display is stored for DisplayManager's static getters.
		DisplayManager.init(this);
		SettingsUtils.initProgram(this);
		SettingsUtils.initSettings(this, settings);
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		switch(getResources().getConfiguration().orientation) {
		case Configuration.ORIENTATION_LANDSCAPE:
			break;
		case Configuration.ORIENTATION_PORTRAIT:
			break;
		}
	}
	
	/**
	 * Holds the window's display in a static field that init sets. Each getter reads the display's
	 * current size on every call.
	 */
	public static class DisplayManager {
		private static Display display;
		
		public static void init(Activity activity) {
			display = activity.getWindowManager().getDefaultDisplay();
		}
		
		public static int getWidth() {
			return display.getWidth();
		}
		
		public static int getHeight() {
			return display.getHeight();
		}
		
		/**
		 * Returns the shorter side. For a 480 by 800 display this gives 480, whatever the
		 * orientation.
		 */
		public static int getMinSize() {
			int w = display.getWidth();
			int h = display.getHeight();
			
			return w < h ? w : h;
		}
	}
	
	/**
	 * Holds the Application in a static field so code without an Activity can reach resources and
	 * private files. Every method needs init to have run first.
	 */
	public static class ApplicationContextUtils {
		private static Application application;
		
		public static void init(Application application) {
			ApplicationContextUtils.application = application;
		}
		
		public static Context getApplicationContext() {
			return application.getApplicationContext();
		}
		
		public static InputStream openRawResource(int id) {
			return application.getResources().openRawResource(id);
		}
		
		public static FileInputStream openFileInput(String name) throws FileNotFoundException {
			return application.getApplicationContext().openFileInput(name);
		}
		
		public static FileOutputStream openFileOutput(String name, int mode) throws FileNotFoundException {
			return application.getApplicationContext().openFileOutput(name, mode);
		}
	}
	
	/**
	 * Encrypts the plain file named in the first ActionMessage, using the algorithm currently
	 * chosen in settings.
	 */
	class EncryptFileTask extends AsyncTask<ActionMessage, Void, Void> {
    	ProgressDialog progressDialog;
	
		@Override
        protected void onPreExecute() {
        	isEncrypting = true;
        	// The spinner stays up until onPostExecute cancels it.
        	progressDialog = new ProgressDialog(BaseActivity.this);
        	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        	progressDialog.setMessage(getString(R.string.encrypting));
        	progressDialog.show();
        	// Swallow the back key so the dialog cannot be dismissed mid-operation
        	progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if(keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					} else {
						return false;
					}
				}
			});
        }
		
		@Override
		protected Void doInBackground(ActionMessage... params) {
			ActionMessage actionMessage = params[0];
			String encryptAlgorithm = settings.encryptAlgorithm;
			BaseCipher cipher = CipherFactory.getCipher(encryptAlgorithm);
			// If no cipher matches the algorithm, nothing is written, but the list is still
			// refreshed.
			if(cipher != null) {
				cipher.encryptFile(BaseActivity.this,
						new File(actionMessage.getPlainFile()),
						new File(actionMessage.getCipherFile()),
						actionMessage.getPassword());
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			isEncrypting = false;
        	// onPostExecute runs on the main thread, so the dialog and list can be touched here.
        	progressDialog.cancel();
			refreshFileList();
		}
    }
	
	/**
	 * Decrypts the cipher file into the plain path given in the first ActionMessage.
	 */
	class DecryptFileTask extends AsyncTask<ActionMessage, Void, Void> {
    	ProgressDialog progressDialog;
	
		@Override
        protected void onPreExecute() {
			isDecrypting = true;
        	progressDialog = new ProgressDialog(BaseActivity.this);
        	progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        	progressDialog.setMessage(getString(R.string.decrypting));
        	progressDialog.show();
        	// Swallow the back key so the dialog cannot be dismissed mid-operation
        	progressDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					if(keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					} else {
						return false;
					}
				}
			});
        }
		
		@Override
		protected Void doInBackground(ActionMessage... params) {
			ActionMessage actionMessage = params[0];
			// The algorithm comes from the cipher file's extension, not from settings. So a file
			// made with a different algorithm is still read with the matching cipher, as long as
			// CipherUtils knows its extension.
			String encryptAlgorithm = CipherUtils.getAlgorithm(FileUtils.getFileNameExtension(actionMessage.getCipherFile()));
			BaseCipher cipher = CipherFactory.getCipher(encryptAlgorithm);
			if(cipher != null) {
				cipher.decryptFile(BaseActivity.this,
						new File(actionMessage.getCipherFile()),
						new File(actionMessage.getPlainFile()),
						actionMessage.getPassword());
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			isDecrypting = false;
        	progressDialog.cancel();
        	refreshFileList();
		}
    }
	
	/**
	 * Runs the action through whatever executor the factory returns for the message's type. No
	 * progress dialog is shown, and the list is refreshed when it finishes.
	 */
	class DeleteFileTask extends AsyncTask<ActionMessage, Void, Void> {

		@Override
		protected Void doInBackground(ActionMessage... params) {
			ActionMessage actionMessage = params[0];
			ActionExcutor actionExcutor = ActionExecutorFactory.getActionExcutor(actionMessage.getActionType());
			if(actionExcutor != null) {
				actionExcutor.execute(BaseActivity.this, actionMessage);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			refreshFileList();
		}
	}
	
	/**
	 * Lists the visible children of one directory and puts them into the adapter. The progress bar
	 * shows while it works.
	 */
	class LoadFileTask extends AsyncTask<CipherFile, Void, CipherFile[]> {
		
		@Override
		protected void onPreExecute() {
			noFileImage.setVisibility(View.GONE);
			processProgressBar.setVisibility(View.VISIBLE);
			noFileText.setText(getString(R.string.retrieve_file));
		}
		
		@Override
		protected CipherFile[] doInBackground(CipherFile... params) {
			CipherFile file = params[0];
			// A null argument lists nothing and leaves currentFile unchanged. onPostExecute then
			// empties the adapter.
			if(file == null) {
				return null;
			} else {
				// This is assigned on the background thread. onPostExecute reads it afterwards for
				// the title.
				currentFile = file;
				return file.listFiles(fileFilter);
			}
		}
		
		@Override
		protected void onPostExecute(CipherFile[] fileArray) {
			processProgressBar.setVisibility(View.GONE);
			noFileImage.setVisibility(View.VISIBLE);
			noFileText.setText(getString(R.string.no_file));
			
			fileListAdapter.clear();
			// A null result leaves the adapter empty, so the no-file image and text stay visible.
			if(fileArray != null) {
				for(CipherFile file : fileArray) {
					fileListAdapter.add(file);
				}
			}
			fileListAdapter.notifyDataSetChanged();
			updateTitle(currentFile.getAbsolutePath());
		}
	}
	
	protected List<CipherFile> fileList;
	protected EncryptorActivity.FileListAdapter fileListAdapter;
	protected TextView titleView;
	protected CipherFile currentFile;
	
	/**
	 * Reloads the listing of the directory being shown. LoadFileTask sets currentFile to the
	 * object passed here.
	 */
	protected void refreshFileList() {
		currentFile = new CipherFile(currentFile);
		new LoadFileTask().execute(currentFile);		
	}
	
	protected void updateTitle(String current) {
		titleView.setText(current);
		// Gives focus to the title after each reload.
		titleView.requestFocus();
	}
	
	// Dispatches actions by type: encrypt, decrypt, a result toast, delete
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Every sender in this document sets the bundle before posting. EXECUTE_RESULT does
			// not read it.
			Bundle data = msg.peekData();
			switch(msg.what) {
				case ActionType.ENCRYPT: 
					ActionMessage encryptionActionMessage = (ActionMessage)data.getSerializable("actionMessage");
					// TextUtils.isEmpty is true for both null and "". A message with no password
					// therefore opens the dialog, whose OK posts the same type again with the
					// entered password. A password of only spaces is trimmed to "" and opens the
					// dialog again.
					if(TextUtils.isEmpty(encryptionActionMessage.getPassword())) {
						showEnterPasswordDialog(encryptionActionMessage.getPlainFile(),
								encryptionActionMessage.getCipherFile(),
								encryptionActionMessage.getActionType());
					} else {
						new EncryptFileTask().execute(encryptionActionMessage);
					}
					break;
				case ActionType.DECRYPT:
					ActionMessage decryptionActionMessage = (ActionMessage)data.getSerializable("actionMessage");
					if(TextUtils.isEmpty(decryptionActionMessage.getPassword())) {
						showEnterPasswordDialog(decryptionActionMessage.getPlainFile(),
								decryptionActionMessage.getCipherFile(),
								decryptionActionMessage.getActionType());
					} else {
						new DecryptFileTask().execute(decryptionActionMessage);
					}
					break;
				case ActionType.EXECUTE_RESULT:
					// The text comes from msg.obj, not from the bundle, so the sender must set
					// obj.
					Toast.makeText(BaseActivity.this, msg.obj.toString(), Toast.LENGTH_SHORT).show();
					break;
				case ActionType.DELETE:
					ActionMessage actionMessage = (ActionMessage)data.getSerializable("actionMessage");
					// Delete needs no password and goes straight to the task. Any what not listed
					// here is ignored.
					new DeleteFileTask().execute(actionMessage);
					break;
			}
		}
	};
	
	/**
	 * The cipher file goes in the same directory, named after the plain file plus the algorithm's
	 * extension. With extension "enc", "photo.jpg" becomes "photo.jpg.enc".
	 */
	protected void encryptFile(CipherFile plainFile) {
		CipherFile dir = plainFile.getParentFile();
		String encryptAlgorithm = settings.encryptAlgorithm;
		String extension = CipherUtils.getExtension(encryptAlgorithm);
		CipherFile cipherFile = new CipherFile(new File(dir.getFile(), plainFile.getName() + "." + extension));
		// If the target exists, the user must confirm overwriting it first.
		if(cipherFile.exists()) {
			showFileExistsDialog(cipherFile.getName(),
					plainFile,
					cipherFile,
					ActionType.ENCRYPT);
		} else {
			// No password is set here, so the handler first asks for one through
			// showEnterPasswordDialog.
			ActionMessage actionMessage = new ActionMessage();
			actionMessage.setActionType(ActionType.ENCRYPT);
			actionMessage.setPlainFile(plainFile.getAbsolutePath());
			actionMessage.setCipherFile(cipherFile.getAbsolutePath());
			
			Message msg = handler.obtainMessage();
			msg.what = actionMessage.getActionType();
			Bundle data = new Bundle();
			data.putSerializable("actionMessage", actionMessage);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
	
	/**
	 * Asks whether to overwrite an existing output file. OK posts the same action again with both
	 * paths and no password, which leads to the password prompt. Cancel drops the action.
	 */
	private void showFileExistsDialog(String fileName,
			CipherFile plainFile,
			CipherFile cipherFile,
			int what) {
		FileExistsDialog fileExistsDialog = new FileExistsDialog(BaseActivity.this,
				plainFile.getAbsolutePath(),
				cipherFile.getAbsolutePath(),
				what);
		fileExistsDialog.setIcon(android.R.drawable.ic_dialog_alert);
		fileExistsDialog.setTitle(getString(R.string.dialog_title_alert));
		String message = getString(R.string.dialog_message_file_exists, fileName);
		fileExistsDialog.setMessage(message);
		fileExistsDialog.setButton(AlertDialog.BUTTON_POSITIVE, 
				getString(R.string.dialog_button_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The paths and type are read back from the dialog, not from this method's
						// parameters.
						FileExistsDialog fileExistsDialog = (FileExistsDialog)dialog;
						ActionMessage actionMessage = new ActionMessage();
						actionMessage.setActionType(fileExistsDialog.what);
						actionMessage.setPlainFile(fileExistsDialog.plainFile);
						actionMessage.setCipherFile(fileExistsDialog.cipherFile);
						Message msg = handler.obtainMessage();
						msg.what = actionMessage.getActionType();
						Bundle data = new Bundle();
						data.putSerializable("actionMessage", actionMessage);
						msg.setData(data);
						handler.sendMessage(msg);
					}
				}
		);
		fileExistsDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
				getString(R.string.dialog_button_cancle),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}
		);
		fileExistsDialog.show();
	}
	
	/**
	 * Asks for the password, then posts the action back to the handler with it. The handler then
	 * starts the matching task.
	 */
	protected void showEnterPasswordDialog(String plainFile, String cipherFile, int what) {
		EnterPasswordDialog passwordDialog = new EnterPasswordDialog(BaseActivity.this, plainFile, cipherFile, what);
		// Only ActionType.ENCRYPT gets the encrypt title, and any other "what" is titled as
		// decrypt.
		passwordDialog.setTitle(what == ActionType.ENCRYPT ? getString(R.string.dialog_title_encrypt) : getString(R.string.dialog_title_decrypt));
		// The view is final so the OK listener can read the password field from it.
		final View passwordEntryView = LayoutInflater.from(BaseActivity.this).inflate(R.layout.enter_password_view, null);
		passwordDialog.setView(passwordEntryView);
		passwordDialog.setButton(AlertDialog.BUTTON_POSITIVE,
				getString(R.string.dialog_button_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						EnterPasswordDialog epDialog = (EnterPasswordDialog) dialog;
						TextView passwordView = (TextView)passwordEntryView.findViewById(R.id.passwordView);
						// Spaces at either end are removed before the password is used.
						String password = passwordView.getText().toString().trim();
						ActionMessage actionMessage = new ActionMessage();
						actionMessage.setActionType(epDialog.what);
						actionMessage.setPlainFile(epDialog.plainFile);
						actionMessage.setCipherFile(epDialog.cipherFile);
						actionMessage.setPassword(password);
						Message msg = handler.obtainMessage();
						msg.what = actionMessage.getActionType();
						Bundle data = new Bundle();
						data.putSerializable("actionMessage", actionMessage);
						msg.setData(data);
						handler.sendMessage(msg);
					}
				});
		passwordDialog.setButton(AlertDialog.BUTTON_NEGATIVE, 
				getString(R.string.dialog_button_cancle),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				});
		passwordDialog.show();
	}
	
	protected void decryptFile(CipherFile cipherFile) {
		// The extension of the existing cipher file decides which suffix is cut off below.
		String extension = FileUtils.getFileNameExtension(cipherFile);
		CipherFile dir = cipherFile.getParentFile();
		// Only the trailing "." + extension is removed. With extension "enc", "notes.enc" gives
		// "notes", and "a.enc.b.enc" gives "a.enc.b".
		CipherFile plainFile = new CipherFile(new File(dir.getFile(), 
				cipherFile.getName().substring(0, cipherFile.getName().lastIndexOf("." + extension))));
		// A plain file already at that path needs overwrite confirmation, and the dialog shows the
		// plain file's name.
		if(plainFile.exists()) {
			showFileExistsDialog(plainFile.getName(),
					plainFile,
					cipherFile,
					ActionType.DECRYPT);
		} else {
			// With no password set, the handler asks for one before DecryptFileTask runs.
			ActionMessage actionMessage = new ActionMessage();
			actionMessage.setActionType(ActionType.DECRYPT);
			actionMessage.setCipherFile(cipherFile.getAbsolutePath());
			actionMessage.setPlainFile(plainFile.getAbsolutePath());
			Message msg = handler.obtainMessage();
			msg.what = actionMessage.getActionType();
			Bundle data = new Bundle();
			data.putSerializable("actionMessage", actionMessage);
			msg.setData(data);
			handler.sendMessage(msg);
		}
	}
	
	protected void deleteFile(CipherFile file) {
		ActionMessage actionMessage = new ActionMessage();
		// The delete case in handler runs it. The action only runs after the confirm dialog's
		// OK button.
		actionMessage.setActionType(ActionType.DELETE);
		// Delete uses the source path field, not the plain or cipher fields.
		actionMessage.setSrcFile(file.getAbsolutePath());
		String title = getString(R.string.dialog_title_delete);
		// Folders and files get different confirmation texts. The chosen text is then filled with
		// the file's name.
		String message = file.isDirectory() ? 
				getString(R.string.dialog_message_delete_folder) : 
				getString(R.string.dialog_message_delete_file);
		message = String.format(message, file.getName());
		showActionConfirmDialog(actionMessage, title, message);
	}
	
	/**
	 * Shows a generic yes or no prompt. OK posts the stored ActionMessage unchanged, so the
	 * handler runs whatever type it carries.
	 */
	protected void showActionConfirmDialog(ActionMessage actionMessage, String title, String message) {
		ActionConfirmDialog actionConfirmDialog = new ActionConfirmDialog(BaseActivity.this, actionMessage);
		actionConfirmDialog.setTitle(title);
		actionConfirmDialog.setMessage(message);
		actionConfirmDialog.setButton(AlertDialog.BUTTON_POSITIVE,
				getString(R.string.dialog_button_ok),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						ActionConfirmDialog acDialog = (ActionConfirmDialog)dialog;
						ActionMessage actionMessage = acDialog.actionMessage;
						Message msg = handler.obtainMessage();
						msg.what = actionMessage.getActionType();
						Bundle data = new Bundle();
						data.putSerializable("actionMessage", actionMessage);
						msg.setData(data);
						handler.sendMessage(msg);
					}
				});
		actionConfirmDialog.setButton(AlertDialog.BUTTON_NEGATIVE,
				getString(R.string.dialog_button_cancle),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.cancel();
					}
				}
		);
		actionConfirmDialog.show();
	}
	
	/**
	 * Leaves hidden entries out of every listing. On Android's file system, these are names
	 * starting with a dot.
	 */
	protected FileFilter fileFilter = new FileFilter() {
		@Override
		public boolean accept(File pathname) {
			return !pathname.isHidden();
		}
		
	};
	
	/**
	 * LoadFileTask switches these views between the loading state and the empty state.
	 */
	NoFileImageView noFileImage;
	TextView noFileText;
	ProgressBar processProgressBar;
}
