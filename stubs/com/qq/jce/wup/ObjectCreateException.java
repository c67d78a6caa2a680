package com.qq.jce.wup;

/**
 * Stand-in: thrown when a packet or one of its values cannot be decoded.
 */
public class ObjectCreateException extends RuntimeException {
    public ObjectCreateException(Throwable cause) {
        super(cause);
    }
}
