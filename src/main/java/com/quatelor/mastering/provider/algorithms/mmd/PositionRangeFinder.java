package com.quatelor.mastering.provider.algorithms.mmd;

import com.quatelor.mastering.provider.IMasteringAlgorithmHelper;
import com.quatelor.mastering.provider.algorithms.TurningDirection;
import com.quatelor.mastering.provider.algorithms.MotionExecutionGatekeeper;
import com.quatelor.mastering.provider.motions.JointStopCondition;
import com.quatelor.mastering.provider.motions.MasteringJointJoggingMotion;
import com.quatelor.motion.IMotionContainer;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.IPositionMastering;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.InvalidPositionRangeOrderException;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.PositionRange;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.PositionRangeException;
import com.quatelor.device.IJointDevice;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Finds position-ranges of joints and moves joints to these position-ranges.
 */
public class PositionRangeFinder {
	private static final Logger LOG = LoggerFactory.getLogger(PositionRangeFinder.class);

	private final IPositionMastering _positionMastering;
	private final IJointDevice _jointDevice;
	private final IMasteringAlgorithmHelper _masteringHelper;

	/**
	 * Extra travel past the estimated distance: 10 degrees, about 0.175 rad.
	 */
	private static final double TOLERANCE_RANGE = Math.toRadians(10);
	private static final long POLLINGTIME_FOR_RANGECHECKS = 10; // ms
	private static final int START_JOGGING_TIMEOUT = 1000; // ms

	/**
	 * Initializes the Position-range finder.
	 * 
	 * @param positionMastering
	 *            used to request the position-ranges
	 * @param jointDevice
	 *            the jointdevice to move
	 * @param masteringHelper
	 *            the helper used to execute the search motion
	 */
	public PositionRangeFinder(IPositionMastering positionMastering, IJointDevice jointDevice,
			IMasteringAlgorithmHelper masteringHelper) {
		_positionMastering = positionMastering;
		_jointDevice = jointDevice;
		_masteringHelper = masteringHelper;
	}

	/**
	 * Moves a joint to the mastering position-range. The movement direction is choosen on the basis of the initial-jointpos.
	 * 
	 * @param jointID
	 *            the jointid to move
	 * @param velocity
	 *            the velocity in rad/s
	 * @param initJointPos
	 *            the initial position
	 * @throws PositionRangeException
	 *             could mean position-range could not be reached.
	 * @throws TimeoutException
	 *             the search motion could not be started in time.
	 */
	public void moveToMasteringRangeFromUnknownRange(int jointID, double velocity, double initJointPos)
			throws PositionRangeException, TimeoutException {
		// Searches toward zero. A negative start moves in the positive direction, and anything
		// else, zero included, moves in the negative direction. The allowed travel is the distance
		// to zero plus the tolerance: -0.5 rad gives about 0.5 + 0.175 = 0.675 rad.
		final TurningDirection searchDirection = (initJointPos < 0) ? TurningDirection.MATH_POSITIVE
				: TurningDirection.MATH_NEGATIVE;
		moveToRange(jointID, velocity, PositionRange.MASTERING_RANGE, searchDirection,
				Math.abs(initJointPos) + TOLERANCE_RANGE);
	}

	/**
	 * Moves a joint in the specified direction to the desired position-range.
	 * 
	 * @param jointID
	 *            the jointid to move
	 * @param velocity
	 *            the velocity in rad/s
	 * @param targetPosRange
	 *            the PositionRange to move to
	 * @param searchDirection
	 *            the direction to move to (i.e. MATH_POSITIVE, MATH_NEGATIVE)
	 * @param absMoveRangeInRad
	 *            the maximum range in rad (positive or negative) to move - used as a monitoring threshold.
	 * @throws PositionRangeException
	 *             could mean position-range could not be reached.
	 * @throws TimeoutException
	 *             the search motion could not be started in time.
	 */
	public void moveToRange(int jointID, double velocity, PositionRange targetPosRange,
			TurningDirection searchDirection, double absMoveRangeInRad) throws PositionRangeException, TimeoutException {
		if (targetPosRange == null) {
			throw new IllegalArgumentException("targetPosRange is null");
		}

		// The travel limit counts from the commanded position, not from initJointPos. The stop
		// condition stays valid only inside the limit. With a start of 0.2 rad, a limit of 0.675
		// rad and the positive direction, the motion breaks at 0.875 rad.
		final double initialJointPos = _jointDevice.getCommandedJointPosition().get(jointID);
		final JointStopCondition stopCondition = new JointStopCondition();
		if (searchDirection == TurningDirection.MATH_POSITIVE) {
			stopCondition.validIfLessThan(jointID, initialJointPos + absMoveRangeInRad);
		} else {
			stopCondition.validIfGreaterThan(jointID, initialJointPos - absMoveRangeInRad);
		}

		IMotionContainer container = startSearchMotion(jointID, velocity, searchDirection, stopCondition);
		try {
			pollUntilRangeReached(jointID, container, searchDirection, targetPosRange);
		} finally {
			// The motion is cancelled on every exit, whether the range was found or polling threw.
			container.cancel();
		}
	}

