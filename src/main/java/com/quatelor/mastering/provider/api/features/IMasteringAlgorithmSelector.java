package com.quatelor.mastering.provider.api.features;

import com.quatelor.roboticsAPI.deviceModel.MasteringMethod;
import com.quatelor.roboticsAPI.deviceModel.Robot;

import java.util.List;

/**
 * Defines the available algorithm selector methods.
 * <br>
 * Depending on the requested operation (by its intended activation), the appropriate
 * algorithm will be selected that is capable of carrying the mastering
 * operation through. Each algorithm is specific to one robot.
 *
 */
public interface IMasteringAlgorithmSelector
{

   /**
    * Answers which mastering methods are available for the given robot.
    *
    * @param robot
    *           the robot for which the information is supposed to be acquired.
    *
    * @return all supported mastering methods.
    */
   public List<MasteringMethod> getSupportedMasteringMethods(Robot robot);


   /**
    * Checks whether the given mastering method is supported for the given
    * robot.
    *
    * @param robot
    *           the robot for which the information is supposed to be acquired.;
    * @param masteringMethod
    *           the mastering method for which the information is supposed to
    *           be acquired.
    *
    * @return true if the mastering method is supported, false otherwise.
    */
   public boolean supportsMasteringMethod(Robot robot, MasteringMethod masteringMethod);


   /**
    * Answers the appropriate mastering algorithm for the given robot and
    * method.
    *
    * @param robot
    *           the robot for which the algorithm is requested;
    * @param masteringMethod
    *           the mastering method for which the algorithm is requested;
    *
    * @return the appropriate mastering algorithm.
    */
   public IMasteringAlgorithm getAlgorithm(final Robot robot, final MasteringMethod masteringMethod);

}
