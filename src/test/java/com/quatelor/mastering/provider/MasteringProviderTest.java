/*
 * Runs each public operation of MasteringProvider once on the simulated robot from the base class.
 * It covers status queries, enabled actions per method and tool, mastering by MANUAL, AUTOMATIC
 * and EMD, remastering, unmastering with couplings, tool offsets, checks, updates, MAMES motion,
 * tool lists, saving, HMI as source, operation mode preconditions and the two motion mappers. Each
 * test first sets angles, encoder errors or couplings on the simulation, then calls the provider.
 * It then reads the result back through the provider, the robot or the simulated position
 * mastering. Angles are radians, compared within EPSILON.
 */
package com.quatelor.mastering.provider;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatelor.device.common.JointPosition;
import com.quatelor.jogging.provider.api.motions.JoggingMapper;
import com.quatelor.mastering.provider.algorithms.mmd.MasteringAlgorithmMmd;
import com.quatelor.mastering.provider.algorithms.mmd.MmdIiwaMasteringConfiguration;
import com.quatelor.mastering.provider.exceptions.MasteringException;
import com.quatelor.mastering.provider.motions.JointStopCondition;
import com.quatelor.mastering.provider.motions.MasteringJointJoggingMotion;
import com.quatelor.mastering.provider.motions.MasteringJointJoggingMotionMapper;
import com.quatelor.mastering.provider.motions.MasteringPTP;
import com.quatelor.mastering.provider.motions.MasteringPtpMapper;
import com.quatelor.mastering.provider.preconditions.AutomaticMasteringPrecondition;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SsrExecutionException;
import com.quatelor.roboticsAPI.controllerModel.sunrise.mapping.SunriseMappingToken;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.MasteringCheckData;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.PositionRange;
import com.quatelor.roboticsAPI.deviceModel.MasteringAction;
import com.quatelor.roboticsAPI.deviceModel.MasteringActionsInfo;
import com.quatelor.roboticsAPI.deviceModel.MasteringDeviceState;
import com.quatelor.roboticsAPI.deviceModel.MasteringFailedReason;
import com.quatelor.roboticsAPI.deviceModel.MasteringMethod;
import com.quatelor.roboticsAPI.deviceModel.OperationMode;
import com.quatelor.roboticsAPI.deviceModel.ToolOffsetValidity;
import com.quatelor.roboticsAPI.motionModel.SplineJP;
import com.quatelor.roboticsAPI.params.RobotParameterSet;

import java.util.Arrays;
import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * One test for each operation of the provider, on the simulated robot.
 */
class MasteringProviderTest extends MasteringProviderTestBase
{
	@Test
	void statusReportsMasteringStatesRangesAndCouplings() throws Exception
	{
		// Joint 0 at 1 degree lies in the mastering range and joint 1 at 30 degrees in the
		// positive range; the range assertions below depend on these start angles.
		robot.setStartAngles(Math.toRadians(1), Math.toRadians(30), 0, 0, 0, 0, 0);
		// Couples joint 3 to joint 2. getCoupledJointsInfo then gives [3] for joint 2 and an empty
		// array, not null, for joints without couplings.
		positionMastering.couple(2, 3);
		provider.masterJoint(MasteringMethod.MANUAL, 0, null);

		assertTrue(provider.isJointMastered(0));
		assertFalse(provider.isJointMastered(1));
		assertArrayEquals(new boolean[] { true, false, false, false, false, false, false },
				provider.getMasteringStates());
		// isWithTool follows only whether a tool id was given.
		assertTrue(provider.getMasteringInfo("gripper").isWithTool());
		assertFalse(provider.getMasteringInfo(null).isWithTool());
		assertEquals(MasteringDeviceState.JOINT_IN_MASTERING_RANGE, provider.getMasteringDeviceState());
		assertEquals(PositionRange.MASTERING_RANGE, provider.getPositionRange(0));
		assertEquals(PositionRange.POSITIVE_RANGE, provider.getPositionRange(1));
		assertArrayEquals(new int[] { 3 }, provider.getCoupledJointsInfo().get(2));
		assertArrayEquals(new int[0], provider.getCoupledJointsInfo().get(0));
	}

