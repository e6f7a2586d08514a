package com.quatelor.mastering.provider.preconditions;

import com.quatelor.mastering.provider.exceptions.MasteringException;

/**
 * Interface for a precondition of mastering.
 */
public interface IMasteringPrecondition {

    /**
     * Checks whether this precondition holds.
     * 
     * @throws MasteringException
     *             if precondition doesn't hold
     */
    void check() throws MasteringException;

}
