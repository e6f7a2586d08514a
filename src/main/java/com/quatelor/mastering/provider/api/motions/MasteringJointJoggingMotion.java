/*
 * Subclasses the joint jogging motion without adding state, so a mapper that lists this class as
 * its mapping type can handle it apart from plain jogging.
 */
package com.quatelor.mastering.provider.api.motions;

import com.quatelor.jogging.provider.api.motions.JointJoggingMotion;

public class MasteringJointJoggingMotion extends JointJoggingMotion {

    public static final String MOTION_NAME = "Mastering Joint jogging motion. With inherited properties: ";

    public MasteringJointJoggingMotion( double[] velocities , double override ) {
        super(velocities,override);
    }

    @Override
    public String toString() {
        // Prefixes the inherited description with the fixed label.
        return new StringBuilder()
                .append(MOTION_NAME)
                .append(super.toString())
                .toString();
    }
}
