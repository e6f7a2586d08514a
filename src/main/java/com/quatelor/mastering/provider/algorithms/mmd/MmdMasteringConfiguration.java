package com.quatelor.mastering.provider.algorithms.mmd;

import java.util.Arrays;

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

    private final double[] _hallSensorRanges = LBR_HALL_SENSOR_RANGES.clone();
    private double _joggingVelocityWhenPrepare = DEFAULT_JOGGING_VELOCITY_WHEN_PREPARE;
    private double[] _joggingVelocityWhenSearch = LBR_JOGGING_VELOCITY_WHEN_SEARCH;
    private double[] _mames = LBR_MAMES;
    private int _mamesOffsetSign = LBR_MAMES_SIGN;
    private double _maxMovingRange = DEFAULT_MAX_MOVING_RANGE;
    private double _maxDistMasteringPositive = DEFAULT_MAX_DIST_MASTERING_POSITIVE;
    private double _searchVelocity = DEFAULT_SEARCH_VEL;

    public double getHallSensorRange(final int jointIdx)
    {
        return Math.toRadians(_hallSensorRanges[jointIdx]);
    }

    /**
     * @param hallSensorRange the hall sensor range of every joint [rad]
     */
    public void setHallSensorRange(final double hallSensorRange)
    {
        Arrays.fill(_hallSensorRanges, Math.toDegrees(hallSensorRange));
    }

    public double getJoggingVelocityWhenPrepare()
    {
        return _joggingVelocityWhenPrepare;
    }

    public void setJoggingVelocityWhenPrepare(final double joggingVelocityWhenPrepare)
    {
        _joggingVelocityWhenPrepare = joggingVelocityWhenPrepare;
    }

    /**
     * @return the search speeds per joint in [0,1]
     */
    public double[] getJoggingVelocityWhenSearch()
    {
        // Returns a copy so that callers cannot alter the stored array.
        return _joggingVelocityWhenSearch.clone();
    }

    public void setJoggingVelocityWhenSearch(final double[] joggingVelocityWhenSearch)
    {
        _joggingVelocityWhenSearch = joggingVelocityWhenSearch.clone();
    }

    public double[] getMames()
    {
        return _mames.clone();
    }

    public void setMames(final double[] mames)
    {
        _mames = mames.clone();
    }

    public int getMamesOffsetSign()
    {
        return _mamesOffsetSign;
    }

    public void setMamesOffsetSign(final int mamesOffsetSign)
    {
        _mamesOffsetSign = mamesOffsetSign;
    }

    /**
     * @return the maximum range the movement the axis can move in any direction
     *           until a range sensor is found [rad]
     */
    public double getMaxMovingRange()
    {
        return _maxMovingRange;
    }

    public void setMaxMovingRange(final double maxMovingRange)
    {
        _maxMovingRange = maxMovingRange;
    }

    /**
     * @return the maximum distance from the mastering position into positive
     *           range sensor direction[rad]
     */
    public double getMaxDistMasteringPositive()
    {
        return _maxDistMasteringPositive;
    }

    public void setMaxDistMasteringPositive(final double maxDistMasteringPositive)
    {
        _maxDistMasteringPositive = maxDistMasteringPositive;
    }

    /**
     * @return the searchSpeed in [0,1]
     */
    public double getSearchVelocity()
    {
        return _searchVelocity;
    }

    public void setSearchVelocity(final double searchVelocity)
    {
        _searchVelocity = searchVelocity;
    }
}
