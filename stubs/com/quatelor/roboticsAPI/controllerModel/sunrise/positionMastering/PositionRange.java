/* Stand-in for the robot controller SDK, which no registry serves: only the members that this project calls. */
package com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering;

/**
 * The ranges of a joint's position sensor. The first five lie in this order along the joint, from
 * negative to positive.
 */
public enum PositionRange
{
	NEGATIVE_BARRIER, NEGATIVE_RANGE, MASTERING_RANGE, POSITIVE_RANGE, POSITIVE_BARRIER, UNKNOWN_RANGE;

	/**
	 * @return the range after this one in positive direction; UNKNOWN_RANGE beyond the barrier
	 */
	public static PositionRange getNextPositiveRange(final PositionRange range)
	{
		return step(range, 1);
	}

	/**
	 * @return the range after this one in negative direction; UNKNOWN_RANGE beyond the barrier
	 */
	public static PositionRange getNextNegativeRange(final PositionRange range)
	{
		return step(range, -1);
	}

	private static PositionRange step(final PositionRange range, final int direction)
	{
		final int next = range.ordinal() + direction;
		if (range == UNKNOWN_RANGE || next < 0 || next >= UNKNOWN_RANGE.ordinal())
		{
			return UNKNOWN_RANGE;
		}
		return values()[next];
	}
}
