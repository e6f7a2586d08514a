/*
 * Performs manual mastering of a robot axis by delegating to a PositionMastering created for the
 * robot at construction. masterAxis rejects an axis that is already mastered; otherwise it asks
 * the helper to set the position reference and returns that helper's list. Helper failures are
 * rethrown as MasteringException carrying a result code. The pre-mastering search step does no
 * work here and only logs.
 */
package com.quatelor.mastering.provider.api.features;

import com.quatelor.mastering.provider.api.exception.MasteringException;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.IPositionMastering;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.PositionMastering;
import com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering.PositionMasteringException;
import com.quatelor.roboticsAPI.deviceModel.MasteringResult;
import com.quatelor.roboticsAPI.deviceModel.Robot;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Adapter for transforming between manual mastering and the boilerplate method as defined in the Java interface.
 *
 */

public class MasteringAlgorithmManual implements IMasteringAlgorithm
{

   private static final Logger LOG = LoggerFactory.getLogger(MasteringAlgorithmManual.class);

   /**
    * Bound to the robot given to the constructor; every mastering call on this instance goes
    * through it.
    */
   private final IPositionMastering _positionMastering;

   /**
    * @param robot The robot to create the algorithm for;
    * @return the Algorithm instance for the given robot;
    */
   public static MasteringAlgorithmManual instanceFor(final Robot robot)
   {
      return new MasteringAlgorithmManual(robot);
   }


   MasteringAlgorithmManual(Robot robot)
   {
      this._positionMastering = new PositionMastering(robot);
   }


   /**
    * {@inheritDoc}
    */
   @Override
   public List<Integer> masterAxis(final int axisID) throws MasteringException
   {
      // Checked first, so an already mastered axis fails with ALREADY_MASTERED and
      // setPositionReference is never reached for it.
      if (_positionMastering.isAxisMastered(axisID)) {
         throw new MasteringException(MasteringResult.ALREADY_MASTERED);
      }

      try {
         return _positionMastering.setPositionReference(axisID);
      }
      catch (PositionMasteringException e) {
         // The PositionMasteringException is kept as the cause, while callers only have to handle
         // MasteringException.
         throw new MasteringException(MasteringResult.SET_NEW_POSITION_VALUE_FOR_NOTCH_POSITION_FAILED, e);
      }
   }


   @Override
   public void searchPreMasteringPosition(int axisID)
   {
      // Manual mastering needs no search, so this only logs and leaves the axis untouched.
      LOG.info("Mastering: Skipping searchPreMasteringPosition for Axis #{} because of manual mastering method", axisID);

   }

}