	@Test
	void supportedMasteringMethodsAreThoseOfTheSelector()
	{
		assertEquals(Arrays.asList(MasteringMethod.MANUAL, MasteringMethod.AUTOMATIC, MasteringMethod.EMD),
				provider.getSupportedMasteringMethods());
	}

	@Test
	void executableActionsFollowMethodAndState() throws Exception
	{
		// One MasteringActionsInfo per joint, seven on this robot.
		final MasteringActionsInfo[] manual = provider.getExecutableMasteringActionsInfo(MasteringMethod.MANUAL, null);
		assertEquals(7, manual.length);
		assertTrue(isEnabled(manual, 0, MasteringAction.MASTER));
		assertFalse(isEnabled(manual, 0, MasteringAction.UNMASTER));
		assertTrue(isEnabled(provider.getExecutableMasteringActionsInfo(MasteringMethod.EMD, null), 0,
				MasteringAction.MASTER));

		// With every joint mastered and a tool given, AUTOMATIC enables unmastering and tool
		// learning but not mastering, remastering or relearning. CHECK_MASTERING is checked
		// without a tool, and MANUAL with a tool offers no learning.
		masterAllJointsWhereTheyStand();
		final MasteringActionsInfo[] automatic = provider.getExecutableMasteringActionsInfo(MasteringMethod.AUTOMATIC,
				"gripper");
		assertTrue(isEnabled(automatic, 2, MasteringAction.UNMASTER));
		assertFalse(isEnabled(automatic, 2, MasteringAction.MASTER));
		assertTrue(isEnabled(automatic, 2, MasteringAction.LEARN_TOOL_OFFSET));
		assertFalse(isEnabled(automatic, 2, MasteringAction.RELEARN_TOOL_OFFSET));
		assertFalse(isEnabled(automatic, 2, MasteringAction.REMASTER));
		assertTrue(isEnabled(provider.getExecutableMasteringActionsInfo(MasteringMethod.AUTOMATIC, null), 2,
				MasteringAction.CHECK_MASTERING));
		assertFalse(isEnabled(provider.getExecutableMasteringActionsInfo(MasteringMethod.MANUAL, "gripper"), 2,
				MasteringAction.LEARN_TOOL_OFFSET));
	}

	@Test
	void manualMasteringTakesTheCurrentPosition() throws Exception
	{
		// Joint 1 stands at 1 degree with a 2-degree encoder error. Manual mastering takes the
		// spot where it stands as zero, so it reads 0 afterwards and no encoder references are
		// stored.
		robot.setStartAngles(0, Math.toRadians(1), 0, 0, 0, 0, 0);
		robot.setEncoderError(1, Math.toRadians(2));

		provider.masterJoint(MasteringMethod.MANUAL, 1, null);

		assertTrue(provider.isJointMastered(1));
		assertEquals(0, reading(1), EPSILON);
		assertFalse(provider.getMasteringInfo(null).hasEncoderReferences(1));
	}

	@Test
	void automaticMasteringFindsTheNotchAndReturnsToTheDefaultPosition() throws Exception
	{
		// Same setup as the example. The AUTOMATIC search zeroes the encoder error and stores
		// encoder references, and the joint ends reading 0.
		robot.setStartAngles(0, 0, 0, Math.toRadians(20), 0, 0, 0);
		robot.setEncoderError(3, Math.toRadians(3));

		provider.masterJoint(MasteringMethod.AUTOMATIC, 3, null);

		assertTrue(provider.isJointMastered(3));
		assertTrue(provider.getMasteringInfo(null).hasEncoderReferences(3));
		assertEquals(0, robot.getEncoderError(3), EPSILON);
		assertEquals(0, reading(3), EPSILON);
	}

