package com.quatelor.mastering.provider.algorithms.mmd;

import com.quatelor.mastering.provider.MasteringProvider;

/**
 * Creates the mastering configuration with the parameters for the iiwa.
 *
 */
public final class MmdIiwaMasteringConfiguration
{
    /**
     * Absolute maximum range for first phase of mastering [rad]
     *
     * DO NOT CHANGE THIS VALUE.
     */
    private final static double IIWA_MAX_MOVING_RANGE = Math.toRadians(180.0);

    /**
     * Hall sensor tolerance [rad].
     *
     * DO NOT CHANGE THIS VALUE.
     */
    private final static double HALLSENSOR_RANGE = Math.toRadians(40.0);

    /**
     * maximum distance allowed between pre mastering and mastering position [rad]
     */
    private final static double IIWA_MAX_DIST_BETWEEN_PRE_AND_MASTERING = Math.toRadians(30.0);

    /**
     * Main velocity, for searching phase [rad/s].
     */
    private final static double SEARCH_VEL = 1.0;

    /**
     * velocity percent for prepare phase [%]
     */
    private final static double IIWA_JOGGING_VELOCITY_WHEN_PREPARE = 0.25;

    /**
     * velocity percent per axis for search phase [%]
     */
    private final static double[] IIWA_JOGGING_VELOCITY_WHEN_SEARCH = { 0.9, 0.9, 0.9, 0.9, 0.9, 0.9, 0.9 };

    /**
     * Default MAMES: all axis values set to zero.
     */
    private final static double[] IIWA_MAMES = { 0., 0., 0., 0., 0., 0., 0. };

    private MmdIiwaMasteringConfiguration()
    {
    }

    /**
     * Each call builds a fresh configuration, but the same static arrays are passed every time.
     */
    public static MmdMasteringConfiguration create()
    {
        MmdMasteringConfiguration conf = new MmdMasteringConfiguration();
        // 40 degrees converts to about 0.698 rad.
        conf.setHallSensorRange(HALLSENSOR_RANGE);
        conf.setJoggingVelocityWhenPrepare(IIWA_JOGGING_VELOCITY_WHEN_PREPARE);
        // Seven entries, one per axis, in the same order as the seven MAMES values.
        conf.setJoggingVelocityWhenSearch(IIWA_JOGGING_VELOCITY_WHEN_SEARCH);
        // 180 degrees converts to pi, about 3.1416 rad.
        conf.setMaxMovingRange(IIWA_MAX_MOVING_RANGE);
        // 30 degrees converts to about 0.524 rad.
        conf.setMaxDistMasteringPositive(IIWA_MAX_DIST_BETWEEN_PRE_AND_MASTERING);
        conf.setSearchVelocity(SEARCH_VEL);
        conf.setMamesOffsetSign(MasteringProvider.NEGATIVE_MAMES_OFFSET_SIGN);
        conf.setMames(IIWA_MAMES);
        return conf;
    }
}
