package com.quatelor.mastering.provider.api.features;

import com.quatelor.common.ThreadUtil;
import com.quatelor.mastering.provider.api.common.IMasteringAlgorithmHelper;
import com.quatelor.mastering.provider.api.exception.MasteringException;
import com.quatelor.mastering.provider.api.exception.NotReadyToMoveException;
import com.quatelor.mastering.provider.api.motions.MasteringJointJoggingMotion;
import com.quatelor.mastering.provider.api.motions.MasteringPTP;
import com.quatelor.roboticsAPI.RoboticsAPIDefaults;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.IPositionMastering;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.InvalidPositionRangeOrderException;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.PositionMastering;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.PositionMasteringException;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.PositionRange;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.PositionRangeException;
import com.quatelor.roboticsAPI.deviceModel.JointLimits;
import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.roboticsAPI.deviceModel.MasteringResult;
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
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class provides a mastering algorithm for a {@link Robot}. It is responsible for determining
 * exact positions for joints of the robot.
 *
 */
public class MasteringAlgorithmMMD implements IMasteringAlgorithm {

  private static final Logger LOG =
      LoggerFactory.getLogger(MasteringAlgorithmMMD.class);

  /** the hall sensor range: -20° to 20° */
  private static final double HALLSENSOR_RANGE = Math.toRadians(40d);

  /** the jogging velocity that is used when moving to the pre-mastering position */
  private static final double JOGGING_VELOCITY_WHEN_PREPARE = 0.25d;

  /**
   * Relative jog velocity of the mastering motion that searches for the notch.
   */
  private static final double JOGGING_VELOCITY_WHEN_SEARCH = 0.9d;

  /**
   * The 'MAINTAIN_TIMEOUT_SECS' used while starting the mastering motion.
   */
  private static final double MAINTAIN_TIMEOUT_SECS = 0.5;

  /**
   * Milliseconds allowed for the PTP into the pre-mastering position.
   */
  private static final int MOVE_TO_PREPOSITION_TIMEOUT = 5000;

  /**
   * The maximum distance between the pre-mastering position and the mastering position
   */
  private static final double MAX_DIST_BETWEEN_PRE_AND_MASTERING = Math.toRadians(30.0);

  /**
   * The final movement in the 'PositiveRange', (at the end of searching for the 'PreMasteringPos').
   */
  private static final double DISTANCE_TO_MOVE_AFTER_POSITIVERANGE_IS_DETECTED =
      Math.toRadians(5.);

  /**
   * The absolute maximum moving range of the axes.
   */
  private static final double MAX_MOVING_RANGE = Math.toRadians(180.);

  /** when joint positions are looked for the overshoot allowed is TOLERANCE_RANGE */
  private static final double TOLERANCE_RANGE = Math.toRadians(10.0);

  /** polling time which is used when somewhere there is to await a range */
  private static final long POLLINGTIME_FOR_RANGECHECKS = 10l;
  /**
   * Absolute velocity in rad/s for the jogging range searches.
   */
  private static final double SEARCH_VEL = 1.0d;

  /**
   * Milliseconds between notch-found checks.
   */
  private static final long POLLINGTIME_FOR_NOTCHFOUNDCHECKS = 50l;

  private final IMasteringAlgorithmHelper _masteringHelper;
  private final IPositionMastering _positionMastering;

  /**
   * Create an instance of {@link MasteringAlgorithmMMD} which will operate on given {@link Robot}.
   *
   * @param robot the robot to operate on
   * @return the new instance
   */
  public static MasteringAlgorithmMMD instanceFor(Robot robot) {
    return new MasteringAlgorithmMMD(robot);
  }

  /**
   * Builds the real helper and position mastering for the robot; the public constructor takes both
   * from outside instead.
   */
  private MasteringAlgorithmMMD(Robot robot) {
    _masteringHelper = new MasteringAlgorithmHelper(robot);
    _positionMastering = new PositionMastering(robot);
  }

  public MasteringAlgorithmMMD(IMasteringAlgorithmHelper algorithmHelper,
      IPositionMastering positionMastering) {
    _masteringHelper = algorithmHelper;
    _positionMastering = positionMastering;
  }

