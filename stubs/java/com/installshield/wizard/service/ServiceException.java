// Stand-in for the installer host's API.
package com.installshield.wizard.service;

public class ServiceException extends Exception
{
	public ServiceException(String message)
	{
		super(message);
	}
}
