/*
 * Deletes the file or directory tree named by an ActionMessage's source path when the message's
 * type is DELETE, then reports success or failure as text through the activity handler. It returns
 * false without posting anything when the type differs or the path does not exist.
 */
package com.mellatro.encryptor.excutor;

import com.mellatro.encryptor.BaseActivity;
import com.mellatro.encryptor.domain.ActionMessage;
import com.mellatro.encryptor.domain.ActionType;

import java.io.File;

public class DeleteFileActionExcutor extends ActionExcutor {

    @Override
    public boolean execute(BaseActivity context, ActionMessage actionMessage) {
        boolean ret = false;

        if (ActionType.DELETE != actionMessage.getActionType()) {
            return ret;

        }

        // The source path must be non-null, since new File(null) throws NullPointerException.
        File file = new File(actionMessage.getSrcFile());
        if (!file.exists()) {
            return ret;
        }

        ret = deleteFile(file);
        if (ret) {
            sendExecuteResultMessage(context, file.getName() + " "
                    + "deleted");
        } else {
            sendExecuteResultMessage(context, file.getName() + " "
                    + "deleted failed");
        }

        return ret;
    }

    /**
     * Deletes depth first, because File.delete refuses a non-empty directory. Results from the
     * children are ignored, and the directory's own delete decides the return value, so one child
     * that cannot be removed makes the whole call return false.
     */
    private boolean deleteFile(File file) {
        boolean ret = true;
        if (file.isFile()) {
            ret = file.delete();
            if (!ret) {
                return ret;
            }
        } else if (file.isDirectory()) {
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteFile(child);
                }
            } else {
                ret = file.delete();
                if (!ret) {
                    return ret;
                }
            }
            // Checked again because the null-listing branch may already have removed the
            // directory.
            if (file.exists()) {
                ret = file.delete();
                if (!ret) {
                    return ret;
                }
            }
        }

        // A path that is neither a file nor a directory falls through to here and returns true.
        return ret;
    }
}
