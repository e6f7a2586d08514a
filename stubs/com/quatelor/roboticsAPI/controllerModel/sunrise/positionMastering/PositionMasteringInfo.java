/* Stand-in for the robot controller SDK, which no registry serves: only the members that this project calls. */
package com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering;

import java.util.Arrays;

public class PositionMasteringInfo
{
	private final boolean[] _masteringStates;
	private final boolean[] _encoderReferences;
	private final boolean[] _toolOffsets;
	private final boolean _withTool;

	public PositionMasteringInfo(final boolean[] masteringStates, final boolean[] encoderReferences,
			final boolean[] toolOffsets, final boolean withTool)
	{
		_masteringStates = masteringStates.clone();
		_encoderReferences = encoderReferences.clone();
		_toolOffsets = toolOffsets.clone();
		_withTool = withTool;
	}

	public int getJointCount()
	{
		return _masteringStates.length;
	}

	public boolean[] getMasteringStates()
	{
		return _masteringStates.clone();
	}

	public boolean isJointMastered(final int jointIndex)
	{
		return _masteringStates[jointIndex];
	}

	public boolean areAllJointsMastered()
	{
		for (final boolean mastered : _masteringStates)
		{
			if (!mastered)
			{
				return false;
			}
		}
		return true;
	}

	public boolean hasEncoderReferences(final int jointIndex)
	{
		return _encoderReferences[jointIndex];
	}

	public boolean hasToolOffset(final int jointIndex)
	{
		return _toolOffsets[jointIndex];
	}

	/**
	 * @return whether this info was asked for with a tool
	 */
	public boolean isWithTool()
	{
		return _withTool;
	}

	@Override
	public String toString()
	{
		return "PositionMasteringInfo (mastered " + Arrays.toString(_masteringStates) + ", encoder references "
				+ Arrays.toString(_encoderReferences) + ", tool offsets " + Arrays.toString(_toolOffsets)
				+ ", with tool " + _withTool + ")";
	}
}
