/*
 * Builds a simulated robot whose fourth joint (index 3) starts at 20 degrees with a 3-degree
 * encoder error. It joins a MasteringProvider to a simulated motion execution that has both
 * mastering motion mappers, masters that joint with the AUTOMATIC method, and prints the mastering
 * states, joint reading and encoder error before and after. setRobot is called before masterJoint,
 * as every test setup also does.
 */
package com.quatelor.mastering.example;

import com.quatelor.mastering.provider.MasteringAlgorithmSelector;
import com.quatelor.mastering.provider.MasteringProvider;
import com.quatelor.mastering.provider.exceptions.MasteringException;
import com.quatelor.mastering.provider.motions.MasteringJointJoggingMotionMapper;
import com.quatelor.mastering.provider.motions.MasteringPtpMapper;
import com.quatelor.mastering.provider.preconditions.ReducedSpeedPrecondition;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.IPositionMastering;
import com.quatelor.roboticsAPI.deviceModel.MasteringMethod;
import com.quatelor.simulation.SimulatedMotionExecution;
import com.quatelor.simulation.SimulatedRobot;

import java.util.Arrays;

/**
 * Does the controller's part on a simulated robot and masters one joint with the hall sensor
 * (AUTOMATIC).
 */
public final class MasteringExample
{
	/**
	 * Zero-based index for the robot calls; the printout adds one, so it reads as joint 4.
	 */
	private static final int JOINT_INDEX = 3;

	private MasteringExample()
	{
	}

	public static void main(final String[] args) throws MasteringException
	{
		final SimulatedRobot robot = new SimulatedRobot("LBR");
		// Angles are in radians, one per joint; only joint index 3 starts away from 0.
		robot.setStartAngles(0, 0, 0, Math.toRadians(20), 0, 0, 0);
		robot.setEncoderErrors(0, 0, 0, Math.toRadians(3), 0, 0, 0);

		final SimulatedMotionExecution executionService = new SimulatedMotionExecution();
		executionService.registerMapper(new MasteringJointJoggingMotionMapper());
		executionService.registerMapper(new MasteringPtpMapper());

		final MasteringProvider provider = new MasteringProvider(executionService,
				new MasteringAlgorithmSelector(robot, MasteringMethod.MANUAL, MasteringMethod.AUTOMATIC,
						MasteringMethod.EMD),
				robot.getCapability(IPositionMastering.class), new ReducedSpeedPrecondition(robot));
		provider.setRobot(robot);

		print("Before", provider, robot);
		// null passes no tool id. The test with the same setup expects the joint to read 0 with
		// its encoder error cleared afterwards, so "After" should print 0.000 for both.
		provider.masterJoint(MasteringMethod.AUTOMATIC, JOINT_INDEX, null);
		print("After", provider, robot);
	}

	private static void print(final String when, final MasteringProvider provider, final SimulatedRobot robot)
	{
		// Readings and errors are kept in radians and converted only for printing, rounded to
		// three decimals.
		System.out.printf("%s mastering: states %s, joint %d at %.3f deg (encoder error %.3f deg)%n", when,
				Arrays.toString(provider.getMasteringStates()), JOINT_INDEX + 1,
				Math.toDegrees(robot.getCurrentJointPosition().get(JOINT_INDEX)),
				Math.toDegrees(robot.getEncoderError(JOINT_INDEX)));
	}
}
