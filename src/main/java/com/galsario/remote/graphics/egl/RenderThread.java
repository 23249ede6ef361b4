/*
 * Runs RenderLoop's state machine on its own thread, with this object's monitor guarding all
 * state. The loop thread keeps calling loopOnce while it returns true, notifying waiters each
 * time, and waits when there is nothing to do. Public methods take the same monitor, forward the
 * call to the current state, and wake the loop when that state reports a change.
 */
package com.galsario.remote.graphics.egl;

public class RenderThread extends RenderLoop {
    private final Thread mLoopThread = new Thread() {
        public void run() {
            // The monitor is released only inside wait, so public methods run between loop
            // iterations. The thread ends once loopOnce returns false in STOPPED.
            synchronized(RenderThread.this) {
                while (true) {
                    if (mCurrentState.loopOnce()) {
                        RenderThread.this.notifyAll();
                    } else if (mCurrentState != mStoppedState) {
                        try {
                            RenderThread.this.wait();
                        } catch (InterruptedException e) {}
                    } else {
                        break;
                    }
                }
            }
        }
    };

    /**
     * Blocks until the loop thread reaches WAIT_FOR_RESOURCES, so a surface can be attached as
     * soon as construction returns. Interrupts are ignored.
     */
    public RenderThread() {
        mCurrentState.start();
        mLoopThread.start();
        synchronized (this) {
            while (mCurrentState != mWaitingForResourceState) {
                try {
                    this.wait();
                } catch (InterruptedException e) {}
            }
        }
    }

    public void close() {
        synchronized (this) {
            if (mCurrentState.close())
                RenderThread.this.notifyAll();
        }
        // Joins outside the monitor, because the loop thread needs it to finish stopping.
        while (true) {
            try {
                mLoopThread.join();
                break;
            } catch (InterruptedException e) {}
        }
    }

    public synchronized void attachSurface(Object surface) {
        if (mCurrentState.attachSurface(surface))
            RenderThread.this.notifyAll();
    }

    public synchronized void detachSurface() {
        if (mCurrentState.detachSurface())
            RenderThread.this.notifyAll();
        // Waits until the loop thread has unbound the context, so the caller's surface is no
        // longer in use when this returns.
        while (mCurrentState == mSurfaceDetachingState) {
            try {
                this.wait();
            } catch (InterruptedException e) {}
        }
    }

    public synchronized void enqueueTask(Runnable r) {
        if (mCurrentState.enqueueTask(r))
            RenderThread.this.notifyAll();
    }

    public synchronized void scheduleRedraw() {
        invalidate();
        RenderThread.this.notifyAll();
    }
}
