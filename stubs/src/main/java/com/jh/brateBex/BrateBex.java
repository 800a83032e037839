package com.jh.brateBex;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

/**
 * Stand-in for the platform's reflection helper, through which components call each other by
 * name: every lookup gives null, and every call does nothing and gives null, when the class or
 * member is absent or the call fails.
 */
public class BrateBex {

	public static BrateBex newInstance() {
		return new BrateBex();
	}

	public Class<?> getClass(String className) {
		try {
			return Class.forName(className);
		} catch (Throwable e) {
			return null;
		}
	}

	public Method getMethod(String className, String methodName, Class<?>... paramTypes) {
		Class<?> c = getClass(className);
		if (c == null) {
			return null;
		}
		try {
			return c.getMethod(methodName, paramTypes);
		} catch (Throwable e) {
			try {
				Method m = c.getDeclaredMethod(methodName, paramTypes);
				m.setAccessible(true);
				return m;
			} catch (Throwable e2) {
				return null;
			}
		}
	}

	/** Calls m on target, a Class for static methods; a bare null args array is one null argument. */
	public Object execute(Object target, Method m, Object... args) {
		if (m == null || target == null) {
			return null;
		}
		if (args == null) {
			args = new Object[] { null };
		}
		try {
			return m.invoke(Modifier.isStatic(m.getModifiers()) ? null : target, args);
		} catch (Throwable e) {
			e.printStackTrace();
			return null;
		}
	}

	public Constructor<?> getConstructor(String className, Class<?>... paramTypes) {
		Class<?> c = getClass(className);
		if (c == null) {
			return null;
		}
		try {
			return c.getConstructor(paramTypes);
		} catch (Throwable e) {
			return null;
		}
	}

	public Object getInstance(Constructor<?> constructor, Object... args) {
		if (constructor == null) {
			return null;
		}
		try {
			return constructor.newInstance(args);
		} catch (Throwable e) {
			return null;
		}
	}

	public Object getInstance(String className) {
		return getInstance(getConstructor(className));
	}

	public Object getFileValue(Object target, String fieldName) {
		if (target == null) {
			return null;
		}
		for (Class<?> c = target.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(fieldName);
				f.setAccessible(true);
				return f.get(target);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			} catch (Throwable e) {
				return null;
			}
		}
		return null;
	}
}
