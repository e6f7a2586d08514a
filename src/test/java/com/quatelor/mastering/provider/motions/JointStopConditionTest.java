/*
 * Checks JointStopCondition's per-joint ranges: the array reaches only the highest joint set,
 * unset joints stay null, a later setting replaces an earlier one, and open sides are infinite. It
 * also checks that bad arguments are refused, that DoubleRange accepts min equal to max, and that
 * and, or, invert and xor throw UnsupportedOperationException.
 */
package com.quatelor.mastering.provider.motions;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class JointStopConditionTest
{
	@Test
	void rangesGrowToTheJointAndTheLastSettingOfAJointHolds()
	{
		// Setting joint 3 sizes the array to 4. Joint 1's range of -0.2 to 0.2 is replaced by
		// greater than -0.1, which gives -0.1 to +infinity. toString then lists only J1 and J3,
		// skipping the null entries.
		final JointStopCondition condition = new JointStopCondition().validIfLessThan(3, 0.5);
		condition.validIfBetween(1, -0.2, 0.2).validIfGreaterThan(1, -0.1);

		final DoubleRange[] ranges = condition.getRanges();
		assertEquals(4, ranges.length);
		assertNull(ranges[0]);
		assertEquals(-0.1, ranges[1].getMin());
		assertEquals(Double.POSITIVE_INFINITY, ranges[1].getMax());
		assertEquals(Double.NEGATIVE_INFINITY, ranges[3].getMin());
		assertEquals("JointStopCondition (Valid Ranges [-0.1000 < J1 < Infinity; -Infinity < J3 < 0.5000; ])",
				condition.toString());
	}

	@Test
	void invalidRangesAndCombinationsAreRefused()
	{
		final JointStopCondition condition = new JointStopCondition();

		// A negative joint index and a minimum above the maximum are both refused, whether given
		// to the condition or to DoubleRange.
		assertThrows(IllegalArgumentException.class, () -> condition.validIfBetween(-1, 0, 1));
		assertThrows(IllegalArgumentException.class, () -> condition.validIfBetween(0, 1, 0));
		assertThrows(IllegalArgumentException.class, () -> new DoubleRange(0.2, 0.1));
		// Equal bounds are accepted and give a single-point range.
		assertEquals(0.1, new DoubleRange(0.1, 0.1).getMax());
		assertThrows(UnsupportedOperationException.class, () -> condition.and(condition));
		assertThrows(UnsupportedOperationException.class, () -> condition.or(condition));
		assertThrows(UnsupportedOperationException.class, condition::invert);
		assertThrows(UnsupportedOperationException.class, () -> condition.xor(condition));
	}
}
