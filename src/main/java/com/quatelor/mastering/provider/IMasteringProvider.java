package com.quatelor.mastering.provider;

import com.quatelor.geometry.SpatialObject;
import com.quatelor.mastering.provider.exceptions.MasteringException;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.MasteringCheckData;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.MasteringConfig;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.PositionMasteringInfo;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.PositionRange;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.PositionRangeException;
import com.quatelor.roboticsAPI.deviceModel.MasteringActionsInfo;
import com.quatelor.roboticsAPI.deviceModel.MasteringDeviceState;
import com.quatelor.roboticsAPI.deviceModel.MasteringMethod;
import com.quatelor.roboticsAPI.deviceModel.ToolOffsetValidity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Interface for mastering providers
 */
public interface IMasteringProvider
{
	/**
	 * @return a map of coupled joints. The map key is the referenced joint and the value are the referencing joint
	 *         indices. All indices start with 0.
	 */
	Map<Integer, int[]> getCoupledJointsInfo();

	/**
	 * Returns whether the joint is mastered or not
	 * 
	 * @param jointIndex
	 *            Index of the joint, the indices start with 0.
	 * @return true if the joint is mastered, false otherwise.
	 */
	boolean isJointMastered(int jointIndex);

	/**
	 * Returns the mastering states of all joints. True if mastered.
	 * 
	 * @return mastering states for all joints. The first element contains the state of joint 1.
	 */
	boolean[] getMasteringStates();

	/**
	 * Get the {@link PositionMasteringInfo} with the mastering configurations.
	 * 
	 * @param toolId
	 *            the tool ID to use, maybe {@code null}.
	 * @return PositionMasteringInfo with the mastering configurations.
	 */
	PositionMasteringInfo getMasteringInfo(String toolId);

	/**
	 * @return the current {@link MasteringDeviceState} of the mastering system MMD, EMD, PL
	 */
	MasteringDeviceState getMasteringDeviceState();

	/**
	 * Get the position range of the joint.
	 * 
	 * @param jointIndex
	 *            the joint index, indices start with 0.
	 * @return the position range of the joint.
	 * @throws PositionRangeException
	 */
	PositionRange getPositionRange(int jointIndex) throws PositionRangeException;

	/**
	 * Get the supported mastering methods by this provider
	 * 
	 * @return List of supported mastering mehtods
	 */
	List<MasteringMethod> getSupportedMasteringMethods();

	/**
	 * Retrieve the state of {@link MasteringActionsInfo}s for each joint.
	 * 
	 * @param masteringMethod
	 *            passed mastering method.
	 * @param toolId
	 *            the tool ID to use, maybe {@code null}.
	 * @return the state containing possible mastering actions for each joint.
	 * @see MasteringActionsInfo
	 */
	MasteringActionsInfo[] getExecutableMasteringActionsInfo(MasteringMethod masteringMethod, String toolId);

	/**
	 * Saves all the current changed mastering configurations to the robot.
	 */
	void saveOnDevice();

	/**
	 * Unmaster passed joint
	 * 
	 * @param jointIndex
	 *            passed joint index, starting with 0.
	 * @throws MasteringException
	 */
	void unmasterJoint(int jointIndex) throws MasteringException;

	/**
	 * Mastering a joint.
	 * 
	 * @param masteringMethod
	 *            the mastering method.
	 * @param jointIndex
	 *            the joint to activate, counting starts with 0.
	 * @param toolId
	 *            the tool ID to use, maybe {@code null}.
	 * @throws MasteringException
	 *             if no algorithm is available for the mastering method or if mastering fails.
	 */
	void masterJoint(MasteringMethod masteringMethod, int jointIndex, String toolId) throws MasteringException;

	/**
	 * Remastering is mastering a joint again--deleting the old mastering first. (EMD already requires calling updating
	 * measuring position after that)
	 * 
	 * @param masteringMethod
	 *            the mastering method.
	 * @param jointIndex
	 *            the joint to activate, counting starts with 0.
	 * @param toolId
	 *            the tool ID to use, maybe {@code null}.
	 * @throws MasteringException
	 *             if no algorithm is available for the mastering method or if mastering fails.
	 */
	void remasterJoint(MasteringMethod masteringMethod, int jointIndex, String toolId) throws MasteringException;

	/**
	 * Calculate the tool offset for the indicated joint
	 * 
	 * @param masteringMethod
	 *            passed mastering method.
	 * @param jointIndex
	 *            passed joint index, starting with 0.
	 * @param toolId
	 *            the tool ID to use, maybe {@code null}.
	 * @return area in which tool offset remains to be leared.
	 * @throws MasteringException
	 */
	ToolOffsetValidity learnToolOffset(MasteringMethod masteringMethod, int jointIndex, String toolId)
			throws MasteringException;

