/* Stand-in for the robot controller SDK, which no registry serves: only the members that this project calls. */
package com.quatelor.geometry;

import com.quatelor.capabilities.ICapabilityContainer;

/**
 * An object in space, such as a robot or its flange frame.
 */
public interface SpatialObject extends ICapabilityContainer
{
}
