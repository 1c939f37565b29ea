// Stand-in for the IM service's MQTT broker: a small MQTT 3.1.1 server on netty-codec-mqtt. It
// accepts a client whose user name / password are those inside the IM token the HTTP stand-in
// issued, answers SUBSCRIBE / PING / QoS 1-2 handshakes, hands every PUBLISH on an IM command
// topic to ImHub, and pushes to a connected user on any topic name, whether or not the client
// subscribed to it (the app subscribes only to its user id but reads command-named topics).
// PUBLISHes on other topics are routed to the clients subscribed to them (exact name or "#").
package standin.server;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import io.netty.bootstrap.ServerBootstrap;
import io.netty.buffer.ByteBufUtil;
import io.netty.buffer.Unpooled;
import io.netty.channel.Channel;
import io.netty.channel.ChannelHandlerContext;
import io.netty.channel.ChannelInitializer;
import io.netty.channel.EventLoopGroup;
import io.netty.channel.SimpleChannelInboundHandler;
import io.netty.channel.nio.NioEventLoopGroup;
import io.netty.channel.socket.SocketChannel;
import io.netty.channel.socket.nio.NioServerSocketChannel;
import io.netty.handler.codec.mqtt.MqttConnAckMessage;
import io.netty.handler.codec.mqtt.MqttConnAckVariableHeader;
import io.netty.handler.codec.mqtt.MqttConnectMessage;
import io.netty.handler.codec.mqtt.MqttConnectReturnCode;
import io.netty.handler.codec.mqtt.MqttDecoder;
import io.netty.handler.codec.mqtt.MqttEncoder;
import io.netty.handler.codec.mqtt.MqttFixedHeader;
import io.netty.handler.codec.mqtt.MqttMessage;
import io.netty.handler.codec.mqtt.MqttMessageIdVariableHeader;
import io.netty.handler.codec.mqtt.MqttMessageType;
import io.netty.handler.codec.mqtt.MqttPubAckMessage;
import io.netty.handler.codec.mqtt.MqttPublishMessage;
import io.netty.handler.codec.mqtt.MqttPublishVariableHeader;
import io.netty.handler.codec.mqtt.MqttQoS;
import io.netty.handler.codec.mqtt.MqttSubAckMessage;
import io.netty.handler.codec.mqtt.MqttSubAckPayload;
import io.netty.handler.codec.mqtt.MqttSubscribeMessage;
import io.netty.handler.codec.mqtt.MqttTopicSubscription;
import io.netty.handler.codec.mqtt.MqttUnsubAckMessage;
import io.netty.handler.codec.mqtt.MqttUnsubscribeMessage;
import io.netty.util.AttributeKey;

/**
 * Netty decodes each socket's packets into Handler, which turns away every packet but CONNECT
 * until the connection carries a user. It keeps byUser (open connections per account) and
 * subscribers (filter to connections) in step on connect, subscribe, unsubscribe and close. The
 * public methods push to a user's connections as QoS 0 PUBLISH packets.
 */
public class MqttBroker {

    private static final AttributeKey<String> USER = AttributeKey.valueOf("standin.user");
    private static final AttributeKey<String> CLIENT = AttributeKey.valueOf("standin.client");
    private static final AttributeKey<Boolean> CLEAN_EXIT = AttributeKey.valueOf("standin.cleanExit");
    private static final AttributeKey<String[]> WILL = AttributeKey.valueOf("standin.will");
    private static final AttributeKey<Boolean> KICKED = AttributeKey.valueOf("standin.kicked");

    private final Store store;
    private ImHub hub;
    private EventLoopGroup boss;
    private EventLoopGroup workers;
    private Channel serverChannel;
    private final Map<String, List<Channel>> byUser = new ConcurrentHashMap<>();
    private final Map<String, Set<Channel>> subscribers = new ConcurrentHashMap<>();

    public MqttBroker(Store store) {
        this.store = store;
    }

    public void setHub(ImHub hub) {
        this.hub = hub;
    }