	@Test
	void automaticMasteringRunsWithTheIiwaConfiguration() throws Exception
	{
		robot.setStartAngles(0, 0, 0, Math.toRadians(20), 0, 0, 0);
		robot.setEncoderError(3, Math.toRadians(3));

		// Runs the algorithm directly, not through the selector, with the robot passed for both
		// device arguments. The provider still sees joint 3 as mastered because both work on the
		// same simulated robot.
		new MasteringAlgorithmMmd(robot, robot, executionService, MmdIiwaMasteringConfiguration.create())
				.master(3, null);

		assertTrue(provider.isJointMastered(3));
		assertEquals(0, reading(3), EPSILON);
	}

	@Test
	void emdMasteringFindsTheNotchInTheMasteringRange() throws Exception
	{
		// EMD starts inside the mastering range at 1 degree with a half-degree error and ends with
		// zero error and a reading of 0.
		robot.setStartAngles(Math.toRadians(1), 0, 0, 0, 0, 0, 0);
		robot.setEncoderError(0, Math.toRadians(0.5));

		provider.masterJoint(MasteringMethod.EMD, 0, null);

		assertTrue(provider.isJointMastered(0));
		assertEquals(0, robot.getEncoderError(0), EPSILON);
		assertEquals(0, reading(0), EPSILON);
	}

	@Test
	void remasteringCorrectsADriftedEncoder() throws Exception
	{
		// Joint 2 is mastered, then drifts by 0.5 degrees; remastering brings its encoder error
		// back to 0.
		masterAllJointsWhereTheyStand();
		robot.setEncoderError(2, Math.toRadians(0.5));

		provider.remasterJoint(MasteringMethod.AUTOMATIC, 2, null);

		assertTrue(provider.isJointMastered(2));
		assertEquals(0, robot.getEncoderError(2), EPSILON);
	}

	@Test
	void unmasteringUnmastersCoupledJointsLastToFirstBeforeTheJoint() throws Exception
	{
		// Couples joints 4 and 5 to joint 2. Unmastering joint 2 must request 5, then 4, then 2,
		// so coupled joints go in reverse order before the joint itself. Counting from before
		// ignores the requests made during setup.
		positionMastering.couple(2, 4, 5);
		masterAllJointsWhereTheyStand();
		final int before = positionMastering.getUnmasterRequests().size();

		provider.unmasterJoint(2);

		assertArrayEquals(new boolean[] { true, true, false, true, false, false, true },
				provider.getMasteringStates());
		final List<Integer> requests = positionMastering.getUnmasterRequests();
		assertEquals(Arrays.asList(5, 4, 2), requests.subList(before, requests.size()));
	}

	@Test
	void toolOffsetIsLearnedAndRelearned() throws Exception
	{
		masterAllJointsWhereTheyStand();
		// A 0.3-degree error is stored as the gripper's offset on joint 2 and rated VALID. After
		// the error grows to 2 degrees, relearning still stores 2 degrees but rates it INVALID,
		// and it leaves no standard position controller request for that joint.
		robot.setEncoderError(2, Math.toRadians(0.3));

		assertEquals(ToolOffsetValidity.VALID, provider.learnToolOffset(MasteringMethod.AUTOMATIC, 2, "gripper"));
		assertEquals(Math.toRadians(0.3), provider.getMasteringConfiguration("gripper").getToolOffset(2), EPSILON);

		robot.setEncoderError(2, Math.toRadians(2));
		assertEquals(ToolOffsetValidity.INVALID,
				provider.relearnToolOffset(MasteringMethod.AUTOMATIC, 2, "gripper"));
		assertEquals(Math.toRadians(2), provider.getMasteringConfiguration("gripper").getToolOffset(2), EPSILON);
		assertFalse(positionMastering.isStandardPositionControllerRequested(2));
	}

