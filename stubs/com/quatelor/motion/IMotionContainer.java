/* Stand-in for the robot controller SDK, which no registry serves: only the members that this project calls. */
package com.quatelor.motion;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public interface IMotionContainer
{
	void await();

	void await(long timeout, TimeUnit unit) throws TimeoutException;

	void cancel();

	boolean isFinished();
}
