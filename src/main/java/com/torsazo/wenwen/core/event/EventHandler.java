package com.torsazo.wenwen.core.event;

import com.torsazo.wenwen.core.util.MethodUtil;

import java.lang.reflect.Method;

/**
 * Calls receiver.methodName(EventParam) when an event fires.
 */
public class EventHandler {

    Object receiver;
    String methodName;

    public EventHandler(Object receiver, String methodName) {
        this.receiver = receiver;
        this.methodName = methodName;
    }

    /**
     * When the receiver has no such method, nothing is called.
     */
    public void handle(EventParam eventParam) throws Exception {
        Method method = MethodUtil.getMethod(receiver, methodName, null);
        if (method != null) {
            method.invoke(receiver, eventParam);
        }
    }

    /**
     * Hash uses the receiver's identity and the method name, matching equals.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((methodName == null) ? 0 : methodName.hashCode());
        result = prime * result + System.identityHashCode(receiver);
        return result;
    }

    /**
     * Two handlers are equal when they call the same method name on the very same receiver
     * object, so a fresh instance can unregister a handler registered earlier.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj)
            return true;
        if (obj == null)
            return false;
        if (getClass() != obj.getClass())
            return false;
        EventHandler other = (EventHandler) obj;
        if (receiver != other.receiver)
            return false;
        if (methodName == null) {
            return other.methodName == null;
        }
        return methodName.equals(other.methodName);
    }

    @Override
    public String toString() {
        return "EventHandler [receiver=" + receiver.getClass().getSimpleName() + ", methodName="
                + methodName + "]";
    }
}
