package com.quatelor.mastering.provider.algorithms;

import com.quatelor.device.IJointDevice;
import com.quatelor.mastering.provider.IMasteringAlgorithmHelper;
import com.quatelor.mastering.provider.motions.JointStopCondition;
import com.quatelor.mastering.provider.motions.MasteringJointJoggingMotion;
import com.quatelor.motion.IMotionContainer;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.IPositionMastering;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.InvalidPositionRangeOrderException;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.PositionRange;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.PositionRangeException;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class contains some helper methods for searching and finding different
 * position ranges of a joint.
 */
public class PositionRangeFinder {

	private static final Logger LOG = LoggerFactory.getLogger(PositionRangeFinder.class);

	private static final double TOLERANCE_RANGE = Math.toRadians(10);
	private static final long POLLINGTIME_FOR_RANGECHECKS = 10; // in ms
	private static final int START_JOGGING_TIMEOUT = 1000; // in ms

	private final IPositionMastering _positionMastering;
	private final IJointDevice _jointDevice;
	private final IMasteringAlgorithmHelper _masteringHelper;

	/**
	 * CTOR.
	 * 
	 * @param positionMastering
	 * @param jointDevice
	 * @param masteringHelper
	 */
	public PositionRangeFinder(final IPositionMastering positionMastering, final IJointDevice jointDevice,
			final IMasteringAlgorithmHelper masteringHelper) {
		_positionMastering = positionMastering;
		_jointDevice = jointDevice;
		_masteringHelper = masteringHelper;
	}

	/**
	 * Moves the joint (motor of the provided jointIndex). The direction depends
	 * on the initial joint position. The motion is stopped when
	 * {@link PositionRange#MASTERING_RANGE} is reached.
	 * 
	 * @param jointIndex
	 *            the joint index of the joint to be moved
	 * @param velocity
	 *            the velocity in rad/sec
	 * @param initJointPos
	 *            the initial joint position in rad
	 * @throws PositionRangeException
	 *             - if the requested position range could not be found
	 * @see PositionRange
	 */
	public void moveToMasteringRangeFromUnknownRange(final int jointIndex, final double velocity,
			final double initJointPos) throws PositionRangeException {

		final TurningDirection searchDirection;
		// Negative positions search upward, and zero or positive ones search downward. The allowed
		// travel is |initJointPos| plus 10 degrees, e.g. -0.5 rad gives 0.5 + 0.1745 = 0.6745 rad
		// of travel from the commanded start.
		if (initJointPos < 0) {
			searchDirection = TurningDirection.MATH_POSITIVE;
		} else {
			searchDirection = TurningDirection.MATH_NEGATIVE;
		}

		// Move joint to mastering range
		moveToRange(jointIndex, velocity, PositionRange.MASTERING_RANGE, searchDirection,
				Math.abs(initJointPos) + TOLERANCE_RANGE);
	}

	/**
	 * Moves the joint to the position range {@link PositionRange}.
	 * 
	 * @param jointIndex
	 *            the joint id of the joint to be moved
	 * @param velocity
	 *            the velocity in rad/sec
	 * 
	 * @param targetPosRange
	 *            the targeted {@link PositionRange}
	 * @param searchDirection
	 *            the direction in which should be searched, see
	 *            {@link TurningDirection}
	 * @param absMoveRangeInRad
	 *            the absolut move range in rad
	 * @throws PositionRangeException
	 *             - if the requested position range could not be found
	 * @see PositionRange
	 */
	public void moveToRange(final int jointIndex, final double velocity, final PositionRange targetPosRange,
			final TurningDirection searchDirection, final double absMoveRangeInRad) throws PositionRangeException {

		if (targetPosRange == null) {
			throw new IllegalArgumentException("targetPosRange is null");
		}
		// Jog joint
		final double initialJointPos = _jointDevice.getCommandedJointPosition().get(jointIndex);

		final JointStopCondition stopCondition = new JointStopCondition();
		if (searchDirection == TurningDirection.MATH_POSITIVE) {
			// The bound lies absMoveRangeInRad from the commanded start in the search direction.
			// For a start of 0.2 rad and a range of 0.5 rad it is 0.7 rad going positive and -0.3
			// rad going negative.
			stopCondition.validIfLessThan(jointIndex, initialJointPos + absMoveRangeInRad);
		} else {
			stopCondition.validIfGreaterThan(jointIndex, initialJointPos - absMoveRangeInRad);
		}

		final IMotionContainer container = startSearchMotion(jointIndex, velocity, searchDirection, stopCondition,
				false);
		// The finally block also runs on success, so the jog is cancelled as soon as the target
		// range is seen, not only after an error.
		try {
			// Poll until PositionRange "targetPosRange" is reached
			pollUntilRangeReached(jointIndex, container, searchDirection, targetPosRange);
		} finally {
			// Ensure that jogging motion is stopped
			container.cancel();
		}
	}

