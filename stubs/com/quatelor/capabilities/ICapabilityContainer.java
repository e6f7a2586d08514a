/* Stand-in for the robot controller SDK, which no registry serves: only the members that this project calls. */
package com.quatelor.capabilities;

public interface ICapabilityContainer
{
	<T> T getCapability(Class<T> type);
}