  /**
   * Performs all mastering steps for a single axis with given <code>axisNum</code>
   *
   * @param axisNum the number for the axis that this method masters
   * @return a list containing the indexes of all axes that have not been mastered yet
   * @throws MasteringException if anything goes wrong.
   */
  @Override
  public List<Integer> masterAxis(int axisNum) throws MasteringException {
    LOG.info("Starting position mastering for axis with ID #{}", axisNum);

    if (_positionMastering.isAxisMastered(axisNum)) {
      throw new MasteringException(MasteringResult.ALREADY_MASTERED);
    }

    // Captured before mastering, so the final PTP returns every other axis to its commanded pose
    // while the mastered axis goes to the notch, now 0 rad.
    JointPosition newPosition = _masteringHelper.getCommandedJointPosition();

    // The notch position becomes 0 rad for this axis.
    final double desiredValueAtMasteringPos = 0d;
    List<Integer> unmasteredAxisIndices = doMastering(axisNum, desiredValueAtMasteringPos);

    newPosition.set(axisNum, desiredValueAtMasteringPos);

    // Checked here so a robot that is not ready gives MOTION_TO_NEW_HOME_POSITION_FAILED with a
    // specific message.
    if (!_masteringHelper.robotIsReadyToMove()) {
      throw new MasteringException(MasteringResult.MOTION_TO_NEW_HOME_POSITION_FAILED,
          "Can not move to new home position, because robot is not ready to move.");
    }
    try {
      _masteringHelper.move(new MasteringPTP(newPosition).setJointVelocityRel(JOGGING_VELOCITY_WHEN_PREPARE));
    } catch (RuntimeException e) {
      throw new MasteringException(MasteringResult.MOTION_TO_NEW_HOME_POSITION_FAILED, e);
    }

    return unmasteredAxisIndices;
  }

  /**
   * Searches for a non-mastered axis that is in a "pre-mastering position". This is a position of
   * the given axis which is between the mastering signal and a 180° boundary (where another axis is
   * already mastered)
   *
   * @param axisID the index of axis that will be moved
   * @throws MasteringException if anything during search for the pre-mastering position of the axis
   * goes wrong
   */
  @Override
  public void searchPreMasteringPosition(int axisID) throws MasteringException {
    LOG.info("Mastering: Starting search for premastering position for axis with ID #{}", axisID);

    // Check if all axes are actually within their valid range, according to their JointLimiters!
    // If one or more axis is/are out of their limits, throw an exception.
    List<Integer> exceededAxes = checkJointLimits(axisID);
    // Any other axis outside its limits stops the search before anything moves.
    if (!exceededAxes.isEmpty()) {
      throw new MasteringException(MasteringResult.JOINT_LIMITS_EXCEEDED,
          createJointLimitsExceededErrorMessage(exceededAxes));
    }

    doSearchPreMasteringPosition(axisID);
  }

  /**
   * Checks the joint limits of all axes except the given one. If the current joint position of an
   * axis is outside of its joint limits, the axis is added to the list of exceeded axes.
   *
   * @param axisID the axis that should be excluded from checks
   * @return list of axes where the current joint position exceeds the joint's limit
   */
  private List<Integer> checkJointLimits(int axisID) {
    List<Integer> exceededAxesIDs = new ArrayList<>();
    JointLimits jointLimits = _masteringHelper.getJointLimits();
    JointPosition jLMin = jointLimits.getMinJointPosition();
    JointPosition jLMax = jointLimits.getMaxJointPosition();

    JointPosition currPos = _masteringHelper.getCurrentJointPosition();

    for (int i = 0; i < jLMin.getAxisCount(); i++) {
      // Skip checks for axis that will be mastered
      if (axisID == i) {
        continue;
      }
      // Both limits are inclusive and compared with the measured position, not the commanded one.
      if (!((jLMin.get(i) <= currPos.get(i)) && (jLMax.get(i) >= currPos.get(i)))) {
        exceededAxesIDs.add(i);
      }
    }

    return exceededAxesIDs;
  }

