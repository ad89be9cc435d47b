/*
 * Stand-in for the message platform server. A small Netty server that
 * - keeps the connected clients by the userId of their keepAlived heartbeats;
 * - delivers a message to the users named in its others_destinations (JSON array text);
 * - records every message it receives as one JSON line (a file, or stdout);
 * - with "push", sends one message to a user through a running server, so inbound jobs can be run.
 * Wire format: Netty's object codec over the Serializable SealedMessage.
 *
 * serve [port] [recordFile] [sslDir]         default 9090, stdout; with sslDir, TLS with
 *                                             server.crt, server.key and ca.crt (client certs required)
 * push host:port fromUser toUser requestName othersJson payloadFile [map]
 *   (with "map" the payload file is a JSON object sent as a Map of strings, else its text)
 */
package stubs.platform;

import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.JacksonUtil;
import com.fasterxml.jackson.core.type.TypeReference;
import com.fasterxml.jackson.databind.ObjectMapper;

import io.netty.bootstrap.Bootstrap;
import io.netty.bootstrap.ServerBootstrap;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandler;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.channel.socket.nio.NioSocketChannel;
import io.netty.handler.codec.serialization.ClassResolvers;
import io.netty.handler.codec.serialization.ObjectDecoder;
import io.netty.handler.codec.serialization.ObjectEncoder;

import io.netty.handler.ssl.ClientAuth;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;

import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class PlatformServer {
    private static final ObjectMapper MAPPER = new ObjectMapper();

    private final Map<String, Channel> clients = new ConcurrentHashMap<>();
    private final PrintStream record;
    private final SslContext ssl;

    public PlatformServer(PrintStream record) {
        this(record, null);
    }

    public PlatformServer(PrintStream record, SslContext ssl) {
        this.record = record;
        this.ssl = ssl;
    }

    public static void main(String[] args) throws Exception {
        if (args.length > 0 && "push".equals(args[0])) {
            String[] hostPort = args[1].split(":");
            Map<String, String> others = MAPPER.readValue(args[5], new TypeReference<Map<String, String>>() { });
            others.put("others_destinations", "[\"" + args[3] + "\"]");
            String text = new String(Files.readAllBytes(Paths.get(args[6])), StandardCharsets.UTF_8);
            Object payload = args.length > 7 && "map".equals(args[7])
                    ? MAPPER.readValue(text, new TypeReference<Map<String, String>>() { }) : text;
            SealedMessage msg = new SealedMessage(new SealedMessage.Header(args[2], args[4], others),
                    new SealedMessage.Payload(payload));
            push(hostPort[0], Integer.parseInt(hostPort[1]), msg);
            System.out.println("pushed " + msg.getHeader().getMsgId());
            return;
        }
        int port = args.length > 1 ? Integer.parseInt(args[1]) : 9090;
        PrintStream out = args.length > 2 ? new PrintStream(Files.newOutputStream(Paths.get(args[2]),
                java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND), true, "UTF-8") : System.out;
        SslContext ssl = args.length > 3 ? SslContextBuilder.forServer(new File(args[3], "server.crt"),
                new File(args[3], "server.key")).trustManager(new File(args[3], "ca.crt"))
                .clientAuth(ClientAuth.REQUIRE).build() : null;
        new PlatformServer(out, ssl).start(port).closeFuture().sync();
    }

    private static ChannelInitializer<SocketChannel> codec(SslContext ssl, ChannelHandler handler) {
        return new ChannelInitializer<SocketChannel>() {
            @Override
            protected void initChannel(SocketChannel ch) {
                if (ssl != null) {
                    ch.pipeline().addLast(ssl.newHandler(ch.alloc()));
                }
                ch.pipeline().addLast(new ObjectEncoder(),
                        new ObjectDecoder(Integer.MAX_VALUE, ClassResolvers.cacheDisabled(null)), handler);
            }
        };
    }

    /**
     * Sends one message through the (plain) platform at host:port without announcing the sender.
     */
    public static void push(String host, int port, SealedMessage msg) throws InterruptedException {
        EventLoopGroup group = new NioEventLoopGroup(1);
        try {
            Channel ch = new Bootstrap().group(group).channel(NioSocketChannel.class)
                    .handler(codec(null, new SimpleChannelInboundHandler<SealedMessage>() {
                        @Override
                        protected void channelRead0(ChannelHandlerContext ctx, SealedMessage m) {
                        }
                    })).connect(host, port).sync().channel();
            ch.writeAndFlush(msg).sync();
            ch.close().sync();
        } finally {
            group.shutdownGracefully().syncUninterruptibly();
        }
    }

    /**
     * Binds the port; closing the returned channel stops the server.
     */
    public Channel start(int port) throws InterruptedException {
        EventLoopGroup group = new NioEventLoopGroup();
        Channel server = new ServerBootstrap().group(group).channel(NioServerSocketChannel.class)
                .childHandler(codec(ssl, new Handler())).bind(port).sync().channel();
        server.closeFuture().addListener(f -> group.shutdownGracefully());
        return server;
    }

    public boolean isConnected(String userId) {
        Channel ch = clients.get(userId);
        return ch != null && ch.isActive();
    }

    @ChannelHandler.Sharable
    private class Handler extends SimpleChannelInboundHandler<SealedMessage> {
        @Override
        protected void channelRead0(ChannelHandlerContext ctx, SealedMessage msg) throws Exception {
            SealedMessage.Header header = msg.getHeader();
            synchronized (record) {
                record.println(JacksonUtil.getInstance().toJson(msg));
            }
            if (header.getRequestName() != null && header.getRequestName().startsWith("keepAlived")) {
                clients.put(header.getUserId(), ctx.channel());
                return;
            }
            String destinations = header.getOthers().get("others_destinations");
            if (destinations == null) {
                return;
            }
            for (String user : MAPPER.readValue(destinations, String[].class)) {
                Channel target = clients.get(user);
                if (target != null && target.isActive()) {
                    target.writeAndFlush(msg);
                } else {
                    System.err.println("not connected: " + user + ", message " + header.getMsgId());
                }
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            clients.values().remove(ctx.channel());
        }
    }
}
