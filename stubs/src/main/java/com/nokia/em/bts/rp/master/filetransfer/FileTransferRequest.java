package com.nokia.em.bts.rp.master.filetransfer;

/**
 * Replacement of the framework's description of a file to transfer to or from the BTS.
 */
public class FileTransferRequest implements Cloneable, FileRequest {

	private String type;
	private String subType;
	private char[] content = new char[0];
	private String host;
	private String userName;
	private char[] password;
	private String path;
	private String fileName;
	private String unitName;
	private String instanceName;
	private char[] btsId;
	private String softwarePackageName;
	private String detail;
	private String property;
	private char[] chars;

	public FileTransferRequest() {
	}

	/** A file the BTS fetches by name from the given host with these credentials. */
	public FileTransferRequest(String fileName, String host, String userName, char[] password) {
		this.fileName = fileName;
		this.host = host;
		this.userName = userName;
		this.password = password;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getSubType() {
		return subType;
	}

	public void setSubType(String subType) {
		this.subType = subType;
	}

	public char[] getContent() {
		return content;
	}

	public void setContent(char[] content) {
		this.content = content;
	}

	public void setHost(String host) {
		this.host = host;
	}

	public String getHost() {
		return host;
	}

	public void setUserName(String userName) {
		this.userName = userName;
	}

	public void setPassword(char[] password) {
		this.password = password;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}

	public void setInstanceName(String instanceName) {
		this.instanceName = instanceName;
	}

	public void setBtsId(char[] btsId) {
		this.btsId = btsId;
	}

	public void setSoftwarePackageName(String softwarePackageName) {
		this.softwarePackageName = softwarePackageName;
	}

	public void setDetail(String detail) {
		this.detail = detail;
	}

	public void setProperty(String property) {
		this.property = property;
	}

	public void setChars(char[] chars) {
		this.chars = chars;
	}

	/** A new request with the same values. */
	public FileTransferRequest clone() {
		try {
			return (FileTransferRequest) super.clone();
		} catch (CloneNotSupportedException exception) {
			throw new IllegalStateException(exception);
		}
	}
}
