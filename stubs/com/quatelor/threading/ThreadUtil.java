/* Stand-in for the robot controller SDK, which no registry serves: only the members that this project calls. */
package com.quatelor.threading;

public final class ThreadUtil
{
	private ThreadUtil()
	{
	}

	public static void milliSleep(final long millis)
	{
		try
		{
			Thread.sleep(millis);
		}
		catch (final InterruptedException e)
		{
			ThreadInterruptedException.interruptAndThrow(e);
		}
	}
}
