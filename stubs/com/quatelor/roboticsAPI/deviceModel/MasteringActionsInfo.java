/* Stand-in for the robot controller SDK, which no registry serves: only the members that this project calls. */
package com.quatelor.roboticsAPI.deviceModel;

import java.util.Arrays;

public class MasteringActionsInfo
{
	/** 0-based */
	public final int jointIndex;
	public final MasteringActionEnabledInfo[] actionEnabledInfo;

	public MasteringActionsInfo(final int jointIndex, final MasteringActionEnabledInfo[] actionEnabledInfo)
	{
		this.jointIndex = jointIndex;
		this.actionEnabledInfo = actionEnabledInfo;
	}

	@Override
	public String toString()
	{
		return "Joint " + jointIndex + " " + Arrays.toString(actionEnabledInfo);
	}
}
