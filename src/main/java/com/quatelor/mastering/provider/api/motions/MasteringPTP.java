package com.quatelor.mastering.provider.api.motions;

import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.roboticsAPI.motionModel.IJointMotionWithDestination;
import com.quatelor.roboticsAPI.motionModel.SplineMotion;
import com.quatelor.roboticsAPI.motionModel.SplineMotionJP;
import com.quatelor.roboticsAPI.params.RobotParameterSet;

import java.util.Locale;

/**
 * The MasteringPTP motion derives and extends the superclass SplineMotionJP.
 * Instances of this class can be converted into a PTP motion instance, encoding
 * the target and all further parameters that specify the interim mastering
 * motion. Optionally velocity, acceleration, and blending parameters can be set
 * with this class.
 *
 */
public class MasteringPTP extends SplineMotionJP<MasteringPTP> implements IJointMotionWithDestination {

	/**
	 * Never null after construction and fixed for the life of the motion.
	 */
	private final JointPosition _destination;

	/**
	 * Constructor.
	 *
	 * @param destination
	 *            contains the desired joint position
	 *
	 * @throws IllegalArgumentException
	 *             if the parameter 'destination' is null
	 */
	public MasteringPTP(final JointPosition destination) {
		super();
		// The check follows super() because Java requires the super call first.
		if (destination == null) {
			throw new IllegalArgumentException("destination is null");
		}
		_destination = destination;
	}

	@Override
	public JointPosition getDestination() {
		return _destination;
	}

	@Override
	public String toString() {
		String s = String.format(Locale.ENGLISH, "MasteringPTP to '%s'", _destination);
		// Only parameters that were set are appended. With none set the text is just "MasteringPTP
		// to '<destination>'".
		if (getParams().contains(RobotParameterSet.VELOCITY_JOINT_PARAM)) {
			// Locale.ENGLISH keeps the decimal point, for example vel=0.25 rather than 0,25,
			// whatever the default locale.
			s += String.format(Locale.ENGLISH, " vel=%.2f ", getJointVelocityRel());
		}
		if (getParams().contains(RobotParameterSet.ACCELERATION_JOINT_PARAM)) {
			s += String.format(Locale.ENGLISH, " acc=%.2f ", getJointAccelerationRel());
		}
		if (getParams().contains(RobotParameterSet.BLENDING_REL_PARAM)) {
			s += String.format(Locale.ENGLISH, " blend=%.2f", getBlendingRel());
		}
		return s;
	}

	@Override
	protected String getMotionName() {
		return "MasteringPTP";
	}

	@Override
	public SplineMotion.SplineType getType() {
		// Reported as a PTP spline so spline mapping treats it as a joint-space point-to-point
		// segment.
		return SplineMotion.SplineType.PTP;
	}
}
