package com.quatelor.mastering.provider;

import com.quatelor.mastering.provider.algorithms.AbstractMasteringAlgorithm.TurningDirection;
import com.quatelor.mastering.provider.algorithms.MotionExecutionGatekeeper;
import com.quatelor.mastering.provider.motions.MasteringJointJoggingMotion;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.IPositionMastering;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.InvalidPositionRangeOrderException;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.PositionRange;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.PositionRangeException;
import com.quatelor.roboticsAPI.deviceModel.Robot;
import com.quatelor.roboticsAPI.motionModel.IMotionContainer;
import com.quatelor.roboticsAPI.motionModel.stopConditions.JointStopCondition;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Helper utility class to get the position mastering range - Movement is
 * implemented as joint jogging motions
 */
public class PositionRangeFinder
{
    private static final Logger LOG = LoggerFactory.getLogger(PositionRangeFinder.class);
    private final IPositionMastering _positionMastering;
    private final Robot _robot;
    private final IMasteringAlgorithmHelper _masteringHelper;

    // Extra angle in rad added to the allowed search range
    private static final double TOLERANCE_RANGE = Math.toRadians(10.0);
    private static final long POLLINGTIME_FOR_RANGECHECKS = 10l;
    private static final int START_JOGGING_TIMEOUT = 1000;

    public PositionRangeFinder(IPositionMastering positionMastering, Robot robot, IMasteringAlgorithmHelper masteringHelper)
    {
        _positionMastering = positionMastering;
        _robot = robot;
        _masteringHelper = masteringHelper;
    }

    public Robot getRobot()
    {
        return _robot;
    }

    /**
     * Move to mastering position range
     *
     * @param jointID Joint Identifier for range checking
     * @param velocity Maximal velocity of turning
     * @param initJointPos initial joint position in rad at the beginning of
     *            search motion for mastering range
     * @throws PositionRangeException
     */
    public void moveToMasteringRangeFromUnknownRange(int jointID, double velocity, double initJointPos)
            throws PositionRangeException, TimeoutException
    {
        // Searches toward zero, away from the sign of the start position. Zero counts as positive
        // and so searches in the negative direction. Example: initJointPos -0.5 rad searches
        // MATH_POSITIVE over 0.5 + 0.1745 = 0.6745 rad.
        TurningDirection searchDirection = (initJointPos < 0.0) ? TurningDirection.MATH_POSITIVE
                : TurningDirection.MATH_NEGATIVE;
        // The allowed travel is the start magnitude plus the 10° tolerance, so the search can pass
        // zero by up to about 0.1745 rad.
        moveToRange(jointID, velocity, PositionRange.MASTERING_RANGE, searchDirection, Math.abs(initJointPos)
                + TOLERANCE_RANGE);
    }

    /**
     * Move while searching for given range ID
     *
     * @param jointID Joint Identifier for searching range ID
     * @param velocity Maximal velocity of turning
     * @param targetPosRange Range to search for
     * @param searchDirection Direction for searching range
     * @param absMoveRangeInRad Maximum range the robot is allowed to move in
     *            search direction
     * @throws PositionRangeException is thrown if the target range could not
     *             be found
     */
    public void moveToRange(int jointID, double velocity, PositionRange targetPosRange,
            TurningDirection searchDirection, double absMoveRangeInRad) throws PositionRangeException, TimeoutException
    {
        if (targetPosRange == null)
        {
            throw new IllegalArgumentException("targetPosRange is null");
        }
        
        // The search limit is measured from the commanded position, not from the actual position,
        // and not from the initJointPos passed to moveToMasteringRangeFromUnknownRange.
        double initialJointPos = _masteringHelper.getCommandedJointPosition().get(jointID);
        
        JointStopCondition stopCondition = new JointStopCondition();
        
        if (searchDirection == TurningDirection.MATH_POSITIVE)
        {
            // This bounds the search on the positive side. Example: start 0.2 rad, range 0.6745
            // rad gives a bound of 0.8745 rad.
            stopCondition.validIfLessThan(jointID, initialJointPos + absMoveRangeInRad);
        }
        else
        {
            // This bounds the search on the negative side. Example: start 0.2 rad, range 0.6745
            // rad gives a bound of -0.4745 rad.
            stopCondition.validIfGreaterThan(jointID, initialJointPos - absMoveRangeInRad);
        }

        IMotionContainer container = startSearchMotion(jointID, velocity, searchDirection, stopCondition);

        try
        {
            pollUntilRangeReached(jointID, container, searchDirection, targetPosRange);
        }
        finally
        {
            // Cancelling in finally means the jog ends whether the range was found, was not found
            // or the order check failed.
            container.cancel();
        }
    }