    public int start(String host, int port) throws InterruptedException {
        boss = new NioEventLoopGroup(1);
        workers = new NioEventLoopGroup(2);
        ServerBootstrap bootstrap = new ServerBootstrap()
                .group(boss, workers)
                .channel(NioServerSocketChannel.class)
                .childHandler(new ChannelInitializer<SocketChannel>() {
                    @Override
                    protected void initChannel(SocketChannel ch) {
                        ch.pipeline().addLast(new MqttDecoder(1 << 20), MqttEncoder.INSTANCE, new Handler());
                    }
                });
        serverChannel = bootstrap.bind(host, port).sync().channel();
        return ((InetSocketAddress) serverChannel.localAddress()).getPort();
    }

    public void stop() {
        if (serverChannel != null) {
            serverChannel.close();
        }
        if (boss != null) {
            boss.shutdownGracefully();
            workers.shutdownGracefully();
        }
    }

    public boolean online(String accid) {
        List<Channel> list = byUser.get(accid);
        return list != null && !list.isEmpty();
    }

    /** Pushes "<json>|0|success" to every connection of the user on the given topic. */
    public void push(String accid, String topic, String json) {
        pushRaw(accid, topic, (json + "|0|success").getBytes(StandardCharsets.UTF_8));
    }

    public void pushRaw(String accid, String topic, byte[] payload) {
        List<Channel> list = byUser.get(accid);
        if (list == null) {
            return;
        }
        for (Channel ch : list) {
            send(ch, topic, payload);
        }
    }

    /** Tells every connection of the user that it was signed out (topic ROFL) and closes it. */
    public void kick(String accid, String reason) {
        List<Channel> list = byUser.remove(accid);
        if (list == null) {
            return;
        }
        for (Channel ch : list) {
            kickChannel(ch, reason);
        }
    }

    private void kickChannel(Channel ch, String reason) {
        com.google.gson.JsonObject o = new com.google.gson.JsonObject();
        o.addProperty("kick_type", 0);
        o.addProperty("reason", reason);
        ch.attr(CLEAN_EXIT).set(Boolean.TRUE);
        ch.attr(KICKED).set(Boolean.TRUE);
        // Closed a little later: a client that sees the connection drop right behind the notice
        // (paho does) may discard the notice unread.
        ch.writeAndFlush(publishMessage("ROFL", (o + "|0|success").getBytes(StandardCharsets.UTF_8)))
                .addListener(f -> ch.eventLoop().schedule(() -> ch.close(), 1, TimeUnit.SECONDS));
    }

    private static void send(Channel ch, String topic, byte[] payload) {
        ch.writeAndFlush(publishMessage(topic, payload));
    }

    private static MqttPublishMessage publishMessage(String topic, byte[] payload) {
        return new MqttPublishMessage(
                new MqttFixedHeader(MqttMessageType.PUBLISH, false, MqttQoS.AT_MOST_ONCE, false, 0),
                new MqttPublishVariableHeader(topic, 0), Unpooled.wrappedBuffer(payload));
    }

    /**
     * Only an exact name, "#" or a trailing "/#" matches here. The "+" single-level wildcard of
     * MQTT 3.1.1 is not recognised, so a filter "a/+" matches only a topic literally named "a/+".
     */
    private static boolean matches(String filter, String topic) {
        if (filter.equals(topic) || filter.equals("#")) {
            return true;
        }
        if (filter.endsWith("/#")) {
            String base = filter.substring(0, filter.length() - 2);
            return topic.equals(base) || topic.startsWith(base + "/");
        }
        return false;
    }

    private class Handler extends SimpleChannelInboundHandler<MqttMessage> {

