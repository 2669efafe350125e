/*
 * Chooses an Intent to open a CipherFile by the extension of its name. The extension is lowercased
 * and looked up to a DataType, and that type is looked up to a FileIntent builder. When either
 * lookup misses, the default builder is used. Both tables are static HashMaps filled once in the
 * static initializer and only read afterwards, and getDefaultIntent skips the lookup entirely.
 */
package com.mellatro.encryptor.intent;

import android.content.Intent;

import com.mellatro.encryptor.domain.CipherFile;
import com.mellatro.encryptor.domain.DataType;
import com.mellatro.encryptor.util.FileUtils;

import java.util.HashMap;
import java.util.Map;

public class IntentFactory {
    /**
     * Keys must be lowercase, because getDataType lowercases the extension before the lookup.
     */
    private static Map<String, DataType> dataTypeMap = new HashMap<String, DataType>();

    private static Map<DataType, FileIntent> fileIntentMap = new HashMap<DataType, FileIntent>();

    private static FileIntent defaultFileIntent = new DefaultFileIntent();

    static {
        // These five extensions map to TEXT, so they open through TextFileIntent like plain text.
        dataTypeMap.put("fk", DataType.TEXT);
        dataTypeMap.put("pbe", DataType.TEXT);
        dataTypeMap.put("des", DataType.TEXT);
        dataTypeMap.put("desede", DataType.TEXT);
        dataTypeMap.put("aes", DataType.TEXT);

        dataTypeMap.put("text", DataType.TEXT);
        dataTypeMap.put("txt", DataType.TEXT);
        dataTypeMap.put("url", DataType.TEXT);
        dataTypeMap.put("css", DataType.TEXT);
        dataTypeMap.put("bat", DataType.TEXT);
        dataTypeMap.put("java", DataType.TEXT);

        fileIntentMap.put(DataType.TEXT, new TextFileIntent());

        dataTypeMap.put("html", DataType.HTML);
        dataTypeMap.put("htm", DataType.HTML);

        fileIntentMap.put(DataType.HTML, new HtmlFileIntent());

        dataTypeMap.put("pdf", DataType.PDF);
        fileIntentMap.put(DataType.PDF, new PdfFileIntent());

        // Each key is matched exactly, so names ending in pptx or docx find no entry and fall back
        // to the default builder.
        dataTypeMap.put("ppt", DataType.PPT);
        fileIntentMap.put(DataType.PPT, new PptFileIntent());

        dataTypeMap.put("doc", DataType.WORD);
        fileIntentMap.put(DataType.WORD, new WordFileIntent());

        // Only the literal extension "excel" maps here; a name ending in xls finds no entry and
        // gets the default builder.
        dataTypeMap.put("excel", DataType.EXCEL);
        fileIntentMap.put(DataType.EXCEL, new ExcelFileIntent());

        dataTypeMap.put("chm", DataType.CHM);
        fileIntentMap.put(DataType.CHM, new ChmFileIntent());

        dataTypeMap.put("jpg", DataType.IMAGE);
        dataTypeMap.put("jpeg", DataType.IMAGE);
        dataTypeMap.put("png", DataType.IMAGE);
        fileIntentMap.put(DataType.IMAGE, new ImageFileIntent());

        dataTypeMap.put("au", DataType.AUDIO);
        // avi is filed under VIDEO although it sits among the audio lines; only the key-value pair
        // matters, not the order.
        dataTypeMap.put("avi", DataType.VIDEO);
        dataTypeMap.put("mp3", DataType.AUDIO);
        fileIntentMap.put(DataType.AUDIO, new AudioFileIntent());

        dataTypeMap.put("asf", DataType.VIDEO);
        dataTypeMap.put("wmv", DataType.VIDEO);

        fileIntentMap.put(DataType.VIDEO, new VideoFileIntent());

        dataTypeMap.put("apk", DataType.APK);

        fileIntentMap.put(DataType.APK, new ApkFileIntent());

    }

    public static Intent getIntent(CipherFile file) {
        DataType dataType = getDataType(file.getName());
        FileIntent fileIntent = getFileIntent(dataType);
        String absolutePath = file.getAbsolutePath();
        // The chosen builder receives the absolute path, not the bare name.
        return fileIntent.getIntent(absolutePath);

    }

    private static FileIntent getFileIntent(DataType dataType) {
        // An unknown extension leaves dataType null; the map then returns null for it as well, so
        // the default builder is picked.
        return fileIntentMap.get(dataType) != null ? fileIntentMap.get(dataType)
                : defaultFileIntent;
    }

    private static DataType getDataType(String fileFullName) {
        String extName = FileUtils.getFileNameExtension(fileFullName);
        // If the extension comes back as "PDF", lowercasing makes it "pdf", which maps to PDF and
        // so to PdfFileIntent.
        extName = extName.toLowerCase();
        return dataTypeMap.get(extName);

    }

    /**
     * Handles the path the same way as getIntent but always goes through the default builder,
     * whatever the extension.
     */
    public static Intent getDefaultIntent(CipherFile file) {
        String absolutePath = file.getAbsolutePath();
        return defaultFileIntent.getIntent(absolutePath);
    }
}
