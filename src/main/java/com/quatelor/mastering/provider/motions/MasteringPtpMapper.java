/*
 * Maps MasteringPTP motions through the spline mapping with the mastering state check turned off.
 * map tags the token and then delegates to the base class. createAndCheckSpline either wraps the
 * motion in a new SplineJP or validates an existing one. In an existing SplineJP, every segment
 * must be a plain motion with no control mode, blending or stop conditions.
 */
package com.quatelor.mastering.provider.motions;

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
 * Mapper for mastering splineJP. Method is overridden to disable check for mastering.
 */
public class MasteringPtpMapper extends SplineMotionMapper {

    private static final Collection<Class<?>> _mappingTypes = Collections
            .unmodifiableCollection(Arrays.<Class<?>>asList(MasteringPTP.class));

    public Collection<Class<?>> getMappingTypes() {
        return MasteringPtpMapper._mappingTypes;
    }

    @Override
    protected void map(SunriseMappingToken info) {
        // The tag IGNORE_MASTERING_STATE disables the mastering state check;
        // any object serves as its value.
        info.setTag("IGNORE_MASTERING_STATE", new Object());
        // The tag is set first so it is already on the token while the base mapping runs.
        super.map(info);
    }

    /**
     * The cast assumes the token holds a SplineMotionJP; any other object fails here with
     * ClassCastException.
     */
    protected SplineMotion<?> createAndCheckSpline(final SunriseMappingToken info) {
        final SplineMotionJP<?> objToMap = (SplineMotionJP<?>) info.getObjectToMap();

        SplineJP spline = null;

        // A motion that is not yet a SplineJP is wrapped in a new one that receives its
        // parameters; segment checks run only on an existing SplineJP.
        if (!((Object) objToMap instanceof SplineJP)) {
            spline = new SplineJP(objToMap);
            spline.addParams(objToMap.getParams());
        } else {
            spline = (SplineJP) (Object) objToMap;

            checkParametersOfSegments(spline);
        }

        return spline;
    }

    private void checkParametersOfSegments(final SplineJP spline) {
        final List<SplineMotion<?>> motions = spline.getMotions();

        // A null segment list is accepted without any check, and an empty list passes the loop
        // unchanged.
        if (motions == null) {
            return;
        }

        for (final SplineMotion<?> m : motions) {
            checkSplineMotion(m);
        }
    }

    /**
     * The first failing check throws, so a nested SplineJP raises IllegalStateException before its
     * mode, blending or conditions are looked at.
     */
    private void checkSplineMotion(final SplineMotion<?> m) {
        checkSplineJP(m);
        checkMode(m);
        checkBlending(m);
        checkStopConditions(m);
    }

    private void checkStopConditions(final SplineMotion<?> m) {
        if (m.hasConditions()) {
            throw new IllegalArgumentException("StopConditions for Spline-Segments "
                    + "are not allowed!");
        }
    }

    private void checkBlending(final SplineMotion<?> m) {
        // Any one of relative, Cartesian or orientation blending rejects the whole spline.
        if (m.hasBlendingRel() || m.hasBlendingCart() || m.hasBlendingOri()) {
            throw new IllegalArgumentException("Blending for SplineJP-Segments ist not "
                    + "allowed!");
        }
    }

    private void checkMode(final SplineMotion<?> m) {
        if (m.getMode() != null) {
            throw new IllegalArgumentException("ControlMode for SplineJP-Segments ist not "
                    + "allowed!");
        }
    }

    private void checkSplineJP(final SplineMotion<?> m) {
        if (m instanceof SplineJP) {
            throw new IllegalStateException("A Spline is not allowed to be a segment of "
                    + "another Spline. Only PTP are allowed!");
        }
    }
}
