/* Stand-in for the robot controller SDK, which no registry serves: only the members that this project calls. */
package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SsrExecutionException;

import java.util.HashMap;
import java.util.Map;

/**
 * The controller's answer to a request.
 */
public class Message
{
	private final Map<String, double[]> _doubleArrays = new HashMap<String, double[]>();

	public void putParamDoubleArray(final String name, final double[] values)
	{
		_doubleArrays.put(name, values.clone());
	}

	public double[] getParamDoubleArray(final String name)
	{
		final double[] values = _doubleArrays.get(name);
		if (values == null)
		{
			throw new SsrExecutionException("No parameter " + name + " in the message");
		}
		return values.clone();
	}
}
