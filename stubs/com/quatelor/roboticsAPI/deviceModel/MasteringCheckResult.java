/* Stand-in for the robot controller SDK, which no registry serves: only the members that this project calls. */
package com.quatelor.roboticsAPI.deviceModel;

import java.util.Locale;

public class MasteringCheckResult
{
	/** Deviation of the joint at its notch from its mastered position, in rad. */
	public final double deviation;
	/** The validity of the tool offset if it were learned again; null when not reported. */
	public ToolOffsetValidity relearnToolOffsetInfo;

	public MasteringCheckResult(final double deviation, final ToolOffsetValidity relearnToolOffsetInfo)
	{
		this.deviation = deviation;
		this.relearnToolOffsetInfo = relearnToolOffsetInfo;
	}

	@Override
	public String toString()
	{
		return String.format(Locale.ENGLISH, "deviation %.6f rad, tool offset %s", deviation, relearnToolOffsetInfo);
	}
}
