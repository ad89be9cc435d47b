/*
 * Builds the channel pipeline for each new client connection. When ssl is on, it first adds a TLS
 * handler made from a client certificate, its key and a trusted CA. Each certificate is read from
 * a file path or, failing that, from the classpath. Java object serialization and the message
 * handler come after it, so the handler deals in whole objects.
 */
package com.calnelor.apollo.client.base.web.starter.netty;

import com.calnelor.apollo.client.base.web.starter.springboot.config.NettyClientProperties;

import io.netty.channel.ChannelInitializer;
import io.netty.channel.ChannelPipeline;
import io.netty.channel.socket.SocketChannel;
import io.netty.handler.codec.serialization.ClassResolvers;
import io.netty.handler.codec.serialization.ObjectDecoder;
import io.netty.handler.codec.serialization.ObjectEncoder;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 客户端通道：ssl（启用时，证书取自 ssl-key-cert / ssl-key / ssl-trust-cert，文件路径或 classpath）、
 * SealedMessage 编解码、消息处理
 */
public class SecureClientInitializer extends ChannelInitializer<SocketChannel> {
  private final NettyClient client;

  public SecureClientInitializer(NettyClient client) {
    this.client = client;
  }

  @Override
  protected void initChannel(SocketChannel ch) throws Exception {
    ChannelPipeline pipeline = ch.pipeline();
    NettyClientProperties conf = client.getNettyConfig();
    // Boolean.TRUE.equals also treats a null ssl setting as off.
    if (Boolean.TRUE.equals(conf.getSsl())) {
      // Certificates are read again for every channel, including reconnects; the streams close
      // once the context is built.
      try (InputStream cert = open(conf.getSslKeyCert()); InputStream key = open(conf.getSslKey());
           InputStream ca = open(conf.getSslTrustCert())) {
        SslContext sslContext = SslContextBuilder.forClient().keyManager(cert, key).trustManager(ca).build();
        // Passing host and port lets the TLS engine know the peer it is connecting to.
        pipeline.addLast(sslContext.newHandler(ch.alloc(), conf.getHost(), conf.getPort()));
      }
    }
    // Order matters: the encoder and decoder must sit after TLS and before the handler so the
    // handler receives deserialized objects.
    pipeline.addLast(new ObjectEncoder(),
        new ObjectDecoder(Integer.MAX_VALUE, ClassResolvers.cacheDisabled(null)),
        new SecureClientHandler(client));
  }

  /**
   * A readable file at the given path wins over a classpath resource of the same name; if neither
   * exists the channel setup fails with the name in the message.
   */
  private static InputStream open(String name) throws IOException {
    File file = new File(name);
    if (file.isFile()) {
      return new FileInputStream(file);
    }
    InputStream in = SecureClientInitializer.class.getClassLoader().getResourceAsStream(name);
    if (in == null) {
      throw new IOException("ssl file not found: " + name);
    }
    return in;
  }
}
