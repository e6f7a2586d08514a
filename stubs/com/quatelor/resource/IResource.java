/* Stand-in for the robot controller SDK, which no registry serves: only the members that this project calls. */
package com.quatelor.resource;

import com.quatelor.capabilities.ICapabilityContainer;

public interface IResource extends ICapabilityContainer
{
	String getName();

	boolean hasCapability(Class<?> type);
}
