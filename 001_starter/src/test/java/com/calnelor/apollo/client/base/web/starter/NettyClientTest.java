/*
 * Runs real NettyClient instances against a stub platform server on loopback ports. One shared
 * platform prints what it handles as JSON lines into a buffer. Tests search that buffer by sender
 * id and request name, and read what receiving clients deliver from RecordingListener's queue. The
 * buffer is never cleared, so each test uses its own client ids. Clients kept in the clients list
 * are stopped after each test.
 */
package com.calnelor.apollo.client.base.web.starter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.calnelor.apollo.client.base.web.starter.common.exception.ApolloException;
import com.calnelor.apollo.client.base.web.starter.netty.INettyClient;
import com.calnelor.apollo.client.base.web.starter.netty.NettyClient;
import com.calnelor.apollo.client.base.web.starter.netty.SecureClientHandler;
import com.calnelor.apollo.client.base.web.starter.springboot.config.NettyClientProperties;
import com.calnelor.apollo.msg.SealedMessage;
import com.calnelor.apollo.utils.FileBytesHelper;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.core.JsonParser;

import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInboundHandlerAdapter;
import io.netty.channel.embedded.EmbeddedChannel;
import io.netty.handler.ssl.ClientAuth;
import io.netty.handler.ssl.SslContext;
import io.netty.handler.ssl.SslContextBuilder;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.context.annotation.Configuration;
import stubs.platform.PlatformServer;

public class NettyClientTest {
  /**
   * Heartbeats sent with monitoring off carry NaN usage values, which plain JSON would reject.
   */
  private static final ObjectMapper JSON = new ObjectMapper().configure(JsonParser.Feature.ALLOW_NON_NUMERIC_NUMBERS, true);
  /**
   * Grows across every test in the class; recorded reparses it from the start on each call.
   */
  private static ByteArrayOutputStream record;
  private static PlatformServer platform;
  private static Channel server;
  private static int port;
  private final List<NettyClient> clients = new ArrayList<>();

  @BeforeClass
  public static void startPlatform() throws Exception {
    // The port is picked once and shared by every test that talks to the main platform.
    port = freePort();
    record = new ByteArrayOutputStream();
    platform = new PlatformServer(new PrintStream(record, true, "UTF-8"));
    server = platform.start(port);
  }

  @AfterClass
  public static void stopPlatform() {
    server.close();
  }

  @Before
  public void clear() {
    // The queue is static and shared, so it is emptied before each test; otherwise a test could
    // poll a message left from another.
    RecordingListener.RECEIVED.clear();
  }

  @org.junit.After
  public void stopClients() {
    // Stopping here keeps one test's heartbeats and reconnect attempts from reaching the next
    // test.
    clients.forEach(NettyClient::stop);
  }

  private static int freePort() throws Exception {
    // Binding port 0 lets the system choose a port; the socket is closed before the number is
    // used, so tests can also point at a port where nothing listens.
    try (ServerSocket s = new ServerSocket(0)) {
      return s.getLocalPort();
    }
  }

  /**
   * Baseline client setup: loopback, no TLS, no monitoring, heart rate 200 and RecordingListener
   * as the listener class.
   */
  private static NettyClientProperties props(String userId, int port) {
    NettyClientProperties conf = new NettyClientProperties();
    conf.setClientUserId(userId);
    conf.setHost("127.0.0.1");
    conf.setPort(port);
    conf.setSsl(false);
    conf.setMonitor(false);
    conf.setHeartRate(200L);
    conf.setListenerClass(RecordingListener.class.getName());
    return conf;
  }

  private NettyClient connect(NettyClientProperties conf) throws Exception {
    // The constructor starts connecting on its own. The client is listed for teardown before the
    // wait, so it is still stopped if the wait fails.
    NettyClient client = new NettyClient(conf);
    clients.add(client);
    waitFor(() -> platform.isConnected(conf.getClientUserId()));
    return client;
  }

  private static void waitFor(java.util.function.BooleanSupplier cond) throws InterruptedException {
    // Polls up to 100 times, 50 ms apart, about 5 seconds in all; the final assert fails the test
    // on timeout.
    for (int i = 0; i < 100 && !cond.getAsBoolean(); i++) {
      Thread.sleep(50);
    }
    assertTrue(cond.getAsBoolean());
  }

