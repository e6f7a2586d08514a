/*
 * Unchecked exception raised when a robot cannot move. checkAndThrow first tests for a missing
 * robot, then asks its IMovableDevice capability whether it is ready.
 */
package com.quatelor.mastering.provider.exceptions;

import com.quatelor.capabilities.ICapabilityContainer;
import com.quatelor.device.IMovableDevice;

public class NotReadyToMoveException extends RuntimeException
{

	private static final long serialVersionUID = 8909258782796524174L;


	public NotReadyToMoveException(final String failureReason)
	{
		super(failureReason);
	}


	public NotReadyToMoveException(final ICapabilityContainer robot)
	{
		super(robot + " not ready to move");
	}


	/**
	 * A null robot gives a fixed message; otherwise the message is the robot's toString followed
	 * by " not ready to move".
	 */
	public static void checkAndThrow(final ICapabilityContainer robot)
	{
		if (robot == null)
		{
			throw new NotReadyToMoveException("no serial kinematics");
		}

		if (!robot.getCapability(IMovableDevice.class).isReadyToMove())
		{
			throw new NotReadyToMoveException(robot);
		}
	}
}
