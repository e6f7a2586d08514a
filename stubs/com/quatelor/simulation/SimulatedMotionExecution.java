/* Stand-in for the controller's motion execution (a device): a plain simulation that lets the project's code run. */
package com.quatelor.simulation;

import com.quatelor.condition.ICondition;
import com.quatelor.device.common.JointPosition;
import com.quatelor.geometry.SpatialObject;
import com.quatelor.jogging.provider.api.motions.JoggingMapper;
import com.quatelor.mastering.provider.motions.DoubleRange;
import com.quatelor.mastering.provider.motions.JointStopCondition;
import com.quatelor.motion.IMotion;
import com.quatelor.motion.IMotionContainer;
import com.quatelor.motion.IMotionContainerListener;
import com.quatelor.motion.execution.IMotionExecutionService;
import com.quatelor.resource.IResource;
import com.quatelor.roboticsAPI.controllerModel.sunrise.mapping.MotionMapper;
import com.quatelor.roboticsAPI.controllerModel.sunrise.mapping.SunriseMappingToken;
import com.quatelor.roboticsAPI.motionModel.IJointMotionWithDestination;
import com.quatelor.roboticsAPI.motionModel.SplineJP;
import com.quatelor.roboticsAPI.motionModel.SplineMotion;
import com.quatelor.roboticsAPI.params.RobotParameterSet;
import com.quatelor.threading.ThreadInterruptedException;
import com.quatelor.threading.ThreadUtil;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Executes motions on a simulated robot. Each motion is mapped by the mapper registered for its
 * class, then run on a thread of its own in steps of 5 ms: a jog moves its joints at velocity x
 * override x maximum joint speed until its break condition breaks it or it is cancelled; a PTP
 * moves the joints to its destination.
 */
public class SimulatedMotionExecution implements IMotionExecutionService
{
	private static final long STEP_MS = 5;
	private static final double STEP_SECS = STEP_MS / 1000.0;

	private final List<MotionMapper> _mappers = new CopyOnWriteArrayList<MotionMapper>();
	private final List<Container> _running = new CopyOnWriteArrayList<Container>();

	public void registerMapper(final MotionMapper mapper)
	{
		_mappers.add(mapper);
	}

	@Override
	public IMotionContainer executeMotion(final IResource device, final SpatialObject frame, final IMotion motion,
			final IMotionContainerListener listener)
	{
		final IMotionContainer container = executeMotionAsync(device, frame, motion, listener);
		container.await();
		return container;
	}

	@Override
	public IMotionContainer executeMotionAsync(final IResource device, final SpatialObject frame,
			final IMotion motion, final IMotionContainerListener listener)
	{
		final SunriseMappingToken token = mapperFor(motion).mapMotion(motion);
		final Container container = new Container();
		_running.add(container);
		final Thread thread = new Thread(() -> run((SimulatedRobot) device, motion, token, listener, container),
				"Simulated motion " + motion);
		thread.setDaemon(true);
		thread.start();
		return container;
	}

	@Override
	public void cancelAll()
	{
		for (final Container container : _running)
		{
			container.cancel();
			container.awaitEnd();
		}
	}

	private MotionMapper mapperFor(final IMotion motion)
	{
		for (final MotionMapper mapper : _mappers)
		{
			if (mapper.getMappingTypes().contains(motion.getClass()))
			{
				return mapper;
			}
		}
		throw new IllegalArgumentException("No mapper registered for " + motion.getClass().getName());
	}

	private void run(final SimulatedRobot robot, final IMotion motion, final SunriseMappingToken token,
			final IMotionContainerListener listener, final Container container)
	{
		try
		{
			if (listener != null)
			{
				listener.motionStarted(container, motion);
			}
			final SplineMotion<?> spline = token.getCurrentSPR().getSpline();
			if (spline != null)
			{
				runSpline(robot, (SplineJP) spline, token, container);
			}
			else
			{
				runJog(robot, token.getCurrentSPR().getActiveDevice(), container);
			}
		}
		catch (final RuntimeException e)
		{
			container._failure = e;
		}
		finally
		{
			_running.remove(container);
			container._end.countDown();
		}
	}

