/*
 * Holds variable bindings as name-to-container entries, chained to an optional parent environment.
 * Lookups fall back through the parents, while put writes only to this level. It is itself an
 * RValue, so it can be handled as a value. The getReadonly* and getVariableRef helpers find a
 * binding and then let the RExecutor resolve variable references and promises in it.
 */
package org.pelretra.r.exec;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.pelretra.r.value.RValue;
import org.pelretra.r.value.RValueContainer;
import org.pelretra.r.value.RValueJava;
import org.pelretra.r.value.RValueVector;

public class REnvironment extends RValue {
	private HashMap<String, RValueContainer> values = new HashMap<String, RValueContainer>();
	/**
	 * Null for a root environment; the lookup chain ends there.
	 */
	private REnvironment parent;
	
	public REnvironment() {
	}
	
	public REnvironment(REnvironment parent) {
		this.parent = parent;
	}
	
	/**
	 * Checks the local map first, so an inner binding shadows an outer one of the same name;
	 * returns null when no level has the name.
	 */
	public RValueContainer get(String name) {
		RValueContainer v = values.get(name);
		if (v == null && parent != null) {
			v = parent.get(name);
		}
		return v;
	}

	/**
	 * Writes only to this level and replaces any local binding of the same name; parent
	 * environments are left untouched.
	 */
	public void put(String name, RValueContainer value) {
		values.put(name, value);				
	}

	public String getHumanReadbleType() throws RExecException {
		return "Environment";
	}

	public String toString() {
		return values.toString();
	}

	/**
	 * Returns the map's live key-set view, so later bindings show up in it.
	 */
	public Set<String> variableNamesLocal() {
		return values.keySet();
	}
	
	/**
	 * Union of the names at every level; a name bound at several levels appears once.
	 */
	public Set<String> variableNames() {
		HashSet<String> set = new HashSet<String>();
		set.addAll(values.keySet());
		if (parent != null) {
			System.err.println("find parent");
			set.addAll(parent.variableNames());
		}
		return set;
	}

	public RValue cloneValue() throws RExecException {
		throw new RuntimeException("Cannot clone this type");
	}

	/**
	 * Returns null when the name is unbound anywhere; otherwise the executor resolves references
	 * and promises, using this environment.
	 */
	public RValue getReadonlyValue(RExecutor executor, String name) throws RExecException {
		RValueContainer cont = get(name);
		if (cont != null) {
			RValue v = cont.getReadonly();
			return executor.evaluateToValueReadonly(this, v);
		}
		return null;
	}

	/**
	 * Resolves promises until a variable reference is reached; a bound value that is neither a
	 * reference nor a promise raises RExecException.
	 */
	public RValue getVariableRef(RExecutor executor, String name) throws RExecException {
		RValueContainer cont = get(name);
		if (cont != null) {
			RValue v = cont.getReadonly();
			return executor.evaluateToVariableRefReadonly(this, v);
		}
		return null;
	}
	
	/**
	 * An unbound name or an R NULL gives null; any other non-vector value raises RExecException.
	 */
	public RValueVector getReadonlyValueVector(RExecutor executor, String name) throws RExecException {
		RValue v = getReadonlyValue(executor, name);
		if (v instanceof RValueVector) {
			v = (RValueVector) v;
		} else {
			if (!RValue.isNull(v))
				throw new RExecException("Expecting " + name + " to be a vector");
			v = null;
		}
		return (RValueVector) v;
	}

	/**
	 * Returns null when unbound, and requires an RValueJava otherwise; the cast to E is unchecked.
	 */
	@SuppressWarnings("unchecked")
	public <E> E getReadonlyValueJava(RExecutor executor, String name, Class<E> type) throws RExecException {
		RValue val = getReadonlyValue(executor, name);
		if (val == null) {
			return null;
		}
		if (!(val instanceof RValueJava)) {
			throw new RExecException("Expecting java type " + type.getName());
		}
		return (E) ((RValueJava) val).getObject(type);
	}
}
