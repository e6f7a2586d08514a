/*
 * Chooses a mastering algorithm per robot, rejecting null: LBR robots get MasteringAlgorithmMMD,
 * every other Robot gets MasteringAlgorithmEMD.
 */
package com.quatelor.mastering.provider.api.features;

import com.quatelor.roboticsAPI.deviceModel.LBR;
import com.quatelor.roboticsAPI.deviceModel.Robot;

public class MasteringAlgorithmSelector {
  
  public static IMasteringAlgorithm getAlgorithm(Robot robot) {
    if (robot == null) {
      throw new IllegalArgumentException("robot is null");
    }

    // Because this is an instanceof test, any subclass of LBR also receives the MMD algorithm.
    if (robot instanceof LBR) {
      return MasteringAlgorithmMMD.instanceFor(robot);
    } else {
      return MasteringAlgorithmEMD.instanceFor(robot);
    }
  }

}
