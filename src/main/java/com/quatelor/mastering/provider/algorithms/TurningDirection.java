package com.quatelor.mastering.provider.algorithms;

/**
 * Motion directions
 *
 */
public enum TurningDirection {

	/**
	 * negative turning direction. Joint travels in negative mathematical
	 * direction
	 *
	 */
	MATH_NEGATIVE(-1),
	/**
	 * positive turning direction. Joint travels in positive mathematical
	 * direction
	 *
	 */
	MATH_POSITIVE(+1);

	private int _direction;

	// Private CTOR
	private TurningDirection(final int direction) {
		this._direction = direction;

	}

	/**
	 * Gets the value of the turning direction (-1 -> negative, 1 -> positive)
	 * 
	 * @return the value
	 */
	public int getValue() {
		return _direction;
	}

	/**
	 * Gets the angle in this (instance) direction.
	 *
	 * @param angle
	 *            the angle, absolute value
	 * @return the angle in this direction
	 */
	public double angleInDirection(final double angle) {
		// The sign of the argument is ignored: MATH_NEGATIVE gives -0.3 for both 0.3 and -0.3.
		return _direction * Math.abs(angle);
	}

	/**
	 * Gets the TurningDirection matching the angle.
	 *
	 * @param angle
	 *            the angle
	 * @return the matching turning direction
	 */
	public static TurningDirection of(final double angle) {
		// Zero maps to MATH_POSITIVE.
		if (angle >= 0) {
			return MATH_POSITIVE;
		} else {
			return MATH_NEGATIVE;
		}
	}

}
