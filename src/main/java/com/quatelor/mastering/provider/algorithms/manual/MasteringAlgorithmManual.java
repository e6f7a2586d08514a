/*
 * Masters a robot's joints by hand. Only the master action is supported, and only when no tool is
 * attached: it goes straight to the position-mastering capability with the manual method and a
 * positive offset sign. Tool, check and update operations throw UnsupportedOperationException, and
 * the move to the mastering position does nothing. The per-joint action report enables unmastering
 * for mastered joints and mastering for unmastered joints without a tool, and disables all other
 * actions.
 */
package com.quatelor.mastering.provider.algorithms.manual;

import com.quatelor.capabilities.ICapabilityContainer;
import com.quatelor.mastering.provider.IMasteringAlgorithm;
import com.quatelor.mastering.provider.MasteringProvider;
import com.quatelor.mastering.provider.exceptions.MasteringException;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.IPositionMastering;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.MasteringCheckData;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.PositionMasteringInfo;
import com.quatelor.roboticsAPI.deviceModel.MasteringAction;
import com.quatelor.roboticsAPI.deviceModel.MasteringActionEnabledInfo;
import com.quatelor.roboticsAPI.deviceModel.MasteringActionsInfo;
import com.quatelor.roboticsAPI.deviceModel.MasteringFailedReason;
import com.quatelor.roboticsAPI.deviceModel.MasteringMethod;
import com.quatelor.roboticsAPI.deviceModel.ToolOffsetValidity;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Algorithm for the manual mastering.
 */
public final class MasteringAlgorithmManual implements IMasteringAlgorithm
{
	private static final Logger LOG = LoggerFactory.getLogger(MasteringAlgorithmManual.class);

	/**
	 * Capability that performs the actual mastering; it is set once by either constructor and used
	 * only by master.
	 */
	private final IPositionMastering _positionMastering;

	/**
	 * Looks the capability up in the robot's container; this constructor is reached only through
	 * instanceFor.
	 */
	private MasteringAlgorithmManual(final ICapabilityContainer robot)
	{
		_positionMastering = robot.getCapability(IPositionMastering.class);
	}

	/**
	 * Accepts the capability directly, so a caller can supply its own implementation instead of a
	 * container lookup.
	 */
	public MasteringAlgorithmManual(final IPositionMastering positionMastering)
	{
		_positionMastering = positionMastering;
	}

