/* Stand-in for the robot controller SDK, which no registry serves: only the members that this project calls. */
package com.quatelor.motion.execution;

import com.quatelor.geometry.SpatialObject;
import com.quatelor.motion.IMotion;
import com.quatelor.motion.IMotionContainer;
import com.quatelor.motion.IMotionContainerListener;
import com.quatelor.resource.IResource;

public interface IMotionExecutionService
{
	/**
	 * Executes the motion of the frame and returns when it has ended.
	 */
	IMotionContainer executeMotion(IResource device, SpatialObject frame, IMotion motion,
			IMotionContainerListener listener);

	/**
	 * Starts the motion of the frame and returns at once.
	 */
	IMotionContainer executeMotionAsync(IResource device, SpatialObject frame, IMotion motion,
			IMotionContainerListener listener);

	void cancelAll();
}
