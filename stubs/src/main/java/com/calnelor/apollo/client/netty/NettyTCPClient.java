/*
 * Stand-in for the message platform SDK's NettyTCPClient: one TCP connection to the platform
 * under one userId. It announces itself with a keepAlived1 heartbeat on connect (the platform
 * keeps clients by the userId of their heartbeats) and hands every received message to the
 * listeners. The wire format is Netty's object codec over the Serializable SealedMessage.
 */
package com.calnelor.apollo.client.netty;

import com.calnelor.apollo.msg.SealedMessage;

import io.netty.bootstrap.Bootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelFuture;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.serialization.ClassResolvers;
import io.netty.handler.codec.serialization.ObjectDecoder;
import io.netty.handler.codec.serialization.ObjectEncoder;

import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NettyTCPClient {
    private static final Logger logger = LoggerFactory.getLogger(NettyTCPClient.class);
    private static volatile NettyTCPClient instance;

    private final String userId;
    private final String host;
    private final Integer port;
    private final List<IMessageListener> listeners = new CopyOnWriteArrayList<>();
    private final EventLoopGroup group = new NioEventLoopGroup(1);
    private volatile Channel channel;

    NettyTCPClient(String userId, String host, Integer port) {
        this.userId = userId;
        this.host = host;
        this.port = port;
        instance = this;
        connect();
    }

    public static NettyTCPClient getInstance() {
        return instance;
    }

    public String getUserId() {
        return userId;
    }

    void addListener(IMessageListener listener) {
        listeners.add(listener);
    }

    synchronized boolean connect() {
        if (channel != null && channel.isActive()) {
            return true;
        }
        Bootstrap bootstrap = new Bootstrap().group(group).channel(NioSocketChannel.class)
                .handler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new ObjectEncoder(),
                                new ObjectDecoder(Integer.MAX_VALUE, ClassResolvers.cacheDisabled(null)),
                                new SimpleChannelInboundHandler<SealedMessage>() {
                                    @Override
                                    protected void channelRead0(ChannelHandlerContext ctx, SealedMessage msg) {
                                        for (IMessageListener l : listeners) {
                                            try {
                                                l.onMessage(msg);
                                            } catch (RuntimeException e) {
                                                logger.error("listener failed on {}", msg.getHeader().getMsgId(), e);
                                            }
                                        }
                                    }
                                });
                    }
                });
        try {
            ChannelFuture future = bootstrap.connect(host, port).sync();
            channel = future.channel();
            channel.writeAndFlush(new SealedMessage(new SealedMessage.Header(userId, "keepAlived1",
                    Collections.emptyMap()), new SealedMessage.Payload(""))).sync();
            logger.info("{} connected to {}:{}", userId, host, port);
            return true;
        } catch (Exception e) {
            logger.error("{} can't connect to {}:{}", userId, host, port, e);
            return false;
        }
    }

    /**
     * Writes a message, connecting first when the connection is down; true once it is written.
     */
    boolean send(SealedMessage msg) {
        if (!connect()) {
            return false;
        }
        ChannelFuture f = channel.writeAndFlush(msg);
        return channel.eventLoop().inEventLoop() || f.awaitUninterruptibly().isSuccess();
    }
}
