/* Stand-in for the robot controller SDK, which no registry serves: only the members that this project calls. */
package com.quatelor.geometry;

public final class PhysicalObjectUtils
{
	private PhysicalObjectUtils()
	{
	}

	/**
	 * @return the load attached at the frame, or no load when the frame carries none
	 */
	public static LoadData calculateLoadDataOnFrame(final SpatialObject frame)
	{
		final LoadData load = frame.getCapability(LoadData.class);
		return load != null ? load : new LoadData(0);
	}
}
