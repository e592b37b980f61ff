/*
 * Narrows ServerGeneralException, so a catch block for ServerGeneralException or BaseException
 * also catches it. Its constructors only forward message and cause.
 */
package com.torsazo.wenwen.core.exception;

public class NetworkTimeoutException extends ServerGeneralException {

	private static final long serialVersionUID = 5194558083703574906L;

	public NetworkTimeoutException() {
	}

	public NetworkTimeoutException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public NetworkTimeoutException(String detailMessage) {
		super(detailMessage);
	}

	public NetworkTimeoutException(Throwable throwable) {
		super(throwable);
	}

}
