/*
 * Checks the provider's refusals: malformed tool ids and joint indices, actions not enabled in the
 * current state, the conditions EMD and MANUAL add, the cap on tool offsets, and failures met
 * while moving. Malformed arguments raise IllegalArgumentException. Refusals tied to state or
 * motion raise MasteringException carrying a MasteringFailedReason, which failureOf turns into a
 * value to compare. Each test starts from the fresh robot and provider of the base class setup.
 */
package com.quatelor.mastering.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatelor.mastering.provider.exceptions.MasteringException;
import com.quatelor.roboticsAPI.deviceModel.MasteringAction;
import com.quatelor.roboticsAPI.deviceModel.MasteringFailedReason;
import com.quatelor.roboticsAPI.deviceModel.MasteringMethod;
import com.quatelor.roboticsAPI.deviceModel.ToolOffsetValidity;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.function.Executable;

/**
 * The rules, branches and error paths that the provider's operations rest on.
 */
class MasteringProviderRulesTest extends MasteringProviderTestBase
{
	/**
	 * Fails the test unless the action throws MasteringException, then returns the exception's
	 * result so the reason can be compared with assertEquals.
	 */
	private static MasteringFailedReason failureOf(final Executable action)
	{
		return assertThrows(MasteringException.class, action).getResult();
	}

	@Test
	void toolIdMustBeGivenNotBlankAndAtMost63Characters()
	{
		assertThrows(IllegalArgumentException.class,
				() -> provider.learnToolOffset(MasteringMethod.AUTOMATIC, 0, null));
		assertThrows(IllegalArgumentException.class,
				() -> provider.relearnToolOffset(MasteringMethod.AUTOMATIC, 0, "   "));
		assertThrows(IllegalArgumentException.class,
				() -> provider.updateToolOffset(MasteringMethod.AUTOMATIC, 0, "t".repeat(64), 0.01));
		// A 63-character id gets past argument checking and reaches the state check, which refuses
		// learning on an unmastered joint; so 63 is inside the length bound and 64 is outside.
		assertEquals(MasteringFailedReason.ACTION_NOT_ALLOWED_IN_CURRENT_STATE,
				failureOf(() -> provider.learnToolOffset(MasteringMethod.AUTOMATIC, 0, "t".repeat(63))));
	}

	@Test
	void jointIndexMustBeWithinTheRobotsJoints()
	{
		// The robot has seven joints, so valid indices run from 0 to 6; -1 and 7 sit just outside
		// on either side.
		assertThrows(IllegalArgumentException.class, () -> provider.masterJoint(MasteringMethod.MANUAL, -1, null));
		assertThrows(IllegalArgumentException.class, () -> provider.unmasterJoint(7));
		assertThrows(IllegalArgumentException.class, () -> provider.isJointMastered(7));
	}

	@Test
	void actionsThatAreNotEnabledAreRefused() throws Exception
	{
		// On a fresh provider nothing is mastered, so unmastering and checking joint 0 are both
		// refused.
		assertEquals(MasteringFailedReason.ACTION_NOT_ALLOWED_IN_CURRENT_STATE, failureOf(() -> provider.unmasterJoint(0)));
		assertEquals(MasteringFailedReason.ACTION_NOT_ALLOWED_IN_CURRENT_STATE,
				failureOf(() -> provider.checkMastering(MasteringMethod.AUTOMATIC, 0, null)));
		// Once joint 0 is mastered, MASTER again and REMASTER with MANUAL are both refused, and
		// the refused calls leave the joint mastered.
		provider.masterJoint(MasteringMethod.MANUAL, 0, null);
		assertEquals(MasteringFailedReason.ACTION_NOT_ALLOWED_IN_CURRENT_STATE,
				failureOf(() -> provider.masterJoint(MasteringMethod.AUTOMATIC, 0, null)));
		assertEquals(MasteringFailedReason.ACTION_NOT_ALLOWED_IN_CURRENT_STATE,
				failureOf(() -> provider.remasterJoint(MasteringMethod.MANUAL, 0, null)));
		assertTrue(provider.isJointMastered(0));
	}

	@Test
	void emdNeedsAJointInTheMasteringRange()
	{
		// 20 degrees puts every joint outside the mastering range; the status test shows that 1
		// degree lies inside it.
		final double outside = Math.toRadians(20);
		robot.setStartAngles(outside, outside, outside, outside, outside, outside, outside);

		// The disabled flag in the actions info and the refusal from masterJoint are checked
		// together, so both paths give the same answer.
		assertFalse(isEnabled(provider.getExecutableMasteringActionsInfo(MasteringMethod.EMD, null), 0,
				MasteringAction.MASTER));
		assertEquals(MasteringFailedReason.ACTION_NOT_ALLOWED_IN_CURRENT_STATE,
				failureOf(() -> provider.masterJoint(MasteringMethod.EMD, 0, null)));
		assertFalse(provider.isJointMastered(0));
	}

