/*
 * Wraps a java.io.File for browsing, caching its name at construction and exposing a public icon
 * bitmap slot. Most methods delegate to the wrapped File, and new wrappers are built from a path,
 * a File or another CipherFile. listFiles returns the filtered children, wrapped and sorted with
 * directories ahead of files and each group by name.
 */
package com.mellatro.encryptor.domain;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileFilter;
import java.util.Arrays;
import java.util.Comparator;

public class CipherFile {
    private File file;

    /**
     * Captured once in the constructor; getName returns this copy rather than asking the File
     * again.
     */
    private String fileName;
    /**
     * Never set here, so it stays null until other code assigns an icon.
     */
    public Bitmap iconBitmap;

    public CipherFile(File file) {
        super();
        this.file = file;
        this.fileName = file.getName();

    }

    public CipherFile(String filePath) {

        this(new File(filePath));
    }

    public CipherFile(CipherFile srcFile) {

        this(srcFile.getFile());
    }

    public File getFile() {

        return file;
    }

    /**
     * Returns null, not an empty array, when this is not a directory or when File.listFiles gives
     * null on an I/O error, so callers must check for null.
     */
    public CipherFile[] listFiles(FileFilter filter) {
        CipherFile[] ret = null;
        if (!file.isDirectory()) {
            return ret;
        }

        File[] originalFiles = file.listFiles(filter);
        if (originalFiles == null) {
            return null;
        }

        // Example: children notes.txt, Zed (a directory) and apple.txt sort as Zed, apple.txt,
        // notes.txt; String.compareTo is case-sensitive, so B.txt sorts before a.txt.
        Arrays.sort(originalFiles, new Comparator<File>() {
            // Directories first, then by name
            public int compare(File filea, File fileb) {

                if (filea.isDirectory() && !fileb.isDirectory()) {
                    return -1;
                } else if (!filea.isDirectory() && fileb.isDirectory()) {
                    return 1;
                } else {
                    return filea.getName().compareTo(fileb.getName());
                }

            }
        });

        ret = new CipherFile[originalFiles.length];
        for (int i = 0; i < originalFiles.length; i++) {
            ret[i] = new CipherFile(originalFiles[i]);
        }

        return ret;
    }

    public String getAbsolutePath() {

        return file.getAbsolutePath();
    }

    public String getName() {

        return fileName;
    }

    public boolean isHidden() {

        return file.isHidden();
    }

    public boolean isDirectory() {

        return file.isDirectory();
    }

    public boolean isFile() {

        return file.isFile();
    }

    public boolean exists() {

        return file.exists();
    }

    public CipherFile getParentFile() {

        return new CipherFile(file.getParentFile());
    }

    public boolean delete() {
        return file.delete();
    }

}
