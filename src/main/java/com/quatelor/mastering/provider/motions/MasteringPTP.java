/*
 * Joint-space point-to-point spline motion toward a fixed JointPosition, which the pre-mastering
 * offset move uses. It reports PTP as its spline type and exposes its target through
 * IJointMotionWithDestination.
 */
package com.quatelor.mastering.provider.motions;

import com.quatelor.device.common.JointPosition;
import com.quatelor.roboticsAPI.motionModel.IJointMotionWithDestination;
import com.quatelor.roboticsAPI.motionModel.SplineMotion;
import com.quatelor.roboticsAPI.motionModel.SplineMotionJP;
import com.quatelor.roboticsAPI.params.RobotParameterSet;

import java.util.Locale;

/**
 * 
 * PTP Motion for the MasteringRobotImpl
 *
 */
public class MasteringPTP extends SplineMotionJP<MasteringPTP> implements IJointMotionWithDestination
{

	private final JointPosition _destination;


	public MasteringPTP(final JointPosition destination)
	{
		super();
		// A null destination is rejected at construction, so getDestination never returns null.
		if (destination == null)
		{
			throw new IllegalArgumentException("destination is null");
		}
		_destination = destination;
	}


	@Override
	public JointPosition getDestination()
	{
		return _destination;
	}


	@Override
	protected String getMotionName()
	{
		return "MasteringPTP";
	}


	@Override
	public String toString()
	{
		String string = String.format(Locale.ENGLISH, "MasteringPTP to '%s'", _destination);
		// Only parameters present in the parameter set are printed. With just a velocity of 0.25
		// set, the result is "MasteringPTP to '<pos>' vel=0.25 " with a trailing space.
		if (getParams().contains(RobotParameterSet.VELOCITY_JOINT_PARAM))
		{
			string += String.format(Locale.ENGLISH, " vel=%.2f ", Double.valueOf(getJointVelocityRel()));
		}
		if (getParams().contains(RobotParameterSet.ACCELERATION_JOINT_PARAM))
		{
			string += String.format(Locale.ENGLISH, " acc=%.2f ", Double.valueOf(getJointAccelerationRel()));
		}
		if (getParams().contains(RobotParameterSet.BLENDING_REL_PARAM))
		{
			string += String.format(Locale.ENGLISH, " blend=%.2f", Double.valueOf(getBlendingRel()));
		}

		return string;
	}


	/* (non-Javadoc)
	 * @see com.quatelor.roboticsAPI.motionModel.SplineMotionJP#getType()
	 */
	@Override
	public SplineMotion.SplineType getType()
	{
		// Fixed to PTP whatever other parameters are set.
		return SplineMotion.SplineType.PTP;
	}

}
