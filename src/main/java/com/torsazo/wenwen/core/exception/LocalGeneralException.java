/*
 * BaseException subtype whose constructors forward message and cause to BaseException unchanged;
 * it adds no state of its own.
 */
package com.torsazo.wenwen.core.exception;

public class LocalGeneralException extends BaseException {

	private static final long serialVersionUID = 6413549610365775332L;

	public LocalGeneralException() {
	}

	public LocalGeneralException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public LocalGeneralException(String detailMessage) {
		super(detailMessage);
	}

	public LocalGeneralException(Throwable throwable) {
		super(throwable);
	}

}
