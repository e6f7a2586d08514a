package com.quatelor.mastering.provider.api.exception;

import com.quatelor.roboticsAPI.deviceModel.MasteringResult;

/**
 * The Class MasteringException.
 */
public class MasteringException extends Exception {
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = -2127262862256530467L;

    /**
     * The result.
     */
    private final MasteringResult _result;

    /**
     * Instantiates a new mastering exception.
     *
     * @param result the result
     */
    public MasteringException(MasteringResult result) {
        this._result = result;
    }

    /**
     * Instantiates a new mastering exception.
     *
     * @param result  the result
     * @param message the message
     */
    public MasteringException(MasteringResult result, String message) {
        super(message);
        this._result = result;
    }

    /**
     * Instantiates a new mastering exception.
     *
     * @param result the result
     * @param cause  the cause
     */
    public MasteringException(MasteringResult result, Throwable cause) {
        // Throwable stores cause.toString() as the detail message here, or null for a null cause,
        // so getMessage appends the cause's text.
        super(cause);
        this._result = result;
    }

    /**
     * Gets the result.
     *
     * @return the result
     */
    public MasteringResult getResult() {
        return _result;
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.lang.Throwable#getMessage()
     */
    @Override
    public String getMessage() {
        // The message always starts with the result's text, and a null result throws
        // NullPointerException here. With a detail message it reads like "ALREADY_MASTERED; Caused
        // by: text".
        StringBuilder sb = new StringBuilder(_result.toString());
        if (super.getMessage() != null) {
            sb.append("; Caused by: ").append(super.getMessage());
        }
        return sb.toString();
    }

}
