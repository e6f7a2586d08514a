/*
 * Gives each test a fresh simulated robot, its simulated position mastering, a motion execution
 * with both mastering mappers and a provider built with the reduced-speed precondition. It adds
 * helpers to master every joint, read a joint and look up whether an action is enabled. JUnit runs
 * the setup before every test, so no state carries over between tests.
 */
package com.quatelor.mastering.provider;

import com.quatelor.mastering.provider.motions.MasteringJointJoggingMotionMapper;
import com.quatelor.mastering.provider.motions.MasteringPtpMapper;
import com.quatelor.mastering.provider.preconditions.IMasteringPrecondition;
import com.quatelor.mastering.provider.preconditions.ReducedSpeedPrecondition;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.IPositionMastering;
import com.quatelor.roboticsAPI.deviceModel.MasteringAction;
import com.quatelor.roboticsAPI.deviceModel.MasteringActionEnabledInfo;
import com.quatelor.roboticsAPI.deviceModel.MasteringActionsInfo;
import com.quatelor.roboticsAPI.deviceModel.MasteringMethod;
import com.quatelor.simulation.SimulatedMotionExecution;
import com.quatelor.simulation.SimulatedPositionMastering;
import com.quatelor.simulation.SimulatedRobot;

import org.junit.jupiter.api.BeforeEach;

/**
 * Joins a MasteringProvider to a simulated robot as the example (and the controller) does.
 */
abstract class MasteringProviderTestBase
{
	/**
	 * Tolerance for comparing angles in radians; tight enough that the results must match exactly.
	 */
	static final double EPSILON = 1e-9;

	SimulatedRobot robot;
	SimulatedPositionMastering positionMastering;
	SimulatedMotionExecution executionService;
	MasteringProvider provider;

	@BeforeEach
	void joinProviderToSimulatedRobot()
	{
		robot = new SimulatedRobot("LBR");
		positionMastering = robot.getPositionMastering();
		executionService = new SimulatedMotionExecution();
		executionService.registerMapper(new MasteringJointJoggingMotionMapper());
		executionService.registerMapper(new MasteringPtpMapper());
		provider = createProvider(new ReducedSpeedPrecondition(robot));
	}

	/**
	 * Lets a test build another provider with a different precondition on the same robot,
	 * execution service and selector methods. setRobot is called before the provider is returned.
	 */
	MasteringProvider createProvider(final IMasteringPrecondition precondition)
	{
		final MasteringProvider newProvider = new MasteringProvider(executionService,
				new MasteringAlgorithmSelector(robot, MasteringMethod.MANUAL, MasteringMethod.AUTOMATIC,
						MasteringMethod.EMD),
				robot.getCapability(IPositionMastering.class), precondition);
		newProvider.setRobot(robot);
		return newProvider;
	}

	/**
	 * Masters every joint where it stands, at its notch when it stands at actual angle 0, with
	 * encoder references.
	 */
	void masterAllJointsWhereTheyStand() throws Exception
	{
		for (int i = 0; i < robot.getJointCount(); i++)
		{
			// Masters each joint through updateMastering with AUTOMATIC, no tool and all position
			// values 0. Unlike manual mastering, this leaves encoder references in place for the
			// tool and check tests.
			provider.updateMastering(MasteringMethod.AUTOMATIC, i, null, 0, 0, 0);
		}
	}

	double reading(final int jointIndex)
	{
		return robot.getCurrentJointPosition().get(jointIndex);
	}

	static boolean isEnabled(final MasteringActionsInfo[] actions, final int jointIndex, final MasteringAction action)
	{
		// Scans the joint's listed actions. If the action is missing, it throws AssertionError, so
		// an absent entry fails the test instead of reading as disabled.
		for (final MasteringActionEnabledInfo info : actions[jointIndex].actionEnabledInfo)
		{
			if (info.action == action)
			{
				return info.enabled;
			}
		}
		throw new AssertionError(action + " not listed");
	}
}
