/* Stand-in for the robot controller SDK, which no registry serves: only the members that this project calls. */
package com.quatelor.jogging.provider.motions;

import com.quatelor.condition.ICondition;
import com.quatelor.motion.IMotion;

import java.util.Arrays;

/**
 * Jogs the joints at the given velocities, scaled by the override, until the break condition
 * breaks the motion or it is cancelled.
 */
public class JointJoggingMotion implements IMotion
{
	private final double[] _velocities;
	private final double _override;
	private boolean _ignoreKcpKeys;
	private ICondition _breakCondition;

	/**
	 * @param velocities
	 *            per joint, relative to its maximum speed, in [-1, 1]
	 * @param override
	 *            in [0, 1]
	 */
	public JointJoggingMotion(final double[] velocities, final double override)
	{
		_velocities = velocities.clone();
		_override = override;
	}

	public double[] getVelocities()
	{
		return _velocities.clone();
	}

	public double getOverride()
	{
		return _override;
	}

	public void setIgnoreKcpKeys(final boolean ignoreKcpKeys)
	{
		_ignoreKcpKeys = ignoreKcpKeys;
	}

	public boolean isIgnoreKcpKeys()
	{
		return _ignoreKcpKeys;
	}

	public JointJoggingMotion breakWhen(final ICondition condition)
	{
		_breakCondition = condition;
		return this;
	}

	public ICondition getBreakCondition()
	{
		return _breakCondition;
	}

	@Override
	public String toString()
	{
		return "JointJoggingMotion velocities " + Arrays.toString(_velocities) + ", override " + _override
				+ ", break when " + _breakCondition;
	}
}