  /**
   * Creates an error message for {@link MasteringException} thrown from {@link #searchPreMasteringPosition(int)}.<br>
   * Message will contain indices of axes, whose current joint position is not within their respective joint
   * limits.
   *
   * @return a String containing the affected axes
   */
  private String createJointLimitsExceededErrorMessage(List<Integer> exceededAxes) {
    // Example: axes [1, 3] give "...joint limits: 1, 3."
    if (exceededAxes == null || exceededAxes.isEmpty()) {
      return "";
    }

    StringBuilder sb = new StringBuilder("The following axes are not within their respective joint limits: ");
    for (Iterator<Integer> it = exceededAxes.iterator(); it.hasNext(); ) {
      sb.append(it.next());
      if (it.hasNext()) {
        sb.append(", ");
      }
    }
    sb.append(".");
    return sb.toString();
  }

  private void doSearchPreMasteringPosition(int axisID) throws MasteringException {
    try {
      // Reaches MasteringRange first, so the positive search for the pre-mastering position always
      // starts from a known range.
      moveToMasteringPos(axisID);
      moveToPreMasteringPos(axisID);
    } catch (PositionRangeException e) {
      throw new MasteringException(MasteringResult.MOVING_TO_PRE_POSITION_ERROR, e);
    } catch (TimeoutException e) {
      throw new MasteringException(MasteringResult.MOVING_TO_PRE_POSITION_TIMEOUT, e);
    } catch (NotReadyToMoveException e) {
      throw new MasteringException(MasteringResult.ROBOT_NOT_READY_TO_MOVE, e);
    }

    double preMasteringAxisPos = _masteringHelper.getCommandedJointPosition().get(axisID);
    LOG.debug(
        "The position of axis #{}, after the search for the 'PreMasteringPosition', is (in deg): {}.",
        axisID, Math.toDegrees(preMasteringAxisPos));
  }

  /**
   * Moves the given axis into the range "MasteringRange", depending on its current range.
   *
   * @param axisID The axis for which the target position should be in range "MasteringRange"
   * @throws PositionRangeException if the range could not be reached
   * @throws TimeoutException if the start of the jogging motion timed out
   */
  private void moveToMasteringPos(int axisID) throws PositionRangeException, TimeoutException {
    double initAxisPos = _masteringHelper.getCommandedJointPosition().get(axisID);

    // More than 180° either way throws IllegalStateException, which searchPreMasteringPosition
    // does not turn into a MasteringException.
    if (Math.abs(initAxisPos) > MAX_MOVING_RANGE) {
      LOG.error(
          "PositionMastering: Axis with ID #{} is out of range. Current position in deg : {}",
          axisID,
          Math.toDegrees(initAxisPos));
      throw new IllegalStateException("Axis wih ID #" + axisID + " is out of range.");
    }

    PositionRange initialPosRange = _positionMastering.getPositionRange(axisID);
    // Positive ranges are left in the negative direction and negative ranges in the positive
    // direction, each for at most 180°. MasteringRange needs no motion.
    switch (initialPosRange) {
      case PositiveBarrier:
      case PositiveRange:
        moveToRange(axisID, PositionRange.MasteringRange,
            TurningDirection.MathNegative, MAX_MOVING_RANGE);
        break;
      case NegativeRange:
      case NegativeBarrier:
        moveToRange(axisID, PositionRange.MasteringRange,
            TurningDirection.MathPositive, MAX_MOVING_RANGE);
        break;
      case UnknownRange:
        moveToUnknownRange(axisID, initAxisPos);
        break;
      default: // in MasteringRange -> no action necessary
    }
  }

  /**
   * Moves to range "MasteringRange" if the current range is unknown
   *
   * @param axisID The axis for which the target position should be in the "MasteringRange"
   * @param initAxisPos The initial position of the axes
   * @throws PositionRangeException if the range could not be reached
   * @throws TimeoutException if moveToRange confronts a timeout
   */
  private void moveToUnknownRange(int axisID, double initAxisPos)
      throws PositionRangeException, TimeoutException {
    // Searches toward zero with a travel of |position| + 10°. Example: starting at -50° moves
    // positive for at most 60°, so up to +10°.
    TurningDirection searchDirection =
        (initAxisPos < 0) ? TurningDirection.MathPositive : TurningDirection.MathNegative;
    moveToRange(axisID, PositionRange.MasteringRange, searchDirection,
        Math.abs(initAxisPos) + TOLERANCE_RANGE);
  }

