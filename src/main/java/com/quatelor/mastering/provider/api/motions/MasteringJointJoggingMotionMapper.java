package com.quatelor.mastering.provider.api.motions;

import com.quatelor.jogging.provider.api.motions.JoggingMapper;
import com.quatelor.roboticsAPI.controllerModel.sunrise.mapping.SunriseMappingToken;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * The MasteringJointJoggingMotionMapper derives and extends the JoggingMapper.
 * It injects an additional parameter which indicates to the robot controller
 * that this motion should be used for mastering robot axes.
 *
 */
public class MasteringJointJoggingMotionMapper extends JoggingMapper {

    /**
     * Only this exact class is listed, so a plain JointJoggingMotion is not handled by this
     * mapper.
     */
    private static final Collection<Class<?>> _mappingTypes
            = Collections.unmodifiableCollection(
            Arrays.<Class<?>>asList(MasteringJointJoggingMotion.class));

    @Override
    public Collection<Class<?>> getMappingTypes() {
        return _mappingTypes;
    }

    /**
     * Calls the base class method to initiate mapping, then adds the
     * parameter IS_MASTERING_MOTION to the motion mapping object.
     * 
     * @param info the current SunriseMappingToken
     * 
     */
    @Override
    protected void map(SunriseMappingToken info) {
        super.map(info);
        // Added after super.map has built the mapping. The value 1 marks the motion as a mastering
        // motion for the controller.
        info.getCurrentSPR().getActiveDevice().addParameter("IS_MASTERING_MOTION", 1);
    }
}
