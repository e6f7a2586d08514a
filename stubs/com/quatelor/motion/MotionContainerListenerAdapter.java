/* Stand-in for the robot controller SDK, which no registry serves: only the members that this project calls. */
package com.quatelor.motion;

public class MotionContainerListenerAdapter implements IMotionContainerListener
{
	@Override
	public void motionStarted(final IMotionContainer container, final IMotion motion)
	{
	}
}
