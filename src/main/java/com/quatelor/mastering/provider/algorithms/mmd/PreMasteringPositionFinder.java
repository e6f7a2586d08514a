/*
 * Drives one joint to its pre-mastering position in two stages. First it moves into the mastering
 * range reported by the position-mastering sensor, then it moves forward into the positive range
 * and 5 degrees past it. searchPreMasteringPosition first checks that every other joint is within
 * its limits, and only then calls doSearchPreMasteringPosition. That method runs the two stages in
 * order with a short pause between them and turns range and readiness failures into a
 * MasteringException carrying a matching reason. The range searches go through a
 * PositionRangeFinder built over the same mastering, device and helper objects, while the final
 * offset move is a MasteringPTP started through the helper and then awaited.
 */
package com.quatelor.mastering.provider.algorithms.mmd;

import com.quatelor.device.IJointDevice;
import com.quatelor.device.common.JointPositionBuilder;
import com.quatelor.mastering.provider.IMasteringAlgorithmHelper;
import com.quatelor.mastering.provider.algorithms.PositionRangeFinder;
import com.quatelor.mastering.provider.algorithms.TurningDirection;
import com.quatelor.mastering.provider.exceptions.MasteringException;
import com.quatelor.mastering.provider.exceptions.MasteringExceptionConverter;
import com.quatelor.mastering.provider.exceptions.NotReadyToMoveException;
import com.quatelor.mastering.provider.motions.MasteringPTP;
import com.quatelor.motion.IMotionContainer;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.IPositionMastering;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.PositionRange;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.PositionRangeException;
import com.quatelor.roboticsAPI.deviceModel.MasteringFailedReason;
import com.quatelor.threading.ThreadUtil;

