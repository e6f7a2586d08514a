/* Stand-in for the robot controller SDK, which no registry serves: only the members that this project calls. */
package com.quatelor.roboticsAPI.deviceModel;

public class MasteringActionEnabledInfo
{
	public final MasteringAction action;
	public final boolean enabled;

	public MasteringActionEnabledInfo(final MasteringAction action, final boolean enabled)
	{
		this.action = action;
		this.enabled = enabled;
	}

	@Override
	public String toString()
	{
		return action + "=" + enabled;
	}
}
