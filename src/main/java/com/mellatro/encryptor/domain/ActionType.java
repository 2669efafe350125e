/*
 * Int codes naming actions; EXECUTE_RESULT also serves as the Message.what value for execution
 * results.
 */
package com.mellatro.encryptor.domain;

public class ActionType {

    public final static int ENCRYPT = 1;

    public final static int DECRYPT = 2;

    public final static int EXECUTE_RESULT = 3;

    public final static int DELETE = 4;
}