    /**
     * Start search move with stop conditions
     *
     * @param jointID ID of the joint for range search
     * @param velocity Maximal velocity of search movement
     * @param searchDirection Direction for searching target range
     * @param stopCondition Optional stop conditions
     * @return Container of the started search motion
     */
    public IMotionContainer startSearchMotion(int jointID, double velocity, TurningDirection searchDirection,
            JointStopCondition stopCondition) throws TimeoutException
    {
        LOG.debug("Starting RangeSearchMotion - Joint #{}, searchDirection: {}", jointID, searchDirection);

        // Every joint except jointID jogs at zero velocity. jointID must be below the joint count
        // or the array write throws.
        double[] velocities = new double[_masteringHelper.getJointCount()];
        Arrays.fill(velocities, 0.0);
        // The sign comes only from searchDirection. A negative velocity argument would reverse the
        // actual motion.
        velocities[jointID] = searchDirection.getValue() * velocity;

        MasteringJointJoggingMotion motion = new MasteringJointJoggingMotion(velocities, 1.0);

        // Without a stop condition the jog is bounded only by the caller cancelling it.
        if (stopCondition != null)
        {
            motion.breakWhen(stopCondition);
        }

        MotionExecutionGatekeeper gatekeeper = new MotionExecutionGatekeeper();

        IMotionContainer jogContainer = _masteringHelper.moveAsync(motion, gatekeeper);

        try
        {
            // Returns only once the motion is executing, waiting at most 1000 ms.
            gatekeeper.awaitExecuting(START_JOGGING_TIMEOUT, TimeUnit.MILLISECONDS);
            return jogContainer;
        }
        catch (TimeoutException e)
        {
            // On a start timeout the queued jog is cancelled, so no motion can start after the
            // caller has seen the exception.
            jogContainer.cancel();
            throw e;
        }
    }

    /**
     * Check for target range while searching
     *
     * @param jointID ID of the joint for range search
     * @param motionContainer Search move to monitor
     * @param searchDirection Direction in which target range is searched for
     * @param targetRange Target range to stop search movement
     */
    public void pollUntilRangeReached(int jointID, IMotionContainer motionContainer, TurningDirection searchDirection,
            PositionRange targetRange) throws PositionRangeException
    {
        if (targetRange == null)
        {
            throw new IllegalArgumentException("targetRange is null");
        }

        // If the joint is already in the target range, the loop never runs and the method returns
        // at once.
        PositionRange currentRange = _positionMastering.getPositionRangeState(jointID);
        PositionRange lastRange = currentRange;
        while (currentRange != targetRange)
        {
            // A finished motion (stop condition hit or otherwise ended) ends the search. The check
            // after the loop then decides success.
            if (motionContainer.isFinished())
            {
                break;
            }

            try
            {
                // await serves as a 10 ms sleep that returns early when the motion ends.
                motionContainer.await(POLLINGTIME_FOR_RANGECHECKS, TimeUnit.MILLISECONDS);
            }
            catch (TimeoutException e)
            {
            }
            catch (RuntimeException e)
            {
                // Other runtime failures of the motion surface as a PositionRangeException.
                throw new PositionRangeException(e);
            }

            currentRange = _positionMastering.getPositionRangeState(jointID);

            // Ranges must appear in the order of the search direction. A skipped range or a step
            // backwards aborts the search.
            if (!checkRangeOrder(searchDirection, lastRange, currentRange))
            {
                throw new InvalidPositionRangeOrderException("The returned range order is not correct.");
            }

            lastRange = currentRange;
        }

        // Reaching this point outside the target range means the motion ended before the range was
        // seen.
        if (currentRange != targetRange)
        {
            throw new PositionRangeException(targetRange + " could not be found");
        }
    }

    /**
     * True when currentRange is the same as lastRange, is reached from UNKNOWN_RANGE, or is the
     * immediate next range in searchDirection.
     */
    private static boolean checkRangeOrder(TurningDirection searchDirection, PositionRange lastRange,
            PositionRange currentRange)
    {
        // stop checking if the current range is equal to the last range or the last range is unknown
        if ((currentRange == lastRange) || (lastRange == PositionRange.UNKNOWN_RANGE))
        {
            return true;
        }

        PositionRange nextRange = null;

        if (searchDirection == TurningDirection.MATH_POSITIVE)
        {
            nextRange = PositionRange.getNextPositiveRange(lastRange);
        }
        else
        {
            nextRange = PositionRange.getNextNegativeRange(lastRange);
        }

        return (currentRange == nextRange);
    }
}
