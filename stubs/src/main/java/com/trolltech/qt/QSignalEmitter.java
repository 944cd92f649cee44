// Stand-in for Qt Jambi 4 (com.trolltech.qt.QSignalEmitter): signals that connect to slots by name and call them on emit.
package com.trolltech.qt;

import java.util.*;
import com.trolltech.qt.core.*;
import com.trolltech.qt.gui.*;

import java.lang.reflect.*;

public class QSignalEmitter {

	/** A signal: its connections are slot methods found by name on the receiver's runtime class, or other signals. */
	public static abstract class AbstractSignal {
		private final List<Object[]> slots = new java.util.concurrent.CopyOnWriteArrayList<Object[]>();

		public AbstractSignal() {}
		public AbstractSignal(Object owner) {}

		/** Connects to method "name(Type, ...)" of the receiver, private and inherited ones too; it may take fewer arguments than the signal. */
		public void connect(Object receiver, String method) {
			int p = method.indexOf('(');
			String name = (p < 0 ? method : method.substring(0, p)).trim();
			String args = p < 0 ? "" : method.substring(p + 1, method.lastIndexOf(')')).trim();
			int n = args.isEmpty() ? 0 : args.split(",").length;
			for (Class<?> c = receiver.getClass(); c != null; c = c.getSuperclass())
				for (Method m : c.getDeclaredMethods())
					if (m.getName().equals(name) && m.getParameterCount() == n) {
						m.setAccessible(true);
						slots.add(new Object[] { receiver, m });
						return;
					}
			throw new RuntimeException("No such slot " + method + " in " + receiver.getClass().getName());
		}

		public void connect(AbstractSignal other) {
			slots.add(new Object[] { other, null });
		}

		public boolean disconnect() {
			boolean had = !slots.isEmpty();
			slots.clear();
			return had;
		}

		/**
		 * Calls slots directly on this thread, even where Qt would queue them.
		 */
		protected void emitArgs(Object... a) {
			for (Object[] s : slots) {
				if (s[1] == null) {
					((AbstractSignal) s[0]).emitArgs(a);
					continue;
				}
				Method m = (Method) s[1];
				try {
					m.invoke(s[0], Arrays.copyOf(a, m.getParameterCount()));
				} catch (InvocationTargetException e) {
					if (e.getCause() instanceof RuntimeException) throw (RuntimeException) e.getCause();
					if (e.getCause() instanceof Error) throw (Error) e.getCause();
					throw new RuntimeException(e.getCause());
				} catch (IllegalAccessException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	public static class Signal0 extends AbstractSignal {
		public Signal0() {}
		public Signal0(Object owner) {}
		public void emit() { emitArgs(); }
	}

	public static class Signal1<A> extends AbstractSignal {
		public void emit(A a) { emitArgs(a); }
	}

	public static class Signal2<A, B> extends AbstractSignal {
		public void emit(A a, B b) { emitArgs(a, b); }
	}

	public static class Signal3<A, B, C> extends AbstractSignal {
		public void emit(A a, B b, C c) { emitArgs(a, b, c); }
	}
}
