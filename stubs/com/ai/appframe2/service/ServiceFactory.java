/*
 * Stand-in for the application framework's service locator. The implementation of an interface
 * is found by name: a.b.service.interfaces.IFooSV -> a.b.service.impl.FooSVImpl (likewise
 * dao.interfaces.IFooDAO -> dao.impl.FooDAOImpl); one instance per interface.
 */
package com.ai.appframe2.service;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ServiceFactory {
	private static final Map<Class<?>, Object> INSTANCES = new ConcurrentHashMap<Class<?>, Object>();

	private ServiceFactory() {
	}

	public static <T> T getService(Class<T> type) {
		Object service = INSTANCES.get(type);
		if (service == null) {
			String pkg = type.getPackage().getName();
			String name = type.getSimpleName();
			String implName = pkg.replaceAll("\\.interfaces$", ".impl") + "."
					+ (name.startsWith("I") ? name.substring(1) : name) + "Impl";
			try {
				service = Class.forName(implName).newInstance();
			} catch (Exception e) {
				throw new IllegalStateException("no implementation " + implName + " for " + type.getName(), e);
			}
			Object before = ((ConcurrentHashMap<Class<?>, Object>) INSTANCES).putIfAbsent(type, service);
			if (before != null) {
				service = before;
			}
		}
		return type.cast(service);
	}
}
