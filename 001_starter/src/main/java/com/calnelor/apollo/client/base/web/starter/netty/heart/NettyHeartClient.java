/*
 * Base for clients that send heartbeats. init builds the heartbeat task and runs it on a
 * short-lived thread, then blocks until that thread ends. stop forwards to the task. Subclasses
 * supply initBootstrap.
 */
package com.calnelor.apollo.client.base.web.starter.netty.heart;

import com.calnelor.apollo.client.base.web.starter.netty.INettyClient;
import com.google.common.util.concurrent.Uninterruptibles;

import java.util.concurrent.FutureTask;

/**
 * 带心跳的客户端：init 启动心跳线程并等到心跳开始，stop 停止心跳
 */
public abstract class NettyHeartClient {

  private NettyHeartBeatThread heartBeatThread = null;

  protected abstract void initBootstrap();

  public void init(INettyClient client) {
    heartBeatThread = new NettyHeartBeatThread(client);
    // The FutureTask runs the task's call on the new thread; the join below blocks until that call
    // returns, and interrupts on the caller do not end the wait.
    Thread starter = new Thread(new FutureTask<>(heartBeatThread));
    starter.start();
    Uninterruptibles.joinUninterruptibly(starter);
  }

  public void stop() {
    // A client whose init never ran has no heartbeat task, so stop does nothing.
    if (heartBeatThread != null) {
      heartBeatThread.stop();
    }
  }
}
