/*
 * Checks that each algorithm name maps to its file extension and back, and that only those
 * extensions count as encrypted.
 */
package com.mellatro.encryptor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class CipherUtilsTest {
    @Test
    public void eachAlgorithmMapsToItsExtensionAndBack() {
        String[][] pairs = {{"FAST", "fk"}, {"PBEWithMD5AndDES", "pbe"}, {"DES", "des"}, {"DESede", "desede"}, {"AES", "aes"}};
        for (String[] pair : pairs) {
            assertEquals(pair[1], CipherUtils.getExtension(pair[0]));
            assertEquals(pair[0], CipherUtils.getAlgorithm(pair[1]));
            // The result of getFileNameExtension decides, so "notes.txt.des" counts as encrypted.
            assertTrue(CipherUtils.isEncryptedFile(FileUtils.getFileNameExtension("notes.txt." + pair[1])));
        }
    }

    @Test
    public void otherExtensionsAreNotEncrypted() {
        assertFalse(CipherUtils.isEncryptedFile("txt"));
        // Only the last extension counts: notes.des.txt ends in txt, so it is not encrypted.
        assertFalse(CipherUtils.isEncryptedFile(FileUtils.getFileNameExtension("notes.des.txt")));
    }
}