	@Test
	void manualMasteringRefusesATool()
	{
		// With a tool id, MANUAL both reports MASTER as disabled and refuses the call, and joint 0
		// stays unmastered.
		assertFalse(isEnabled(provider.getExecutableMasteringActionsInfo(MasteringMethod.MANUAL, "gripper"), 0,
				MasteringAction.MASTER));
		assertEquals(MasteringFailedReason.ACTION_NOT_ALLOWED_IN_CURRENT_STATE,
				failureOf(() -> provider.masterJoint(MasteringMethod.MANUAL, 0, "gripper")));
		assertFalse(provider.isJointMastered(0));
	}

	@Test
	void aNewToolIsRefusedOnceThirtyToolsHaveOffsetsButAKnownOneIsLearned() throws Exception
	{
		masterAllJointsWhereTheyStand();
		// Writes offsets for thirty distinct ids, tool0 to tool29, on the already mastered robot.
		for (int i = 0; i < 30; i++)
		{
			provider.updateToolOffset(MasteringMethod.AUTOMATIC, 0, "tool" + i, 0.001);
		}

		// A 31st id is refused with the capacity reason, yet learning on the existing id tool0
		// succeeds and the count stays at 30, so the cap counts distinct ids, not learn calls.
		assertEquals(MasteringFailedReason.MAXIMUM_NUMBER_OF_LEARNABLE_TOOL_OFFSETS_HAS_BEEN_REACHED,
				failureOf(() -> provider.learnToolOffset(MasteringMethod.AUTOMATIC, 2, "new")));
		assertEquals(ToolOffsetValidity.VALID, provider.learnToolOffset(MasteringMethod.AUTOMATIC, 2, "tool0"));
		assertEquals(30, provider.getToolIds().size());
	}

	@Test
	void anotherJointBeyondItsLimitsStopsThePreMasteringSearch()
	{
		// Joint index 5 at 175 degrees lies outside its limits while joint 2 is the one being
		// mastered; the failure leaves joint 2 at its 20 degrees, so it moved no distance.
		robot.setStartAngles(0, 0, Math.toRadians(20), 0, 0, Math.toRadians(175), 0);

		assertEquals(MasteringFailedReason.JOINT_LIMITS_EXCEEDED,
				failureOf(() -> provider.masterJoint(MasteringMethod.AUTOMATIC, 2, null)));
		assertEquals(Math.toRadians(20), reading(2), EPSILON);
	}

	@Test
	void aSearchThatNeverMeetsTheNotchFailsAndResetsNotchDetection()
	{
		final double maxDist = Math.toRadians(5);
		// Limits the EMD search on all seven joints to 5 degrees of travel.
		robot.getController().setMachineData("maxDistEmtMastering", maxDist, maxDist, maxDist, maxDist, maxDist,
				maxDist, maxDist);
		// Joint 0 starts at -1 degree. The test expects the failed search to stop near -6 degrees
		// (-1 plus 5 degrees more of travel, within half a degree), with the joint unmastered and
		// notch detection switched off again.
		robot.setStartAngles(Math.toRadians(-1), 0, 0, 0, 0, 0, 0);

		assertEquals(MasteringFailedReason.MASTERING_POSITION_NOT_FOUND,
				failureOf(() -> provider.masterJoint(MasteringMethod.EMD, 0, null)));
		assertFalse(provider.isJointMastered(0));
		assertFalse(robot.isNotchDetectionActive(0));
		assertEquals(Math.toRadians(-6), reading(0), Math.toRadians(0.5));
	}

	@Test
	void aRobotNotReadyToMoveIsNotMoved()
	{
		// Joint 0 at 1 degree is a valid EMD start and joint 2 at 20 degrees needs an AUTOMATIC
		// search, so both calls would have to move the robot.
		robot.setStartAngles(Math.toRadians(1), 0, Math.toRadians(20), 0, 0, 0, 0);
		robot.setReadyToMove(false);

		assertEquals(MasteringFailedReason.ROBOT_NOT_READY_TO_MOVE,
				failureOf(() -> provider.masterJoint(MasteringMethod.AUTOMATIC, 2, null)));
		assertEquals(MasteringFailedReason.ROBOT_NOT_READY_TO_MOVE,
				failureOf(() -> provider.masterJoint(MasteringMethod.EMD, 0, null)));
		// moveToMamesIfRequired reports its own reason, MOTION_TO_NEW_HOME_POSITION_FAILED, not
		// ROBOT_NOT_READY_TO_MOVE.
		assertEquals(MasteringFailedReason.MOTION_TO_NEW_HOME_POSITION_FAILED,
				failureOf(() -> provider.moveToMamesIfRequired(MasteringMethod.AUTOMATIC, 2)));
		// Both joints still read their start angles, so none of the three refused calls moved the
		// robot.
		assertArrayEquals(new double[] { Math.toRadians(1), Math.toRadians(20) },
				new double[] { reading(0), reading(2) }, EPSILON);
	}
}