	/**
	 * Recalculates the tool offset.
	 * 
	 * @param masteringMethod
	 *            passed mastering method.
	 * @param jointIndex
	 *            passed joint index, starting with 0.
	 * @param toolId
	 *            the tool ID to use, maybe {@code null}.
	 * @return area in which tool offset remains to be leared.
	 * @throws MasteringException
	 */
	ToolOffsetValidity relearnToolOffset(MasteringMethod masteringMethod, int jointIndex, String toolId)
			throws MasteringException;

	/**
	 * Check mastering (without tool).
	 * 
	 * @param masteringMethod
	 *            passed mastering method.
	 * @param jointIndex
	 *            passed joint index, starting with 0.
	 * @param toolId
	 *            the tool ID to use, maybe {@code null}.
	 * @return data providing information in sensor range and accuracy.
	 * @throws MasteringException
	 */
	MasteringCheckData checkMastering(MasteringMethod masteringMethod, int jointIndex, String toolId)
			throws MasteringException;

	/**
	 * Check the position accuracy of the cartesian coordinate system. With mastering check and tool offset mastering
	 * check.
	 * 
	 * @param masteringMethod
	 *            passed mastering method.
	 * @param jointIndex
	 *            passed joint index, starting with 0.
	 * @param toolId
	 *            the tool ID to use, maybe {@code null}.
	 * @return tool offset validity data..
	 * @throws MasteringException
	 */
	MasteringCheckData checkMasteringAndToolOffset(MasteringMethod masteringMethod, int jointIndex, String toolId)
			throws MasteringException;

	/**
	 * Update offset and mastering position including scaling due to deviation measurement. Only supported by MMD
	 * method.
	 * 
	 * @param masteringMethod
	 *            passed mastering method.
	 * @param jointIndex
	 *            passed joint index, starting with 0.
	 * @param toolId
	 *            the tool ID to use, maybe {@code null}.
	 * @param offset
	 *            offset to be added to current 0 position.
	 * @param scaleNegative
	 *            new scaling parameter for negative direction of motion range.
	 * @param scalePositive
	 *            new scaling parameter for positive direction of motion range.
	 * @throws MasteringException
	 */
	void updateMastering(MasteringMethod masteringMethod, int jointIndex, String toolId, double offset,
			double scaleNegative, double scalePositive) throws MasteringException;

	/**
	 * Update only the tool offset. Only supported by MMD method.
	 * 
	 * @param masteringMethod
	 *            passed mastering method.
	 * @param jointIndex
	 *            passed joint index, starting with 0.
	 * @param toolId
	 *            the tool ID to use, maybe {@code null}.
	 * @param toolOffset
	 *            offset of the tool.
	 * @throws MasteringException
	 */
	void updateToolOffset(MasteringMethod masteringMethod, int jointIndex, String toolId, double toolOffset)
			throws MasteringException;

	/**
	 * Move the joint to mames position if it is close to 0 position.
	 * 
	 * @param masteringMethod
	 *            passed mastering method.
	 * @param jointIndex
	 *            passed joint index, starting with 0.
	 * @throws MasteringException
	 */
	void moveToMamesIfRequired(MasteringMethod masteringMethod, int jointIndex) throws MasteringException;

	/**
	 * Sets the robot to be used by the mastering provider.
	 * 
	 * @param robot
	 *            the robot to be used.
	 */
	void setRobot(SpatialObject robot);

	/**
	 * Gets the mastering config of this tool.
	 * 
	 * @param toolId
	 *            tool identificator
	 * @return the current mastering config
	 */
	MasteringConfig getMasteringConfiguration(String toolId);

	/**
	 * 
	 * @return list of tool Ids.
	 */
	ArrayList<String> getToolIds();

	/**
	 * Deletes a mastering cartesian tool config.
	 * 
	 * @param toolId
	 *            the tool ID to use, maybe {@code null}.
	 */
	void deleteTool(String toolId);

	/**
	 * Configures the mastering provider that the mastered data is stored using HMI logic, not SmartHMI.
	 * 
	 * @param isHmiSourceOfMastering
	 *            if true HMI corresponds to the master of the mastered data
	 */
	void setIsHmiSourceOfMastering(boolean isHmiSourceOfMastering);

	/**
	 * Determines whether HMI is the source of mastered data or not
	 * 
	 * @return True if the master of the mastered data corresponds to HMI
	 */
	boolean isHmiSourceOfMastering();
}
