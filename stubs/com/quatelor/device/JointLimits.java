/* Stand-in for the robot controller SDK, which no registry serves: only the members that this project calls. */
package com.quatelor.device;

import com.quatelor.device.common.JointPosition;

import java.util.ArrayList;
import java.util.List;

public class JointLimits
{
	private final JointPosition _min;
	private final JointPosition _max;

	public JointLimits(final JointPosition min, final JointPosition max)
	{
		_min = min;
		_max = max;
	}

	/**
	 * @return a new, modifiable list of the 0-based indices of the joints outside their limits
	 */
	public List<Integer> getJointsExceedingLimits(final JointPosition position)
	{
		final List<Integer> exceeding = new ArrayList<Integer>();
		for (int i = 0; i < position.getJointCount(); i++)
		{
			if (position.get(i) < _min.get(i) || position.get(i) > _max.get(i))
			{
				exceeding.add(i);
			}
		}
		return exceeding;
	}
}
