/*
 * Maps MasteringJointJoggingMotion objects exactly as the base jogging mapper does, then flags the
 * result as a mastering motion by setting IS_MASTERING_MOTION to 1 on the current SPR's active
 * device.
 */
package com.quatelor.mastering.provider.motions;

import com.quatelor.jogging.provider.api.motions.JoggingMapper;
import com.quatelor.roboticsAPI.controllerModel.sunrise.mapping.SunriseMappingToken;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * Implements the mapping for {@link MasteringJointJoggingMotion} motions.<br>
 * Adds the <code>IS_MASTERING_MOTION</code> parameter to the current parameters.
 */
public class MasteringJointJoggingMotionMapper extends JoggingMapper {

    /**
     * Read-only, single-entry list of motion classes handled here, returned unchanged by
     * getMappingTypes.
     */
    private static final Collection<Class<?>> _mappingTypes =
            Collections.unmodifiableCollection(Arrays.<Class<?>>asList(
                    MasteringJointJoggingMotion.class));

    public Collection<Class<?>> getMappingTypes() {
        return _mappingTypes;
    }

    @Override
    protected void map(SunriseMappingToken info) {
        super.map(info);
        // Added only after super.map has finished, on the active device of the current SPR at that
        // point.
        info.getCurrentSPR().getActiveDevice().addParameter("IS_MASTERING_MOTION", 1);
    }
}