  /**
   * Moves the given axis into the range "PositiveRange" and then a bit further.
   *
   * @param axisID The axis index
   * @throws PositionRangeException if the range could not be reached
   * @throws TimeoutException if Destination cannot be reached in TimeOut
   */
  private void moveToPreMasteringPos(int axisID) throws PositionRangeException, TimeoutException {
    // jog until the positive range is reached
    moveToRange(axisID, PositionRange.PositiveRange, TurningDirection.MathPositive,
        MAX_DIST_BETWEEN_PRE_AND_MASTERING);

    // move further into the positive range
    JointPosition initialJointPos = _masteringHelper.getCommandedJointPosition();
    double newPos = initialJointPos.get(axisID) + DISTANCE_TO_MOVE_AFTER_POSITIVERANGE_IS_DETECTED;
    initialJointPos.set(axisID, newPos);
    MasteringPTP ptp = new MasteringPTP(initialJointPos);
    IMotionContainer executionContainer = _masteringHelper.moveAsync(ptp.setJointVelocityRel(JOGGING_VELOCITY_WHEN_PREPARE), null);
    // On the 5000 ms timeout the PTP is cancelled before the exception is rethrown, so the axis
    // does not keep moving after the failure.
    try {
      executionContainer.await(MOVE_TO_PREPOSITION_TIMEOUT, TimeUnit.MILLISECONDS);
    } catch (TimeoutException timeoutException) {
      executionContainer.cancel();
      throw timeoutException;
    }
  }

  private List<Integer> doMastering(int axisNum, double desiredValueAtMasteringPos) throws MasteringException {

    // Set true only once the first reset succeeds; if activation or the mastering motion then
    // throws, the finally block resets the ipoHome interface again before the exception leaves. A
    // failure of that second reset is only logged, so the original exception still propagates.
    boolean cleanUpNecessaryFlag;
    try {
      _positionMastering.resetIpoHomeInterface(axisNum);
      cleanUpNecessaryFlag = true;
    } catch (PositionMasteringException e) {
      throw new MasteringException(MasteringResult.RESET_IPO_HOME_FAILED, e);
    }

    try {
      tryActivateIpoHomeInterface(axisNum);
      tryExecuteMasteringMotion(axisNum);
      cleanUpNecessaryFlag = false;
    } finally {
      if (cleanUpNecessaryFlag) {
        try {
          _positionMastering.resetIpoHomeInterface(axisNum);
        } catch (PositionMasteringException e) {
          LOG.error("Reset of ipoHome interface after exception failed (Axis #{})", axisNum, e);
        }
      }
    }

    // The notch is given its new value only after the motion has found it. The returned list is
    // always empty.
    try {
      _positionMastering.setNewPosValueForMasteringNotch(axisNum, desiredValueAtMasteringPos);
      return new ArrayList<>();
    } catch (PositionMasteringException e) {
      throw new MasteringException(MasteringResult.SET_NEW_POSITION_VALUE_FOR_NOTCH_POSITION_FAILED, e);
    }
  }

  private void tryActivateIpoHomeInterface(int axisNum) throws MasteringException {
    try {
      _positionMastering.activateIpoHomeInterface(axisNum);
    } catch (PositionMasteringException e) {
      throw new MasteringException(MasteringResult.ACTIVATE_IPO_HOME_FAILED, e);
    }
  }

  private void tryExecuteMasteringMotion(int axisNum) throws MasteringException {
    try {
      executeMasteringMotion(axisNum);
    } catch (TimeoutException e) {
      throw new MasteringException(MasteringResult.MASTERING_MOTION_START_TIMEOUT, e);
    } catch (PositionMasteringException e) {
      throw new MasteringException(MasteringResult.MASTERING_POSITION_NOT_FOUND, e);
    } catch (NotReadyToMoveException e) {
      throw new MasteringException(MasteringResult.ROBOT_NOT_READY_TO_MOVE, e);
    }
  }


