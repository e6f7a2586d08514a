/* Stand-in for the robot controller SDK, which no registry serves: only the members that this project calls. */
package com.quatelor.geometry;

public interface IRobotFlange
{
	SpatialObject getFlange();
}