import java.util.Iterator;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class PreMasteringPositionFinder implements IPreMasteringPositionFinder
{

	private static final Logger LOG = LoggerFactory.getLogger(PreMasteringPositionFinder.class);

	/**
	 * Pause in milliseconds between the mastering-range move and the positive-range search, and
	 * again before the offset move reads the commanded position.
	 */
	private static final int SLEEP_BETWEEN_JOGGING_MS = 100;
	/**
	 * Upper bound in milliseconds on awaiting the offset PTP; on expiry the motion is cancelled
	 * and reported as a pre-position timeout.
	 */
	private static final int MOVE_TO_PREPOSITION_TIMEOUT = 20000; // ms
	/**
	 * Extra travel past the point where the positive range is detected, in radians: 5 degrees is
	 * about 0.0873 rad.
	 */
	private static final double DISTANCE_TO_MOVE_AFTER_POSITIVERANGE_IS_DETECTED = Math.toRadians(5);
	private static final double DEFAULT_JOGGING_VELOCITY_WHEN_PREPARE = 0.25;

	/**
	 * Relative joint velocity applied to the offset PTP in moveToPreMasteringPos.
	 */
	private double _joggingVelocityWhenPrepare = DEFAULT_JOGGING_VELOCITY_WHEN_PREPARE;

	private final IPositionMastering _positionMastering;
	private final IJointDevice _jointDevice;
	private final IMasteringAlgorithmHelper _masteringHelper;
	private final PositionRangeFinder _positionRangeFinder;
	private final MmdMasteringConfiguration _config;


	public PreMasteringPositionFinder(final IPositionMastering positionMastering, final IJointDevice jointDevice,
			final IMasteringAlgorithmHelper masteringHelper, final MmdMasteringConfiguration config)
	{
		_positionMastering = positionMastering;
		_jointDevice = jointDevice;
		_masteringHelper = masteringHelper;
		_config = config;
		// The range finder shares the mastering sensor, device and helper with this class, so both
		// act on the same joint.
		_positionRangeFinder = new PositionRangeFinder(_positionMastering, _jointDevice, _masteringHelper);
	}


	@Override
	public void searchPreMasteringPosition(final int jointIndex) throws MasteringException
	{
		LOG.info("Mastering: Starting search for premastering position for jointID {} ", jointIndex + 1);
		//Check if all other joints are within limits
		List<Integer> exceededJoints = _jointDevice.getJointLimits()
				.getJointsExceedingLimits(_jointDevice.getCurrentJointPosition());
		// remove(Object) with a boxed Integer drops the matching value, whereas remove(int) would
		// drop the element at that index. Excluding the searched joint means only limit violations
		// on the other joints stop the search.
		exceededJoints.remove(Integer.valueOf(jointIndex)); //Remove the current JointIndex (0-based) from exceededJoints List

		if (!exceededJoints.isEmpty())
		{
			throw new MasteringException(MasteringFailedReason.JOINT_LIMITS_EXCEEDED,
					createJointLimitsExceededErrorMessage(exceededJoints));
		}

		doSearchPreMasteringPosition(jointIndex);
		LOG.debug("search pre-mastering on jointID {} finished successfully", jointIndex + 1);
	}


	private static String createJointLimitsExceededErrorMessage(final List<Integer> exceededJoints)
	{
		// Returns an empty string for null or empty input. For [2, 5] the message ends with
		// "(0-based): 2, 5.".
		if (exceededJoints == null || exceededJoints.isEmpty())
		{
			return "";
		}

		final StringBuilder sb = new StringBuilder(
				"The following joints are not within their respective joint limits (0-based): ");
		final Iterator<Integer> it = exceededJoints.iterator();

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


	/**
	 * @param jointIndex
	 * @throws MasteringException
	 */
	private void doSearchPreMasteringPosition(final int jointIndex) throws MasteringException
	{
		try
		{
			// The order matters: the positive-range search turns in the positive direction,
			// starting from wherever the first stage left the joint.
			moveToMasteringPos(jointIndex);
			ThreadUtil.milliSleep(SLEEP_BETWEEN_JOGGING_MS);
			moveToPreMasteringPos(jointIndex);
		}
		catch (final PositionRangeException e)
		{
			// A TimeoutException cause becomes MOVING_TO_PRE_POSITION_TIMEOUT; any other range
			// failure becomes MOVING_TO_PRE_POSITION_ERROR. The IllegalStateException from
			// moveToMasteringPos is not caught and reaches the caller unchanged.
			throw MasteringExceptionConverter.toPreMasteringException(e);
		}
		catch (final NotReadyToMoveException e)
		{
			throw new MasteringException(MasteringFailedReason.ROBOT_NOT_READY_TO_MOVE, e);
		}

		// Logs the commanded position, not the measured one.
		final double preMasteringJointPos = _jointDevice.getCommandedJointPosition().get(jointIndex);
		LOG.debug(
				"The position of jointID {}, after the search for the 'PreMasteringPosition', is (in deg): {}.",
				jointIndex + 1, Math.toDegrees(preMasteringJointPos));
	}


	/**
	 * @param jointIndex
	 * @throws PositionRangeException
	 */
	private void moveToPreMasteringPos(final int jointIndex) throws PositionRangeException
	{
		// Searches in the positive direction for the positive range, bounded by the configured
		// maximum positive distance.
		_positionRangeFinder.moveToRange(jointIndex, _config.getSearchVelocity(), PositionRange.POSITIVE_RANGE,
				TurningDirection.MATH_POSITIVE, _config.getMaxDistMasteringPositive());
		ThreadUtil.milliSleep(SLEEP_BETWEEN_JOGGING_MS);

		// Builds on the commanded position and changes only this joint, so every other joint keeps
		// its commanded value; for example, a commanded 0.10 rad becomes about 0.1873 rad.
		final JointPositionBuilder jointPositionBuilder = new JointPositionBuilder(_jointDevice.getCommandedJointPosition());
		final double newPos = jointPositionBuilder.get(jointIndex) + DISTANCE_TO_MOVE_AFTER_POSITIVERANGE_IS_DETECTED;
		jointPositionBuilder.set(jointIndex, newPos);

		final MasteringPTP ptp = new MasteringPTP(jointPositionBuilder.build());
		// The move is started asynchronously and then awaited, which lets a timeout cancel it
		// instead of blocking.
		final IMotionContainer executionContainer = _masteringHelper
				.moveAsync(ptp.setJointVelocityRel(_joggingVelocityWhenPrepare), null);
		try
		{
			executionContainer.await(MOVE_TO_PREPOSITION_TIMEOUT, TimeUnit.MILLISECONDS);
		}
		catch (final TimeoutException e)
		{
			// Cancelled before throwing, so the PTP is stopped when the failure is reported.
			executionContainer.cancel();
			// convert it so that converter will set the TimeOut to the MasteringFailedReason
			throw new PositionRangeException(e);
		}
	}


	/**
	 * @param jointIndex
	 */
	private void moveToMasteringPos(final int jointIndex) throws PositionRangeException
	{
		final double initJointPos = _jointDevice.getCommandedJointPosition().get(jointIndex);
		// Rejects a start beyond the maximum moving range in either sign before any motion; with a
		// limit of 1.5, a position of -1.6 fails here.
		if (Math.abs(initJointPos) > _config.getMaxMovingRange())
		{
			LOG.error("PositionMastering: JointID {} is out of range. Current position in deg : {}", jointIndex + 1,
					Math.toDegrees(initJointPos));
			throw new IllegalStateException(
					new StringBuilder("JointID ").append(jointIndex + 1).append(" is out of range.").toString());
		}

		final PositionRange positionRange = _positionMastering.getPositionRangeState(jointIndex);
		// From the positive side the joint turns negative toward the mastering range, and from the
		// negative side it turns positive; both searches are bounded by the maximum moving range.
		// In the unknown range the finder gets the start position instead of a direction.
		switch (positionRange)
		{
			case POSITIVE_BARRIER:
			case POSITIVE_RANGE:
				_positionRangeFinder.moveToRange(jointIndex, _config.getSearchVelocity(), PositionRange.MASTERING_RANGE,
						TurningDirection.MATH_NEGATIVE, _config.getMaxMovingRange());
				break;
			case NEGATIVE_RANGE:
			case NEGATIVE_BARRIER:
				_positionRangeFinder.moveToRange(jointIndex, _config.getSearchVelocity(), PositionRange.MASTERING_RANGE,
						TurningDirection.MATH_POSITIVE, _config.getMaxMovingRange());
				break;
			case UNKNOWN_RANGE:
				_positionRangeFinder.moveToMasteringRangeFromUnknownRange(jointIndex, _config.getSearchVelocity(),
						initJointPos);
				break;
			default:
				break; // already in mastering range, nothing to do
		}
	}

}
