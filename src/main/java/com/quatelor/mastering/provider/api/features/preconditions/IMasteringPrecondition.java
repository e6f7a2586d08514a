package com.quatelor.mastering.provider.api.features.preconditions;

import com.quatelor.mastering.provider.api.exception.MasteringException;

/**
 * This represents the conditions that must be fulfilled before mastering or
 * unmastering can be performed.
 * 
 */
public interface IMasteringPrecondition {

	/**
	 * @throws MasteringException
	 *             to indicate the failed precondition
	 */
	void check() throws MasteringException;
}
