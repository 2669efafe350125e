/*
 * Checks that DeleteFileActionExcutor.execute returns false and does nothing visible in two cases:
 * the message asks for another action, or the path does not exist. Nothing is deleted and no toast
 * appears.
 */
package com.mellatro.encryptor.excutor;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.mellatro.encryptor.BaseActivity;
import com.mellatro.encryptor.domain.ActionMessage;
import com.mellatro.encryptor.domain.ActionType;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class DeleteFileActionExcutorTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    final BaseActivity activity = Robolectric.buildActivity(BaseActivity.class).create().get();
    final DeleteFileActionExcutor excutor = new DeleteFileActionExcutor();

    static ActionMessage message(int type, File file) {
        // Only the action type and the source path are set; this is all the two cases need.
        ActionMessage message = new ActionMessage();
        message.setActionType(type);
        message.setSrcFile(file.getAbsolutePath());
        return message;
    }

    @Test
    public void otherActionTypesAndMissingPathsDeleteNothingSilently() throws Exception {
        File file = folder.newFile("keep.txt");
        // An ENCRYPT message must leave the file in place.
        assertFalse(excutor.execute(activity, message(ActionType.ENCRYPT, file)));
        assertTrue(file.exists());
        assertFalse(excutor.execute(activity, message(ActionType.DELETE, new File(folder.getRoot(), "missing"))));
        // Runs anything posted to the main looper, so a toast, had one been shown, would be
        // recorded before the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
