/*
 * Unchecked exception type that carries only a message string.
 */
package com.lanrevo.sdk.crashlytics.internal;

public class UninstallException extends RuntimeException
{
	private static final long serialVersionUID = -8687131088157812075L;

	public UninstallException(String message)
	{
		super(message);
	}
}
