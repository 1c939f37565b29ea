// Stand-in for the chat app's servers (its HTTP API hosts, the IM server, the MQTT broker and the
// COS object store), started as one separate process on 127.0.0.1 only:
//   java -cp <test class path> standin.StandInServers [--http-port N] [--mqtt-port N] [--https-port N]
//        [--https-host LOOPBACK-ADDRESS] [--tls-dir DIR] [--tls-hosts h1,h2]
// Ports default to 0 (ephemeral); two bare numbers are taken as the HTTP and MQTT ports. On start
// it prints one line per service and the settings the app reads:
//   standin http http://127.0.0.1:PORT
//   standin mqtt tcp://127.0.0.1:PORT
//   standin https https://ADDRESS:PORT       (only with --https-port; ADDRESS from --https-host)
//   standin truststore <path> <password>     (only with --https-port)
//   standin ready
// and later one line per SMS code it sends ("standin sms <phone> <code>"), per captcha, login,
// upload, unhandled path, etc. With --https-port the same routes are also served over TLS with a
// self-signed certificate naming the app's API hosts (the trust store printed is for the runs
// only). The app is pointed at it through system properties: standin.im.url = the http URL
// (ImRequestManager appends /imsdk/...), standin.mqtt.url = the mqtt URL, standin.cos.url = the http
// URL + "/cos"; the literal https://<name>.example hosts reach it through the run's host mapping.
// The process runs until killed (or until its standard input closes, with --exit-on-stdin-close).
package standin;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import standin.server.AppApi;
import standin.server.HttpFront;
import standin.server.ImHub;
import standin.server.ImRest;
import standin.server.MqttBroker;
import standin.server.Store;

public class StandInServers {

    public static final String HOST = "127.0.0.1";

    /** The app's API host names (placeholders in the code, and WeChat's token host) that the TLS certificate names. */
    public static final List<String> APP_HOSTS = Arrays.asList(
            "api.beta.example", "api.c.example", "api.chat-backend.example", "api.chat-service.example",
            "api.chat.example", "api.chatapp.example", "api.gamma.example", "api.messenger.example",
            "api.talk.example", "api.talkapp.example", "apidev.alpha.example", "app.example", "captcha.example",
            "chat.example", "chatly.example", "chatter.example", "checkout.example", "circle.app.example",
            "credit.example", "docs.example", "h5.chat.example", "im.chat-host.example", "im.chat.example",
            "im.chatservice.example", "lumo.example", "moments.chatapp.example", "moments.example",
            "moments.social.example", "payapi.example", "plugins.example", "square.chat.example", "static.packs-one.example",
            "static.chat-service.example", "talk.example", "test.beta.example", "testwallet.example",
            "www.sdkhost.example", "localhost", "api.weixin.qq.com");

    private final Store store = new Store();
    private MqttBroker broker;
    private HttpFront front;
    private HttpsServer https;
    private int httpPort;
    private int mqttPort;
    private int httpsPort = -1;
    private File trustStore;

