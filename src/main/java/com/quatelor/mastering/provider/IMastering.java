package com.quatelor.mastering.provider;

import com.quatelor.mastering.provider.exceptions.MasteringException;
import com.quatelor.roboticsAPI.deviceModel.MasteringDeviceState;
import com.quatelor.roboticsAPI.deviceModel.MasteringMethod;

import java.util.List;

/**
 * Provides the mastering of robot joints. There are different kinds of
 * mastering methods for a robot.
 * 
 */
public interface IMastering {

	/**
	 * Masters the joint with the given mastering method.
	 * 
	 * @param method
	 *            The mastering method to use.
	 * @param jointID
	 *            The index of this joint.
	 * @return The indices of the joints that are unmastered.
	 * @throws MasteringException
	 *             is thrown if mastering fails. More error details are given
	 *             inside.
	 */
	List<Integer> masterJoint(MasteringMethod method, int jointID) throws MasteringException;

	/**
	 * Revokes the mastering of the joint.
	 * 
	 * @param jointID
	 *            The index of this joint.
	 * @return The indices of the joints that are unmastered.
	 * 
	 * @throws MasteringException
	 *             if unmastering fails.
	 */
	List<Integer> unmasterJoint(int jointID) throws MasteringException;

	/**
	 * Tells the calling instance if the joint is mastered.
	 * 
	 * @param jointID
	 *            The index of this joint.
	 * @return <code>true</code> if this joint is mastered; <code>false</code>
	 *         otherwise.
	 */
	boolean isJointMastered(int jointID);

	/**
	 * Returns the current state of the MasteringDevice.
	 * 
	 * @return The current state of the MasteringDevice.
	 */
	MasteringDeviceState getMasteringDeviceState();

	/**
	 * Returns a list of supported MasteringMethods.
	 * 
	 * @return a list of supported MasteringMethods on this robot.
	 */
	List<MasteringMethod> getSupportedMasteringMethods();

}
