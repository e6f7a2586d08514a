package com.quatelor.mastering.provider.motions;

import com.quatelor.condition.ICondition;

import java.util.Locale;

/**
 * JointStopCondition represents conditions about the valid position range for a joint.
 */
public class JointStopCondition implements ICondition
{

	/**
	 * Integer bounds that the getters return as doubles. They are not applied to the stored
	 * ranges.
	 */
	private static final int FEASIBLE_MIN = -1000000;
	private static final int FEASIBLE_MAX = 1000000;

	/**
	 * Indexed by joint. Joints never set stay null and are skipped by toString.
	 */
	private DoubleRange[] _validRanges;


	/**
	 * Create a JointStopCondition
	 */
	public JointStopCondition()
	{
		_validRanges = new DoubleRange[0];
	}


	/**
	 * The joint stop condition is valid only if min <= joint value <= max
	 * 
	 * @param jointIndex
	 *           - joint index
	 * @param min
	 *           - lower bound of the setting
	 * @param max
	 *           - upper bound of the setting
	 * @return the JointStopCondition
	 */
	public JointStopCondition validIfBetween(final int jointIndex, final double min, final double max)
	{
		if (jointIndex < 0)
		{
			throw new IllegalArgumentException("jointIndex is less than 0.");
		}

		// Grows the array to jointIndex + 1 and keeps the existing entries. For example, setting
		// joint 3 on an empty condition gives length 4, with entries 0 to 2 null.
		if (jointIndex >= _validRanges.length)
		{
			final DoubleRange[] newRangeArray = new DoubleRange[jointIndex + 1];
			System.arraycopy(_validRanges, 0, newRangeArray, 0, _validRanges.length);
			_validRanges = newRangeArray;
		}
		// Setting the same joint again replaces its earlier range. DoubleRange rejects min > max.
		_validRanges[jointIndex] = new DoubleRange(min, max);
		return this;
	}


	/**
	 * If a joint stop condition is valid only if jointIndex < max
	 * 
	 * @param jointIndex
	 *           - joint index
	 * @param max
	 *           - upper bound of the setting
	 * @return the JointStopCondition
	 */
	public JointStopCondition validIfLessThan(final int jointIndex, final double max)
	{
		// The lower bound is negative infinity, which toString prints as "-Infinity".
		return validIfBetween(jointIndex, Double.NEGATIVE_INFINITY, max);
	}


	/**
	 * If a joint stop condition is valid only if jointIndex > min
	 * 
	 * @param jointIndex
	 *           - joint index
	 * @param min
	 *           - lower bound of the setting
	 * @return the JointStopCondition
	 */
	public JointStopCondition validIfGreaterThan(final int jointIndex, final double min)
	{
		return validIfBetween(jointIndex, min, Double.POSITIVE_INFINITY);
	}


	/**
	 * Get Ranges
	 * 
	 * @return the DoubleRanges
	 */
	public DoubleRange[] getRanges()
	{

		// Returns a copy, so changing the returned array leaves this condition unchanged.
		if (_validRanges == null)
		{
			return new DoubleRange[0];
		}
		return _validRanges.clone();
	}


	public static final double getFeasibleMax()
	{
		return FEASIBLE_MAX;
	}


	public static final double getFeasibleMin()
	{
		return FEASIBLE_MIN;
	}


	@Override
	public String toString()
	{
		final StringBuilder builder = new StringBuilder("JointStopCondition (Valid Ranges [");
		for (int i = 0; i < _validRanges.length; i++)
		{
			if (_validRanges[i] != null)
			{
				// Locale.ENGLISH keeps the decimal point independent of the system locale.
				builder.append(String.format(Locale.ENGLISH, "%.4f < J%d < %.4f; ", Double.valueOf(_validRanges[i].getMin()),
						Integer.valueOf(i), Double.valueOf(_validRanges[i].getMax())));
			}
		}
		builder.append("])");
		return builder.toString();
	}


	@Override
	public ICondition and(final ICondition other, final ICondition... others)
	{
		// Combining conditions is not supported; and, or, invert and xor always throw.
		throw new UnsupportedOperationException();
	}


	@Override
	public ICondition or(final ICondition other, final ICondition... others)
	{
		throw new UnsupportedOperationException();
	}


	@Override
	public ICondition invert()
	{
		throw new UnsupportedOperationException();
	}


	@Override
	public ICondition xor(final ICondition condition)
	{
		throw new UnsupportedOperationException();
	}
}
