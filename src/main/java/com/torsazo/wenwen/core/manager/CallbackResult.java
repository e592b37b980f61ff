/*
 * Carries the outcome of an asynchronous operation to a Callback: a status, an untyped result
 * (which may be an exception on failure) and the parameters of the original request.
 */
package com.torsazo.wenwen.core.manager;

/**
 * @ClassName: CallbackResult
 * @Description: 回调返回对象
 * 
 */
public class CallbackResult {

	public enum Status {
		SUCCESS, FAIL,CANCEL
	}

	private Status status;
	private Object result;
	private Object[] requestParams;

	public CallbackResult(Status status, Object result, Object[] requestParams) {
		this.status = status;
		this.result = result;
		this.requestParams = requestParams;
	}

	public Status getStatus() {
		return status;
	}

	public Object getResult() {
		return result;
	}

	/**
	 * 回调执行前的参数
	 */
	public Object[] getRequestParameters() {
		return requestParams;
	}

}
