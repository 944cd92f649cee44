/*
 * Keeps a registry of attribute types keyed by their short type name, filled when the class loads
 * with eight built-in singletons. Each type turns strings, streams and (name, text) tuples into
 * LimsAttributeValue instances. On a stream, a value's type is written as its name and read back
 * by looking that name up in the registry.
 */
package org.pelretra.labnote.client.lims.types;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedList;

import org.pelretra.labnote.client.LabnoteUtil;
import org.pelretra.labnote.client.document.TupleFormat;
import org.pelretra.labnote.testing.LabstoryTestUtil;

public abstract class LimsAttributeType implements Serializable {
	/**
	 * Declared before the static block, so the map exists when registration runs; every lookup
	 * shares it.
	 */
	private static HashMap<String, LimsAttributeType> types=new HashMap<String, LimsAttributeType>();

	static {
		LimsAttributeType.registerType(LimsAttributeTypeInteger.getInstance());
		LimsAttributeType.registerType(LimsAttributeTypeText.getInstance());
		LimsAttributeType.registerType(LimsAttributeTypeBoolean.getInstance());
		LimsAttributeType.registerType(LimsAttributeTypeDecimal.getInstance());
		LimsAttributeType.registerType(LimsAttributeTypeTime.getInstance());
		LimsAttributeType.registerType(LimsAttributeTypeDuration.getInstance());
		LimsAttributeType.registerType(LimsAttributeTypeMapcoord.getInstance());
		LimsAttributeType.registerType(LimsAttributeTypeCitation.getInstance());
	}

	/**
	 * Both this and getAvailableTypes return the registry's live values view, in HashMap order.
	 */
	public Collection<LimsAttributeType> getTypes() {
		return types.values();
	}

	public abstract LimsAttributeValue createValue();

	public abstract String getTypeName();

	public static void registerType(LimsAttributeType type) {
		// A second type with the same name replaces the first one.
		types.put(type.getTypeName(), type);
	}

	public static LimsAttributeType typeFromString(String s) {
		LimsAttributeType t=types.get(s);
		// Any name that is not registered, null included, fails here instead of returning null.
		if(t==null) throw new RuntimeException("No type called "+s);
		return t;
	}

	public static LimsAttributeType typeFromStream(DataInputStream is) throws IOException {
		// Reads back the name that toStream writes.
		String s=LabnoteUtil.readStringN(is, 10);
		return LimsAttributeType.typeFromString(s);
	}

	public void toStream(DataOutputStream dos) throws IOException {
		LabnoteUtil.writeString(dos, getTypeName());
	}

	public static Collection<LimsAttributeType> getAvailableTypes() {
		return types.values();
	}

	public static LimsAttributeType randomInstance() {
		LinkedList<LimsAttributeType> list=new LinkedList<LimsAttributeType>(types.values());
		return list.get(LabstoryTestUtil.randomInt(list.size()));
	}

	@Override
	public boolean equals(Object obj) {
		// Types match by concrete class; each shown subclass has a private constructor and one
		// shared instance, so this amounts to identity.
		return this.getClass().equals(obj.getClass());
	}

	public abstract LimsAttributeValue instanceFromString(String value);

	public abstract LimsAttributeValue instanceFromStream(DataInputStream is) throws IOException;

	public abstract boolean isNumericType();

	/**
	 * Pairs the type name with the value's text. fromTuple reverses this, so instanceFromString
	 * must parse whatever toString yields: a true Boolean gives (b, true), which
	 * Boolean.parseBoolean reads back as true.
	 */
	public static TupleFormat toTuple(LimsAttributeValue val) {
		return new TupleFormat(val.getType().getTypeName(),val.toString());
	}

	public static LimsAttributeValue fromTuple(TupleFormat tfval) {
		LimsAttributeType valtype=LimsAttributeType.typeFromString(tfval.getString(0));
		return valtype.instanceFromString(tfval.getString(1));
	}
}