  private static SealedMessage to(String from, String user, String requestName, Object payload, Map<String, String> extra) {
    // Copies the extras, so a caller can reuse its map for the next message.
    Map<String, String> others = new HashMap<>(extra);
    // Destinations are a JSON array text with one user id; the receipt test expects the payload id
    // "p-kept" built below.
    others.put("others_destinations", "[\"" + user + "\"]");
    others.put("payLoadId", "p-" + requestName);
    return new SealedMessage(new SealedMessage.Header(from, requestName, others), new SealedMessage.Payload(payload));
  }

  private static List<JsonNode> recorded(String userId, String requestName) throws Exception {
    List<JsonNode> found = new ArrayList<>();
    for (String line : record.toString("UTF-8").split("\n")) {
      if (!line.isEmpty()) {
        JsonNode msg = JSON.readTree(line);
        // The header userId is the sender, so receipts are found under the receiving client's id.
        if (msg.at("/header/userId").asText().equals(userId) && msg.at("/header/requestName").asText().equals(requestName)) {
          found.add(msg);
        }
      }
    }
    return found;
  }

  @Test
  public void connectsFromBothConstructorsAndRefusesBlankUserOrWrongListener() throws Exception {
    // The properties constructor connects with no further call.
    NettyClient byProps = connect(props("c-props", port));
    assertTrue(byProps.isConnect());
    // this constructor keeps ssl on, with the default certificate names (test resources)
    ClassLoader cl = getClass().getClassLoader();
    // REQUIRE makes the handshake fail unless the client presents a certificate signed by ca.crt,
    // so reaching isConnected proves the client's TLS setup.
    SslContext ssl = SslContextBuilder.forServer(cl.getResourceAsStream("server.crt"), cl.getResourceAsStream("server.key"))
        .trustManager(cl.getResourceAsStream("ca.crt")).clientAuth(ClientAuth.REQUIRE).build();
    int sslPort = freePort();
    PlatformServer sslPlatform = new PlatformServer(new PrintStream(new ByteArrayOutputStream()), ssl);
    Channel sslServer = sslPlatform.start(sslPort);
    try {
      NettyClient byArgs = new NettyClient("c-args", "127.0.0.1", sslPort);
      clients.add(byArgs);
      waitFor(() -> sslPlatform.isConnected("c-args"));
    } finally {
      // Closed in finally so a failed wait does not leave the second server running; the client
      // itself is stopped in teardown.
      sslServer.close();
    }
    try {
      new NettyClient(" ", "127.0.0.1", port);
      // AssertionError is not an ApolloException, so it passes the catch below and fails the test.
      throw new AssertionError("blank userId accepted");
    } catch (ApolloException e) {
      assertEquals("userId is null", e.getMessage());
    }
    NettyClientProperties wrong = props("c-wrong", port);
    // String does not implement IReceiveListener, so building the client must fail.
    wrong.setListenerClass(String.class.getName());
    try {
      new NettyClient(wrong);
      throw new AssertionError("listener class accepted");
    } catch (ApolloException e) {
      assertTrue(e.getMessage().endsWith("IReceiveListener"));
    }
  }

