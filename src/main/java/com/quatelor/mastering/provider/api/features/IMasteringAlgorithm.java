package com.quatelor.mastering.provider.api.features;

import com.quatelor.mastering.provider.api.exception.MasteringException;

import java.util.List;

/**
 * The IMasteringAlgorithm interface defines methods to control mastering
 * algorithms for robots.
 */
public interface IMasteringAlgorithm {

	/**
	 * Moves the axis to a position which can be safely reached for an
	 * immediately following mastering of the Axis.
	 * <p>
	 * This method may trigger a motion to another position.
	 *
	 * @param axisNum
	 *            the axis ID
	 * @throws MasteringException
	 *             if the pre-mastering position could not be reached.
	 */
	void searchPreMasteringPosition(final int axisNum) throws MasteringException;

	/**
	 * Executes one mastering option for the axis once.
	 *
	 * @param axisNum
	 *            the ID of the axis.
	 * @return A list of Integers of the axes which are currently NOT mastered.
	 * @throws MasteringException
	 *             if mastering of the axis failed; the MasteringResult in the
	 *             exception describes the reason.
	 */
	List<Integer> masterAxis(final int axisNum) throws MasteringException;

}