        @Override
        protected void channelRead0(ChannelHandlerContext ctx, MqttMessage msg) {
            Channel ch = ctx.channel();
            if (msg.decoderResult() != null && msg.decoderResult().isFailure()) {
                ch.close();
                return;
            }
            MqttMessageType type = msg.fixedHeader().messageType();
            if (type != MqttMessageType.CONNECT && ch.attr(USER).get() == null) {
                ch.close();
                return;
            }
            switch (type) {
                case CONNECT:
                    connect(ch, (MqttConnectMessage) msg);
                    break;
                case SUBSCRIBE:
                    subscribe(ch, (MqttSubscribeMessage) msg);
                    break;
                case UNSUBSCRIBE: {
                    MqttUnsubscribeMessage m = (MqttUnsubscribeMessage) msg;
                    for (String t : m.payload().topics()) {
                        Set<Channel> set = subscribers.get(t);
                        if (set != null) {
                            set.remove(ch);
                        }
                    }
                    ch.writeAndFlush(new MqttUnsubAckMessage(
                            new MqttFixedHeader(MqttMessageType.UNSUBACK, false, MqttQoS.AT_MOST_ONCE, false, 0),
                            MqttMessageIdVariableHeader.from(m.variableHeader().messageId())));
                    break;
                }
                case PUBLISH:
                    publish(ch, (MqttPublishMessage) msg);
                    break;
                case PUBREL:
                    ch.writeAndFlush(new MqttMessage(
                            new MqttFixedHeader(MqttMessageType.PUBCOMP, false, MqttQoS.AT_MOST_ONCE, false, 0),
                            MqttMessageIdVariableHeader.from(((MqttMessageIdVariableHeader) msg.variableHeader()).messageId())));
                    break;
                case PINGREQ:
                    ch.writeAndFlush(new MqttMessage(
                            new MqttFixedHeader(MqttMessageType.PINGRESP, false, MqttQoS.AT_MOST_ONCE, false, 0)));
                    break;
                case DISCONNECT:
                    ch.attr(CLEAN_EXIT).set(Boolean.TRUE);
                    ch.close();
                    break;
                default:
                    // PUBACK / PUBREC / PUBCOMP of our QoS 0 pushes do not occur; nothing to do.
                    break;
            }
        }

        private void connect(Channel ch, MqttConnectMessage m) {
            String userName = m.payload().userName();
            byte[] pwd = m.payload().passwordInBytes();
            String password = pwd == null ? null : new String(pwd, StandardCharsets.UTF_8);
            Store.User user = store.user(userName);
            MqttConnectReturnCode code;
            if (user == null || user.mqttPassword == null || password == null || !user.mqttPassword.equals(password)) {
                code = MqttConnectReturnCode.CONNECTION_REFUSED_BAD_USER_NAME_OR_PASSWORD;
            } else {
                code = MqttConnectReturnCode.CONNECTION_ACCEPTED;
            }
            // Session-present is always false and the CONNECT clean-session flag is never read, so
            // no subscription survives a reconnect. An MQTT 3.1.1 broker keeps the session of a
            // clean-session 0 client.
            ch.writeAndFlush(new MqttConnAckMessage(
                    new MqttFixedHeader(MqttMessageType.CONNACK, false, MqttQoS.AT_MOST_ONCE, false, 0),
                    new MqttConnAckVariableHeader(code, false)));
            if (code != MqttConnectReturnCode.CONNECTION_ACCEPTED) {
                System.out.println("standin mqtt refused " + userName);
                ch.attr(CLEAN_EXIT).set(Boolean.TRUE);
                ch.close();
                return;
            }
            String clientId = m.payload().clientIdentifier();
            // A second connection with another client id means another device: the older ones are
            // signed out. The same client id reconnecting replaces its old connection silently.
            List<Channel> existing = byUser.computeIfAbsent(userName, k -> new CopyOnWriteArrayList<>());
            for (Channel old : new ArrayList<>(existing)) {
                existing.remove(old);
                if (clientId != null && clientId.equals(old.attr(CLIENT).get())) {
                    old.attr(CLEAN_EXIT).set(Boolean.TRUE);
                    old.close();
                } else {
                    kickChannel(old, "logged in on another device");
                }
            }
            ch.attr(USER).set(userName);
            ch.attr(CLIENT).set(clientId);
            if (m.variableHeader().isWillFlag()) {
                byte[] will = m.payload().willMessageInBytes();
                ch.attr(WILL).set(new String[]{m.payload().willTopic(),
                        will == null ? "" : new String(will, StandardCharsets.UTF_8)});
            }
            existing.add(ch);
            System.out.println("standin mqtt connect " + userName + " " + clientId);
        }

