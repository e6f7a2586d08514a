/* Stand-in for the robot controller SDK, which no registry serves: only the members that this project calls. */
package com.quatelor.geometry;

import java.util.Locale;

public class LoadData
{
	private final double _mass;

	/**
	 * @param mass
	 *            in kg
	 */
	public LoadData(final double mass)
	{
		_mass = mass;
	}

	@Override
	public String toString()
	{
		return String.format(Locale.ENGLISH, "LoadData (mass %.3f kg)", _mass);
	}
}
