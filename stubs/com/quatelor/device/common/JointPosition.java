/* Stand-in for the robot controller SDK, which no registry serves: only the members that this project calls. */
package com.quatelor.device.common;

import java.util.Arrays;

public class JointPosition
{
	private final double[] _values;

	public JointPosition(final double... values)
	{
		_values = values.clone();
	}

	public int getJointCount()
	{
		return _values.length;
	}

	public double get(final int jointIndex)
	{
		return _values[jointIndex];
	}

	public JointPositionBuilder createBuilder()
	{
		return new JointPositionBuilder(this);
	}

	@Override
	public String toString()
	{
		return Arrays.toString(_values);
	}
}
