package com.quatelor.mastering.provider.api.features;

import com.quatelor.mastering.provider.api.exception.MasteringException;
import com.quatelor.mastering.provider.api.features.preconditions.IMasteringPrecondition;
import com.quatelor.mastering.provider.api.features.preconditions.ReducedSpeedPrecondition;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.IPositionMastering;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.PositionMastering;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.PositionMasteringException;
import com.quatelor.roboticsAPI.deviceModel.MasteringDeviceState;
import com.quatelor.roboticsAPI.deviceModel.MasteringMethod;
import com.quatelor.roboticsAPI.deviceModel.MasteringResult;
import com.quatelor.roboticsAPI.deviceModel.Robot;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The KUKA.Sunrise mastering feature provider implementation. It uses the
 * internal api to calculate the predefined positions for mastering and uses the
 * Mastering feature within the KUKA.Sunrise framework to perform mastering.
 */
public class MasteringProvider implements IMastering {

	/**
	 * Debug logging only; the mastering steps do not depend on it.
	 */
	private static final Logger LOG = LoggerFactory.getLogger(MasteringProvider.class);

	private final Robot _robot;
	private final IMasteringAlgorithm _algorithm;
	private final IPositionMastering _positionMastering;
	private final IMasteringPrecondition _precondition;

	/**
	 * Constructor that requires a {@link Robot}. An appropriate
	 * {@link IMasteringAlgorithm} is selected and the {@link IPositionMastering}
	 * and a default {@link IMasteringPrecondition} are initialized.
	 * 
	 * @param robot
	 *            the {@link Robot} for which this provider should be initialized.
	 */
	public MasteringProvider(final Robot robot) {
		if (robot == null)
			throw new IllegalArgumentException("robot is null");
		this._robot = robot;
		// Both short constructors derive the algorithm and the position mastering from the same
		// robot, so all three always act on one device.
		this._algorithm = MasteringAlgorithmSelector.getAlgorithm(_robot);
		this._positionMastering = new PositionMastering(_robot);
		// The default precondition allows only T1 and KRF.
		this._precondition = new ReducedSpeedPrecondition(_robot);
	}

	/**
	 * Constructor that requires a {@link Robot} and an
	 * {@link IMasteringPrecondition}. An appropriate {@link IMasteringAlgorithm}
	 * is selected and the {@link IPositionMastering} is initialized.
	 * 
	 * @param robot
	 *            the {@link Robot} for which this provider should be initialized.
	 * @param precondition
	 *            the precondition that is checked before masterAxis or
	 *            unmasterRobotAxis is called.
	 */
	public MasteringProvider(final Robot robot, final IMasteringPrecondition precondition) {
		if (robot == null)
			throw new IllegalArgumentException("robot is null");
		if (precondition == null)
			throw new IllegalArgumentException("precondition is null");
		this._robot = robot;
		this._algorithm = MasteringAlgorithmSelector.getAlgorithm(_robot);
		this._positionMastering = new PositionMastering(_robot);
		this._precondition = precondition;
	}

	/**
	 * Constructor that requires a {@link Robot}, a {@link IMasteringAlgorithm}, an
	 * {@link IPositionMastering} and a {@link IMasteringPrecondition}.
	 * 
	 * @param robot
	 *            the {@link Robot} for which this provider should be initialized.
	 * @param algorithm
	 *            the algorithm to calculate the mastering positions and move the
	 *            robot into this position.
	 * @param positionMastering
	 *            The IPositionMastering implementation responsible for setting and
	 *            invalidating position referencing.
	 * @param precondition
	 *            the precondition that is checked before masterAxis or
	 *            unmasterRobotAxis is called.
	 */
	public MasteringProvider(final Robot robot, final IMasteringAlgorithm algorithm,
			final IPositionMastering positionMastering, final IMasteringPrecondition precondition) {
		if (robot == null)
			throw new IllegalArgumentException("robot is null");
		if (algorithm == null)
			throw new IllegalArgumentException("algorithm is null");
		if (precondition == null)
			throw new IllegalArgumentException("precondition is null");
		this._robot = robot;
		this._algorithm = algorithm;
		this._positionMastering = positionMastering;
		this._precondition = precondition;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.quatelor.mastering.provider.api.features.IMastering#masterAxis(com.quatelor.
	 * roboticsAPI.deviceModel.MasteringMethod, int)
	 */
	@Override
	public List<Integer> masterAxis(final MasteringMethod method, final int idxJoint) throws MasteringException {
		// The precondition is checked before any state query or motion. A failed check leaves the
		// mastering state untouched.
		_precondition.check();

		// An axis that is already mastered is rejected with ALREADY_MASTERED rather than mastered
		// again.
		if (_positionMastering.isAxisMastered(idxJoint)) {
			throw new MasteringException(MasteringResult.ALREADY_MASTERED);
		}

		final List<Integer> unmasteredAxes;
		// MANUAL only stores the current position as reference and commands no motion. Every other
		// method moves the robot through the algorithm.
		if (MasteringMethod.MANUAL == method) {
			try {
				unmasteredAxes = _positionMastering.setPositionReference(idxJoint);
			} catch (final PositionMasteringException e) {
				throw new MasteringException(MasteringResult.SET_NEW_POSITION_VALUE_FOR_NOTCH_POSITION_FAILED, e);
			}
		} else {
			LOG.debug("Start search pre-mastering position on axis #{} for robot {}", idxJoint, _robot.getName());
			// The pre-mastering search must finish before masterAxis runs. Exceptions from either
			// call propagate unchanged and skip the remaining steps.
			_algorithm.searchPreMasteringPosition(idxJoint);
			LOG.debug("search pre-mastering on axis #{} finished successfully", idxJoint);
			LOG.debug("Start mastering axis #{} for robot {}", idxJoint, _robot.getName());
			unmasteredAxes = _algorithm.masterAxis(idxJoint);
			LOG.debug("Mastering axis #{} finished successfully", idxJoint);
		}
		return unmasteredAxes;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.quatelor.mastering.provider.api.features.IMastering#unmasterRobotAxis(int)
	 */
	@Override
	public List<Integer> unmasterRobotAxis(int idxJoint) throws MasteringException {
		// This is the same precondition as for mastering, so unmastering is blocked in the same
		// operation modes.
		_precondition.check();

		// Unmastering an axis that is not mastered is reported as ALREADY_UNMASTERED, not silently
		// accepted.
		if (!_positionMastering.isAxisMastered(idxJoint)) {
			throw new MasteringException(MasteringResult.ALREADY_UNMASTERED);
		}

		try {
			return _positionMastering.invalidatePositionMastering(idxJoint);
		} catch (PositionMasteringException e) {
			// Every invalidation failure maps to UNKNOWN_ERROR. The original exception is kept as
			// the cause.
			throw new MasteringException(MasteringResult.UNKNOWN_ERROR, e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.quatelor.mastering.provider.api.features.IMastering#isAxisMastered(int)
	 */
	@Override
	public boolean isAxisMastered(int idxJoint) {
		// Querying is not guarded by the precondition, so it works in any operation mode.
		return _positionMastering.isAxisMastered(idxJoint);
	}

	/*
	 * (non-Javadoc)
	 *
	 * @see com.quatelor.mastering.provider.api.features.IMastering#getMasteringDeviceState()
	 */
	@Override
	public MasteringDeviceState getMasteringDeviceState() {
		return _positionMastering.getMasteringDeviceState();
	}
}
