package com.quatelor.mastering.provider;

import com.quatelor.geometry.SpatialObject;
import com.quatelor.mastering.provider.algorithms.emd.MasteringAlgorithmEmd;
import com.quatelor.mastering.provider.algorithms.manual.MasteringAlgorithmManual;
import com.quatelor.mastering.provider.algorithms.mmd.MasteringAlgorithmMmd;
import com.quatelor.motion.execution.IMotionExecutionService;
import com.quatelor.resource.IResource;
import com.quatelor.roboticsAPI.deviceModel.MasteringMethod;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Class for selecting Mastering algorithms.
 * 
 * 
 */
public class MasteringAlgorithmSelector implements IMasteringAlgorithmSelector
{
	private final IResource _resource;
	private final List<MasteringMethod> _supportedMasteringMethods;

	/**
	 * Constructor.
	 * 
	 * @param resource
	 * @param masteringMethodsWithMamesSupport
	 *            the supported mastering methods.
	 */
	public MasteringAlgorithmSelector(IResource resource, MasteringMethod... masteringMethodsWithMamesSupport)
	{
		if (resource == null)
		{
			throw new IllegalArgumentException("resource is null");
		}
		_resource = resource;
		// The list is a fixed-size view over the varargs array, so later writes to an array the
		// caller passed in show up here. With no methods given, nothing is supported.
		_supportedMasteringMethods = Arrays.asList(masteringMethodsWithMamesSupport);
	}

	/**
	 * Returns an {@link IMasteringAlgorithm} based on method and hardware to provide the mastering provider with
	 * different algorithms.
	 * 
	 * @param robot
	 *            Spatial object of the robot.
	 * @param executionService
	 *            the motion execution service
	 * @param masteringMethod
	 *            passed mastering method.
	 * @return IMasteringAlgorithm for handling special mastering algorithms.
	 */
	@Override
	public IMasteringAlgorithm getAlgorithm(SpatialObject robot, IMotionExecutionService executionService,
			MasteringMethod masteringMethod)
	{
		if (masteringMethod == null)
		{
			throw new IllegalArgumentException("method is null");
		}

		IMasteringAlgorithm algorithm = null;
		if (supportsMasteringMethod(masteringMethod))
		{
			switch (masteringMethod)
			{
				case MANUAL:
					algorithm = MasteringAlgorithmManual.instanceFor(_resource);
					break;
				case AUTOMATIC:
					algorithm = MasteringAlgorithmMmd.instanceFor(_resource, robot, executionService);
					break;
				case EMD:
					algorithm = MasteringAlgorithmEmd.instanceFor(_resource, robot, executionService);
					break;
				default:
					// Reached only by a method that was passed to the constructor but has no case
					// above.
					throw new IllegalStateException("Unknown mastering method");
			}
		}
		// Null is returned, not thrown, when the method is not in the supported list, so callers
		// must check for null.
		return algorithm;
	}

	@Override
	public List<MasteringMethod> getSupportedMasteringMethods()
	{
		// Read-only for callers, but it still reflects changes to the backing array.
		return Collections.unmodifiableList(_supportedMasteringMethods);
	}

	@Override
	public boolean supportsMasteringMethod(MasteringMethod masteringMethod)
	{
		return _supportedMasteringMethods.contains(masteringMethod);
	}
}
