/*
 * Mutable holder of ten text fields for one item. Each field has only a setter, so values are
 * filled one at a time after construction and start as null until set. No setter checks or trims
 * its argument.
 */
package com.nokia.em.bts.coreasset.message;

/**
 * One item of a code list reply.
 */
public class ItemRecord {

	private String id;
	private String name;
	private String description;
	private String version;
	private String type;
	private String state;
	private String location;
	private String serialNumber;
	private String manufacturer;
	private String additionalInfo;

	/**
	 * Stores exactly the given reference, null included; the other setters do the same.
	 */
	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public void setType(String type) {
		this.type = type;
	}

	public void setState(String state) {
		this.state = state;
	}

	public void setLocation(String location) {
		this.location = location;
	}

	public void setSerialNumber(String serialNumber) {
		this.serialNumber = serialNumber;
	}

	public void setManufacturer(String manufacturer) {
		this.manufacturer = manufacturer;
	}

	public void setAdditionalInfo(String additionalInfo) {
		this.additionalInfo = additionalInfo;
	}
}
