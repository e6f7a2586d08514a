/* Stand-in for the robot controller SDK, which no registry serves: only the members that this project calls. */
package com.quatelor.roboticsAPI;

import java.util.HashMap;
import java.util.Map;

/**
 * Process-wide defaults of the robotics API.
 */
public final class RoboticsAPIDefaults
{
	private static final Map<String, Object> PARAMETERS = new HashMap<String, Object>();

	static
	{
		PARAMETERS.put("MAINTAIN_TIMEOUT_SECS", Double.valueOf(2.0));
	}

	private RoboticsAPIDefaults()
	{
	}

	public static synchronized Object getRequiredParameter(final String name)
	{
		if (!PARAMETERS.containsKey(name))
		{
			throw new IllegalArgumentException("Unknown parameter " + name);
		}
		return PARAMETERS.get(name);
	}

	public static synchronized void set(final String name, final Object value)
	{
		PARAMETERS.put(name, value);
	}
}