	private static void runJog(final SimulatedRobot robot, final SunriseMappingToken.ActiveDevice jog,
			final Container container)
	{
		final double[] velocities = (double[]) jog.getParameter(JoggingMapper.JOINT_VELOCITIES);
		final double override = (Double) jog.getParameter(JoggingMapper.OVERRIDE);
		final ICondition breakCondition = (ICondition) jog.getParameter(JoggingMapper.BREAK_CONDITION);
		final DoubleRange[] validRanges = breakCondition instanceof JointStopCondition
				? ((JointStopCondition) breakCondition).getRanges() : new DoubleRange[0];
		final double[] next = new double[robot.getJointCount()];
		while (!container._cancelled)
		{
			for (int i = 0; i < next.length; i++)
			{
				next[i] = robot.getActualAngle(i) + velocities[i] * override * robot.getMaxJointSpeed(i) * STEP_SECS;
			}
			for (int i = 0; i < validRanges.length; i++)
			{
				final double reading = next[i] + robot.getEncoderError(i);
				if (validRanges[i] != null && (reading < validRanges[i].getMin() || reading > validRanges[i].getMax()))
				{
					return;
				}
			}
			robot.moveTo(next);
			ThreadUtil.milliSleep(STEP_MS);
		}
	}

	/**
	 * Runs the spline's segments one after another; without the tag IGNORE_MASTERING_STATE, every
	 * joint must be mastered.
	 */
	private static void runSpline(final SimulatedRobot robot, final SplineJP spline, final SunriseMappingToken token,
			final Container container)
	{
		if (!token.hasTag("IGNORE_MASTERING_STATE"))
		{
			for (final boolean mastered : robot.getPositionMastering().getMasteringStates())
			{
				if (!mastered)
				{
					throw new IllegalStateException("Spline motions need a mastered robot");
				}
			}
		}
		final RobotParameterSet params = spline.getParams();
		final double velocityRel = params.contains(RobotParameterSet.VELOCITY_JOINT_PARAM)
				? params.get(RobotParameterSet.VELOCITY_JOINT_PARAM) : 1.0;
		for (final SplineMotion<?> segment : spline.getMotions())
		{
			final JointPosition destination = ((IJointMotionWithDestination) segment).getDestination();
			final double[] next = new double[robot.getJointCount()];
			boolean reached = false;
			while (!reached && !container._cancelled)
			{
				reached = true;
				for (int i = 0; i < next.length; i++)
				{
					final double target = destination.get(i) - robot.getEncoderError(i);
					final double step = velocityRel * robot.getMaxJointSpeed(i) * STEP_SECS;
					final double actual = robot.getActualAngle(i);
					next[i] = Math.abs(target - actual) <= step ? target : actual + Math.signum(target - actual) * step;
					reached &= next[i] == target;
				}
				robot.moveTo(next);
				ThreadUtil.milliSleep(STEP_MS);
			}
		}
	}

	private static final class Container implements IMotionContainer
	{
		private final CountDownLatch _end = new CountDownLatch(1);
		private volatile boolean _cancelled;
		private volatile RuntimeException _failure;

		@Override
		public void await()
		{
			awaitEnd();
			throwFailure();
		}

		@Override
		public void await(final long timeout, final TimeUnit unit) throws TimeoutException
		{
			try
			{
				if (!_end.await(timeout, unit))
				{
					throw new TimeoutException();
				}
			}
			catch (final InterruptedException e)
			{
				ThreadInterruptedException.interruptAndThrow(e);
			}
			throwFailure();
		}

		private void awaitEnd()
		{
			try
			{
				_end.await();
			}
			catch (final InterruptedException e)
			{
				ThreadInterruptedException.interruptAndThrow(e);
			}
		}

		private void throwFailure()
		{
			if (_failure != null)
			{
				throw _failure;
			}
		}

		@Override
		public void cancel()
		{
			_cancelled = true;
		}

		@Override
		public boolean isFinished()
		{
			return _end.getCount() == 0;
		}
	}
}