	public static MasteringAlgorithmManual instanceFor(final ICapabilityContainer robot)
	{
		return new MasteringAlgorithmManual(robot);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.quatelor.mastering.provider.IMasteringAlgorithm#master(int, java.lang.String)
	 */
	@Override
	public void master(final int jointIndex, final String toolId) throws MasteringException
	{
		// A tool is accepted only as null, the empty string or the literal NO_TOOL. Any other id
		// fails here, before the capability is touched.
		if (toolId != null && !toolId.isEmpty() && !toolId.equals("NO_TOOL"))
			                throw new MasteringException(MasteringFailedReason.TOOL_NOT_ALLOWED_IN_MANUAL_MASTERING);
		try
		{
			// Passes null as the second argument since no tool is involved, together with the
			// manual method and the provider's positive offset sign.
			_positionMastering.masterPosition(jointIndex, null, MasteringMethod.MANUAL, MasteringProvider.POSITIVE_MAMES_OFFSET_SIGN);
			// The index is logged 1-based, so joint index 0 appears as joint ID 1.
			LOG.debug("Mastered joint with ID {} ", jointIndex + 1);
		} catch (final IllegalStateException e)
		{
			// Only IllegalStateException is translated into a mastering failure; other runtime
			// exceptions from the capability propagate unchanged.
			throw new MasteringException(MasteringFailedReason.MASTER_POSITION_FAILED, e);
		}

	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.quatelor.mastering.provider.IMasteringAlgorithm#learnToolOffset(int, java.lang.String)
	 */
	@Override
	public ToolOffsetValidity learnToolOffset(final int jointIndex, final String toolId)
	{
		throw new UnsupportedOperationException("Learn tool offset is not allowed during manual mastering.");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.quatelor.mastering.provider.IMasteringAlgorithm#check(int, java.lang.String)
	 */
	@Override
	public MasteringCheckData check(final int jointIndex, final String toolId)
	{
		throw new UnsupportedOperationException("Check is not allowed during manual mastering.");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.quatelor.mastering.provider.IMasteringAlgorithm#updateMastering(int, java.lang.String, double,
	 * double, double)
	 */
	@Override
	public void updateMastering(final int jointIndex, final String toolId, final double newJointPosition,
		                final double newMotorPosition, final double newEncoderReference)
	{
		throw new UnsupportedOperationException("Update mastering is not allowed during manual mastering.");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.quatelor.mastering.provider.IMasteringAlgorithm#updateToolOffset(int, java.lang.String, double)
	 */
	@Override
	public void updateToolOffset(final int jointIndex, final String toolId, final double newToolOffset)
	{
		throw new UnsupportedOperationException("Update tool offset is not allowed during manual mastering.");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.quatelor.mastering.provider.IMasteringAlgorithm#moveToMamesIfRequired(int)
	 */
	@Override
	public void moveToMamesIfRequired(final int jointIndex)
	{
		// nothing to do for manual mastering
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.quatelor.mastering.provider.IMasteringAlgorithm#getExecutableMasteringActionsInfo(com.quatelor.roboticsAPI.
	 * controllerModel.sunrise.positionMastering.PositionMasteringInfo)
	 */
	@Override
	public MasteringActionsInfo[] getExecutableMasteringActionsInfo(final PositionMasteringInfo masteringInfo)
	{
		// States array indexed by joint and used for the unmaster flag; it must hold at least
		// getJointCount entries, or the loop's indexing throws.
		final boolean[] isJointMastered = masteringInfo.getMasteringStates();
		final MasteringActionsInfo[] actionsForAllJoints = new MasteringActionsInfo[masteringInfo.getJointCount()];
		for (int i = 0; i < masteringInfo.getJointCount(); i++) {
			// Each joint gets seven entries in fixed order: unmaster, master, remaster, learn
			// offset, relearn offset, combined check, check. Example: an unmastered joint with no
			// tool gets only master enabled, and a mastered joint gets only unmaster enabled.
			final List<MasteringActionEnabledInfo> actionsEnablingInfos = new ArrayList<MasteringActionEnabledInfo>();
			actionsEnablingInfos.add(new MasteringActionEnabledInfo(MasteringAction.UNMASTER, isJointMastered[i]));
			actionsEnablingInfos.add(new MasteringActionEnabledInfo(MasteringAction.MASTER, isMasteringExecutable(i, masteringInfo)));
			actionsEnablingInfos.add(new MasteringActionEnabledInfo(MasteringAction.REMASTER, isRemasteringExecutable()));
			actionsEnablingInfos.add(new MasteringActionEnabledInfo(MasteringAction.LEARN_TOOL_OFFSET, isLearnToolOffsetExecutable()));
			actionsEnablingInfos.add(new MasteringActionEnabledInfo(MasteringAction.RELEARN_TOOL_OFFSET, isRelearnToolOffsetExecutable()));
			actionsEnablingInfos.add(new MasteringActionEnabledInfo(MasteringAction.CHECK_MASTERING_AND_TOOL_OFFSET,
				                isCheckMasteringAndToolOffsetExecutable()));
			actionsEnablingInfos.add(new MasteringActionEnabledInfo(MasteringAction.CHECK_MASTERING, isCheckMasteringExecutable()));
			// The joint index stored with each entry equals its array position.
			actionsForAllJoints[i] = new MasteringActionsInfo(i, actionsEnablingInfos.toArray(new MasteringActionEnabledInfo[] {}));
		}
		return (actionsForAllJoints);
	}

	/**
	 * An attached tool blocks manual mastering for every joint, matching the rejection in master.
	 * Otherwise only unmastered joints may be mastered.
	 */
	private static boolean isMasteringExecutable(final int jointIndex, final PositionMasteringInfo masteringInfo)
	{
		if (masteringInfo.isWithTool())
			return false;
		return !masteringInfo.isJointMastered(jointIndex);
	}

	/**
	 * This and the following predicates always return false, since manual mastering supports none
	 * of these actions.
	 */
	private static boolean isRemasteringExecutable()
	{
		return false;
	}

	private static boolean isLearnToolOffsetExecutable()
	{
		return false;
	}

	private static boolean isRelearnToolOffsetExecutable()
	{
		return false;
	}

	private static boolean isCheckMasteringAndToolOffsetExecutable()
	{
		return false;
	}

	private static boolean isCheckMasteringExecutable()
	{
		return false;
	}
}