        private void subscribe(Channel ch, MqttSubscribeMessage m) {
            List<Integer> granted = new ArrayList<>();
            for (MqttTopicSubscription s : m.payload().topicSubscriptions()) {
                subscribers.computeIfAbsent(s.topicName(), k -> ConcurrentHashMap.newKeySet()).add(ch);
                // The grant is capped at 1, yet send always forwards at QoS 0, whereas MQTT 3.1.1
                // delivers at the lower of the published QoS and the granted QoS.
                granted.add(Math.min(s.qualityOfService().value(), 1));
            }
            ch.writeAndFlush(new MqttSubAckMessage(
                    new MqttFixedHeader(MqttMessageType.SUBACK, false, MqttQoS.AT_MOST_ONCE, false, 0),
                    MqttMessageIdVariableHeader.from(m.variableHeader().messageId()),
                    new MqttSubAckPayload(granted)));
        }

        private void publish(Channel ch, MqttPublishMessage m) {
            String topic = m.variableHeader().topicName();
            // The retain flag is never read and nothing is stored for later subscribers, unlike
            // MQTT 3.1.1, which keeps the last retained message of each topic.
            byte[] payload = ByteBufUtil.getBytes(m.payload());
            MqttQoS qos = m.fixedHeader().qosLevel();
            int packetId = m.variableHeader().packetId();
            if (qos == MqttQoS.AT_LEAST_ONCE) {
                ch.writeAndFlush(new MqttPubAckMessage(
                        new MqttFixedHeader(MqttMessageType.PUBACK, false, MqttQoS.AT_MOST_ONCE, false, 0),
                        MqttMessageIdVariableHeader.from(packetId)));
            } else if (qos == MqttQoS.EXACTLY_ONCE) {
                ch.writeAndFlush(new MqttMessage(
                        new MqttFixedHeader(MqttMessageType.PUBREC, false, MqttQoS.AT_MOST_ONCE, false, 0),
                        MqttMessageIdVariableHeader.from(packetId)));
            }
            String user = ch.attr(USER).get();
            if (Boolean.TRUE.equals(ch.attr(KICKED).get())) {
                return;
            }
            if (hub != null && hub.handles(topic)) {
                try {
                    hub.onPublish(user, topic, new String(payload, StandardCharsets.UTF_8));
                } catch (RuntimeException e) {
                    System.out.println("standin mqtt error " + topic + " " + e);
                }
                return;
            }
            for (Map.Entry<String, Set<Channel>> e : subscribers.entrySet()) {
                if (matches(e.getKey(), topic)) {
                    for (Channel sub : e.getValue()) {
                        if (sub.isActive()) {
                            send(sub, topic, payload);
                        }
                    }
                }
            }
        }

        @Override
        public void channelInactive(ChannelHandlerContext ctx) {
            Channel ch = ctx.channel();
            for (Set<Channel> set : subscribers.values()) {
                set.remove(ch);
            }
            String user = ch.attr(USER).get();
            if (user != null) {
                List<Channel> list = byUser.get(user);
                if (list != null) {
                    list.remove(ch);
                }
                // Unlike MQTT 3.1.1, where the broker publishes the will to the will topic on an
                // unclean drop, the will is only printed here, and its QoS and retain flags are
                // not read.
                String[] will = ch.attr(WILL).get();
                if (will != null && !Boolean.TRUE.equals(ch.attr(CLEAN_EXIT).get())) {
                    // The app's will ("DI", device info) is recorded, not routed.
                    System.out.println("standin mqtt will " + user + " " + will[0] + " " + will[1]);
                }
            }
        }

        @Override
        public void exceptionCaught(ChannelHandlerContext ctx, Throwable cause) {
            ctx.close();
        }
    }
}
