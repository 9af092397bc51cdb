/*
 * Stand-in for the binder side of an add-on's remote service: a java.lang.reflect.Proxy of the
 * service's AIDL interface, attached to a plain Binder, so AIDL's Stub.asInterface hands the
 * proxy itself to the app. Subclasses answer the methods the app calls; every other method
 * answers its type's default (false, 0, null).
 */
package com.almevel.standin;

import android.app.Application;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public abstract class RemoteServiceStandIn {

    /** Returned by answer for a method the subclass leaves to the default. */
    protected static final Object DEFAULT = new Object();

    protected final Application app;
    public final String packageName;
    public final String serviceClassName;
    private final Binder binder = new Binder();
    private final Set<String> failing = ConcurrentHashMap.newKeySet();
    private final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    protected RemoteServiceStandIn(Application app, Class<? extends IInterface> aidl,
                                   String packageName, String serviceClassName) {
        this.app = app;
        this.packageName = packageName;
        this.serviceClassName = serviceClassName;
        InvocationHandler handler = new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
                return dispatch(proxy, method, args == null ? new Object[0] : args);
            }
        };
        // Because the binder holds this proxy as its local interface for the AIDL descriptor,
        // Stub.asInterface gives the app the proxy itself, so every call runs at once in the app's
        // own process and passes arguments and results by reference with no parcelling, unlike a
        // bound service in another process, where binder copies them across.
        IInterface proxy = (IInterface) Proxy.newProxyInstance(aidl.getClassLoader(), new Class<?>[] {aidl}, handler);
        // AIDL's descriptor is the interface's name
        binder.attachInterface(proxy, aidl.getName());
    }

    private Object dispatch(Object proxy, Method method, Object[] args) throws Throwable {
        String name = method.getName();
        if (method.getDeclaringClass() == Object.class) {
            switch (name) {
                case "equals": return proxy == args[0];
                case "hashCode": return System.identityHashCode(proxy);
                default: return getClass().getSimpleName() + "(" + packageName + ")";
            }
        }
        if (name.equals("asBinder")) {
            return binder;
        }
        calls.add(name);
        if (failing.contains(name)) {
            throw new RemoteException("stand-in: " + name + " fails");
        }
        Object answer;
        try {
            answer = answer(name, args);
        } catch (InvocationTargetException e) {
            throw e.getCause();
        }
        return answer == DEFAULT ? defaultOf(method.getReturnType()) : answer;
    }

    /** Answers the method called name, or returns DEFAULT. Called on the app's thread. */
    protected abstract Object answer(String name, Object[] args) throws Exception;

    /** The binder handed to bindService. */
    public IBinder binder() {
        return binder;
    }

    /** From now on a call of the method called name throws RemoteException. */
    public void failWithRemoteException(String methodName) {
        failing.add(methodName);
    }

    /** Names of the AIDL methods called so far, in order. */
    public List<String> calls() {
        synchronized (calls) {
            return new ArrayList<>(calls);
        }
    }

    static Object defaultOf(Class<?> type) {
        if (!type.isPrimitive() || type == void.class) return null;
        if (type == boolean.class) return false;
        if (type == long.class) return 0L;
        if (type == float.class) return 0f;
        if (type == double.class) return 0d;
        if (type == char.class) return (char) 0;
        if (type == byte.class) return (byte) 0;
        if (type == short.class) return (short) 0;
        return 0;
    }
}
