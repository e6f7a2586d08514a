/* Stand-in for the robot controller (a device): a plain simulation that lets the project's code run. */
package com.quatelor.simulation;

import com.quatelor.capabilities.ICapabilityContainer;
import com.quatelor.roboticsAPI.controllerModel.sunrise.ISSRExecutor;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SsrExecutionException;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.deviceModel.OperationMode;
import com.quatelor.roboticsAPI.safetyModel.ControllerSafetyState;
import com.quatelor.roboticsAPI.safetyModel.IControllerSafety;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The simulated controller of one robot: its machine data, answered through requests, and its
 * operation mode.
 */
public class SimulatedController implements ICapabilityContainer, ISSRExecutor, IControllerSafety
{
	/** Machine data per joint, in rad and rad/s. */
	private static final double DEFAULT_MAX_JOINT_SPEED = 0.5;
	private static final double DEFAULT_MASTERING_VELOCITY = 0.05;
	private static final double DEFAULT_MAX_DIST_EMT_MASTERING = Math.toRadians(10);

	private final String _robotName;
	private final Map<String, double[]> _machineData = new ConcurrentHashMap<String, double[]>();
	private volatile OperationMode _operationMode = OperationMode.T1;

	public SimulatedController(final String robotName, final int jointCount)
	{
		_robotName = robotName;
		setMachineData("maxJointSpeed", filled(jointCount, DEFAULT_MAX_JOINT_SPEED));
		setMachineData("masteringVelocity", filled(jointCount, DEFAULT_MASTERING_VELOCITY));
		setMachineData("maxDistEmtMastering", filled(jointCount, DEFAULT_MAX_DIST_EMT_MASTERING));
	}

	private static double[] filled(final int count, final double value)
	{
		final double[] values = new double[count];
		Arrays.fill(values, value);
		return values;
	}

	public void setMachineData(final String name, final double... values)
	{
		_machineData.put(name, values.clone());
	}

	double getMachineData(final String name, final int jointIndex)
	{
		return _machineData.get(name)[jointIndex];
	}

	public void setOperationMode(final OperationMode operationMode)
	{
		_operationMode = operationMode;
	}

	@Override
	public <T> T getCapability(final Class<T> type)
	{
		return type.isInstance(this) ? type.cast(this) : null;
	}

	/**
	 * Answers a machine data request with the values of every name asked for.
	 */
	@Override
	public Message sendSynchronousSSR(final SSR ssr)
	{
		if (!_robotName.equals(ssr.getDeviceName()))
		{
			throw new SsrExecutionException("Unknown device " + ssr.getDeviceName());
		}
		final Message response = new Message();
		for (final String name : ssr.getParameterNames())
		{
			final double[] values = _machineData.get(name);
			if (values == null)
			{
				throw new SsrExecutionException("Unknown machine data " + name);
			}
			response.putParamDoubleArray(name, values);
		}
		return response;
	}

	@Override
	public ControllerSafetyState getSafetyState()
	{
		return new ControllerSafetyState(_operationMode);
	}
}
