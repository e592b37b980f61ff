/*
 * Subclass of BaseException that carries only a message, passed to the superclass.
 */
package com.torsazo.wenwen.core.exception;

/**
 * No network connection is available.
 */
public class NetworkException extends BaseException {

    private static final long serialVersionUID = 8270937147290311854L;

    public NetworkException(String detailMessage) {
        super(detailMessage);
    }

}
