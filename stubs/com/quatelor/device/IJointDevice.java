/* Stand-in for the robot controller SDK, which no registry serves: only the members that this project calls. */
package com.quatelor.device;

import com.quatelor.device.common.JointPosition;

public interface IJointDevice
{
	int getJointCount();

	JointPosition getCurrentJointPosition();

	JointPosition getCommandedJointPosition();

	JointPosition getDefaultJointPosition();

	JointLimits getJointLimits();
}
