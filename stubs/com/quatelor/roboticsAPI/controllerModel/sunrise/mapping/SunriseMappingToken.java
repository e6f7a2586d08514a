/* Stand-in for the robot controller SDK, which no registry serves: only the members that this project calls. */
package com.quatelor.roboticsAPI.controllerModel.sunrise.mapping;

import com.quatelor.roboticsAPI.motionModel.SplineMotion;

import java.util.HashMap;
import java.util.Map;

/**
 * Carries a motion through its mapping into the request (SPR) that the controller executes.
 */
public class SunriseMappingToken
{
	private final Object _objectToMap;
	private final Map<String, Object> _tags = new HashMap<String, Object>();
	private final SPR _currentSPR = new SPR();

	public SunriseMappingToken(final Object objectToMap)
	{
		_objectToMap = objectToMap;
	}

	public Object getObjectToMap()
	{
		return _objectToMap;
	}

	public void setTag(final String name, final Object value)
	{
		_tags.put(name, value);
	}

	public boolean hasTag(final String name)
	{
		return _tags.containsKey(name);
	}

	public SPR getCurrentSPR()
	{
		return _currentSPR;
	}

	/**
	 * The request for the controller: the spline to run, or the parameters of its active device.
	 */
	public static class SPR
	{
		private final ActiveDevice _activeDevice = new ActiveDevice();
		private SplineMotion<?> _spline;

		public ActiveDevice getActiveDevice()
		{
			return _activeDevice;
		}

		public SplineMotion<?> getSpline()
		{
			return _spline;
		}

		public void setSpline(final SplineMotion<?> spline)
		{
			_spline = spline;
		}
	}

	public static class ActiveDevice
	{
		private final Map<String, Object> _parameters = new HashMap<String, Object>();

		public void addParameter(final String name, final Object value)
		{
			_parameters.put(name, value);
		}

		public Object getParameter(final String name)
		{
			return _parameters.get(name);
		}
	}
}
