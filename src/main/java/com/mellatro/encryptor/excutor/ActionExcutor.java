/*
 * Base for actions run against a BaseActivity: subclasses do the work in execute and report a text
 * outcome through sendExecuteResultMessage.
 */
package com.mellatro.encryptor.excutor;

import android.os.Message;

import com.mellatro.encryptor.BaseActivity;
import com.mellatro.encryptor.domain.ActionMessage;
import com.mellatro.encryptor.domain.ActionType;

public abstract class ActionExcutor {
    public abstract boolean execute(BaseActivity context,
                                    ActionMessage actionMessage);

    /**
     * Posts the text to the activity's handler as an EXECUTE_RESULT message, so the handler
     * processes it on its own looper thread, whichever thread calls this.
     */
    protected void sendExecuteResultMessage(BaseActivity context, String result) {
        Message msg = context.handler.obtainMessage();
        msg.what = ActionType.EXECUTE_RESULT;
        msg.obj = result;
        context.handler.sendMessage(msg);
    }



}
