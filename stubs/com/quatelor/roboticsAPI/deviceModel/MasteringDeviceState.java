/* Stand-in for the robot controller SDK, which no registry serves: only the members that this project calls. */
package com.quatelor.roboticsAPI.deviceModel;

public enum MasteringDeviceState
{
	NO_JOINT_IN_MASTERING_RANGE, JOINT_IN_MASTERING_RANGE
}
