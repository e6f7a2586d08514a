/* Stand-in for the robot arm (a device): a plain simulation that lets the project's code run. */
package com.quatelor.simulation;

import com.quatelor.capabilities.ICapabilityContainer;
import com.quatelor.device.IControllerDevice;
import com.quatelor.device.IJointDevice;
import com.quatelor.device.IMovableDevice;
import com.quatelor.device.JointLimits;
import com.quatelor.device.common.JointPosition;
import com.quatelor.geometry.IRobotFlange;
import com.quatelor.geometry.LoadData;
import com.quatelor.geometry.SerialKinematics;
import com.quatelor.geometry.SpatialObject;
import com.quatelor.resource.IResource;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.IPositionMastering;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.PositionRange;
import com.quatelor.roboticsAPI.deviceModel.ITorqueSensitiveRobot;
import com.quatelor.roboticsAPI.deviceModel.TorqueData;

import java.util.Arrays;

/**
 * A simulated robot arm. Each joint has an actual angle; it reports the actual angle plus its
 * encoder error. The joint's mastering notch lies at actual angle 0, in the middle of the
 * mastering range of its position-range sensor. Angles are in rad.
 */
public class SimulatedRobot implements IResource, SerialKinematics, IJointDevice, IMovableDevice, IRobotFlange,
		ITorqueSensitiveRobot, IControllerDevice
{
	private static final int DEFAULT_JOINT_COUNT = 7;
	private static final double JOINT_LIMIT = Math.toRadians(170);
	/** Half widths of the sensor's ranges around the notch; beyond the barriers it reads UNKNOWN_RANGE. */
	private static final double MASTERING_RANGE = Math.toRadians(2.5);
	private static final double RANGE = Math.toRadians(60);
	private static final double BARRIER = Math.toRadians(70);

	private final String _name;
	private final double[] _actual;
	private final double[] _encoderError;
	private final boolean[] _notchArmed;
	private final boolean[] _notchDetected;
	private final double[] _notchReading;
	private final SimulatedController _controller;
	private final SimulatedPositionMastering _positionMastering;
	private final LoadData _flangeLoad = new LoadData(0);
	private volatile boolean _readyToMove = true;

	private final SpatialObject _flange = new SpatialObject()
	{
		@Override
		public <T> T getCapability(final Class<T> type)
		{
			return type == LoadData.class ? type.cast(_flangeLoad) : null;
		}
	};

	public SimulatedRobot(final String name)
	{
		this(name, DEFAULT_JOINT_COUNT);
	}

	public SimulatedRobot(final String name, final int jointCount)
	{
		_name = name;
		_actual = new double[jointCount];
		_encoderError = new double[jointCount];
		_notchArmed = new boolean[jointCount];
		_notchDetected = new boolean[jointCount];
		_notchReading = new double[jointCount];
		_controller = new SimulatedController(name, jointCount);
		_positionMastering = new SimulatedPositionMastering(this);
	}

	public SimulatedController getController()
	{
		return _controller;
	}

	public SimulatedPositionMastering getPositionMastering()
	{
		return _positionMastering;
	}

	public synchronized void setStartAngles(final double... actualAngles)
	{
		System.arraycopy(actualAngles, 0, _actual, 0, _actual.length);
	}

	public synchronized void setEncoderErrors(final double... encoderErrors)
	{
		System.arraycopy(encoderErrors, 0, _encoderError, 0, _encoderError.length);
	}

	public synchronized void setEncoderError(final int jointIndex, final double encoderError)
	{
		_encoderError[jointIndex] = encoderError;
	}

	public synchronized double getEncoderError(final int jointIndex)
	{
		return _encoderError[jointIndex];
	}

	public void setReadyToMove(final boolean readyToMove)
	{
		_readyToMove = readyToMove;
	}

	synchronized double getActualAngle(final int jointIndex)
	{
		return _actual[jointIndex];
	}

	double getMaxJointSpeed(final int jointIndex)
	{
		return _controller.getMachineData("maxJointSpeed", jointIndex);
	}

	/**
	 * Moves the joints to the actual angles; an armed notch detection latches the joint's reading
	 * where the joint crosses its notch moving negative.
	 */
	synchronized void moveTo(final double[] actualAngles)
	{
		for (int i = 0; i < _actual.length; i++)
		{
			if (_notchArmed[i] && !_notchDetected[i] && _actual[i] > 0 && actualAngles[i] <= 0)
			{
				_notchDetected[i] = true;
				_notchReading[i] = _encoderError[i];
			}
			_actual[i] = actualAngles[i];
		}
	}

	synchronized void activateNotchDetection(final int jointIndex)
	{
		_notchArmed[jointIndex] = true;
		_notchDetected[jointIndex] = false;
	}

	synchronized void resetNotchDetection(final int jointIndex)
	{
		_notchArmed[jointIndex] = false;
		_notchDetected[jointIndex] = false;
	}

	public synchronized boolean isNotchDetectionActive(final int jointIndex)
	{
		return _notchArmed[jointIndex];
	}

	synchronized boolean isNotchDetected(final int jointIndex)
	{
		return _notchDetected[jointIndex];
	}

	/**
	 * @return the joint's reading at its notch
	 * @throws IllegalStateException
	 *             if no notch was detected
	 */
	synchronized double getNotchReading(final int jointIndex)
	{
		if (!_notchDetected[jointIndex])
		{
			throw new IllegalStateException("No notch detected on joint index " + jointIndex);
		}
		return _notchReading[jointIndex];
	}

	synchronized PositionRange getPositionRange(final int jointIndex)
	{
		final double angle = Math.abs(_actual[jointIndex]);
		final boolean positive = _actual[jointIndex] > 0;
		if (angle <= MASTERING_RANGE)
		{
			return PositionRange.MASTERING_RANGE;
		}
		if (angle <= RANGE)
		{
			return positive ? PositionRange.POSITIVE_RANGE : PositionRange.NEGATIVE_RANGE;
		}
		if (angle <= BARRIER)
		{
			return positive ? PositionRange.POSITIVE_BARRIER : PositionRange.NEGATIVE_BARRIER;
		}
		return PositionRange.UNKNOWN_RANGE;
	}

	@Override
	public String getName()
	{
		return _name;
	}

	@Override
	public <T> T getCapability(final Class<T> type)
	{
		if (type == IPositionMastering.class)
		{
			return type.cast(_positionMastering);
		}
		return type.isInstance(this) ? type.cast(this) : null;
	}

	@Override
	public boolean hasCapability(final Class<?> type)
	{
		return getCapability(type) != null;
	}

	@Override
	public ICapabilityContainer getControllerCapabilities()
	{
		return _controller;
	}

	@Override
	public SpatialObject getFlange()
	{
		return _flange;
	}

	@Override
	public int getJointCount()
	{
		return _actual.length;
	}

	@Override
	public synchronized JointPosition getCurrentJointPosition()
	{
		final double[] reading = new double[_actual.length];
		for (int i = 0; i < reading.length; i++)
		{
			reading[i] = _actual[i] + _encoderError[i];
		}
		return new JointPosition(reading);
	}

	/**
	 * The simulated joints follow their commands without lag.
	 */
	@Override
	public JointPosition getCommandedJointPosition()
	{
		return getCurrentJointPosition();
	}

	@Override
	public JointPosition getDefaultJointPosition()
	{
		return new JointPosition(new double[_actual.length]);
	}

	@Override
	public JointLimits getJointLimits()
	{
		final double[] max = new double[_actual.length];
		Arrays.fill(max, JOINT_LIMIT);
		final double[] min = max.clone();
		Arrays.fill(min, -JOINT_LIMIT);
		return new JointLimits(new JointPosition(min), new JointPosition(max));
	}

	@Override
	public boolean isReadyToMove()
	{
		return _readyToMove;
	}

	/**
	 * The joints are simulated without load torques.
	 */
	@Override
	public TorqueData getMeasuredTorque()
	{
		return new TorqueData(new double[_actual.length]);
	}

	@Override
	public String toString()
	{
		return "SimulatedRobot " + _name;
	}
}
