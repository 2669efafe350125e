/*
 * Checks the FAST cipher's output directly on temporary files. A short file is written reversed
 * with the password's MD5Encoder string appended. A long file gets 32 extra bytes, and bytes at
 * sampled positions trade places with their mirrors. Decrypting with the right password restores
 * the bytes, while a wrong one shows a toast and changes nothing. The activity is only created,
 * which is enough to serve as the context the cipher calls need.
 */
package com.mellatro.encryptor.cipher;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mellatro.encryptor.BaseActivity;
import com.mellatro.encryptor.util.MD5Encoder;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FastCipherTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    final BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).create().get();
    /**
     * The cipher is looked up by the same name the algorithm preference stores.
     */
    final BaseCipher fast = CipherFactory.getCipher("FAST");

    static byte[] bytes(int length) {
        byte[] bytes = new byte[length];
        for (int i = 0; i < length; i++) {
            // A fixed fill with known values at each index: byte 3 is 21, and byte 251 is 1757 + 1
            // = 1758, kept to its low 8 bits.
            bytes[i] = (byte) (i * 7 + i / 251);
        }
        return bytes;
    }

    @Test
    public void smallFileIsReversedThenKeyedWithThePasswordHash() throws Exception {
        byte[] plain = "abcdefg".getBytes();
        File a = folder.newFile("a.txt");
        File b = new File(folder.getRoot(), "a.txt.fk");
        Files.write(a.toPath(), plain);

        fast.encryptFile(activity, a, b, "secret");
        assertFalse(a.exists());
        // The whole 7-byte file is reversed, and the hash text follows it.
        assertArrayEquals(("gfedcba" + MD5Encoder.encodePassword("secret")).getBytes(), Files.readAllBytes(b.toPath()));

        // Decrypting deletes the .fk file and writes the original bytes back.
        fast.decryptFile(activity, b, a, "secret");
        assertFalse(b.exists());
        assertArrayEquals(plain, Files.readAllBytes(a.toPath()));
    }

    @Test
    public void largeFileSwapsEverySampledByteWithItsMirrorAndRoundTrips() throws Exception {
        byte[] plain = bytes(25000);
        File a = folder.newFile("big.bin");
        File b = new File(folder.getRoot(), "big.bin.fk");
        Files.write(a.toPath(), plain);

        fast.encryptFile(activity, a, b, "secret");
        byte[] cipher = Files.readAllBytes(b.toPath());
        // 32 bytes more than the plain length: the appended hash.
        assertEquals(25000 + 32, cipher.length);
        // 25000 / 10240 gives a step of 2: bytes 0, 3, 6 ... up to 5120 swap with their mirrors.
        assertEquals(plain[24999], cipher[0]);
        assertEquals(plain[0], cipher[24999]);
        // 1 is not a multiple of 3, so byte 1 stays put.
        assertEquals(plain[1], cipher[1]);
        // 5118 = 3 × 1706 is sampled, so it holds its mirror's byte.
        assertEquals(plain[24999 - 5118], cipher[5118]);
        // 5121 is a multiple of 3 but lies past 5120, so it is unchanged.
        assertEquals(plain[5121], cipher[5121]);

        fast.decryptFile(activity, b, a, "secret");
        assertArrayEquals(plain, Files.readAllBytes(a.toPath()));
    }

    @Test
    public void wrongPasswordReportsInvalidKeyAndLeavesTheFile() throws Exception {
        File a = folder.newFile("a.txt");
        File b = new File(folder.getRoot(), "a.txt.fk");
        Files.write(a.toPath(), bytes(100));
        fast.encryptFile(activity, a, b, "secret");
        byte[] cipher = Files.readAllBytes(b.toPath());

        fast.decryptFile(activity, b, a, "guess");
        // The toast is posted to the main looper, so the looper runs before the toast is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Invalid Key", ShadowToast.getTextOfLatestToast());
        // A failed decryption leaves no output file and keeps the cipher file byte for byte.
        assertFalse(a.exists());
        assertArrayEquals(cipher, Files.readAllBytes(b.toPath()));
    }
}
