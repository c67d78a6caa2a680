/*
 * Mutable static tuning values that the kernel reads, so a change at runtime affects every later
 * read; only the command name is final.
 */
package com.tencent.qphone.base;

/**
 * Timing values and command names shared by the kernel.
 */
public class BaseConstants {
    /** Milliseconds between two send attempts of one message. */
    public static long reSendIntrevTime = 1000L;
    /** Reply timeouts in a row that close the connection. */
    public static int continueTimeoutCount = 3;
    /** Silence in milliseconds after which the reader closes the connection; -1 never closes. */
    public static long waitDataIntervTime = -1L;
    public static final String CMD_REQ_CHECKSIGNATURE = "SignatureCheck.check";
}
