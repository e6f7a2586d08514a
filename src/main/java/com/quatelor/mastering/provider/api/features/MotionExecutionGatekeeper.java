package com.quatelor.mastering.provider.api.features;

import com.quatelor.common.ThreadInterruptedException;
import com.quatelor.roboticsAPI.motionModel.IMotion;
import com.quatelor.roboticsAPI.motionModel.MotionContainerAdapter;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Motion container listener to wait for a motion to start executing
 */
public class MotionExecutionGatekeeper extends MotionContainerAdapter {

    /**
     * The count is one, so the first motionStarted releases all waiters. Later starts change
     * nothing, and waiting after the start returns at once.
     */
    private final CountDownLatch _executionBlocker = new CountDownLatch(1);

    /**
     * causes the current thread to wait until there is a signal that the motion
     * has started.
     *
     * If timeout occurs an exception is thrown
     *
     * @param timeout
     *            the maximum waiting time
     * @param unit
     *            the {@link TimeUnit} of the timeout time.
     *
     * @throws ThreadInterruptedException
     *             if the current thread is interrupted
     * @throws TimeoutException
     *             if timout occurs
     */
    public void awaitExecuting(final long timeout, final TimeUnit unit) throws TimeoutException {
        try {
            // await returns false when the time runs out, and that case is turned into the checked
            // TimeoutException.
            if (!_executionBlocker.await(timeout, unit)) {
                throw new TimeoutException();
            }
        } catch (final InterruptedException e) {
            // The interrupt becomes the ThreadInterruptedException named in the contract instead
            // of a checked InterruptedException.
            ThreadInterruptedException.interruptAndThrow(e);
        }
    }

    @Override
    public void motionStarted(IMotion motion) {
        _executionBlocker.countDown();
    }

}
