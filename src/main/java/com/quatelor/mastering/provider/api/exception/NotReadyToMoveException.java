package com.quatelor.mastering.provider.api.exception;

import com.quatelor.roboticsAPI.deviceModel.Robot;

/**
 * This is thrown if a move command is attempted when the robot is not ready to
 * move.
 * 
 */
public class NotReadyToMoveException extends RuntimeException {
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 8909258782796524174L;

    /**
     * Instantiates a new not ready to move exception.
     *
     * @param robot the robot
     */
    public NotReadyToMoveException(Robot robot) {
        // The text comes from the robot's toString; a null robot gives "null not ready to move".
        super((robot + " not ready to move"));
    }

    /**
     * Check the readiness and throw exception if not ready.
     *
     * @param robot the robot to check
     * @throws NotReadyToMoveException if not ready
     */
    public static void checkAndThrow(Robot robot) throws NotReadyToMoveException {
        // A null robot throws NullPointerException here instead of this exception.
        if (!robot.isReadyToMove()) {
            throw new NotReadyToMoveException(robot);
        }
    }
}
