package com.jalrino.talk.testing;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Starts the stand-in servers of stubs/standin (one process on 127.0.0.1, for this JVM) and points
 * the app's settings at them through the system properties it reads. SMS codes that the server
 * generates are read from its log, as there is no phone.
 */
public final class StandIn {
    private static StandIn running;

    public final String http;
    public final String mqtt;
    private final Map<String, String> smsCodes;

    private StandIn(String http, String mqtt, Map<String, String> smsCodes) {
        this.http = http;
        this.mqtt = mqtt;
        this.smsCodes = smsCodes;
    }

    public static synchronized StandIn start() throws Exception {
        androidRetrofit();
        if (running != null) {
            return running;
        }
        // The literal https://<name>.example hosts in the code reach the stand-in through the run's
        // host mapping (jdk.net.hosts.file, set in the pom's surefire argLine): each run takes a loopback
        // address of its own, so runs side by side on one machine don't share port 443.
        java.util.Random random = new java.util.Random();
        String loopback = "127." + (1 + random.nextInt(254)) + "." + random.nextInt(255) + "." + (1 + random.nextInt(254));
        ProcessBuilder builder = new ProcessBuilder(
                new File(System.getProperty("java.home"), "bin/java").getPath(),
                "-cp", System.getProperty("java.class.path"),
                "standin.StandInServers", "--exit-on-stdin-close", "--https-port", "443", "--https-host", loopback);
        builder.redirectErrorStream(true);
        Process process = builder.start();
        Map<String, String> codes = new ConcurrentHashMap<>();
        Map<String, String> addresses = new ConcurrentHashMap<>();
        CountDownLatch ready = new CountDownLatch(1);
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(
                    new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) {
                    String[] parts = line.split(" ");
                    if (parts.length >= 3 && parts[0].equals("standin")) {
                        if (parts[1].equals("sms")) {
                            codes.put(parts[2], parts[3]);
                        } else if (parts[1].equals("http") || parts[1].equals("mqtt")) {
                            addresses.put(parts[1], parts[2]);
                        } else if (parts[1].equals("truststore")) {
                            addresses.put("truststore", parts[2]);
                            addresses.put("trustpass", parts[3]);
                        }
                    } else if (line.equals("standin ready")) {
                        ready.countDown();
                    }
                    if (Boolean.getBoolean("standin.verbose")) {
                        System.out.println(line);
                    }
                }
            } catch (Exception ignored) {
                // the process ended
            }
        }, "standin-log");
        reader.setDaemon(true);
        reader.start();
        if (!ready.await(60, TimeUnit.SECONDS)) {
            process.destroyForcibly();
            throw new IllegalStateException("the stand-in servers did not start");
        }
        Runtime.getRuntime().addShutdownHook(new Thread(process::destroy));
        System.setProperty("javax.net.ssl.trustStore", addresses.get("truststore"));
        System.setProperty("javax.net.ssl.trustStorePassword", addresses.get("trustpass"));
        System.setProperty("javax.net.ssl.trustStoreType", "PKCS12");
        String hostsFile = System.getProperty("jdk.net.hosts.file");
        if (hostsFile != null) {
            StringBuilder hosts = new StringBuilder("127.0.0.1 localhost\n");
            for (String name : standin.StandInServers.APP_HOSTS) {
                if (!name.equals("localhost")) {
                    hosts.append(loopback).append(' ').append(name).append('\n');
                }
            }
            File file = new File(hostsFile);
            file.getParentFile().mkdirs();
            java.nio.file.Files.write(file.toPath(), hosts.toString().getBytes(StandardCharsets.UTF_8));
        }
        String http = addresses.get("http");
        System.setProperty("standin.api.url", http + "/app/apis/");
        System.setProperty("standin.square.url", http + "/apis/");
        System.setProperty("standin.h5.url", http + "/h5/");
        System.setProperty("standin.im.url", http);
        System.setProperty("standin.mqtt.url", addresses.get("mqtt"));
        System.setProperty("standin.cos.url", http + "/cos");
        running = new StandIn(http, addresses.get("mqtt"), codes);
        return running;
    }

    /**
     * Retrofit picks its platform once, by the VM's name: on a phone (Dalvik/ART) it answers on the
     * main thread, as the app's callbacks expect (they touch views). Robolectric runs on a JVM, so
     * the class is set up here as it is on a phone, before the app first uses it.
     */
    private static void androidRetrofit() throws ClassNotFoundException {
        String vm = System.getProperty("java.vm.name");
        System.setProperty("java.vm.name", "Dalvik");
        try {
            Class.forName("retrofit2.Platform", true, StandIn.class.getClassLoader());
        } finally {
            System.setProperty("java.vm.name", vm);
        }
    }

    /** The last SMS code that the server sent to this phone, waiting for it a few seconds. */
    public String smsCode(String phone) throws InterruptedException {
        for (int i = 0; i < 100 && !smsCodes.containsKey(phone); i++) {
            Thread.sleep(50);
        }
        return smsCodes.remove(phone);
    }
}
