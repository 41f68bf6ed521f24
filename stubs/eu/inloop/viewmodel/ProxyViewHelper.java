// Stand-in for eu.inloop:androidviewmodel (not served by a registry): reads generic parameters and
// builds the do-nothing view a model talks to while no real view is bound.
package eu.inloop.viewmodel;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.LinkedHashSet;
import java.util.Set;

public final class ProxyViewHelper {

    private ProxyViewHelper() {
    }

    /**
     * The first type argument, going up from {@code in} through its superclasses, that is a class
     * assignable to {@code whichExtends}; null if there is none.
     */
    public static Class<?> getGenericType(Class<?> in, Class<?> whichExtends) {
        for (Class<?> c = in; c != null && c != Object.class; c = c.getSuperclass()) {
            Type sup = c.getGenericSuperclass();
            if (!(sup instanceof ParameterizedType)) {
                continue;
            }
            for (Type arg : ((ParameterizedType) sup).getActualTypeArguments()) {
                if (arg instanceof ParameterizedType) {
                    arg = ((ParameterizedType) arg).getRawType();
                }
                if (arg instanceof Class && whichExtends.isAssignableFrom((Class<?>) arg)) {
                    return (Class<?>) arg;
                }
            }
        }
        return null;
    }

    /** A view of the given interfaces whose methods do nothing and answer 0, false or null. */
    static Object noOpView(ClassLoader loader, Set<Class<?>> interfaces) {
        return Proxy.newProxyInstance(loader, interfaces.toArray(new Class<?>[0]), NO_OP);
    }

    /** Every interface {@code type} is or implements. */
    static Set<Class<?>> interfacesOf(Class<?> type) {
        Set<Class<?>> out = new LinkedHashSet<>();
        if (type == null) {
            return out;
        }
        if (type.isInterface()) {
            out.add(type);
        }
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Class<?> i : c.getInterfaces()) {
                out.add(i);
            }
        }
        return out;
    }

    private static final InvocationHandler NO_OP = new InvocationHandler() {
        @Override
        public Object invoke(Object proxy, Method method, Object[] args) {
            switch (method.getName()) {
                case "equals":
                    return args != null && args.length == 1 && proxy == args[0];
                case "hashCode":
                    return System.identityHashCode(proxy);
                case "toString":
                    return "NoOpView@" + Integer.toHexString(System.identityHashCode(proxy));
                default:
                    return defaultValue(method.getReturnType());
            }
        }
    };

    private static Object defaultValue(Class<?> type) {
        if (!type.isPrimitive() || type == void.class) {
            return null;
        }
        if (type == boolean.class) {
            return Boolean.FALSE;
        }
        if (type == char.class) {
            return (char) 0;
        }
        if (type == byte.class) {
            return (byte) 0;
        }
        if (type == short.class) {
            return (short) 0;
        }
        if (type == int.class) {
            return 0;
        }
        if (type == long.class) {
            return 0L;
        }
        if (type == float.class) {
            return 0f;
        }
        return 0d;
    }
}
