/* Stand-in for the robot controller SDK, which no registry serves: only the members that this project calls. */
package com.quatelor.roboticsAPI.controllerModel.sunrise.mapping;

import com.quatelor.motion.IMotion;

import java.util.Collection;

/**
 * Maps the motions of the classes it names into requests for the controller.
 */
public abstract class MotionMapper
{
	public abstract Collection<Class<?>> getMappingTypes();

	protected abstract void map(SunriseMappingToken info);

	/**
	 * @return the token that the motion was mapped into
	 */
	public SunriseMappingToken mapMotion(final IMotion motion)
	{
		final SunriseMappingToken token = new SunriseMappingToken(motion);
		map(token);
		return token;
	}
}