  private void executeMasteringMotion(int axisNum)
      throws TimeoutException, PositionMasteringException {

    // MAINTAIN_TIMEOUT_SECS is a process-wide default. It is lowered to 0.5 s only while the
    // mastering motion starts, and the finally block restores the previous value even when the
    // start times out.
    Object oldMaintainTimeout = RoboticsAPIDefaults.getRequiredParameter("MAINTAIN_TIMEOUT_SECS");
    RoboticsAPIDefaults.set("MAINTAIN_TIMEOUT_SECS", MAINTAIN_TIMEOUT_SECS);

    IMotionContainer motionContainer = null;
    try {
      motionContainer = startMasteringMotion(axisNum);

    } finally {
      RoboticsAPIDefaults.set("MAINTAIN_TIMEOUT_SECS", oldMaintainTimeout);
    }

    // The finally cancel stops the jog whether the notch was found or polling threw. If
    // startMasteringMotion threw, execution never reaches this point, so motionContainer is not
    // null here.
    try {
      pollUntilNotchFound(axisNum, motionContainer);
    } finally {
      motionContainer.cancel();
    }

    // Waits for the cancelled motion to end before all remaining motions are cancelled and the 750
    // ms settling pause begins.
    motionContainer.await();
    _masteringHelper.cancelAll();

    // wait until the robot has stopped completely
    ThreadUtil.milliSleep(750);
  }

  /**
   * Polls state of {@code _positionMastering} until it reports that the mastering notch has been
   * found.
   *
   * @param axisNum the index of the axis that is being mastered
   * @param motionContainer {@link IMotionContainer} to check whether movement has completed
   * @throws PositionMasteringException if movement has completed, but no mastering notch was found
   */
  private void pollUntilNotchFound(int axisNum, IMotionContainer motionContainer)
      throws PositionMasteringException {
    // A motion that finishes before the notch is reported means the 40° search window passed
    // without a signal.
    while (!_positionMastering.checkIfNotchFound(axisNum)) {
      if (motionContainer.isFinished()) {
        throw new PositionMasteringException(
            "Mastering-signal-recording is still running but mastering movement has stopped");
      }
      ThreadUtil.milliSleep(POLLINGTIME_FOR_NOTCHFOUNDCHECKS);
    }
  }

  /**
   * Start mastering motion, that will be executed asynchronously
   *
   * @param axisNum the index of the axis that is going to be mastered
   * @return {@link IMotionContainer} used by the movement that has been started asynchronously
   * @throws TimeoutException if movement start times out
   */
  private IMotionContainer startMasteringMotion(int axisNum) throws TimeoutException {

    LOG.debug("Moving toward the sensor");
    JointPosition initialJointPos = _masteringHelper.getCommandedJointPosition();

    JointStopCondition stopCondition = new JointStopCondition();
    // Limits the negative search to one hall sensor range, 40°, below the start. Example: starting
    // at 10° gives a bound of -30°.
    stopCondition.validIfGreaterThan(axisNum, initialJointPos.get(axisNum) - HALLSENSOR_RANGE);

    return startRangeSearchMotion(axisNum, JOGGING_VELOCITY_WHEN_SEARCH,
        TurningDirection.MathNegative, stopCondition);
  }

