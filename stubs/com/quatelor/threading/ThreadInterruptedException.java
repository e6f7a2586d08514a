/* Stand-in for the robot controller SDK, which no registry serves: only the members that this project calls. */
package com.quatelor.threading;

public class ThreadInterruptedException extends RuntimeException
{
	private static final long serialVersionUID = 1L;

	public ThreadInterruptedException(final InterruptedException cause)
	{
		super(cause);
	}

	/**
	 * Restores the interrupt flag of the current thread and throws the exception unchecked.
	 */
	public static void interruptAndThrow(final InterruptedException e)
	{
		Thread.currentThread().interrupt();
		throw new ThreadInterruptedException(e);
	}
}
