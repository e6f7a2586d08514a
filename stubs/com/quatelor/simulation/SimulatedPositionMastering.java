/* Stand-in for the controller's position-mastering module (a device): a plain simulation that lets the project's code run. */
package com.quatelor.simulation;

import com.quatelor.device.common.JointPosition;
import com.quatelor.geometry.LoadData;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SsrExecutionException;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.IPositionMastering;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.MasteringConfig;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.PositionMasteringInfo;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.PositionRange;
import com.quatelor.roboticsAPI.deviceModel.MasteringCheckResult;
import com.quatelor.roboticsAPI.deviceModel.MasteringDeviceState;
import com.quatelor.roboticsAPI.deviceModel.MasteringMethod;
import com.quatelor.roboticsAPI.deviceModel.ToolOffsetValidity;
import com.quatelor.roboticsAPI.deviceModel.TorqueData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The position mastering of a simulated robot. A mastered joint reads its mastering value, 0, at
 * its notch; with a tool, it reads the tool's offset there. The motor position has no part in
 * the simulation.
 */
public class SimulatedPositionMastering implements IPositionMastering
{
	/** A learned tool offset beyond this is reported invalid. */
	private static final double MAX_VALID_TOOL_OFFSET = Math.toRadians(1);

	private final SimulatedRobot _robot;
	private final boolean[] _mastered;
	private final boolean[] _encoderReference;
	private final boolean[] _standardPositionControllerRequested;
	private final Map<Integer, int[]> _coupledJoints = new HashMap<Integer, int[]>();
	private final Map<String, MasteringConfig> _tools = new LinkedHashMap<String, MasteringConfig>();
	private final List<Integer> _unmasterRequests = new ArrayList<Integer>();
	private boolean _hmiIsSourceOfMastering;
	private PositionMasteringInfo _saved;

	SimulatedPositionMastering(final SimulatedRobot robot)
	{
		_robot = robot;
		final int jointCount = robot.getJointCount();
		_mastered = new boolean[jointCount];
		_encoderReference = new boolean[jointCount];
		_standardPositionControllerRequested = new boolean[jointCount];
		for (int i = 0; i < jointCount; i++)
		{
			_coupledJoints.put(i, new int[0]);
		}
	}

	/**
	 * Couples joints to a joint: they lose their mastering with it.
	 */
	public synchronized void couple(final int jointIndex, final int... coupledJointIndices)
	{
		_coupledJoints.put(jointIndex, coupledJointIndices.clone());
	}

	/**
	 * @return the joint indices of the unmaster requests, in the order received
	 */
	public synchronized List<Integer> getUnmasterRequests()
	{
		return new ArrayList<Integer>(_unmasterRequests);
	}

	public synchronized boolean isStandardPositionControllerRequested(final int jointIndex)
	{
		return _standardPositionControllerRequested[jointIndex];
	}

	/**
	 * @return the mastering info saved by the last saveOnDevice, or null
	 */
	public synchronized PositionMasteringInfo getSavedMasteringInfo()
	{
		return _saved;
	}

	@Override
	public synchronized boolean[] getMasteringStates()
	{
		return _mastered.clone();
	}

	@Override
	public synchronized PositionMasteringInfo getMasteringInfo(final String toolId)
	{
		final boolean[] toolOffsets = new boolean[_mastered.length];
		final MasteringConfig config = toolId == null ? null : _tools.get(toolId);
		for (int i = 0; config != null && i < toolOffsets.length; i++)
		{
			toolOffsets[i] = config.hasToolOffset(i);
		}
		return new PositionMasteringInfo(_mastered, _encoderReference, toolOffsets, toolId != null);
	}

	@Override
	public MasteringDeviceState getMasteringDeviceState()
	{
		for (int i = 0; i < _mastered.length; i++)
		{
			if (_robot.getPositionRange(i) == PositionRange.MASTERING_RANGE)
			{
				return MasteringDeviceState.JOINT_IN_MASTERING_RANGE;
			}
		}
		return MasteringDeviceState.NO_JOINT_IN_MASTERING_RANGE;
	}

	@Override
	public synchronized Map<Integer, int[]> getCoupledJoints()
	{
		return new HashMap<Integer, int[]>(_coupledJoints);
	}

	@Override
	public PositionRange getPositionRangeState(final int jointIndex)
	{
		return _robot.getPositionRange(jointIndex);
	}

	@Override
	public synchronized void masterPosition(final int jointIndex, final String toolId, final JointPosition jointPosition,
			final TorqueData torqueData, final LoadData loadData, final MasteringMethod method, final int mamesOffsetSign)
	{
		final double notchReading = _robot.getNotchReading(jointIndex);
		final double target = toolOffset(jointIndex, toolId);
		_robot.setEncoderError(jointIndex, _robot.getEncoderError(jointIndex) - (notchReading - target));
		_mastered[jointIndex] = true;
		_encoderReference[jointIndex] = true;
		_robot.resetNotchDetection(jointIndex);
	}