  /**
   * Starts a motion that moves towards the given <code>direction</code> for the given axis using given
   * <code>absMoveVel</code> until given <code>stopCondition</code>.
   *
   * @param absMoveVel the absolute(!) movement speed [rad/s]. To change movement direction use
   * {@code searchDirection}.
   * @param searchDirection the {@link TurningDirection} of the movement
   * @param stopCondition the stop condition that must be fulfilled for the motion to terminate. This
   * parameter can be {@code null}.
   * @return the {@link IMotionContainer} for the movement
   * @throws TimeoutException if movement start times out
   */
  private IMotionContainer startRangeSearchMotion(int axisID, double absMoveVel,
      TurningDirection searchDirection, IMotionStopCondition stopCondition)
      throws TimeoutException {
    LOG.debug("Starting RangeSearchMotion - Axis #{}, searchDirection: {}", axisID, searchDirection);

    // Only the mastered axis gets a velocity. axisID must be 0 to 6; any other index throws
    // ArrayIndexOutOfBoundsException. Example: MathNegative with 0.9 gives -0.9 for that axis.
    final double[] velocities = {0d, 0d, 0d, 0d, 0d, 0d, 0d};
    velocities[axisID] = searchDirection.getValue() * absMoveVel;
    // An override of 1 makes the jog run at exactly the velocity set in the array.
    double override = 1d;

    MasteringJointJoggingMotion motion = new MasteringJointJoggingMotion(velocities, override);
    if (null != stopCondition) {
      motion.breakWhen(stopCondition);
    }

    MotionExecutionGatekeeper gatekeeper = new MotionExecutionGatekeeper();
    IMotionContainer jogContainer = _masteringHelper.moveAsync(motion, gatekeeper);

    // Waits at most 1 s for the jog to start executing. On timeout the container is cancelled so
    // the motion cannot start later with nobody polling it.
    try {
      gatekeeper.awaitExecuting(1, TimeUnit.SECONDS);
    } catch (TimeoutException timeoutException) {
      jogContainer.cancel();
      throw timeoutException;
    }

    return jogContainer;
  }

  private void moveToRange(int axisID, PositionRange targetPosRange,
      TurningDirection searchDirection, double absMoveRangeInRad)
      throws PositionRangeException, TimeoutException {
    if (targetPosRange == null) {
      throw new IllegalArgumentException("targetPosRange is null");
    }

    // The bound is measured from the commanded position at the start of this search, not from
    // zero.
    double initialAxisPos = _masteringHelper.getCommandedJointPosition().get(axisID);
    JointStopCondition stopCondition = new JointStopCondition();
    if (searchDirection == TurningDirection.MathPositive) {
      stopCondition.validIfLessThan(axisID, initialAxisPos + absMoveRangeInRad);
    } else {
      stopCondition.validIfGreaterThan(axisID, initialAxisPos - absMoveRangeInRad);
    }

    IMotionContainer container = startRangeSearchMotion(axisID, SEARCH_VEL, searchDirection, stopCondition);
    try {
      pollUntilRangeReached(axisID, container, searchDirection, targetPosRange);
    } finally {
      container.cancel();
    }
  }

  /**
   * Polls state of {@code _positionMastering} until it reports that the given target range has
   * been reached or the movement has completed.
   *
   * @param axisID the index of the axis that is being moved
   * @param motionContainer {@link IExecutionContainer} to check whether movement has completed
   * @throws PositionRangeException if the target range could not be found
   */
  private void pollUntilRangeReached(int axisID, IExecutionContainer motionContainer,
      MasteringAlgorithmMMD.TurningDirection searchDirection, PositionRange targetRange)
      throws PositionRangeException {
    if (targetRange == null) {
      throw new IllegalArgumentException("targetRange is null");
    }
    PositionRange currentRange = _positionMastering.getPositionRange(axisID);
    PositionRange lastRange = currentRange;
    // Loops until the target range is seen. If the motion ends first, for example because its stop
    // condition bound was reached, the check after the loop throws PositionRangeException.
    while (currentRange != targetRange) {
      if (motionContainer.isFinished()) {
        break;
      }

      // The 10 ms await doubles as the poll interval. Its TimeoutException is the normal case,
      // while other runtime failures of the motion become a PositionRangeException.
      try {
        motionContainer.await(POLLINGTIME_FOR_RANGECHECKS, TimeUnit.MILLISECONDS);
      } catch (TimeoutException e) {
        // ignore
      } catch (RuntimeException e) {
        throw new PositionRangeException(e);
      }
      currentRange = _positionMastering.getPositionRange(axisID);

      // Every change of range must be the neighbouring range in the search direction. Skipping or
      // reversing ranges aborts the search.
      if (!checkRangeOrder(searchDirection, lastRange, currentRange)) {
        throw new InvalidPositionRangeOrderException("The returned range order is not correct.");
      }
      lastRange = currentRange;
    }
    if (currentRange != targetRange) {
      throw new PositionRangeException(targetRange + " could not be found");
    }
  }

