/* Stand-in for the robot controller SDK, which no registry serves: only the members that this project calls. */
package com.quatelor.roboticsAPI.controllerModel.sunrise.mapping;

import com.quatelor.roboticsAPI.motionModel.SplineMotion;

/**
 * Maps a spline motion into the token's current SPR.
 */
public abstract class SplineMotionMapper extends MotionMapper
{
	@Override
	protected void map(final SunriseMappingToken info)
	{
		info.getCurrentSPR().setSpline(createAndCheckSpline(info));
	}

	protected SplineMotion<?> createAndCheckSpline(final SunriseMappingToken info)
	{
		return (SplineMotion<?>) info.getObjectToMap();
	}
}
