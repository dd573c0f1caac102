/* Stand-in for the host platform: written from this project's callers, not from the platform's code. */
package kd.bos.servicehelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

import standin.Services;

/** Calls other apps' services: the stand-in's own for those it has, and records every call. */
public class DispatchServiceHelper {

    public static Object invokeBizService(String cloudId, String appId, String serviceName, String methodName, Object... params) {
        Services.record(cloudId + "/" + appId + "/" + serviceName + "." + methodName, params);
        Object service = Services.find(cloudId, appId, serviceName);
        return service == null ? null : invoke(service.getClass(), service, methodName, params);
    }

    /** Calls that method of the class named by classPath (a static one, or on a new instance). */
    public static Object invokeService(String classPath, String appId, String serviceName, String methodName, Object... params) {
        Services.record(classPath + "." + methodName, params);
        try {
            return invoke(Class.forName(classPath), null, methodName, params);
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException("service class not found: " + classPath, e);
        }
    }

    private static Object invoke(Class<?> clazz, Object target, String methodName, Object[] params) {
        for (Method method : clazz.getMethods()) {
            if (method.getName().equals(methodName) && method.getParameterCount() == params.length) {
                try {
                    Object on = Modifier.isStatic(method.getModifiers()) ? null
                            : target != null ? target : clazz.getDeclaredConstructor().newInstance();
                    return method.invoke(on, params);
                } catch (InvocationTargetException e) {
                    throw e.getCause() instanceof RuntimeException ? (RuntimeException) e.getCause() : new IllegalStateException(e.getCause());
                } catch (ReflectiveOperationException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
        throw new IllegalArgumentException("no method " + methodName + " on " + clazz.getName());
    }
}
