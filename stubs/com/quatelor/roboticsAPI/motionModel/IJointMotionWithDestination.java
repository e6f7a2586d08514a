/* Stand-in for the robot controller SDK, which no registry serves: only the members that this project calls. */
package com.quatelor.roboticsAPI.motionModel;

import com.quatelor.device.common.JointPosition;

public interface IJointMotionWithDestination
{
	JointPosition getDestination();
}
