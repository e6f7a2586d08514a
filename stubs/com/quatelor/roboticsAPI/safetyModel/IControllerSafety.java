/* Stand-in for the robot controller SDK, which no registry serves: only the members that this project calls. */
package com.quatelor.roboticsAPI.safetyModel;

public interface IControllerSafety
{
	ControllerSafetyState getSafetyState();
}