    public static void main(String[] args) throws Exception {
        int httpPort = 0;
        int mqttPort = 0;
        int httpsPort = -1;
        boolean exitOnStdinClose = false;
        String tlsDir = null;
        String httpsHost = HOST;
        List<String> tlsHosts = new ArrayList<>(APP_HOSTS);
        List<Integer> bare = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--http-port":
                    httpPort = Integer.parseInt(args[++i]);
                    break;
                case "--mqtt-port":
                    mqttPort = Integer.parseInt(args[++i]);
                    break;
                case "--https-port":
                    httpsPort = Integer.parseInt(args[++i]);
                    break;
                case "--https-host":
                    httpsHost = args[++i];
                    break;
                case "--tls-dir":
                    tlsDir = args[++i];
                    break;
                case "--tls-hosts":
                    for (String h : args[++i].split(",")) {
                        if (!h.trim().isEmpty()) {
                            tlsHosts.add(h.trim());
                        }
                    }
                    break;
                case "--exit-on-stdin-close":
                    exitOnStdinClose = true;
                    break;
                default:
                    bare.add(Integer.parseInt(args[i]));
                    break;
            }
        }
        if (bare.size() > 0) {
            httpPort = bare.get(0);
        }
        if (bare.size() > 1) {
            mqttPort = bare.get(1);
        }
        StandInServers servers = new StandInServers();
        servers.start(httpPort, mqttPort, httpsPort, httpsHost, tlsDir, tlsHosts);
        System.out.println("standin http http://" + HOST + ":" + servers.httpPort);
        System.out.println("standin mqtt tcp://" + HOST + ":" + servers.mqttPort);
        if (servers.httpsPort >= 0) {
            System.out.println("standin https https://" + httpsHost + ":" + servers.httpsPort);
            System.out.println("standin truststore " + servers.trustStore.getAbsolutePath() + " " + PASSWORD);
        }
        System.out.println("standin ready");
        System.out.flush();
        Runtime.getRuntime().addShutdownHook(new Thread(servers::stop));
        if (exitOnStdinClose) {
            InputStream in = System.in;
            while (in.read() != -1) {
                // wait for the parent to close our input
            }
            servers.stop();
            System.exit(0);
        }
    }

    private static final String PASSWORD = "standin";

    public void start(int httpPortWanted, int mqttPortWanted, int httpsPortWanted, String httpsHost, String tlsDir,
                      List<String> tlsHosts) throws Exception {
        broker = new MqttBroker(store);
        front = new HttpFront(store);
        httpPort = front.start(HOST, httpPortWanted);
        mqttPort = broker.start(HOST, mqttPortWanted);
        // Stored files are linked as the app's other hosts are: https on a host name that the run
        // maps to the stand-in (plain http on 127.0.0.1 only when TLS is not served).
        String fileBase = "http://" + HOST + ":" + httpPort + "/cos";
        if (httpsPortWanted >= 0) {
            File dir = tlsDir == null ? java.nio.file.Files.createTempDirectory("standin-tls").toFile() : new File(tlsDir);
            dir.mkdirs();
            SSLContext ssl = tlsContext(dir, httpsHost, tlsHosts);
            https = HttpsServer.create(new InetSocketAddress(httpsHost, httpsPortWanted), 64);
            https.setHttpsConfigurator(new HttpsConfigurator(ssl));
            front.attach(https);
            https.start();
            httpsPort = https.getAddress().getPort();
            fileBase = "https://" + FILE_HOST + (httpsPort == 443 ? "" : ":" + httpsPort) + "/cos";
        }
        ImHub hub = new ImHub(store, broker);
        broker.setHub(hub);
        front.setHandlers(new AppApi(store, hub, fileBase), new ImRest(store, hub, fileBase));
    }

    /** The host name of the object store's links (one of APP_HOSTS). */
    public static final String FILE_HOST = "static.chat-service.example";

    public void stop() {
        if (https != null) {
            https.stop(0);
        }
        if (front != null) {
            front.stop();
        }
        if (broker != null) {
            broker.stop();
        }
    }

    /** A self-signed server key (made with the JDK's keytool) and a trust store holding its certificate. */
    private SSLContext tlsContext(File dir, String ip, List<String> hosts) throws Exception {
        File keyStore = new File(dir, "standin-server.p12");
        File cert = new File(dir, "standin-server.cer");
        trustStore = new File(dir, "standin-trust.p12");
        if (!keyStore.isFile()) {
            StringBuilder san = new StringBuilder("SAN=ip:" + ip);
            for (String h : hosts) {
                san.append(",dns:").append(h);
            }
            keytool("-genkeypair", "-alias", "standin", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=standin", "-ext", san.toString(), "-keystore", keyStore.getPath(),
                    "-storetype", "PKCS12", "-storepass", PASSWORD, "-keypass", PASSWORD);
            cert.delete();
            trustStore.delete();
        }
        if (!trustStore.isFile()) {
            keytool("-exportcert", "-alias", "standin", "-keystore", keyStore.getPath(), "-storepass", PASSWORD,
                    "-file", cert.getPath());
            keytool("-importcert", "-noprompt", "-alias", "standin", "-file", cert.getPath(),
                    "-keystore", trustStore.getPath(), "-storetype", "PKCS12", "-storepass", PASSWORD);
        }
        KeyStore ks = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keyStore)) {
            ks.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, PASSWORD.toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);
        return ssl;
    }

    private static void keytool(String... args) throws IOException, InterruptedException {
        List<String> cmd = new ArrayList<>();
        cmd.add(new File(System.getProperty("java.home"), "bin/keytool").getPath());
        cmd.addAll(Arrays.asList(args));
        Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
        byte[] out = p.getInputStream().readAllBytes();
        if (p.waitFor() != 0) {
            throw new IOException("keytool failed: " + new String(out));
        }
    }

    public int httpPort() {
        return httpPort;
    }

    public int mqttPort() {
        return mqttPort;
    }
}
