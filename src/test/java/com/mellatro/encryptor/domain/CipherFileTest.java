/*
 * Checks CipherFile.listFiles: the filter drops entries first, folders come before files, and
 * names compare case-sensitively. A plain file or a missing path yields null rather than an empty
 * array.
 */
package com.mellatro.encryptor.domain;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CipherFileTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void listsFoldersFirstThenByCaseSensitiveNameThroughTheFilter() throws Exception {
        folder.newFile("b.txt");
        folder.newFile("B.txt");
        folder.newFile(".hidden");
        folder.newFolder("z");
        folder.newFolder("A");
        List<String> names = new ArrayList<String>();
        for (CipherFile f : new CipherFile(folder.getRoot()).listFiles(f -> !f.isHidden())) {
            names.add(f.getName());
        }
        // Uppercase code points are lower, so "A" precedes "z" and "B.txt" precedes "b.txt".
        assertEquals(Arrays.asList("A", "z", "B.txt", "b.txt"), names);
    }

    @Test
    public void aPlainFileHasNoListing() throws Exception {
        assertNull(new CipherFile(folder.newFile("a.txt")).listFiles(f -> true));
        assertNull(new CipherFile(new File(folder.getRoot(), "missing")).listFiles(f -> true));
    }
}