	/**
	 * Masters the joint where it stands: it then reads its mastering value there.
	 */
	@Override
	public synchronized void masterPosition(final int jointIndex, final String toolId, final MasteringMethod method,
			final int mamesOffsetSign)
	{
		_robot.setEncoderError(jointIndex, -_robot.getActualAngle(jointIndex));
		_mastered[jointIndex] = true;
		_encoderReference[jointIndex] = false;
	}

	@Override
	public synchronized MasteringCheckResult checkMastering(final int jointIndex, final String toolId,
			final JointPosition jointPosition, final TorqueData torqueData, final LoadData loadData,
			final MasteringMethod method, final int mamesOffsetSign)
	{
		final double notchReading = _robot.getNotchReading(jointIndex);
		_robot.resetNotchDetection(jointIndex);
		return new MasteringCheckResult(notchReading - toolOffset(jointIndex, toolId),
				toolId == null ? null : validity(notchReading));
	}

	@Override
	public synchronized ToolOffsetValidity learnToolOffset(final int jointIndex, final String toolId,
			final JointPosition jointPosition, final TorqueData torqueData, final LoadData loadData,
			final MasteringMethod method, final int mamesOffsetSign)
	{
		final double toolOffset = _robot.getNotchReading(jointIndex);
		_robot.resetNotchDetection(jointIndex);
		setToolOffset(jointIndex, toolId, toolOffset);
		return validity(toolOffset);
	}

	private double toolOffset(final int jointIndex, final String toolId)
	{
		final MasteringConfig config = toolId == null ? null : _tools.get(toolId);
		return config != null && config.hasToolOffset(jointIndex) ? config.getToolOffset(jointIndex) : 0;
	}

	private static ToolOffsetValidity validity(final double toolOffset)
	{
		return Math.abs(toolOffset) <= MAX_VALID_TOOL_OFFSET ? ToolOffsetValidity.VALID : ToolOffsetValidity.INVALID;
	}

	@Override
	public synchronized void unmasterPosition(final int jointIndex)
	{
		_unmasterRequests.add(jointIndex);
		_mastered[jointIndex] = false;
		_encoderReference[jointIndex] = false;
	}

	/**
	 * The joint reads the new joint position where it stands, and is mastered with the new
	 * encoder reference.
	 */
	@Override
	public synchronized void setPosition(final int jointIndex, final String toolId, final double newJointPosition,
			final double newMotorPosition, final double newEncoderReference)
	{
		_robot.setEncoderError(jointIndex, newJointPosition - _robot.getActualAngle(jointIndex));
		_mastered[jointIndex] = true;
		_encoderReference[jointIndex] = true;
	}

	@Override
	public synchronized void setToolOffset(final int jointIndex, final String toolId, final double newToolOffset)
	{
		MasteringConfig config = _tools.get(toolId);
		if (config == null)
		{
			config = new MasteringConfig(toolId, _mastered.length);
			_tools.put(toolId, config);
		}
		config.setToolOffset(jointIndex, newToolOffset);
	}

	@Override
	public void activateNotchDetection(final int jointIndex)
	{
		_robot.activateNotchDetection(jointIndex);
	}

	@Override
	public boolean isNotchDetected(final int jointIndex)
	{
		return _robot.isNotchDetected(jointIndex);
	}

	@Override
	public void resetNotchDetection(final int jointIndex)
	{
		_robot.resetNotchDetection(jointIndex);
	}

	@Override
	public synchronized void setStandardPositionControllerRequest(final int jointIndex, final boolean requested)
	{
		_standardPositionControllerRequested[jointIndex] = requested;
	}

	@Override
	public synchronized MasteringConfig getMasteringConfig(final String toolId)
	{
		final MasteringConfig config = _tools.get(toolId);
		if (config == null)
		{
			throw new SsrExecutionException("Unknown tool " + toolId);
		}
		return config;
	}

	@Override
	public synchronized ArrayList<String> getToolIds()
	{
		return new ArrayList<String>(_tools.keySet());
	}

	@Override
	public synchronized void deleteTool(final String toolId)
	{
		_tools.remove(toolId);
	}

	@Override
	public synchronized void setIsHmiSourceOfMastering(final boolean isHmiSourceOfMastering)
	{
		_hmiIsSourceOfMastering = isHmiSourceOfMastering;
	}

	@Override
	public synchronized boolean isHmiSourceOfMastering()
	{
		return _hmiIsSourceOfMastering;
	}

	@Override
	public synchronized void saveOnDevice()
	{
		_saved = getMasteringInfo(null);
	}
}
