/*
 * Stand-in for the message platform SDK's ApolloThread: a named task that a pool runs through
 * call(), which is live after recycle() and dead after stop().
 */
package com.calnelor.apollo.pool.thread;

import java.util.concurrent.Callable;

public abstract class ApolloThread implements Callable<Object> {
    private volatile String threadName;
    private volatile boolean dead = true;

    public String getThreadName() {
        return threadName;
    }

    public void setThreadName(String threadName) {
        this.threadName = threadName;
    }

    public boolean isDead() {
        return dead;
    }

    /**
     * Marks the task live again.
     */
    public void recycle() {
        dead = false;
    }

    public void stop() {
        dead = true;
    }
}
