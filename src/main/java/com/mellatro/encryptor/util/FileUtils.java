/*
 * Derives a file's extension from its name and uses it to choose an icon resource or to test for
 * image types. Extensions are lower-cased before lookup, so "PDF" and "pdf" get the same icon;
 * extensions missing from the icon map fall back to the entry under UNKNOWN_FILE_EXTENSION_KEY,
 * and directories get the folder icon instead.
 */
package com.mellatro.encryptor.util;

import android.widget.ImageView;

import com.mellatro.encryptor.R;
import com.mellatro.encryptor.domain.CipherFile;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileUtils {
	public static final Map<String, Integer> fileIconMap = new HashMap<String, Integer>();
	public static final String UNKNOWN_FILE_EXTENSION_KEY = "unknow";
	public static final List<String> imageTypes = new ArrayList<String>();

	static {
		fileIconMap.put("shtml", R.drawable.file_html);
		fileIconMap.put("htm", R.drawable.file_html);
		fileIconMap.put("html", R.drawable.file_html);

		fileIconMap.put("pdf", R.drawable.file_pdf);
		fileIconMap.put("rar", R.drawable.file_rar);

		fileIconMap.put(UNKNOWN_FILE_EXTENSION_KEY, R.drawable.unknow_file);

		// init image types
		imageTypes.add("jpg");
		imageTypes.add("jpeg");
		imageTypes.add("png");
		imageTypes.add("gif");
		imageTypes.add("bmp");
		imageTypes.add("svg");

	}

	public static String getFileNameExtension(CipherFile file) {
		return getFileNameExtension(file.getName());
	}

	/**
	 * Takes the text after the last dot, or "" for a null name or one without a dot; e.g.
	 * "a.tar.gz" gives "gz", and "notes." gives "" since substring at the length is empty.
	 */
	public static String getFileNameExtension(String fileName) {
		String ext = "";
		if (fileName == null) {
			return ext;
		}

		int s = fileName.lastIndexOf(".");

		if (s == -1) {
			return ext;
		} else if ((s + 1) > fileName.length()) {
			return ext;
		}
		return fileName.substring(s + 1);

	}

	public static int getFileIconResourceId(CipherFile file) {
		String ext = getFileNameExtension(file).toLowerCase();
		return fileIconMap.get(ext) != null ? fileIconMap.get(ext)
				: fileIconMap.get(UNKNOWN_FILE_EXTENSION_KEY);
	}

	public static boolean isImageFile(CipherFile file) {
		String ext = getFileNameExtension(file);
		return imageTypes.contains(ext.toLowerCase());
	}

	/** return true if the file is thumbnails pic */
	public static boolean isThumbnailsFile(CipherFile file) {
		// A plain case-sensitive substring test, so it matches the hidden thumbnails folder under
		// any DCIM directory.
		return file.getAbsolutePath().contains("/DCIM/.thumbnails/");
	}

	/**
	 * @param fileIconView
	 *            image view for file icon
	 * @param file
	 */
	public static void setFileIcon(ImageView fileIconView, CipherFile file) {
		if (file.isDirectory()) {
			fileIconView.setImageResource(R.drawable.folder);
		} else {
			fileIconView.setImageResource(getFileIconResourceId(file));
		}
	}

}
