/* Stand-in for the robot controller SDK, which no registry serves: only the members that this project calls. */
package com.quatelor.roboticsAPI.motionModel;

import com.quatelor.roboticsAPI.params.RobotParameterSet;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A spline in joint space made of segments.
 */
public class SplineJP extends SplineMotionJP<SplineJP>
{
	private final List<SplineMotion<?>> _motions;

	public SplineJP(final SplineMotion<?>... motions)
	{
		_motions = new ArrayList<SplineMotion<?>>(Arrays.asList(motions));
	}

	public SplineJP addParams(final RobotParameterSet params)
	{
		getParams().addAll(params);
		return this;
	}

	public List<SplineMotion<?>> getMotions()
	{
		return _motions;
	}

	@Override
	public SplineType getType()
	{
		return SplineType.SPLINE;
	}

	@Override
	protected String getMotionName()
	{
		return "SplineJP";
	}
}
