package com.quatelor.mastering.provider.algorithms.mmd;

import com.quatelor.mastering.provider.exceptions.MasteringException;

/**
 * Interface to find the position of a joint suitable for automatic mastering.
 */
public interface IPreMasteringPositionFinder
{
	/**
	 * Searches a valid pre-mastering position for the joint.
	 * 
	 * @param jointIndex
	 *            the 0-based joint index
	 * @throws MasteringException
	 *            if no pre-mastering position could be reached
	 */
	void searchPreMasteringPosition(final int jointIndex) throws MasteringException;
}
