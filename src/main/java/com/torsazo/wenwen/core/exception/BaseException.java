/*
 * Root checked exception of the app, offering the four standard Exception constructors, each
 * passing straight to the superclass.
 */
package com.torsazo.wenwen.core.exception;

public class BaseException extends Exception {

    private static final long serialVersionUID = -2164893302453361640L;

    public BaseException() {
    }

    public BaseException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }

    public BaseException(String detailMessage) {
        super(detailMessage);
    }

    public BaseException(Throwable throwable) {
        super(throwable);
    }

}
