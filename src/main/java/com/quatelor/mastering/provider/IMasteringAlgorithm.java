package com.quatelor.mastering.provider;

import com.quatelor.mastering.provider.exceptions.MasteringException;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.MasteringCheckData;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.PositionMasteringInfo;
import com.quatelor.roboticsAPI.deviceModel.MasteringActionsInfo;
import com.quatelor.roboticsAPI.deviceModel.ToolOffsetValidity;

/**
 * Interface which exposes method calls needed by {@link IMasteringProvider}. An implementation subclass of that
 * interface can be used to customize behaviour e.g. for EMD mastering algorithm or MMD mastering algorithm.
 * 
 */
public interface IMasteringAlgorithm
{
	/**
	 * Reference passed joint to the mastering position and stop it using brakes.
	 * 
	 * @param jointIndex
	 *            the joint index.
	 * @param toolId
	 *            the tool ID to use, maybe {@code null}.
	 * @throws MasteringException
	 */
	void master(int jointIndex, String toolId) throws MasteringException;

	/**
	 * Learn the tool offset on a joint. Moves the joint in positive and negative direction and learns the tool offset.
	 * Will not update the values on the robot.
	 * 
	 * @param jointIndex
	 *            the joint index, starting with 0.
	 * @param toolId
	 *            the tool ID to use, maybe {@code null}.
	 * @return the validity of the tool offset.
	 * @throws MasteringException
	 */
	ToolOffsetValidity learnToolOffset(int jointIndex, String toolId) throws MasteringException;

	/**
	 * Check the accuracy of mastering. Mastering check is performed positive and negative direction.
	 * 
	 * @param jointIndex
	 *            the joint index
	 * @param toolId
	 *            the tool ID to use, maybe {@code null}.
	 * @return the check result
	 * @throws MasteringException
	 */
	MasteringCheckData check(int jointIndex, String toolId) throws MasteringException;

	/**
	 * Only usable for MMD algorithm.
	 * 
	 * @param jointIndex
	 *            the joint index
	 * @param toolId
	 *            the tool ID to use, maybe {@code null}.
	 * @param offs
	 *            offset of 0 position.
	 * @param scaleNegative
	 *            scaling factor
	 * @param scalePositive
	 *            scaling factor
	 * @throws MasteringException
	 */
	void updateMastering(int jointIndex, String toolId, double offs, double scaleNegative, double scalePositive)
			throws MasteringException;

	/**
	 * Only usable for MMD algorithm.
	 * 
	 * @param jointIndex
	 *            the joint index
	 * @param toolId
	 *            the tool ID to use, maybe {@code null}.
	 * @param toolOffset
	 *            the offset of the tool
	 * @throws MasteringException
	 */
	void updateToolOffset(int jointIndex, String toolId, double toolOffset) throws MasteringException;

	/**
	 * Retrieve the state of {@link MasteringActionsInfo} for each joint.
	 * 
	 * @param masteringInfo
	 *            info for mastering.
	 * @return the state containing possible mastering actions for each joint.
	 * @see MasteringActionsInfo
	 */
	MasteringActionsInfo[] getExecutableMasteringActionsInfo(PositionMasteringInfo masteringInfo);

	/**
	 * Move the joint to mames position.
	 * 
	 * @param jointIndex
	 *            passed joint index, starting with 0.
	 * @throws MasteringException
	 */
	void moveToMamesIfRequired(int jointIndex) throws MasteringException;
}
