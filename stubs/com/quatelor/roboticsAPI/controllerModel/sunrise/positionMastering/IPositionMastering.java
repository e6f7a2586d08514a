/* Stand-in for the robot controller SDK, which no registry serves: only the members that this project calls. */
package com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering;

import com.quatelor.device.common.JointPosition;
import com.quatelor.geometry.LoadData;
import com.quatelor.roboticsAPI.deviceModel.MasteringCheckResult;
import com.quatelor.roboticsAPI.deviceModel.MasteringDeviceState;
import com.quatelor.roboticsAPI.deviceModel.MasteringMethod;
import com.quatelor.roboticsAPI.deviceModel.ToolOffsetValidity;
import com.quatelor.roboticsAPI.deviceModel.TorqueData;

import java.util.ArrayList;
import java.util.Map;

/**
 * The controller's position-mastering module. Joint indices are 0-based.
 */
public interface IPositionMastering
{
	boolean[] getMasteringStates();

	PositionMasteringInfo getMasteringInfo(String toolId);

	MasteringDeviceState getMasteringDeviceState();

	/**
	 * @return for every joint index, the joints coupled to it
	 */
	Map<Integer, int[]> getCoupledJoints();

	PositionRange getPositionRangeState(int jointIndex) throws PositionRangeException;

	/**
	 * Masters the joint at the position where its notch was detected.
	 */
	void masterPosition(int jointIndex, String toolId, JointPosition jointPosition, TorqueData torqueData,
			LoadData loadData, MasteringMethod method, int mamesOffsetSign);

	/**
	 * Masters the joint at its current position.
	 */
	void masterPosition(int jointIndex, String toolId, MasteringMethod method, int mamesOffsetSign);

	MasteringCheckResult checkMastering(int jointIndex, String toolId, JointPosition jointPosition,
			TorqueData torqueData, LoadData loadData, MasteringMethod method, int mamesOffsetSign);

	ToolOffsetValidity learnToolOffset(int jointIndex, String toolId, JointPosition jointPosition,
			TorqueData torqueData, LoadData loadData, MasteringMethod method, int mamesOffsetSign);

	void unmasterPosition(int jointIndex);

	void setPosition(int jointIndex, String toolId, double newJointPosition, double newMotorPosition,
			double newEncoderReference);

	void setToolOffset(int jointIndex, String toolId, double newToolOffset);

	void activateNotchDetection(int jointIndex);

	boolean isNotchDetected(int jointIndex);

	void resetNotchDetection(int jointIndex);

	void setStandardPositionControllerRequest(int jointIndex, boolean requested);

	/**
	 * @throws com.quatelor.roboticsAPI.controllerModel.sunrise.api.SsrExecutionException
	 *             if the tool is unknown
	 */
	MasteringConfig getMasteringConfig(String toolId);

	ArrayList<String> getToolIds();

	void deleteTool(String toolId);

	void setIsHmiSourceOfMastering(boolean isHmiSourceOfMastering);

	boolean isHmiSourceOfMastering();

	void saveOnDevice();
}
