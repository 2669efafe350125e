/*
 * File categories that IntentFactory maps name extensions to when choosing how to open a file.
 */
package com.mellatro.encryptor.domain;

public enum DataType {

    TEXT,
    HTML,
    PDF,
    PPT,
    WORD,
    EXCEL,
    CHM,

    IMAGE,

    AUDIO,

    VIDEO,

    APK,

}
