/*
 * BaseException subtype and the parent of NetworkTimeoutException. Its constructors forward
 * message and cause and it adds no state.
 */
package com.torsazo.wenwen.core.exception;

public class ServerGeneralException extends BaseException {

	private static final long serialVersionUID = 3417989934753626530L;

	public ServerGeneralException() {
	}

	public ServerGeneralException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}

	public ServerGeneralException(String detailMessage) {
		super(detailMessage);
	}

	public ServerGeneralException(Throwable throwable) {
		super(throwable);
	}

}