	@Test
	void checkReportsTheDeviationAndTheToolOffsetOnlyWhenAskedFor() throws Exception
	{
		masterAllJointsWhereTheyStand();
		// An encoder error of 0.2 degrees less the 0.15-degree tool offset gives the 0.05-degree
		// deviation that both checks report. Only checkMasteringAndToolOffset fills
		// relearnToolOffsetInfo; the plain check leaves it null.
		robot.setEncoderError(2, Math.toRadians(0.2));
		provider.updateToolOffset(MasteringMethod.AUTOMATIC, 2, "gripper", Math.toRadians(0.15));

		final MasteringCheckData check = provider.checkMastering(MasteringMethod.AUTOMATIC, 2, "gripper");
		assertEquals(Math.toRadians(0.05), check.getMasteringCheckResult().deviation, EPSILON);
		assertNull(check.getMasteringCheckResult().relearnToolOffsetInfo);

		final MasteringCheckData withTool = provider.checkMasteringAndToolOffset(MasteringMethod.AUTOMATIC, 2,
				"gripper");
		assertEquals(Math.toRadians(0.05), withTool.getMasteringCheckResult().deviation, EPSILON);
		assertEquals(ToolOffsetValidity.VALID, withTool.getMasteringCheckResult().relearnToolOffsetInfo);
	}

	@Test
	void updateMasteringWritesThePositionAndUnmastersCoupledJoints() throws Exception
	{
		// Couples joint 6 to joint 1 and masters joint 6 by hand. Updating joint 1 then writes 0.2
		// rad as its reading, masters it and unmasters the coupled joint 6.
		robot.setStartAngles(0, Math.toRadians(5), 0, 0, 0, 0, 0);
		positionMastering.couple(1, 6);
		provider.masterJoint(MasteringMethod.MANUAL, 6, null);

		provider.updateMastering(MasteringMethod.AUTOMATIC, 1, null, 0.2, 0, 0);

		assertEquals(0.2, reading(1), EPSILON);
		assertTrue(provider.isJointMastered(1));
		assertFalse(provider.isJointMastered(6));
	}

	@Test
	void updateToolOffsetWritesTheOffset() throws Exception
	{
		// No joint is mastered here, yet the offset is written; it is set for joint 2 only, and
		// joint 1 has none.
		provider.updateToolOffset(MasteringMethod.AUTOMATIC, 2, "gripper", 0.01);

		assertEquals(0.01, provider.getMasteringConfiguration("gripper").getToolOffset(2), EPSILON);
		assertFalse(provider.getMasteringConfiguration("gripper").hasToolOffset(1));
	}

	@Test
	void moveToMamesMovesTheJointToItsMamesPosition() throws Exception
	{
		// Joint 2 starts 10 degrees away and reads 0 once it reaches its MAMES position.
		robot.setStartAngles(0, 0, Math.toRadians(10), 0, 0, 0, 0);

		provider.moveToMamesIfRequired(MasteringMethod.AUTOMATIC, 2);

		assertEquals(0, reading(2), EPSILON);
	}

	@Test
	void toolsAreListedAndDeleted() throws Exception
	{
		// Two tools are listed as a, b. After deleting a, only b is listed, and asking for a's
		// configuration throws SsrExecutionException.
		provider.updateToolOffset(MasteringMethod.AUTOMATIC, 0, "a", 0.01);
		provider.updateToolOffset(MasteringMethod.AUTOMATIC, 0, "b", 0.02);
		assertEquals(Arrays.asList("a", "b"), provider.getToolIds());

		provider.deleteTool("a");

		assertEquals(Arrays.asList("b"), provider.getToolIds());
		assertThrows(SsrExecutionException.class, () -> provider.getMasteringConfiguration("a"));
	}

	@Test
	void saveOnDeviceKeepsACopyOfTheMastering() throws Exception
	{
		// The saved copy still shows joint 0 mastered after it is unmastered, so saveOnDevice
		// stores a snapshot, not a live view.
		provider.masterJoint(MasteringMethod.MANUAL, 0, null);

		provider.saveOnDevice();
		provider.unmasterJoint(0);

		assertTrue(positionMastering.getSavedMasteringInfo().isJointMastered(0));
		assertFalse(provider.isJointMastered(0));
	}

