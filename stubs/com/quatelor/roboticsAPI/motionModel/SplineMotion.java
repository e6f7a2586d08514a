/* Stand-in for the robot controller SDK, which no registry serves: only the members that this project calls. */
package com.quatelor.roboticsAPI.motionModel;

import com.quatelor.condition.ICondition;
import com.quatelor.motion.IMotion;
import com.quatelor.roboticsAPI.params.RobotParameterSet;

import java.util.ArrayList;
import java.util.List;

/**
 * A motion that can be a segment of a spline.
 */
public abstract class SplineMotion<T extends SplineMotion<T>> implements IMotion
{
	public enum SplineType
	{
		PTP, SPLINE
	}

	private final RobotParameterSet _params = new RobotParameterSet();
	private final List<ICondition> _conditions = new ArrayList<ICondition>();
	private Object _mode;
	private boolean _blendingCart;
	private boolean _blendingOri;

	public RobotParameterSet getParams()
	{
		return _params;
	}

	public boolean hasConditions()
	{
		return !_conditions.isEmpty();
	}

	public boolean hasBlendingRel()
	{
		return _params.contains(RobotParameterSet.BLENDING_REL_PARAM);
	}

	public boolean hasBlendingCart()
	{
		return _blendingCart;
	}

	public boolean hasBlendingOri()
	{
		return _blendingOri;
	}

	/**
	 * @return the control mode, or null when the motion uses the default one
	 */
	public Object getMode()
	{
		return _mode;
	}

	public double getBlendingRel()
	{
		return _params.get(RobotParameterSet.BLENDING_REL_PARAM);
	}

	public abstract SplineType getType();

	protected abstract String getMotionName();

	@Override
	public String toString()
	{
		return getMotionName() + " " + _params;
	}
}
