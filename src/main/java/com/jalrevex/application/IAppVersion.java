/*
 * Contract for reporting an application's major, minor, patch and qualifier parts.
 */
package com.jalrevex.application;

public interface IAppVersion {
	public int Major();
	public int Minor();
	public int Patch();
	public String Qualifier();
}
