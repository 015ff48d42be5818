// Stand-in for the installer host's API.
package com.zerog.ia.api.pub;

public class InstallException extends Exception
{
}
