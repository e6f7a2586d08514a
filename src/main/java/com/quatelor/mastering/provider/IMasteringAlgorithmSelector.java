package com.quatelor.mastering.provider;

import com.quatelor.geometry.SpatialObject;
import com.quatelor.motion.execution.IMotionExecutionService;
import com.quatelor.roboticsAPI.deviceModel.MasteringMethod;

import java.util.List;

/**
 * Interface for selecting Mastering algorithms.
 * 
 * 
 */
public interface IMasteringAlgorithmSelector
{
	/**
	 * Returns an IMasteringAlgorithm based on method and hardware to provide the mastering provider with different
	 * algorithms.
	 * 
	 * @param robot
	 *            Spatial object of the robot.
	 * @param masteringMethod
	 *            passed mastering method.
	 * @return IMasteringAlgorithm for handling special mastering algorithms.
	 */
	IMasteringAlgorithm getAlgorithm(SpatialObject robot, IMotionExecutionService executionService,
			MasteringMethod masteringMethod);

	/**
	 * 
	 * Get the supported mastering methods by this selector
	 * 
	 * @return List of mastering methods
	 */
	List<MasteringMethod> getSupportedMasteringMethods();

	/**
	 * Helps to determine if mastering method is supported
	 * 
	 * @param method
	 *            Mastering method
	 * @return True if mastering method is supported, false otherwise.
	 */
	boolean supportsMasteringMethod(MasteringMethod method);
}
