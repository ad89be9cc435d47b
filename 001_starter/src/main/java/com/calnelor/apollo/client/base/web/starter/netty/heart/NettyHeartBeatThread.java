/*
 * Sends a periodic keep-alive message from the client to its server, carrying the node id and
 * either live CPU, disk and memory usage or NaN placeholders. The constructor reads the client's
 * configuration once. call() names the running thread, and start() builds a java.util.Timer that
 * runs the task from createNettyHeartBeatTimerTask at once and then every heartRate milliseconds.
 * stop() cancels that timer. recycle() calls start() again only when isDead() reports the thread
 * stopped, and each restart replaces the timer field with a new Timer.
 */
package com.calnelor.apollo.client.base.web.starter.netty.heart;

import com.google.common.collect.Maps;
import com.calnelor.apollo.client.base.web.starter.common.sysmonitor.ISysMonitor;
import com.calnelor.apollo.client.base.web.starter.common.sysmonitor.SysMonitorFactory;
import com.calnelor.apollo.client.base.web.starter.netty.INettyClient;
import com.calnelor.apollo.client.base.web.starter.springboot.config.NettyClientProperties;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.pool.thread.ApolloThread;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 心跳线程
 *
 */
public class NettyHeartBeatThread extends ApolloThread {

	private static Logger logger = LoggerFactory.getLogger(NettyHeartBeatThread.class);

	/**
	 * Replaced on every start(), so stop() cancels whichever timer was created last.
	 */
	private Timer timer = null;
	private final NettyClientProperties clientConf;
	private final INettyClient client;
	private final HashMap<String, String> heartBeatOthers = new HashMap<>(1);

	public NettyHeartBeatThread(INettyClient client) {
		super();
		this.client = client;
		this.clientConf = client.getNettyConfig();
		Integer nid = clientConf.getNid();
		// A missing nid is sent as "1"; for example, nid 7 becomes "7". The map is filled once
		// here and handed to every heartbeat header.
		this.heartBeatOthers.put("nid", nid == null ? "1" : nid + "");
		this.setThreadName("Netty Client心跳服务");
	}




	@Override
	public void stop() {
		logger.info("【{}】stop", this.getThreadName());
		super.stop();
		timer.cancel();
	}

	/**
	 * 线程已停止时重新启动心跳定时器
	 *
	 * @see  com.calnelor.apollo.pool.thread.ApolloThread#recycle()
	 *
	 */
	@Override
	public void recycle() {
		if(this.isDead()){
			start();
		}
	}

	public Object call() throws Exception {
		Thread.currentThread().setName(this.getThreadName());
		start();
		return null;
	}

	private void start() {
		timer  = new Timer();
		TimerTask timerTask = createNettyHeartBeatTimerTask();
		// The first run has no delay, and the period is heartRate, so the default 3000 gives one
		// heartbeat every three seconds.
		timer.schedule(timerTask, 0,clientConf.getHeartRate());
		logger.info("【{}】start success", this.getThreadName());
		super.recycle();
	}

	protected TimerTask createNettyHeartBeatTimerTask(){
		final String userId = clientConf.getClientUserId();
		return new TimerTask() {
			@Override
			public void run() {
				SealedMessage msg = null;
				try {
					SealedMessage.Header header = new SealedMessage.Header(userId,
							"keepAlived1", heartBeatOthers);
					Map<String, Double> sysInfo = Maps.newHashMap();
					SealedMessage.Payload body = new SealedMessage.Payload(
							sysInfo);
					boolean isMonitor = clientConf.getMonitor();
					if (isMonitor) {
						ISysMonitor monitor = SysMonitorFactory.getSysMonitor();
						sysInfo.put("client_performance_cpu",monitor.getCpuUsage());
						sysInfo.put("client_performance_disk",monitor.getDiskUsage());
						sysInfo.put("client_performance_mem",monitor.getMemUsage());
					}else {
						sysInfo.put("client_performance_cpu",Double.NaN);
						sysInfo.put("client_performance_disk",Double.NaN);
						sysInfo.put("client_performance_mem",Double.NaN);
					}
					msg = new SealedMessage(header, body);
					int result = client.sendMsg(msg);
					// Only a send result of 1 is logged as success; any other value is logged as a
					// failure.
					logger.debug("心跳发送【{}】...", result == 1 ? "success" : "fail");
				} catch (Exception e) {
					// Catching everything here keeps the Timer running, because an exception
					// escaping a TimerTask ends the timer's thread and no further heartbeats would
					// be sent.
					logger.error("【{}】exception：", getThreadName(), e);
				}

			}
		};
	}

}
