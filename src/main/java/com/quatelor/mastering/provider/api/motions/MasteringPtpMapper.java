/*
 * Maps MasteringPTP motions for the controller: it sets the IGNORE_MASTERING_STATE tag on each
 * mapping token, then lets the base spline mapper do the work, supplying the spline to map through
 * createAndCheckSpline. A single motion is wrapped in a one-segment SplineJP that carries the
 * motion's parameters. A motion that is already a SplineJP instead has every segment checked and
 * is rejected with an exception on a nested spline, a control mode, any blending or any stop
 * condition.
 */
package com.quatelor.mastering.provider.api.motions;

import com.quatelor.roboticsAPI.controllerModel.sunrise.mapping.SplineMotionMapper;
import com.quatelor.roboticsAPI.controllerModel.sunrise.mapping.SunriseMappingToken;
import com.quatelor.roboticsAPI.motionModel.SplineJP;
import com.quatelor.roboticsAPI.motionModel.SplineMotion;
import com.quatelor.roboticsAPI.motionModel.SplineMotionJP;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 *
 * ATTENTION: This class is an internal class of the KUKA.Sunrise.OperatingSystem and shall
 * under no circumstances be used by customer applications.
 *
 */
public class MasteringPtpMapper extends SplineMotionMapper {

    private static final Collection<Class<?>> _mappingTypes
            = Collections.unmodifiableCollection(
            Arrays.<Class<?>>asList(MasteringPTP.class));

    @Override
    public Collection<Class<?>> getMappingTypes() {
        return _mappingTypes;
    }

    @Override
    protected void map(SunriseMappingToken info) {
        // The tag is set before super.map, so it is already on the token for the whole base
        // mapping; the value is a fresh Object carrying no data.
        info.setTag("IGNORE_MASTERING_STATE", new Object());
        super.map(info);
    }

    @Override
    protected SplineMotion<?> createAndCheckSpline(SunriseMappingToken info) {
        SplineMotionJP<?> objToMap = (SplineMotionJP<?>) info.getObjectToMap();
        SplineJP spline = null;
        if(!((Object) objToMap instanceof SplineJP)) {
            // For example, a single MasteringPTP takes this branch and becomes a spline of exactly
            // one segment.
            spline = new SplineJP(new SplineMotionJP<?>[]{objToMap});
            // The motion's parameters are added to the wrapper, since the base mapper receives the
            // wrapper instead of the motion itself.
            spline.addParams(objToMap.getParams());
        } else {
            spline  = (SplineJP) (Object) objToMap;
            checkParametersOfSegments(spline);
        }
        return spline;
    }

    private void checkParametersOfSegments(SplineJP spline) {
        List<SplineMotion<?>> motions = spline.getMotions();
        // A null segment list passes with no checks at all.
        if (motions !=null) {
            for (SplineMotion<?> m : motions) {
                checkSplineMotion(m);
            }
            return;
        }
    }

    private void checkSplineMotion(SplineMotion<?> m) {
        checkSplineJP(m);
        checkMode(m);
        checkBlending(m);
        checkStopConditions(m);
    }

    private void checkStopConditions(SplineMotion<?> m) {
        // One segment with a stop condition makes the whole spline fail to map.
        if(m.hasConditions()) {
             throw new IllegalArgumentException("StopConditions for Spline-Segments are not allowed!");
        }
    }

    private void checkBlending(SplineMotion<?> m) {

        if(m.hasBlendingRel() || m.hasBlendingCart() || m.hasBlendingOri()) {
            throw new IllegalArgumentException("Blending for SplineJP-Segments ist not allowed!");
        }
    }

    private void checkMode(SplineMotion<?> m) {

        if (m.getMode() != null) {
            throw new IllegalArgumentException("ControlMode for SplineJP-Segments ist not allowed!");
        }
    }

    private void checkSplineJP(SplineMotion<?> m) {
        if (m instanceof SplineJP) {
            throw new IllegalStateException("A Spline is not allowed to be a segment of another Spline. Only PTP are allowed!");
        }
    }
}
