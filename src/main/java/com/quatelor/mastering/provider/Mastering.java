/*
 * Masters and unmasters robot joints by gating each request on a precondition check and on the
 * joint's current mastered state, then handing the work to a mastering algorithm or to the
 * position mastering service. The kinematics given through setSerialKinematics is kept in an
 * atomic reference and handed, as it is at call time, to the algorithm selector on every
 * masterJoint call. Queries for mastered state, device state and supported methods go straight to
 * the position mastering service or to the selector.
 */
package com.quatelor.mastering.provider;

import com.quatelor.geometry.SerialKinematics;
import com.quatelor.mastering.provider.exceptions.MasteringException;
import com.quatelor.mastering.provider.preconditions.IMasteringPrecondition;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.SunriseControllerExecutionService;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.IPositionMastering;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.PositionMasteringException;
import com.quatelor.roboticsAPI.deviceModel.MasteringDeviceState;
import com.quatelor.roboticsAPI.deviceModel.MasteringMethod;
import com.quatelor.roboticsAPI.deviceModel.MasteringResult;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the Mastering service.
 * 
 */
public class Mastering implements IMastering {
	private static final Logger LOG = LoggerFactory.getLogger(Mastering.class);

	private final SunriseControllerExecutionService _executionService;
	private final IPositionMastering _positionMastering;
	private final IMasteringPrecondition _precondition;
	private final IMasteringAlgorithmSelector _algorithmSelector;
	/**
	 * Stays null until setSerialKinematics is called; masterJoint passes whatever value it holds
	 * at that moment to the selector.
	 */
	private AtomicReference<SerialKinematics> _serialKinematics = new AtomicReference<>();

	/**
	 * Creates a new instance with the given {@link SunriseControllerExecutionService}, that is used to execute the
	 * mastering algorithms and the {@link IPositionMastering} to access the PositionMastering controller module.
	 * 
	 * @param executionService
	 *            Mandatory controller execution service, used to execute the mastering algorithms.
	 * @param algorithmSelector
	 *            Selects a mastering algorithms for a specific MasteringMethod.
	 * @param positionMastering
	 *            Mandatory position mastering service to access controller mastering data.
	 * @param precondition
	 *            Mandatory precondition that is checked before mastering and unmastering.
	 */
	public Mastering(SunriseControllerExecutionService executionService, IMasteringAlgorithmSelector algorithmSelector,
			IPositionMastering positionMastering, IMasteringPrecondition precondition) {
		_executionService = executionService;
		_algorithmSelector = algorithmSelector;
		_positionMastering = positionMastering;
		_precondition = precondition;

		// The fields are assigned before these checks, but a null argument still aborts
		// construction with IllegalArgumentException, so no instance ever holds a null
		// collaborator.
		if (_executionService == null) {
			throw new IllegalArgumentException("executionService is null");
		}
		if (_algorithmSelector == null) {
			throw new IllegalArgumentException("algorithmSelector is null");
		}
		if (_positionMastering == null) {
			throw new IllegalArgumentException("positionMastering is null");
		}
		if (_precondition == null) {
			throw new IllegalArgumentException("precondition is null");
		}
	}

	public void setSerialKinematics(SerialKinematics serialKinematics) {
		_serialKinematics.set(serialKinematics);
	}

	@Override
	public List<Integer> masterJoint(MasteringMethod method, int jointID) throws MasteringException {
		// The precondition runs before the mastered-state check, so it is evaluated even for a
		// joint that turns out to be mastered already.
		_precondition.check();

		if (_positionMastering.isJointMastered(jointID)) {
			throw new MasteringException(MasteringResult.ALREADY_MASTERED);
		}

		// The kinematics may still be null here if setSerialKinematics was never called.
		IMasteringAlgorithm algorithm = _algorithmSelector.getAlgorithm(_serialKinematics.get(), _executionService, method);
		LOG.debug("MasteringMethod: {}, selected algorithm: {}", method, algorithm);

		// Default result when the selector finds no algorithm for the method: the joint itself is
		// reported as still unmastered, e.g. jointID 3 gives [3]. This list comes from
		// Arrays.asList, so it is fixed-size.
		List<Integer> unmasteredJointIndices = Arrays.asList(jointID);
		if (algorithm != null) {
			unmasteredJointIndices = algorithm.masterJoint(jointID);
		}
		return unmasteredJointIndices;
	}

	@Override
	public List<Integer> unmasterJoint(int jointID) throws MasteringException {
		_precondition.check();

		// Mirrors masterJoint: unmastering a joint that is not mastered fails with
		// ALREADY_UNMASTERED instead of calling the service.
		if (!_positionMastering.isJointMastered(jointID)) {
			throw new MasteringException(MasteringResult.ALREADY_UNMASTERED);
		}

		try {
			return _positionMastering.invalidatePositionMastering(jointID);
		} catch (PositionMasteringException e) {
			throw new MasteringException(MasteringResult.UNKNOWN_ERROR, e);
		}
	}

	@Override
	public boolean isJointMastered(int jointID) {
		return _positionMastering.isJointMastered(jointID);
	}

	@Override
	public MasteringDeviceState getMasteringDeviceState() {
		return _positionMastering.getMasteringDeviceState();
	}

	@Override
	public List<MasteringMethod> getSupportedMasteringMethods() {
		return _algorithmSelector.getSupportedMasteringMethods();
	}
}
