/*
 * Immutable closed interval of doubles whose constructor rejects a min greater than max; equal
 * bounds are allowed.
 */
package com.quatelor.mastering.provider.motions;

public class DoubleRange
{

	private final double _min, _max;


	public DoubleRange(final double min, final double max)
	{
		checkRange(min, max);
		_min = min;
		_max = max;
	}


	private static void checkRange(final double min, final double max)
	{
		// NaN bounds pass this check, because every comparison with NaN is false.
		if (min > max)
		{
			throw new IllegalArgumentException("Minimal value can't be greater than maximal value");
		}
	}


	public double getMin()
	{
		return _min;
	}


	public double getMax()
	{
		return _max;
	}


	@Override
	public String toString()
	{
		return new StringBuilder(" from ").append(_min).append(" to ").append(_max).toString();
	}

}
