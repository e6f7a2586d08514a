package com.quatelor.mastering.provider.api.common;

import com.quatelor.roboticsAPI.deviceModel.IOperationModeProvider;
import com.quatelor.roboticsAPI.deviceModel.JointLimits;
import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.roboticsAPI.motionModel.IMotion;
import com.quatelor.roboticsAPI.motionModel.IMotionContainer;
import com.quatelor.roboticsAPI.motionModel.IMotionContainerListener;

/**
 * Mastering algorithm helper interface.
 * 
 */
public interface IMasteringAlgorithmHelper extends IOperationModeProvider {

	/**
	 * @return joint position of the robot arm's commanded position
	 */
	JointPosition getCommandedJointPosition();

	/**
	 * @return joint position of the robot arm's current position
	 */
	JointPosition getCurrentJointPosition();

	/**
	 * @param motion
	 * @return The motion container
	 */
	IMotionContainer move(IMotion motion);

	/**
	 * @param motion
	 * @param observer
	 * @return The motion container
	 */
	IMotionContainer moveAsync(IMotion motion, IMotionContainerListener observer);

	/**
	 * @return true if the robot is ready to move
	 */
	boolean robotIsReadyToMove();


	/**
	 * Causes the termination of all motions and the release of all resources.
	 */
	void cancelAll();

	/**
	 * @return joint limits
	 */
	public JointLimits getJointLimits();


}
