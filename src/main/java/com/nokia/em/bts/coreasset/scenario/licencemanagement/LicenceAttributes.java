/*
 * Mutable attributes of a licence, filled field by field through setters. Code, capacity, usage
 * and limit are long; level and kind are int.
 */
package com.nokia.em.bts.coreasset.scenario.licencemanagement;

/**
 * The attributes of a licence: code, name, capacity, usage, limit, level and kind.
 */
public class LicenceAttributes {

	/**
	 * Fields never set keep the Java defaults: 0 for the numbers, null for the name.
	 */
	private long code;
	private String name;
	private long capacity;
	private long usage;
	private long limit;
	private int level;
	private int kind;

	public void setCode(long code) {
		this.code = code;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setCapacity(long capacity) {
		this.capacity = capacity;
	}

	public void setUsage(long usage) {
		this.usage = usage;
	}

	public void setLimit(long limit) {
		this.limit = limit;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}
}
