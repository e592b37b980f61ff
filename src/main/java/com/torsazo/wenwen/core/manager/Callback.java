/*
 * Wraps a receiver object and a method name so another component can call back later by
 * reflection. execute looks the method up through MethodUtil with the stored parameters and
 * invokes it with the CallbackResult as its only argument, returning null when no method is found.
 * equals treats two callbacks as the same when the method names match and the receivers are of the
 * same class, which the list removal in addCallBack relies on.
 */
package com.torsazo.wenwen.core.manager;

import com.torsazo.streaming.util.LogUtil;
import com.torsazo.wenwen.core.util.MethodUtil;

import java.lang.reflect.Method;
import java.util.Arrays;

/**
 * @ClassName: Callback
 * @Description: 执行对象的回调
 * 
 */
public class Callback {
	private static final String TAG = "CallbackObject";
	private Object receiver;
	private String methodName;
	private Object[] parameters;
	
	public Callback(Object receiver, String methodName) {
		this(receiver, methodName,null);
	}

	/**
	 * methodName的参数只有一个：CallbackResult
	 * 
	 * @param receiver
	 *            执行类型
	 * @param methodName
	 *            执行函数
	 * @param parameters
	 *            执行函数除了CallbackResult以外的参数
	 */
	public Callback(Object receiver, String methodName, Object[] parameters) {
		super();
		// receiver is dereferenced here, so it must not be null.
		String name = receiver.getClass().getName();
		LogUtil.i(TAG, "receiver: " + name + " methodName:" + methodName);
		this.receiver = receiver;
		this.methodName = methodName;
		this.parameters = parameters;
	}

	public Object execute(CallbackResult callbackResult) throws Exception {
		Object returnObject = null;
		Method method = MethodUtil.getMethod(receiver, methodName, parameters);
		if (method != null)
			returnObject = method.invoke(receiver, callbackResult);
		return returnObject;
	}

	public Object getReceiver() {
		return receiver;
	}

	public String getMethodName() {
		return methodName;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((methodName == null) ? 0 : methodName.hashCode());
		result = prime * result + Arrays.hashCode(parameters);
		result = prime * result + ((receiver == null) ? 0 : receiver.hashCode());
		return result;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Callback other = (Callback) obj;
		if (methodName == null) {
			if (other.methodName != null)
				return false;
		} else if (!methodName.equals(other.methodName))
			return false;
		// Receivers match by class name rather than by identity, and parameters are not compared.
		if (receiver == null) {
			if (other.receiver != null)
				return false;
		} else if (!receiver.getClass().getName().equals(other.receiver.getClass().getName()))
			return false;
		return true;
	}

	@Override
	public String toString() {
		return "Callback [receiver=" + receiver.getClass().getSimpleName() + ", methodName=" + methodName + "]";
	}
	
}
