package com.quatelor.mastering.provider.api.features;

import com.quatelor.mastering.provider.api.exception.MasteringException;
import com.quatelor.roboticsAPI.deviceModel.MasteringDeviceState;
import com.quatelor.roboticsAPI.deviceModel.MasteringMethod;

import java.util.List;

/**
 * The Interface similar to common robot's mastering device with ability to
 * master one of the robot's axis by a specified mastering method.
 */
public interface IMastering {

    /**
     * Executes mastering of an axis via the given mastering method.<br>
     * This method moves the axis if possible to a defined pre-mastering
     * position before executing mastering.
     *
     * @param method  the mastering method
     * @param axisNum the axis number
     * @return the list with unmastered axis numbers
     * @throws MasteringException is actual mastering of an axis via the given mastering method failed
     */
    List<Integer> masterAxis(MasteringMethod method, int axisNum) throws MasteringException;

    /**
     * Unmasters axis for later mastering on this axis specified by number.
     *
     * @param axisNum the axis number
     * @return the list with unmastered axis numbers
     * @throws MasteringException is actual unmastering of an axis failed
     */
    List<Integer> unmasterRobotAxis(int axisNum) throws MasteringException;

    /**
     * Checks if is the specified robot axis is mastered.
     *
     * @param axisNum the axis number
     * @return true, if is axis mastered
     */
    boolean isAxisMastered(int axisNum);

    /**
     * Returns the masteringDeviceState of an axis specified by number.
     *
     * @return the current mastering state
     */
    MasteringDeviceState getMasteringDeviceState();
}