	@Test
	void hmiAsSourceAllowsMasteringWithAToolAndDisablesRemasteringAndToolActions() throws Exception
	{
		// Without HMI as source, AUTOMATIC with a tool disables MASTER. With HMI it is enabled and
		// the flag reaches the position mastering, but after mastering, REMASTER and
		// LEARN_TOOL_OFFSET stay disabled and remasterJoint is refused.
		assertFalse(isEnabled(provider.getExecutableMasteringActionsInfo(MasteringMethod.AUTOMATIC, "gripper"), 0,
				MasteringAction.MASTER));

		provider.setIsHmiSourceOfMastering(true);

		assertTrue(provider.isHmiSourceOfMastering());
		assertTrue(isEnabled(provider.getExecutableMasteringActionsInfo(MasteringMethod.AUTOMATIC, "gripper"), 0,
				MasteringAction.MASTER));
		assertTrue(positionMastering.isHmiSourceOfMastering());
		masterAllJointsWhereTheyStand();
		final MasteringActionsInfo[] actions = provider.getExecutableMasteringActionsInfo(MasteringMethod.AUTOMATIC,
				"gripper");
		assertFalse(isEnabled(actions, 0, MasteringAction.REMASTER));
		assertFalse(isEnabled(actions, 0, MasteringAction.LEARN_TOOL_OFFSET));
		final MasteringException e = assertThrows(MasteringException.class,
				() -> provider.remasterJoint(MasteringMethod.AUTOMATIC, 0, null));
		assertEquals(MasteringFailedReason.ACTION_NOT_ALLOWED_IN_CURRENT_STATE, e.getResult());
	}

	@Test
	void operationModePreconditionsAdmitTheirModesOnly() throws Exception
	{
		// In AUT mode the reduced-speed precondition refuses with WRONG_OPERATION_MODE and joint 0
		// stays unmastered. A second provider with the automatic precondition on the same robot
		// masters it, which the first provider then reports.
		robot.getController().setOperationMode(OperationMode.AUT);

		final MasteringException e = assertThrows(MasteringException.class,
				() -> provider.masterJoint(MasteringMethod.MANUAL, 0, null));
		assertEquals(MasteringFailedReason.WRONG_OPERATION_MODE, e.getResult());
		assertFalse(provider.isJointMastered(0));

		createProvider(new AutomaticMasteringPrecondition(robot)).masterJoint(MasteringMethod.MANUAL, 0, null);
		assertTrue(provider.isJointMastered(0));
	}

	@Test
	void mappersPrepareMasteringMotionsForTheController()
	{
		// The PTP mapper tags the token IGNORE_MASTERING_STATE and wraps the single motion in a
		// SplineJP that carries its 0.2 relative joint velocity.
		final MasteringPTP ptp = new MasteringPTP(new JointPosition(0, 0, 0, 0, 0, 0, 0)).setJointVelocityRel(0.2);
		final SunriseMappingToken ptpToken = new MasteringPtpMapper().mapMotion(ptp);
		assertTrue(ptpToken.hasTag("IGNORE_MASTERING_STATE"));
		final SplineJP spline = (SplineJP) ptpToken.getCurrentSPR().getSpline();
		assertEquals(Arrays.asList(ptp), spline.getMotions());
		assertEquals(0.2, spline.getParams().get(RobotParameterSet.VELOCITY_JOINT_PARAM), EPSILON);

		// The condition holds while joint index 2 is above -0.5. The jogging mapper passes the
		// same condition object through, along with the velocities, IS_MASTERING_MOTION set to 1
		// and IGNORE_KCP_KEYS true.
		final JointStopCondition stop = new JointStopCondition().validIfGreaterThan(2, -0.5);
		final MasteringJointJoggingMotion jog = new MasteringJointJoggingMotion(new double[] { 0, 0, -0.3 }, 1, true);
		jog.breakWhen(stop);
		final SunriseMappingToken.ActiveDevice device = new MasteringJointJoggingMotionMapper().mapMotion(jog)
				.getCurrentSPR().getActiveDevice();
		assertEquals(1, device.getParameter("IS_MASTERING_MOTION"));
		assertArrayEquals(new double[] { 0, 0, -0.3 }, (double[]) device.getParameter(JoggingMapper.JOINT_VELOCITIES));
		assertSame(stop, device.getParameter(JoggingMapper.BREAK_CONDITION));
		assertEquals(true, device.getParameter(JoggingMapper.IGNORE_KCP_KEYS));
	}
}
