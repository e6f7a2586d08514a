/* Stand-in for the robot controller SDK, which no registry serves: only the members that this project calls. */
package com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering;

import com.quatelor.roboticsAPI.deviceModel.MasteringCheckResult;

public class MasteringCheckData
{
	private final MasteringCheckResult _masteringCheckResult;
	private final boolean _withMamesOffset;

	/**
	 * @param withMamesOffset
	 *            whether the check was made with a MAMES offset (hall-sensor mastering)
	 */
	public MasteringCheckData(final MasteringCheckResult masteringCheckResult, final boolean withMamesOffset)
	{
		_masteringCheckResult = masteringCheckResult;
		_withMamesOffset = withMamesOffset;
	}

	public MasteringCheckResult getMasteringCheckResult()
	{
		return _masteringCheckResult;
	}

	@Override
	public String toString()
	{
		return "MasteringCheckData (" + _masteringCheckResult + ", with MAMES offset " + _withMamesOffset + ")";
	}
}
