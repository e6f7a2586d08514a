/*
 * Joint jogging motion for mastering that always ignores the KCP keys and carries a flag to
 * disable velocity control, which this class only stores and exposes.
 */
package com.quatelor.mastering.provider.motions;

import com.quatelor.jogging.provider.motions.JointJoggingMotion;

public class MasteringJointJoggingMotion extends JointJoggingMotion
{

	public static final String MOTION_NAME = "Mastering Joint jogging motion. With inherited properties: ";
	private boolean _disableVelocityControl;


	/**
	 * Constructor.
	 * 
	 * @param velocities
	 * @param override
	 * @param disableVelocityControl
	 */
	public MasteringJointJoggingMotion(final double[] velocities, final double override,
			final boolean disableVelocityControl)
	{
		super(velocities, override);
		// Set in the constructor, so every instance ignores the KCP keys without the caller
		// asking.
		setIgnoreKcpKeys(true);
		_disableVelocityControl = disableVelocityControl;
	}


	@Override
	public String toString()
	{
		// Prefixes MOTION_NAME to the inherited description.
		return new StringBuilder(MOTION_NAME).append(super.toString()).toString();
	}


	/** 
	 * @return Disable velocity control
	 */
	public boolean isVelocityControlDisabled()
	{
		return _disableVelocityControl;
	}
}