  @Test
  public void heartbeatsCarryNidAndUsageAndStopEndsThem() throws Exception {
    NettyClientProperties conf = props("c-heart", port);
    // nid should appear as the header value "7" in each heartbeat.
    conf.setNid(7);
    NettyClient off = connect(conf);
    NettyClientProperties monitored = props("c-monitor", port);
    monitored.setMonitor(true);
    NettyClient monitor = connect(monitored);
    // At heart rate 200, three and two heartbeats arrive well within waitFor's roughly 5 seconds.
    waitFor(() -> {
      try {
        return recorded("c-heart", "keepAlived1").size() >= 3 && recorded("c-monitor", "keepAlived1").size() >= 2;
      } catch (Exception e) {
        throw new IllegalStateException(e);
      }
    });
    JsonNode beat = recorded("c-heart", "keepAlived1").get(1);
    assertEquals("7", beat.at("/header/others/nid").asText());
    // With monitoring off, the usage fields are NaN, read as a double here and as text on the next
    // line.
    assertTrue(Double.isNaN(beat.at("/payload/obj/client_performance_cpu").asDouble()));
    assertTrue(beat.at("/payload/obj/client_performance_mem").asText().equals("NaN"));
    for (String key : new String[]{"cpu", "disk", "mem"}) {
      // With monitoring on, every reading must be a real percentage; the message names the key and
      // value if one is not.
      double v = recorded("c-monitor", "keepAlived1").get(1).at("/payload/obj/client_performance_" + key).asDouble();
      assertTrue(key + "=" + v, v >= 0 && v <= 100);
    }

    // the listener runs on the client's event loop thread
    CompletableFuture<Thread> eventLoop = new CompletableFuture<>();
    // Replaces the RecordingListener, so this message never reaches the shared queue.
    off.setReceiveListener(msg -> eventLoop.complete(Thread.currentThread()));
    // The platform routes the message to c-heart by its destinations.
    monitor.sendMsg(to("c-monitor", "c-heart", "ping", "x", new HashMap<>()));
    Thread loop = eventLoop.get(5, TimeUnit.SECONDS);

    // stop must close the channel and clear the listener.
    off.stop();
    assertFalse(off.isConnect());
    assertNull(off.getReceiveListener());
    // stop right after the constructor ends the client just the same
    for (int i = 0; i < 5; i++) {
      // Stopping right after construction must also end connecting and heartbeats.
      NettyClient client = new NettyClient(props("c-quick" + i, port));
      client.stop();
      assertFalse(client.isConnect());
      assertNull(client.getReceiveListener());
    }
    int beats = recorded("c-heart", "keepAlived1").size();
    // Splitting on the sender marker gives one piece more than the number of c-quick messages, so
    // equal lengths mean none arrived later.
    int quickBeats = record.toString("UTF-8").split("\"userId\":\"c-quick").length;
    // 600 ms is three heart periods; unchanged counts afterwards prove heartbeats stopped.
    Thread.sleep(600);
    assertEquals(beats, recorded("c-heart", "keepAlived1").size());
    assertEquals(quickBeats, record.toString("UTF-8").split("\"userId\":\"c-quick").length);
    // The thread that ran the listener must end, showing stop also shuts down the client's event
    // loop.
    waitFor(() -> !loop.isAlive());
  }

  @Test
  public void deliveryReceiptAndGroupFilter() throws Exception {
    NettyClient sender = connect(props("c-send", port));
    NettyClientProperties conf = props("c-recv", port);
    // The receiving client hands its listener only messages whose groupFlag is G1.
    conf.setFilterByGroupFlag("G1");
    connect(conf);

    Map<String, String> other = new HashMap<>();
    other.put("groupFlag", "G2");
    // The send still succeeds; the filtering happens on the receiving side.
    assertEquals(1, sender.sendMsg(to("c-send", "c-recv", "dropped", "x", other)));
    other.put("groupFlag", "G1");
    SealedMessage sent = to("c-send", "c-recv", "kept", "hello", other);
    assertEquals(1, sender.sendMsg(sent));

    SealedMessage got = RecordingListener.RECEIVED.poll(5, TimeUnit.SECONDS);
    assertNotNull(got);
    assertEquals("kept", got.getHeader().getRequestName());
    assertEquals("hello", got.getPayload().getObj());
    // Nothing else arrives within 300 ms, so the G2 message was dropped.
    assertNull(RecordingListener.RECEIVED.poll(300, TimeUnit.MILLISECONDS));

    // one receipt per received message, addressed to the sender, and none back for a receipt
    List<JsonNode> receipts = recorded("c-recv", "request_receipt");
    // Two receipts for two messages: the dropped one is acknowledged too, although its listener
    // never sees it. The second receipt is for "kept".
    assertEquals(2, receipts.size());
    JsonNode receipt = receipts.get(1);
    assertEquals(sent.getHeader().getMsgId(), receipt.at("/header/others/sourceMsgId").asText());
    assertEquals("[\"c-send\"]", receipt.at("/header/others/others_destinations").asText());
    assertEquals("p-kept", receipt.at("/header/others/payLoadId").asText());
    // zt carries "1" in this receipt.
    assertEquals("1", receipt.at("/header/others/zt").asText());
    assertTrue(recorded("c-send", "request_receipt").isEmpty());

    // the handler answers on its own channel at once, even while its client is down
    NettyClient down = new NettyClient(props("c-down", freePort()));
    clients.add(down);
    // No codec in this channel: the message object goes straight to the handler, and the handler's
    // reply can be read back as an object.
    EmbeddedChannel ch = new EmbeddedChannel(new SecureClientHandler(down));
    long start = System.currentTimeMillis();
    ch.writeInbound(sent);
    assertTrue(System.currentTimeMillis() - start < 1000);
    // The receipt written to the embedded channel carries the source message's id.
    assertEquals(sent.getHeader().getMsgId(), ((SealedMessage) ch.readOutbound()).getHeader().getOthers().get("sourceMsgId"));
  }

