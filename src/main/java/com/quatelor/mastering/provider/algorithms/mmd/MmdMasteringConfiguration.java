package com.quatelor.mastering.provider.algorithms.mmd;

/**
 * Configuration for {@link MasteringAlgorithmMmd}.
 */
public class MmdMasteringConfiguration
{
    /**
     * Passed as the MAMES offset sign to master, learn tool offset and check alike.
     */
    private static final int LBR_MAMES_SIGN = -1;
    /**
     * One entry per joint, A1..A7; a joint index of 7 or more is out of range for every per-joint
     * array here.
     */
    private static final double[] LBR_MAMES = { 0, 0, 0, 0, 0, 0, 0 };
    // order: A1..A7
    private static final double[] LBR_JOGGING_VELOCITY_WHEN_SEARCH = { .9, .9, .9,
        .9, .9, .9, .9};
    private static final double DEFAULT_JOGGING_VELOCITY_WHEN_PREPARE = .25;
    private static final double DEFAULT_SEARCH_VEL = 1;
    /**
     * Stored in radians (180° is about 3.142 rad), unlike the sensor ranges below, which are
     * stored in degrees.
     */
    private static final double DEFAULT_MAX_MOVING_RANGE = Math.toRadians(180);
    private static final double DEFAULT_MAX_DIST_MASTERING_POSITIVE = Math.toRadians(25);
    /**
     * In degrees and converted on read: 40° is returned as about 0.698 rad.
     */
    private static final double[] LBR_HALL_SENSOR_RANGES = { 40, 40, 40, 40, 40, 40, 40 };

    public double getHallSensorRange(final int jointIdx)
    {
        return Math.toRadians(LBR_HALL_SENSOR_RANGES[jointIdx]);
    }

    public double getJoggingVelocityWhenPrepare()
    {
        return DEFAULT_JOGGING_VELOCITY_WHEN_PREPARE;
    }

    /**
     * @return the search speeds per joint in [0,1]
     */
    public double[] getJoggingVelocityWhenSearch()
    {
        // Returns a copy so that callers cannot alter the shared static array.
        return LBR_JOGGING_VELOCITY_WHEN_SEARCH.clone();
    }

    public double[] getMames()
    {
        return LBR_MAMES.clone();
    }

    public int getMamesOffsetSign()
    {
        return LBR_MAMES_SIGN;
    }

    /**
     * @return the maximum range the movement the axis can move in any direction
     *           until a range sensor is found [rad]
     */
    public double getMaxMovingRange()
    {
        return DEFAULT_MAX_MOVING_RANGE;
    }

    /**
     * @return the maximum distance from the mastering position into positive
     *           range sensor direction[rad]
     */
    public double getMaxDistMasteringPositive()
    {
        return DEFAULT_MAX_DIST_MASTERING_POSITIVE;
    }

    /**
     * @return the searchSpeed in [0,1]
     */
    public double getSearchVelocity()
    {
        return DEFAULT_SEARCH_VEL;
    }
}
