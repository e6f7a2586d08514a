/* Stand-in for the robot controller SDK, which no registry serves: only the members that this project calls. */
package com.quatelor.roboticsAPI.params;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Named motion parameters.
 */
public class RobotParameterSet
{
	public static final String VELOCITY_JOINT_PARAM = "jointVelocityRel";
	public static final String ACCELERATION_JOINT_PARAM = "jointAccelerationRel";
	public static final String BLENDING_REL_PARAM = "blendingRel";

	private final Map<String, Double> _values = new LinkedHashMap<String, Double>();

	public boolean contains(final String name)
	{
		return _values.containsKey(name);
	}

	public double get(final String name)
	{
		if (!contains(name))
		{
			throw new IllegalStateException(name + " is not set");
		}
		return _values.get(name);
	}

	public void set(final String name, final double value)
	{
		_values.put(name, value);
	}

	public void addAll(final RobotParameterSet other)
	{
		_values.putAll(other._values);
	}

	@Override
	public String toString()
	{
		return _values.toString();
	}
}
