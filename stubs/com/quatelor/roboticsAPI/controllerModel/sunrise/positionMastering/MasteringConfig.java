/* Stand-in for the robot controller SDK, which no registry serves: only the members that this project calls. */
package com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering;

import java.util.Arrays;

/**
 * The mastering data kept for one tool: its offset per joint, where one was learned.
 */
public class MasteringConfig
{
	private final String _toolId;
	private final double[] _toolOffsets;
	private final boolean[] _hasToolOffset;

	public MasteringConfig(final String toolId, final int jointCount)
	{
		_toolId = toolId;
		_toolOffsets = new double[jointCount];
		_hasToolOffset = new boolean[jointCount];
	}

	public boolean hasToolOffset(final int jointIndex)
	{
		return _hasToolOffset[jointIndex];
	}

	public double getToolOffset(final int jointIndex)
	{
		return _toolOffsets[jointIndex];
	}

	public void setToolOffset(final int jointIndex, final double toolOffset)
	{
		_toolOffsets[jointIndex] = toolOffset;
		_hasToolOffset[jointIndex] = true;
	}

	@Override
	public String toString()
	{
		return "MasteringConfig '" + _toolId + "' offsets " + Arrays.toString(_toolOffsets) + " learned "
				+ Arrays.toString(_hasToolOffset);
	}
}
