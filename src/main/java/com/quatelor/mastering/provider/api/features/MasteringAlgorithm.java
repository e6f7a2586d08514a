/*
 * Masters a single robot axis in stages. searchPreMasteringPosition jogs the axis through the
 * position ranges reported by IPositionMastering until it enters the mastering range, then moves
 * it just into the positive range. masterAxis then jogs in the negative direction until the notch
 * is detected, writes the desired value for the notch and moves the robot to the resulting
 * position. Robot access goes through IMasteringAlgorithmHelper and low-level mastering through
 * IPositionMastering, both fixed at construction. Lower-level failures are rethrown as
 * MasteringStateException carrying a specific MasteringState.
 */
package com.quatelor.mastering.provider.api.features;

import com.quatelor.common.ThreadUtil;
import com.quatelor.jogging.provider.api.motions.JointJoggingMotion;
import com.quatelor.mastering.provider.api.common.IMasteringAlgorithmHelper;
import com.quatelor.mastering.provider.api.exception.MasteringStateException;
import com.quatelor.mastering.provider.api.exception.NotReadyToMoveException;
import com.quatelor.mastering.provider.api.motions.MasteringPTP;
import com.quatelor.roboticsAPI.RoboticsAPIDefaults;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.IPositionMastering;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.InvalidPositionRangeOrderException;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.PositionMastering;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.PositionMastering.PositionRange;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.PositionMasteringException;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.PositionRangeException;
import com.quatelor.roboticsAPI.deviceModel.JointLimits;
import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.roboticsAPI.deviceModel.MasteringState;
import com.quatelor.roboticsAPI.deviceModel.OperationMode;
import com.quatelor.roboticsAPI.deviceModel.Robot;
import com.quatelor.roboticsAPI.executionModel.IExecutionContainer;
import com.quatelor.roboticsAPI.motionModel.IMotion;
import com.quatelor.roboticsAPI.motionModel.IMotionContainer;
import com.quatelor.roboticsAPI.motionModel.IMotionContainerListener;
import com.quatelor.roboticsAPI.motionModel.stopConditions.IMotionStopCondition;
import com.quatelor.roboticsAPI.motionModel.stopConditions.JointStopCondition;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MasteringAlgorithm implements IMasteringAlgorithm
{

	private static final Logger									LOG									= LoggerFactory.getLogger(MasteringAlgorithm.class);

	/**
	 * A 40° limit (about 0.698 rad). The mastering jog may travel at most this far below its start
	 * before its stop condition ends it.
	 */
	private static final double									HALLSENSOR_RANGE					= Math.toRadians(40.0);
	/**
	 * Relative joint velocity for the PTP moves to the pre-mastering position and to the new home
	 * position.
	 */
	private static final double									JOGGING_VELOCITY_WHEN_PREPARE		= 0.25;
	/**
	 * Jog velocity magnitude used only for the notch-search motion. Range searches use SEARCH_VEL
	 * instead.
	 */
	private static final double									JOGGING_VELOCITY_WHEN_SEARCH		= 0.9;
	/**
	 * Temporary value for the global MAINTAIN_TIMEOUT_SECS default, set only while the mastering
	 * motion is being started.
	 */
	private static final double									MAINTAIN_TIMEOUT_SECS				= 0.5;
	/**
	 * Milliseconds to wait for the PTP to the pre-mastering position before cancelling it.
	 */
	private static final int										MOVE_TO_PREPOSITION_TIMEOUT			= 5000;

	/**
	 * Maximum jog distance when searching for the positive range, starting from the mastering
	 * range.
	 */
	private static final double									MAX_DIST_BETWEEN_PRE_AND_MASTERING	= Math.toRadians(30);
	/**
	 * Extra distance added after the positive range is first seen, so the axis ends 5° past that
	 * boundary.
	 */
	private static final double									DISTANCE_TO_MOVE_AFTER_POSITIVERANGE_IS_DETECTED	= Math.toRadians(5);
	/**
	 * 180° serves two roles: the jog bound for searches out of a known barrier or range, and the
	 * largest start position magnitude accepted.
	 */
	private static final double									MAX_MOVING_RANGE					= Math.toRadians(180);
	/**
	 * Margin added to the distance back to zero when the starting range is unknown.
	 */
	private static final double									TOLERANCE_RANGE						= Math.toRadians(10);
	/**
	 * Milliseconds per wait while polling for a range change.
	 */
	private static final long									POLLINGTIME_FOR_RANGECHECKS			= 10;
	/**
	 * Used both as the jog velocity magnitude for range searches and as the override of every
	 * jogging motion.
	 */
	private static final double									SEARCH_VEL							= 1.0;
	/**
	 * Milliseconds slept between notch-found checks. The loop has no timeout of its own and ends
	 * only when the notch is found or the motion finishes.
	 */
	private static final long									POLLINGTIME_FOR_NOTCHFOUNDCHECKS	= 50;
	private final IMasteringAlgorithmHelper						_masteringHelper;
	private final IPositionMastering							_positionMastering;

	/**
	 * Builds the default helper and PositionMastering for the given robot. instanceFor uses this
	 * constructor.
	 */
	protected MasteringAlgorithm(Robot robot)
	{
		_masteringHelper = new MasteringAlgorithmHelperImpl(robot);
		_positionMastering = new PositionMastering(robot);
	}

	/**
	 * @param algorithmHelper instance to access to robot API
	 * @param positionMastering instance to access to low level Mastering API
	 */
	public MasteringAlgorithm(IMasteringAlgorithmHelper algorithmHelper, IPositionMastering positionMastering)
	{
		_masteringHelper = algorithmHelper;
		_positionMastering = positionMastering;
	}

	/**
	 * Factory method to instantiate MasteringAlgorithm
	 * 
	 * @param robot instance to which Algorithm will be applied to
	 * @return instance of MasteringAlgorithm
	 */
	public static MasteringAlgorithm instanceFor(Robot robot)
	{
		return new MasteringAlgorithm(robot);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.quatelor.mastering.provider.api.features.IMasteringAlgorithm#invalidateAxis(int)
	 */
	@Override
	public List<Integer> invalidateAxis(int axisNum) throws MasteringStateException
	{
		LOG.info("Starting position invalidation for axis with ID #{}", axisNum);
		// if not mastered, then do nothing
		if (!_positionMastering.isAxisMastered(axisNum))
		{
			LOG.warn("Axis #{} already unmastered, nothing will be done", axisNum);
			// An unmastered axis is not an error here: a fresh empty list tells the caller that no
			// axis was affected.
			return new LinkedList<Integer>();
		}

		// else unmaster axis
		try
		{
			// Whatever list the low-level API returns is passed through. Any
			// PositionMasteringException becomes MASTERING_ERROR_UNKNOWN.
			return _positionMastering.invalidatePositionMastering(axisNum);
		}
		catch (PositionMasteringException e)
		{
			throw new MasteringStateException(MasteringState.MASTERING_ERROR_UNKNOWN, e);
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.quatelor.mastering.provider.api.features.IMasteringAlgorithm#masterAxis(int, double)
	 */
	@Override
	public void masterAxis(int axisNum, double desiredValueAtMasteringPos) throws MasteringStateException
	{
		LOG.info("Starting position mastering for axis with ID #{}", axisNum);
		if (_positionMastering.isAxisMastered(axisNum))
		{
			throw new MasteringStateException(MasteringState.ALREADY_MASTERED);
		}
		// Mastering only allowed in T1 or KRF
		if (!_masteringHelper.getOperationMode().isReducedSpeedTestMode())
		{
			throw new MasteringStateException(MasteringState.WRONG_OPERATION_MODE,
					"Mastering is only supported in T1 or KRF operation mode!");
		}
		// New home position, based on the commanded position before mastering
		JointPosition newPosition = _masteringHelper.getCommandedJointPosition();
		// Mastering happens here
		doMastering(axisNum, desiredValueAtMasteringPos);
		// For example, with a desired value of 0.0 the final PTP targets the captured positions of
		// all other axes, with this axis at 0.0 rad.
		newPosition.set(axisNum, desiredValueAtMasteringPos);

		// We need to move to the new home, or else the API cannot execute
		// move commands
		if (!_masteringHelper.robotIsReadyToMove())
		{
			throw new MasteringStateException(MasteringState.MOVEMENT_TO_NEW_HOME_POSITION_FAILED,
					"Can not move to new home position, because robot is not ready to move.");
		}
		try
		{
			_masteringHelper.move(new MasteringPTP(newPosition).setJointVelocityRel(JOGGING_VELOCITY_WHEN_PREPARE));
		}
		catch (RuntimeException e)
		{
			throw new MasteringStateException(MasteringState.MOVEMENT_TO_NEW_HOME_POSITION_FAILED, e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.quatelor.mastering.provider.api.features.IMasteringAlgorithm#searchPreMasteringPosition(int)
	 */
	@Override
	public void searchPreMasteringPosition(int axisID) throws MasteringStateException
	{
		// this could be checked from the Java side
		LOG.info("Mastering: Starting search for premastering position for axis with ID #{}", axisID);

		// Mastering only allowed in T1 or KRF
		if (!_masteringHelper.getOperationMode().isReducedSpeedTestMode())
		{
			throw new MasteringStateException(MasteringState.WRONG_OPERATION_MODE,
					"Mastering is only supported in T1 or KRF operation mode!");
		}

		// The axis being searched is excluded, because it is the one that will move out of any
		// limit.
		List<Integer> exceededAxes = checkJointLimits(axisID);

		if (!exceededAxes.isEmpty())
		{
			// The message lists every offending axis, e.g. "...joint limits: 1, 3.".
			throw new MasteringStateException(MasteringState.AXES_NOT_WITHIN_JOINT_LIMITS, exceededAxesToString(exceededAxes));
		}
		else
		{
			doSearchPreMasteringPosition(axisID);
		}

	}

	/**
	 * Returns the indices of the axes, other than axisID, whose measured position lies outside the
	 * inclusive range [min, max]. The loop runs over the axis count of the minimum limit position.
	 * For example, with min -170°, max 170° and a current position of 175° on axis 2, the result
	 * is [2]. If every axis is within its limits, the list is empty.
	 */
	protected List<Integer> checkJointLimits(int axisID)
	{
		List<Integer> exceededAxes = new ArrayList<Integer>();
		// Comment: maybe this can be checked from the java side
		JointLimits jointLimits = _masteringHelper.getJointLimits();

		JointPosition jLMin = jointLimits.getMinJointPosition();
		JointPosition jLMax = jointLimits.getMaxJointPosition();
		JointPosition currPos = _masteringHelper.getCurrentJointPosition();

		// Does any axis except the axis that will be moved exceed joint limits?
		for (int i = 0; i < jLMin.getAxisCount(); i++)
		{
			if (axisID != i)
			{
				if (!((jLMin.get(i) <= currPos.get(i)) && (jLMax.get(i) >= currPos.get(i))))
				{
					exceededAxes.add(i);
				}
			}
		}

		return exceededAxes;
	}

	/**
	 * Null or empty input yields an empty string. Otherwise the IDs are joined with ", " and the
	 * text ends with a period.
	 */
	protected String exceededAxesToString(List<Integer> offendingIDs)
	{
		if ((offendingIDs == null) || offendingIDs.isEmpty())
		{
			return "";
		}
		else
		{
			StringBuilder sb = new StringBuilder("The following axes are not within their respective joint limits: ");

			Iterator<Integer> it = offendingIDs.iterator();
			while (it.hasNext())
			{
				sb.append(it.next());

				if (it.hasNext())
				{
					sb.append(", ");
				}
			}
			sb.append(".");

			return sb.toString();
		}
	}

	/*
	 * Is the real implementation of searchPreMasteringPosition
	 */
	protected void doSearchPreMasteringPosition(int axisID) throws MasteringStateException
	{
		// The order matters: the axis must first reach the mastering range before the
		// positive-range search starts from there. An IllegalStateException for an axis beyond
		// ±180° is not caught here and reaches the caller unchanged.
		try
		{
			// search for mastering position and moves the robot to the
			// pre Position
			moveToMasteringPos(axisID);
			moveToPreMasteringPos(axisID);
		}
		catch (PositionRangeException e)
		{
			throw new MasteringStateException(MasteringState.MOVING_TO_PRE_POSITION_FAILED_WITH_ERROR, e);
		}
		catch (TimeoutException e)
		{
			throw new MasteringStateException(MasteringState.MOVING_TO_PRE_POSITION_FAILED_WITH_TIMEOUT, e);
		}
		catch (NotReadyToMoveException e)
		{
			throw new MasteringStateException(MasteringState.ROBOT_NOT_READY_TO_MOVE, e);
		}

		// this could also be checked from the Java side
		double preMasteringAxisPos = _masteringHelper.getCommandedJointPosition().get(axisID);
		LOG.debug("The position of axis #{}, after the search for the 'PreMasteringPosition', is (in deg): {}.", axisID,
				Math.toDegrees(preMasteringAxisPos));
	}

	//---------------------------------------------------------------------------------------------
	// Helper functions for Searching to premastering position
	//---------------------------------------------------------------------------------------------

	/**
	 * Handles different entry positions and then moves to a masterable position
	 * 
	 * @throws TimeoutException
	 * @throws PositionRangeException
	 * 
	 * @throws InvalidPositionRangeOrderException
	 */
	private void moveToMasteringPos(int axisID) throws PositionRangeException, TimeoutException
	{
		// Search bounds are computed from the commanded position of the axis.
		final double initAxisPos = _masteringHelper.getCommandedJointPosition().get(axisID);

		// For example, a start of 190° is rejected before any motion is started.
		if (Math.abs(initAxisPos) > MAX_MOVING_RANGE)
		{
			LOG.error("PositionMastering: Axis with ID #{} is out of range. Current position in deg : {}", axisID,
					Math.toDegrees(initAxisPos));
			throw new IllegalStateException("Axis wih ID #" + axisID + " is out of range.");

		}

		// From either positive side the mastering range must be entered while decreasing, and from
		// either negative side while increasing. Any other range, including the mastering range
		// itself, falls to default and no motion is made.
		switch (_positionMastering.getPositionRange(axisID))
		{
		case PositiveBarrier:
		case PositiveRange:
			// reference search must be activated with joint entering the
			// mastering range by decreasing its position (in Math direction)
			moveToRange(axisID, PositionRange.MasteringRange, TurningDirection.MathNegative, MAX_MOVING_RANGE);
			break;
		case NegativeRange:
		case NegativeBarrier:
			// reference search must be activated with joint entering the
			// mastering range by increasing its position (in mathAxis
			// direction)
			moveToRange(axisID, PositionRange.MasteringRange, TurningDirection.MathPositive, MAX_MOVING_RANGE);
			break;
		case UnknownRange:
			moveToUnknownRange(axisID, initAxisPos);
			break;
        default:
            break;
		}
	}

	private void moveToUnknownRange(int axisID, double initAxisPos) throws PositionRangeException, TimeoutException
	{
		// The search heads toward zero and may travel the distance to zero plus 10°. For example,
		// starting at -50° it jogs positive for at most 60°, stopping by +10°. A start of exactly
		// 0 jogs negative for at most 10°.
		final TurningDirection searchDirection = ((initAxisPos < 0) ? TurningDirection.MathPositive : TurningDirection.MathNegative);
		moveToRange(axisID, PositionMastering.PositionRange.MasteringRange, searchDirection, Math.abs(initAxisPos) + TOLERANCE_RANGE);
	}

	private void moveToPreMasteringPos(int axisID) throws PositionRangeException, TimeoutException
	{
		// Starting from the mastering range, jogs positive until the positive range is reported,
		// within 30°.
		moveToRange(axisID, PositionRange.PositiveRange, TurningDirection.MathPositive, MAX_DIST_BETWEEN_PRE_AND_MASTERING);

		// Read after the range-search jog was cancelled, so the PTP starts from where the jog
		// stopped.
		JointPosition initialJointPos = _masteringHelper.getCommandedJointPosition();
		
		// For example, if the positive range was detected at 12°, the PTP target for this axis is
		// 17°.
		double newPos = initialJointPos.get(axisID) + DISTANCE_TO_MOVE_AFTER_POSITIVERANGE_IS_DETECTED;
		
		initialJointPos.set(axisID, newPos);
		
		// Short pause before starting the PTP motion
		ThreadUtil.milliSleep(100);
		
		// Initialize PTP-motion
		MasteringPTP ptp = new MasteringPTP(initialJointPos);
		// No listener is passed. Completion is observed only through the returned container.
		IMotionContainer executionContainer = _masteringHelper.moveAsync(
				ptp.setJointVelocityRel(JOGGING_VELOCITY_WHEN_PREPARE), null);

		// Wait and cancel if it is stuck
		try
		{
			executionContainer.await(MOVE_TO_PREPOSITION_TIMEOUT, TimeUnit.MILLISECONDS);
		}
		catch (TimeoutException e)
		{
			// Cancelling keeps a stuck PTP from continuing after the caller has received the
			// timeout.
			executionContainer.cancel();
			throw e;
		}
	}

	//---------------------------------------------------------------------------------------------
	// Helper functions for doing the mastering
	//---------------------------------------------------------------------------------------------

	/**
	 * Start of the whole mastering process
	 * 
	 * @throws MasteringStateException
	 */
	protected void doMastering(int axisNum, double desiredValueAtMasteringPos) throws MasteringStateException
	{
		// The interface is reset before starting. Once that first reset has succeeded, any
		// exception from activation or from the motion triggers a second reset in finally. A
		// failure of that second reset is only logged, so the original exception still reaches the
		// caller.
		boolean cleanUpNecessaryFlag;
		try
		{
			_positionMastering.resetIpoHomeInterface(axisNum);
			cleanUpNecessaryFlag = true;
		}
		catch (PositionMasteringException e)
		{
			throw new MasteringStateException(MasteringState.INITIALISATION_OF_IPO_HOME_INTERFACE_FAILED, e);
		}
		try
		{
			tryActivateIpoHomeInterface(axisNum);
			tryExecuteMasteringMotion(axisNum);
			// The flag is cleared only when both activation and motion succeed, which skips the
			// cleanup reset.
			cleanUpNecessaryFlag = false;
		}
		finally
		{
			if (cleanUpNecessaryFlag)
			{
				try
				{
					_positionMastering.resetIpoHomeInterface(axisNum);
				}
				catch (PositionMasteringException e)
				{
					LOG.error("Reset of ipoHome interface after exception failed (Axis #{})", axisNum, e);
				}
			}
		}
		try
		{
			// The notch receives its new value only after a successful mastering motion.
			_positionMastering.setNewPosValueForMasteringNotch(axisNum, desiredValueAtMasteringPos);
		}
		catch (PositionMasteringException e)
		{
			throw new MasteringStateException(MasteringState.SET_NEW_POSITION_VALUE_FOR_NOTCH_POSITION_FAILED, e);
		}
	}

	protected void tryActivateIpoHomeInterface(int axisNum) throws MasteringStateException
	{
		try
		{
			_positionMastering.activateIpoHomeInterface(axisNum);
		}
		catch (PositionMasteringException e)
		{
			throw new MasteringStateException(MasteringState.ACTIVATION_OF_IPO_HOME_INTERACE_FAILED, e);
		}
	}

	protected void tryExecuteMasteringMotion(int axisNum) throws MasteringStateException
	{
		try
		{
			// Maps each failure to its own state. A PositionMasteringException, including the one
			// raised when the motion stops before the notch is seen, becomes
			// MASTERING_POSITION_NOT_FOUND.
			executeMasteringMotion(axisNum);
		}
		catch (TimeoutException e)
		{
			throw new MasteringStateException(MasteringState.MASTERING_MOVEMENT_DID_NOT_START_TIMEOUT, e);
		}
		catch (PositionMasteringException e)
		{
			throw new MasteringStateException(MasteringState.MASTERING_POSITION_NOT_FOUND, e);
		}
		catch (NotReadyToMoveException e)
		{
			throw new MasteringStateException(MasteringState.ROBOT_NOT_READY_TO_MOVE, e);
		}
	}

	/**
	 * Does actual mastering using the Position mastering API.
	 * 
	 * @throws TimeoutException
	 * @throws PositionMasteringException
	 */
	private void executeMasteringMotion(int axisNum) throws TimeoutException, PositionMasteringException
	{
		// override with local maintain timeout
		Object oldMaintainTimeout = RoboticsAPIDefaults.getRequiredParameter("MAINTAIN_TIMEOUT_SECS");
		// The global default is changed only around the start of the motion. The finally block
		// below restores the previous value even if starting throws.
		RoboticsAPIDefaults.set("MAINTAIN_TIMEOUT_SECS", MAINTAIN_TIMEOUT_SECS);

		// Moving toward the home sensor
		IMotionContainer motionContainer = null;
		try
		{
			motionContainer = startMasteringMotion(axisNum);
		}
		finally
		{
			// reset default maintain timeout
			RoboticsAPIDefaults.set("MAINTAIN_TIMEOUT_SECS", oldMaintainTimeout);
		}

		try
		{
			// If polling throws, the finally block still cancels the jog before the exception
			// propagates.
			pollUntilNotchFound(axisNum, motionContainer);
		}
		finally
		{
			motionContainer.cancel();
		}
		// Waits for the cancelled container to finish before all motions are cancelled and the
		// method pauses for 750 ms.
		motionContainer.await();

		_masteringHelper.cancelAll();
		ThreadUtil.milliSleep(750);
	}

	private void pollUntilNotchFound(int axisNum, IMotionContainer motionContainer) throws PositionMasteringException
	{
		// The jog ends at the latest when its 40° stop condition triggers. A finished motion
		// without a notch fails rather than looping forever.
		while (!_positionMastering.checkIfNotchFound(axisNum))
		{
			if (motionContainer.isFinished())
			{
				throw new PositionMasteringException(
						"Mastering-signal-recording is still running but mastering movement has stopped");
			}

			ThreadUtil.milliSleep(POLLINGTIME_FOR_NOTCHFOUNDCHECKS);
		}
	}

	/**
	 * Starts mastering motion
	 */
	private IMotionContainer startMasteringMotion(int axisNum) throws TimeoutException
	{
		LOG.debug("Moving toward the sensor");

		JointPosition initialJointPos = _masteringHelper.getCommandedJointPosition();
		JointStopCondition stopCondition = new JointStopCondition();
		// For example, starting at 17° the jog stays valid while the axis is above -23°, so it can
		// travel at most 40° in the negative direction.
		stopCondition.validIfGreaterThan(axisNum, initialJointPos.get(axisNum) - HALLSENSOR_RANGE);
		return startRangeSearchMotion(axisNum, JOGGING_VELOCITY_WHEN_SEARCH,
				TurningDirection.MathNegative, stopCondition);
	}

	//---------------------------------------------------------------------------------------------
	// Helper functions for Start range search
	//---------------------------------------------------------------------------------------------

	private IMotionContainer startRangeSearchMotion(int axisID, double absMoveVel, TurningDirection searchDirection,
			IMotionStopCondition stopCondition) throws TimeoutException
	{
		LOG.debug("Starting RangeSearchMotion - Axis #{}, searchDirection: {}", axisID, searchDirection);

		// There is one entry per joint, seven in all, so axisID must be between 0 and 6. Only the
		// searched axis gets a non-zero velocity.
		double[] velocities =
		{ 0, 0, 0, 0, 0, 0, 0 };
		// For example, MathNegative with a magnitude of 0.9 gives -0.9 on that axis.
		velocities[axisID] = searchDirection.getValue() * absMoveVel;

		double override = SEARCH_VEL;
		JointJoggingMotion motion = new JointJoggingMotion(velocities, override);

		if (stopCondition != null)
		{
			// Without a stop condition the jog has no distance bound and ends only when it is
			// cancelled.
			motion.breakWhen(stopCondition);
		}

		// The gatekeeper is passed as the motion listener. The method waits up to 1000 ms on it
		// and cancels the jog if that wait times out, so a motion that never starts is not left
		// queued.
		MotionExecutionGatekeeper gatekeeper = new MotionExecutionGatekeeper();
		final IMotionContainer jogContainer = _masteringHelper.moveAsync(motion, gatekeeper);
		try
		{
			gatekeeper.awaitExecuting(1000, TimeUnit.MILLISECONDS);
		}
		catch (TimeoutException e)
		{
			jogContainer.cancel();
			throw e;
		}
		return jogContainer;
	}

	//---------------------------------------------------------------------------------------------
	// Helper methods for handling ranges
	//---------------------------------------------------------------------------------------------

	private void moveToRange(int axisID, PositionRange targetPosRange, TurningDirection searchDirection,
			double absMoveRangeInRad) throws PositionRangeException, TimeoutException
	{
		if (targetPosRange == null)
		{
			throw new IllegalArgumentException("targetPosRange is null");
		}

		// The bound is relative to the commanded start. For example, starting at 20° and searching
		// positive over 30°, the jog is valid only while the axis is below 50°.
		double initialAxisPos = _masteringHelper.getCommandedJointPosition().get(axisID);

		JointStopCondition stopCondition = new JointStopCondition();
		if (searchDirection == TurningDirection.MathPositive)
		{
			stopCondition.validIfLessThan(axisID, initialAxisPos + absMoveRangeInRad);
		}
		else
		{
			stopCondition.validIfGreaterThan(axisID, initialAxisPos - absMoveRangeInRad);
		}

		IMotionContainer container = startRangeSearchMotion(axisID, SEARCH_VEL, searchDirection,
				stopCondition);

		try
		{
			pollUntilRangeReached(axisID, container, searchDirection, targetPosRange);
		}
		finally
		{
			// The jog is always cancelled, whether the target range was reached, the jog ended or
			// polling threw.
			container.cancel();
		}
	}

	private void pollUntilRangeReached(int axisID, IExecutionContainer motionContainer, TurningDirection searchDirection, PositionRange targetRange) throws PositionRangeException
	{
		if (targetRange == null)
		{
			throw new IllegalArgumentException("targetRange is null");
		}

		// The loop ends when the target range is seen or the motion finishes. The range is sampled
		// before the first wait, so an axis already in the target range makes no wait.
		PositionRange currentRange = _positionMastering.getPositionRange(axisID);
		PositionRange lastRange = currentRange;

		while ((currentRange != targetRange) && !motionContainer.isFinished())
		{
			try
			{
				// Used as a 10 ms pause that also returns early when the motion completes. A
				// timeout is the normal case and is ignored, while runtime failures of the motion
				// are wrapped.
				motionContainer.await(POLLINGTIME_FOR_RANGECHECKS, TimeUnit.MILLISECONDS);
			}
			catch (TimeoutException e)
			{
			}
			catch (RuntimeException e)
			{
				throw new PositionRangeException(e);
			}

			currentRange = _positionMastering.getPositionRange(axisID);

			// check if the searched range was found in the right order in the
			// right direction
			if (!checkRangeOrder(searchDirection, lastRange, currentRange))
			{
				throw new InvalidPositionRangeOrderException("The returned range order is not correct.");
			}

			lastRange = currentRange;
		}

		if (currentRange != targetRange)
		{
			// Reached when the motion finished, for example at its distance bound, without the
			// target range being reported.
			throw new PositionRangeException(targetRange + " could not be found");
		}
	}

	private static boolean checkRangeOrder(TurningDirection searchDirection, PositionRange lastRange,
			PositionRange currentRange)
	{
		// Staying in the same range, or leaving UnknownRange, is always accepted. Any other change
		// must be to the direct neighbour in the search direction given by PositionRange.
		if (currentRange == lastRange || lastRange == PositionRange.UnknownRange)
		{
			return true;
		}
		else
		{
			PositionRange nextRange = null;
			if (searchDirection == TurningDirection.MathPositive)
			{
				nextRange = PositionRange.getNextPositiveRange(lastRange);
			}
			else
			{
				nextRange = PositionRange.getNextNegativeRange(lastRange);
			}

			if (currentRange == nextRange)
			{
				return true;
			}
			else
			{
				return false;
			}
		}
	}

	/**
	 * Sign of a joint motion in the mathematical sense: -1 for negative and +1 for positive.
	 */
	public enum TurningDirection
	{
		MathNegative(-1), MathPositive(1);
		private int	_direction;

		TurningDirection(int direction)
		{
			_direction = direction;
		}

		public int getValue()
		{
			return _direction;
		}

		public double angleInDirection(double angle)
		{
			// Forces the sign of the angle. For example, MathNegative maps both 0.3 and -0.3 to
			// -0.3.
			return _direction * Math.abs(angle);
		}

		public static TurningDirection of(double angle)
		{
			// Zero counts as MathPositive.
			if (angle >= 0)
			{
				return MathPositive;
			}
			else
			{
				return MathNegative;
			}
		}
	}

	@Override
	public List<Integer> setPositionReference(int axisNum) throws MasteringStateException
	{
		// Applies the same preconditions as masterAxis but makes no motion. It returns whatever
		// list the low-level setPositionReference returns.
		if (_positionMastering.isAxisMastered(axisNum))
		{
			throw new MasteringStateException(MasteringState.ALREADY_MASTERED);
		}

		// Mastering only suported in T1 or KRF
		if (!_masteringHelper.getOperationMode().isReducedSpeedTestMode())
		{
			throw new MasteringStateException(MasteringState.WRONG_OPERATION_MODE,
					"Mastering is only supported in T1 or KRF operation mode!");
		}
		try
		{
			return _positionMastering.setPositionReference(axisNum);
		}
		catch (PositionMasteringException e)
		{
			throw new MasteringStateException(MasteringState.SET_NEW_POSITION_VALUE_FOR_NOTCH_POSITION_FAILED, e);
		}
	}

	/**
	 * Default helper that delegates each call to the robot. Both move methods first call
	 * NotReadyToMoveException.checkAndThrow before commanding the robot.
	 */
	protected static class MasteringAlgorithmHelperImpl implements IMasteringAlgorithmHelper
	{

		private Robot	_robot;

		public MasteringAlgorithmHelperImpl(Robot robot)
		{
			_robot = robot;
		}

		@Override
		public JointPosition getCommandedJointPosition()
		{
			return _robot.getCommandedJointPosition();
		}

		@Override
		public final JointPosition getCurrentJointPosition()
		{
			return _robot.getCurrentJointPosition();
		}

		@Override
		public IMotionContainer move(final IMotion motion)
		{
			// replace exception of runtime unchecked NotReadyToMoveException
			// by concrete type in future?
			NotReadyToMoveException.checkAndThrow(_robot);
			return _robot.move(motion);
		}

		@Override
		public IMotionContainer moveAsync(final IMotion motion, final IMotionContainerListener listener)
		{
			NotReadyToMoveException.checkAndThrow(_robot);
			return _robot.moveAsync(motion, listener);
		}

		@Override
		public OperationMode getOperationMode()
		{
			return _robot.getOperationMode();
		}

		@Override
		public boolean robotIsReadyToMove()
		{
			return _robot.isReadyToMove();
		}

		@Override
		public void cancelAll()
		{
			// Cancels through the controller's execution service rather than through a single
			// motion container.
			_robot.getController().getExecutionService().cancelAll();
		}

		@Override
		public final JointLimits getJointLimits()
		{
			return _robot.getJointLimits();
		}

	}
}
