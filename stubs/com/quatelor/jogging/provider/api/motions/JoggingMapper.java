/* Stand-in for the robot controller SDK, which no registry serves: only the members that this project calls. */
package com.quatelor.jogging.provider.api.motions;

import com.quatelor.jogging.provider.motions.JointJoggingMotion;
import com.quatelor.roboticsAPI.controllerModel.sunrise.mapping.MotionMapper;
import com.quatelor.roboticsAPI.controllerModel.sunrise.mapping.SunriseMappingToken;

/**
 * Maps a jogging motion's velocities, override and break condition into the active device of the
 * token's current SPR.
 */
public abstract class JoggingMapper extends MotionMapper
{
	public static final String JOINT_VELOCITIES = "JOINT_VELOCITIES";
	public static final String OVERRIDE = "OVERRIDE";
	public static final String BREAK_CONDITION = "BREAK_CONDITION";
	public static final String IGNORE_KCP_KEYS = "IGNORE_KCP_KEYS";

	@Override
	protected void map(final SunriseMappingToken info)
	{
		final JointJoggingMotion motion = (JointJoggingMotion) info.getObjectToMap();
		final SunriseMappingToken.ActiveDevice device = info.getCurrentSPR().getActiveDevice();
		device.addParameter(JOINT_VELOCITIES, motion.getVelocities());
		device.addParameter(OVERRIDE, motion.getOverride());
		device.addParameter(BREAK_CONDITION, motion.getBreakCondition());
		device.addParameter(IGNORE_KCP_KEYS, motion.isIgnoreKcpKeys());
	}
}
