/* Stand-in for the robot controller SDK, which no registry serves: only the members that this project calls. */
package com.quatelor.device.common;

public class JointPositionBuilder
{
	private final double[] _values;

	public JointPositionBuilder(final JointPosition position)
	{
		_values = new double[position.getJointCount()];
		for (int i = 0; i < _values.length; i++)
		{
			_values[i] = position.get(i);
		}
	}

	public double get(final int jointIndex)
	{
		return _values[jointIndex];
	}

	public JointPositionBuilder set(final int jointIndex, final double value)
	{
		_values[jointIndex] = value;
		return this;
	}

	public JointPosition build()
	{
		return new JointPosition(_values);
	}
}
