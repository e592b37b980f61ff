package com.torsazo.wenwen.core.asyn;

import com.torsazo.wenwen.core.util.MethodUtil;
import com.torsazo.wenwen.core.util.StringUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * A task that calls a method of a target object by name, with the given arguments.
 */
public class AsynMethodTask implements ITask {

    private String id;
    private Object target;
    private String methodName;
    private Object[] args;

    private AsynMethodTask(Object target, String methodName, Object[] args) {
        this.id = StringUtil.newGuid();
        this.target = target;
        this.methodName = methodName;
        this.args = (args == null) ? new Object[0] : args;
    }

    public static ITask create(Object target, String methodName, Object[] args) {
        return new AsynMethodTask(target, methodName, args);
    }

    @Override
    public String getId() {
        return id;
    }

    /**
     * The method is looked up by name and arguments. An exception thrown by the method itself is
     * rethrown unwrapped.
     */
    @Override
    public Object execute() throws Exception {
        Method method = MethodUtil.getMethod(target, methodName, args);
        if (method == null) {
            throw new NoSuchMethodException(target.getClass().getName() + "." + methodName);
        }
        try {
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof Exception) {
                throw (Exception) cause;
            }
            throw e;
        }
    }
}
