/* Stand-in for the robot controller SDK, which no registry serves: only the members that this project calls. */
package com.quatelor.roboticsAPI.deviceModel;

public enum MasteringAction
{
	UNMASTER, MASTER, REMASTER, LEARN_TOOL_OFFSET, RELEARN_TOOL_OFFSET, CHECK_MASTERING_AND_TOOL_OFFSET, CHECK_MASTERING
}
