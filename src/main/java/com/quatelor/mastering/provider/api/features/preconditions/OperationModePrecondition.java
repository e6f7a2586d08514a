package com.quatelor.mastering.provider.api.features.preconditions;

import com.quatelor.mastering.provider.api.exception.MasteringException;
import com.quatelor.roboticsAPI.deviceModel.MasteringResult;
import com.quatelor.roboticsAPI.deviceModel.OperationMode;
import com.quatelor.roboticsAPI.deviceModel.Robot;

import java.util.ArrayList;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Checks if the precondition for mastering is fulfilled, i.e. the robot is
 * in one of the given operation modes.
 * 
 */
public class OperationModePrecondition implements IMasteringPrecondition {

	private static final Logger LOG = LoggerFactory.getLogger(OperationModePrecondition.class);

	private final Robot _robot;
	private final ArrayList<OperationMode> _modes;

	/**
	 * Constructor
	 * 
	 * @param robot
	 *            the {@link Robot} for which this OperationModePrecondition should
	 *            be initialized.
	 * @param operationModes
	 *            the operation modes that are allowed: T1, KRF, AUT etc.
	 */
	public OperationModePrecondition(final Robot robot, final OperationMode ... operationModes) {
		if (robot == null)
			throw new IllegalArgumentException("robot is null");
		// A null array is rejected. An empty one is accepted, and then check always throws because
		// no mode can match.
		if(operationModes == null)
			throw new IllegalArgumentException("need to specify at least one operation mode");
		this._robot = robot;
		// The varargs array is copied, so later changes to the caller's array cannot alter the
		// allowed modes.
		this._modes = new ArrayList<>(Arrays.asList(operationModes));
	}

	/**
	 * Checks if the precondition for mastering is fulfilled, i.e. the robot is in
	 * one of the allowed operation modes.
	 * 
	 * @throws MasteringException
	 *             if robot is not in allowed mode.
	 */
	@Override
	public void check() throws MasteringException {
		final OperationMode operationMode = _robot.getOperationMode();
		// Membership uses equals on the current mode, which is read on every call rather than
		// cached.
		if (!_modes.contains(operationMode)) {
			final String errorMessage = new StringBuilder()
					.append("Operation mode is ")
					.append(operationMode.toString())
					.append(", but only modes ")
					.append(_modes.toString())
					.append(" are allowed")
					.toString();
			// The message is logged before the throw, so it is recorded even if the caller
			// discards the exception.
			LOG.error(errorMessage);
			throw new MasteringException(MasteringResult.WRONG_OPERATION_MODE, errorMessage);
		}
	}
}
