/*
 * Holds one number: the newest version that VersionService reads from the server.
 */
package com.norranex.po;

/**
 * The newest version the server offers (its versionCode).
 */
public class AppVersion {

	private int version;

	public int getVersion() {
		return version;
	}

	public void setVersion(int version) {
		this.version = version;
	}
}
