/* Stand-in for the robot controller SDK, which no registry serves: only the members that this project calls. */
package com.quatelor.roboticsAPI.motionModel;

import com.quatelor.roboticsAPI.params.RobotParameterSet;

/**
 * A spline segment in joint space.
 */
public abstract class SplineMotionJP<T extends SplineMotionJP<T>> extends SplineMotion<T>
{
	@SuppressWarnings("unchecked")
	public T setJointVelocityRel(final double jointVelocityRel)
	{
		getParams().set(RobotParameterSet.VELOCITY_JOINT_PARAM, jointVelocityRel);
		return (T) this;
	}

	public double getJointVelocityRel()
	{
		return getParams().get(RobotParameterSet.VELOCITY_JOINT_PARAM);
	}

	public double getJointAccelerationRel()
	{
		return getParams().get(RobotParameterSet.ACCELERATION_JOINT_PARAM);
	}
}
