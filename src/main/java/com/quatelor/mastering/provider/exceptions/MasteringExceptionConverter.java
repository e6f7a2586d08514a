/*
 * Maps a PositionRangeException to a MasteringException whose reason depends on the phase that
 * failed and on whether the cause is a TimeoutException; the original exception is kept as the
 * cause.
 */
package com.quatelor.mastering.provider.exceptions;

import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.PositionRangeException;
import com.quatelor.roboticsAPI.deviceModel.MasteringFailedReason;

import java.util.concurrent.TimeoutException;

public final class MasteringExceptionConverter
{

	private MasteringExceptionConverter()
	{
		// empty utility class
	}


	/**
	 * In the mastering phase, a timeout cause gives MASTERING_MOTION_START_TIMEOUT and any other
	 * cause gives UNKNOWN_ERROR.
	 */
	public static MasteringException toMasteringException(final PositionRangeException e)
	{
		MasteringFailedReason reason = MasteringFailedReason.UNKNOWN_ERROR;
		if (e.getCause() instanceof TimeoutException)
		{
			reason = MasteringFailedReason.MASTERING_MOTION_START_TIMEOUT;
		}
		return new MasteringException(reason, e);
	}


	/**
	 * PreMasteringPositionFinder wraps its own await timeout in a PositionRangeException so that
	 * it takes the timeout branch here.
	 */
	public static MasteringException toPreMasteringException(final PositionRangeException e)
	{
		MasteringFailedReason reason = MasteringFailedReason.MOVING_TO_PRE_POSITION_ERROR;
		if (e.getCause() instanceof TimeoutException)
		{
			reason = MasteringFailedReason.MOVING_TO_PRE_POSITION_TIMEOUT;
		}
		return new MasteringException(reason, e);
	}

}