	public void pollUntilRangeReached(final int jointIndex, final IMotionContainer motionContainer,
			final TurningDirection searchDirection, final PositionRange targetRange) throws PositionRangeException {
		if (targetRange == null) {
			throw new IllegalArgumentException("targetRange is null");
		}

		PositionRange currentRange;
		// Seeding lastRange with the state before polling means only changes made during the
		// motion are logged and order-checked.
		PositionRange lastRange = _positionMastering.getPositionRangeState(jointIndex);
		currentRange = lastRange;

		// As long as the PositionRange "targetPosRange" is not reached and the
		// jogging motion is not finished, continue
		while (currentRange != targetRange && !motionContainer.isFinished()) {
			pollContainer(motionContainer);

			// The range is read after the wait. A change in the same poll in which the motion
			// finishes is therefore still checked and can still match the target.
			currentRange = _positionMastering.getPositionRangeState(jointIndex);
			logRangeChange(jointIndex, searchDirection, currentRange, lastRange);

			// Each change must land on the neighbour of the previous range in the search
			// direction. A skipped range or a step backwards throws
			// InvalidPositionRangeOrderException, and moveToRange still cancels the jog in its
			// finally block.
			if (!checkRangeOrder(searchDirection, lastRange, currentRange)) {
				throw new InvalidPositionRangeOrderException(
						"The returned range order is not correct."); //$NON-NLS$
			}

			lastRange = currentRange;
		}

		// Reaching the end of the motion without the target range is an error, not a silent
		// return.
		if (currentRange != targetRange) {
			throw new PositionRangeException(targetRange + " could not be found"); //$NON-NLS$
		}
	}

	/**
	 * The 10 ms await is the polling interval. A RuntimeException is wrapped into the checked
	 * PositionRangeException so the loop ends at once and the caller's finally block cancels the
	 * jog.
	 */
	private static void pollContainer(final IMotionContainer motionContainer) throws PositionRangeException {
		try {
			// Poll the container state;
			// will throw TimeoutException if motion container is not finished
			motionContainer.await(POLLINGTIME_FOR_RANGECHECKS, TimeUnit.MILLISECONDS);
		} catch (final TimeoutException e) {
			// Motion still running; keep polling
		} catch (final RuntimeException e) {
			// in case of a runtimeException the service should stops
			// immediately, so we are leaving the loop immediately and
			// give back the runtime exception
			throw new PositionRangeException(e);
		}
	}

	private static void logRangeChange(final int jointIndex, final TurningDirection searchDirection,
			final PositionRange currentRange, final PositionRange lastRange) {
		// logging
		if (lastRange != currentRange) {
			LOG.debug(
					"PositionRange changed - JointID {} : {} -> {} - Dir {}", //$NON-NLS$
					(jointIndex + 1), lastRange, currentRange, searchDirection);
		}
	}

	private static boolean checkRangeOrder(final TurningDirection searchDirection, final PositionRange lastRange,
			final PositionRange currentRange) {
		// check for correct range order while positive or negative moving
		if (currentRange != lastRange && lastRange != PositionRange.UNKNOWN_RANGE) {

			PositionRange nextRange = null;

			if (searchDirection == TurningDirection.MATH_POSITIVE) {
				nextRange = PositionRange.getNextPositiveRange(lastRange);
			} else {
				nextRange = PositionRange.getNextNegativeRange(lastRange);
			}

			if (currentRange == nextRange) {
				return true;
			} else {
				return false;
			}

		}
		return true;
	}

	/**
	 * Tries to start a joint jogging motion in the given direction with the
	 * asked velocity until the joint is moving or a timeout has occured.
	 * 
	 * @param jointIndex
	 *            the joint id of the joint to move
	 * @param velocity
	 *            the velocity in rad/sec
	 * @param searchDirection
	 *            the direction in which should be moved
	 * @param stopCondition
	 *            the stop condition
	 * @param disableVelocityControl
	 *            disables the monitoring of the control loop
	 * @return the motion container of the motion execution
	 * @throws PositionRangeException
	 *             - if the motion could not be started within a timeout of
	 *             {@value #START_JOGGING_TIMEOUT} ms
	 */
	public IMotionContainer startSearchMotion(final int jointIndex, final double velocity,
			final TurningDirection searchDirection, final JointStopCondition stopCondition,
			final boolean disableVelocityControl) throws PositionRangeException {
		LOG.debug("Starting RangeSearchMotion - JointID {} , searchDirection: {}", (jointIndex + 1), //$NON-NLS$
				searchDirection);

		// Only the jogged joint gets a velocity, and its sign comes from the direction: 0.2 with
		// MATH_NEGATIVE gives -0.2. All other joints stay at 0.
		final double[] velocities = new double[_jointDevice.getJointCount()];
		Arrays.fill(velocities, 0.0);

		// get the turning direction with the searchDirection
		velocities[jointIndex] = searchDirection.getValue()
				* velocity;

		final MasteringJointJoggingMotion motion = new MasteringJointJoggingMotion(velocities, 1.0,
				disableVelocityControl);
		if (stopCondition != null) {
			motion.breakWhen(stopCondition);
		}

		final MotionExecutionGatekeeper gatekeeper = new MotionExecutionGatekeeper();
		final IMotionContainer jogContainer = _masteringHelper.moveAsync(motion, gatekeeper);
		try {
			// If the motion is not executing within 1000 ms, it is cancelled before throwing, so
			// no pending jog is left. On success the caller owns the returned container and must
			// cancel it.
			gatekeeper.awaitExecuting(START_JOGGING_TIMEOUT, TimeUnit.MILLISECONDS);
		} catch (final TimeoutException e) {
			jogContainer.cancel();
			throw new PositionRangeException(e);
		}
		return jogContainer;
	}
}