	/**
	 * Starts a jogging motion of the joint in the search direction, optionally stopped by the given
	 * JointStopCondition, and waits until it is executing.
	 * 
	 * @throws TimeoutException
	 *             the motion did not start executing in time.
	 */
	public IMotionContainer startSearchMotion(int jointID, double velocity, TurningDirection searchDirection,
			JointStopCondition stopCondition) throws TimeoutException {
		LOG.debug("Starting RangeSearchMotion - Joint #{}, searchDirection: {}", jointID, searchDirection);
		final double[] velocities = new double[_jointDevice.getJointCount()];
		Arrays.fill(velocities, 0);
		// Only the searched joint gets a velocity, and its sign comes from the direction. jointID
		// must be below the joint count.
		velocities[jointID] = searchDirection.getValue() * velocity;
		MasteringJointJoggingMotion motion = new MasteringJointJoggingMotion(velocities, 1, false);

		if (stopCondition != null) {
			motion.breakWhen(stopCondition);
		}

		MotionExecutionGatekeeper gatekeeper = new MotionExecutionGatekeeper();
		IMotionContainer jogContainer = _masteringHelper.moveAsync(motion, gatekeeper);
		try {
			// On timeout the motion is cancelled here, since the caller never receives the
			// container to stop it.
			gatekeeper.awaitExecuting(START_JOGGING_TIMEOUT, TimeUnit.MILLISECONDS);
			return jogContainer;
		} catch (TimeoutException e) {
			jogContainer.cancel();
			throw e;
		}
	}

	/**
	 * Polls the controller module until desired PositionRange is reached.
	 * 
	 * @param jointID
	 *            the id of the joint to poll
	 * @param motionContainer
	 *            the active motioncontainer moving the motion
	 * @param searchDirection
	 *            the direction to move to
	 * @param targetRange
	 *            the targetrange to search for
	 * @throws PositionRangeException
	 *             an exception with cause
	 */
	public void pollUntilRangeReached(int jointID, final IMotionContainer motionContainer,
			TurningDirection searchDirection, PositionRange targetRange) throws PositionRangeException {
		if (targetRange == null) {
			throw new IllegalArgumentException("targetRange is null");
		}

		// When the joint is already in the target range, the loop is skipped and no wait happens.
		PositionRange currentRange = _positionMastering.getPositionRangeState(jointID);
		PositionRange lastRange = currentRange;

		// Polling ends when the target is reached or when the motion finishes, for example because
		// the stop condition broke it.
		while (currentRange != targetRange && !motionContainer.isFinished()) {
			try {
				// A timeout only means the motion is still running after 10 ms, so the range is
				// read again.
				motionContainer.await(POLLINGTIME_FOR_RANGECHECKS, TimeUnit.MILLISECONDS);
			} catch (TimeoutException e) { // retry
			} catch (RuntimeException e) {
				throw new PositionRangeException(e);
			}
			currentRange = _positionMastering.getPositionRangeState(jointID);

			// Each change must go to the neighbouring range in the search direction; a skipped or
			// reversed range aborts the search.
			if (!checkRangeOrder(searchDirection, lastRange, currentRange)) {
				throw new InvalidPositionRangeOrderException("The returned range order is not correct.");
			}
			lastRange = currentRange;
		}

		// The motion ended before the target range was seen.
		if (currentRange != targetRange) {
			throw new PositionRangeException(targetRange + " could not be found");
		}
	}

	private static boolean checkRangeOrder(TurningDirection searchDirection, PositionRange lastRange,
			PositionRange currentRange) {
		// Unchanged ranges and any change away from UNKNOWN_RANGE are accepted, since no order is
		// known from there.
		if (currentRange != lastRange && lastRange != PositionRange.UNKNOWN_RANGE) {
			PositionRange nextRange = null;
			if (searchDirection == TurningDirection.MATH_POSITIVE) {
				nextRange = PositionRange.getNextPositiveRange(lastRange);
			} else {
				nextRange = PositionRange.getNextNegativeRange(lastRange);
			}

			if (currentRange == nextRange) {
				return true;
			}
			return false;
		}
		return true;
	}
}
