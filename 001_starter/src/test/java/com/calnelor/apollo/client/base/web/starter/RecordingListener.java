package com.calnelor.apollo.client.base.web.starter;

import com.calnelor.apollo.client.base.web.starter.netty.listener.IReceiveListener;
import com.calnelor.apollo.msg.SealedMessage;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * The listener class named by listener-class in the tests: keeps what it receives.
 */
public class RecordingListener implements IReceiveListener {
  /**
   * Static so the test can reach the instances the client creates from listener-class. It is
   * cleared before each test.
   */
  public static final BlockingQueue<SealedMessage> RECEIVED = new LinkedBlockingQueue<>();

  @Override
  public void onReceive(SealedMessage msg) {
    RECEIVED.add(msg);
  }
}