  @Test
  public void bigPayloadGoesCompressed() throws Exception {
    NettyClient sender = connect(props("c-big", port));
    connect(props("c-big-recv", port));
    StringBuilder sb = new StringBuilder();
    // Builds text just over 1024 * 100 characters, mixing Chinese and ASCII with growing numbers.
    while (sb.length() <= 1024 * 100) {
      sb.append("结算单明细 line ").append(sb.length()).append(';');
    }
    assertEquals(1, sender.sendMsg(to("c-big", "c-big-recv", "big", sb.toString(), new HashMap<>())));
    SealedMessage got = RecordingListener.RECEIVED.poll(5, TimeUnit.SECONDS);
    // The receiver gets a compression flag in the header and hex text in place of the original
    // payload.
    assertEquals("true", got.getHeader().getOthers().get("bigDataCompress"));
    String hex = (String) got.getPayload().getObj();
    // Although hex doubles the compressed size, the result is still shorter than the source text.
    assertTrue(hex.length() < sb.length());
    // Hex to bytes to inflated bytes, decoded with the platform charset, must give back the
    // original text.
    assertEquals(sb.toString(), new String(FileBytesHelper.unjzlib(FileBytesHelper.hexStringToByte(hex))));
  }

  @Test
  public void sendReconnectsWhenPlatformComesBack() throws Exception {
    int downPort = freePort();
    // The constructor returns without a connection because nothing listens yet.
    NettyClient client = new NettyClient(props("c-retry", downPort));
    clients.add(client);
    assertFalse(client.isConnect());
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    // several senders at once open one channel between them
    AtomicInteger result = new AtomicInteger(), accepted = new AtomicInteger();
    List<Thread> sends = new ArrayList<>();
    for (int i = 0; i < 4; i++) {
      // Each thread adds its send result, so four successful sends total 4.
      sends.add(new Thread(() -> result.addAndGet(client.sendMsg(to("c-retry", "nobody", "late", "x", new HashMap<>())))));
      sends.get(i).start();
    }
    // The sends wait on a down platform for a second before it appears.
    Thread.sleep(1000);
    Channel late = new PlatformServer(new PrintStream(out, true, "UTF-8")).start(downPort);
    // channelRead on a server channel receives accepted child connections, so accepted counts
    // connections.
    late.pipeline().addFirst(new ChannelInboundHandlerAdapter() {
      @Override
      public void channelRead(ChannelHandlerContext ctx, Object child) {
        accepted.incrementAndGet();
        ctx.fireChannelRead(child);
      }
    });
    try {
      for (Thread send : sends) {
        // Each send gets up to 30 seconds to finish after the platform comes up.
        send.join(30000);
      }
      assertEquals(4, result.get());
      waitFor(() -> out.toString().contains("\"requestName\":\"late\""));
      // Exactly one accepted connection shows the four senders shared a single new channel.
      assertEquals(1, accepted.get());
    } finally {
      late.close();
    }
  }

  @Test
  public void autoConfigurationGivesConnectedClient() throws Exception {
    // Spring Boot with web support off. Properties under calnelor.apollo.netty come in as
    // command-line arguments.
    ConfigurableApplicationContext ctx = new SpringApplicationBuilder(App.class).web(false).run(
        "--calnelor.apollo.netty.host=127.0.0.1", "--calnelor.apollo.netty.port=" + port,
        "--calnelor.apollo.netty.client-user-id=c-spring", "--calnelor.apollo.netty.ssl=false",
        "--calnelor.apollo.netty.listener-class=" + RecordingListener.class.getName());
    try {
      // Auto-configuration must expose an INettyClient bound to these properties.
      INettyClient client = ctx.getBean(INettyClient.class);
      assertEquals("c-spring", client.getNettyConfig().getClientUserId());
      waitFor(() -> platform.isConnected("c-spring"));
    } finally {
      ctx.close();
    }
    // Closing the context must stop the client bean, which the platform sees as a disconnect.
    waitFor(() -> !platform.isConnected("c-spring"));
  }

  @Configuration
  @EnableAutoConfiguration
  static class App {
  }
}