  /**
   * Check the order of the positionRange for the given turning direction.
   *
   * @param direction The turning direction of the robotAxis
   * @param lastRange the range before the change
   * @param currentRange The value to be checked
   * @return false if the currentRange is not correct; otherwise, true
   */
  private static boolean checkRangeOrder(TurningDirection direction,
      PositionRange lastRange, PositionRange currentRange) {
    // check if the ranges are changed but not from "UnknownRange" to the first valid range
    if (currentRange == lastRange || lastRange == PositionRange.UnknownRange) {
      return true;
    }

    PositionRange nextRange = null;
    if (direction == TurningDirection.MathPositive) {
      nextRange = PositionRange.getNextPositiveRange(lastRange);
    } else {
      nextRange = PositionRange.getNextNegativeRange(lastRange);
    }

    if (currentRange == nextRange) {
      return true;
    }
    return false;
  }

  // /////////////////////////////////////////////////////////////////////////////
  // inner classes
  // /////////////////////////////////////////////////////////////////////////////

  private static class MasteringAlgorithmHelper implements IMasteringAlgorithmHelper {

    private Robot _robot;

    public MasteringAlgorithmHelper(Robot robot) {
      _robot = robot;
    }

    @Override
    public JointPosition getCommandedJointPosition() {
      return _robot.getCommandedJointPosition();
    }

    /**
     * Returns the current position of the robot axes, measured in the control system.
     *
     * @return a copy of the current position of the robot axes, measured in the control system.
     */
    @Override
    public final JointPosition getCurrentJointPosition() {
      return _robot.getCurrentJointPosition();
    }

    @Override
    public IMotionContainer move(IMotion motion) {
      // Readiness is checked before every motion is submitted.
      NotReadyToMoveException.checkAndThrow(_robot);
      return _robot.move(motion);
    }

    @Override
    public IMotionContainer moveAsync(IMotion motion, IMotionContainerListener listener) {
      NotReadyToMoveException.checkAndThrow(_robot);
      return _robot.moveAsync(motion, listener);
    }

    public OperationMode getOperationMode() {
      return _robot.getOperationMode();
    }

    @Override
    public boolean robotIsReadyToMove() {
      return _robot.isReadyToMove();
    }

    @Override
    public void cancelAll() {
      _robot.getController().getExecutionService().cancelAll();
    }

    @Override
    public final JointLimits getJointLimits() {
      return _robot.getJointLimits();
    }



  }

  /**
   * Models different turning directions using an enum.
   *
   */
  public enum TurningDirection {
    MathNegative(-1), MathPositive(+1);

    private int _direction;

    /**
     * Constructor of {@link MasteringAlgorithmMMD.TurningDirection}.
     *
     * @param direction the movement direction as <code>integer</code>. -1 in case that the movement
     * direction is mathematically negative (clockwise); +1 in case it is mathematically positive.
     */
    TurningDirection(int direction) {
      this._direction = direction;
    }

    /**
     * Returns the value (+1 or -1) that represents the movement direction. -1 in case that the
     * movement direction is mathematically negative (clockwise); +1 in case it is mathematically
     * positive.
     *
     * @return the value (+1 or -1) that represents the movement direction.
     */
    public int getValue() {
      return _direction;
    }

    /**
     * Returns the signed angle for the given unsigned angle and with the sign of this
     * TurningDirection.
     *
     * @param angle The angle. Must not be signed.
     * @return the signedAngle
     */
    public double angleInDirection(double angle) {
      // The sign of the argument is ignored. Example: MathNegative gives -0.3 for both 0.3 and
      // -0.3.
      return _direction * Math.abs(angle);
    }

    /**
     * Returns the TurningDirection for the given angle.
     *
     * @param angle an angle. (May be signed or unsigned)
     * @return MathNegative if angle < 0; otherwise, MathPositive
     */
    public static TurningDirection of(double angle) {
      // Zero counts as MathPositive.
      if (angle >= 0) {
        return MathPositive;
      } else {
        return MathNegative;
      }
    }
  }

}
