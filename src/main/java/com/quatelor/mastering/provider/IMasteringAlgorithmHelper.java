package com.quatelor.mastering.provider;

import com.quatelor.geometry.LoadData;
import com.quatelor.motion.IMotion;
import com.quatelor.motion.IMotionContainer;
import com.quatelor.motion.IMotionContainerListener;

/**
 * Interface which exposes helper method calls for the different {@link IMasteringAlgorithm} implementations.
 * 
 */
public interface IMasteringAlgorithmHelper
{
	/**
	 * Moves the robot using this Motion. Blocks until motion is finished or canceled. If a physical MoveCommand is
	 * canceled exception is thrown. If the motion object (motion or motionBatch) is canceled null is returned.
	 * 
	 * @param motion
	 *            you want to execute
	 * @return the moved motion container
	 */
	IMotionContainer move(final IMotion motion);

	/**
	 * Non-blocking move of the robot. Returns immediately to subsequent Java code.
	 * 
	 * @param motion
	 *            you want to execute
	 * @param motionContainerListener
	 *            the init and move end listener
	 * @return the moved motion container immediately
	 */
	IMotionContainer moveAsync(final IMotion motion, final IMotionContainerListener motionContainerListener);

	/**
	 * Calculates the timeout needed to keep position.
	 * 
	 * @return
	 */
	double setMasteringMaintainingTimeout();

	/**
	 * Sets the maintaining timeout to keep position after the first brake opens, for moveToRelative.
	 * 
	 * @param timeoutMillis
	 */
	void setMaintainingTimeout(double timeoutMillis);

	/**
	 * Wait until the brakes are closed.
	 */
	void waitForClosedBrakes();

	/**
	 * Cancels all open moves and waits so long, that they have been canceled. (RPC: Remote Program Call)
	 * 
	 */
	void cancelAll();

	/**
	 * @return the currently cached load data that can be used for calculations.
	 */
	LoadData getAttachedLoadData();
}
