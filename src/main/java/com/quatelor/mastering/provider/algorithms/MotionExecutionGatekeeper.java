package com.quatelor.mastering.provider.algorithms;

import com.quatelor.motion.IMotion;
import com.quatelor.motion.IMotionContainer;
import com.quatelor.motion.MotionContainerListenerAdapter;
import com.quatelor.threading.ThreadInterruptedException;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

/**
 * Lets a thread block until a motion reports its start, once registered as that motion's listener.
 */
public class MotionExecutionGatekeeper extends MotionContainerListenerAdapter {

    private final CountDownLatch _executionBlocker;

    public MotionExecutionGatekeeper() {
        // With a count of one, the first motionStarted releases every waiter, and later waits
        // return at once.
        _executionBlocker = new CountDownLatch(1);
    }

    /**
     * Waits until the motion to be executed has started executing.
     * 
     * @param timeout
     *            The maximum time to wait
     * @param unit
     *            The time unit of the timeout argument
     * @throws TimeoutException
     *             If the motion has not been started before the timeout is
     *             reached
     */
    public void awaitExecuting(long timeout, TimeUnit unit) throws TimeoutException {
        try {
            if (!_executionBlocker.await(timeout, unit)) {
                throw new TimeoutException();
            }
        } catch (InterruptedException e) {
            // An interrupt is rethrown unchecked through ThreadInterruptedException.
            ThreadInterruptedException.interruptAndThrow(e);
        }
    }

    @Override
    public void motionStarted(IMotionContainer container, IMotion motion) {
        _executionBlocker.countDown();
    }
}
