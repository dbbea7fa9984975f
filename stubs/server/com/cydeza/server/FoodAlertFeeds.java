/*
 * Part of the replacement of the CydeZa server used for runs and tests: the food alert feeds of
 * www.food.gov.uk, which cannot be had here. The tests' hosts file (stubs/server/hosts, named by
 * surefire's -Djdk.net.hosts.file) points that host at this machine.
 */
package com.cydeza.server;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Serves each feed of the data section "FoodAlertFeeds" ({Path, Title, Items: [{Guid, PubDate
 * (ISO), Title, Link, Description}]}) as RSS 2.0 at its path, over http on port 80 and https on
 * port 443. The https certificate is made for the run with the JDK's keytool, for the feed host.
 */
final class FoodAlertFeeds {

    private static final String HOST = "www.food.gov.uk";

    private FoodAlertFeeds() {
    }

    /** Starts both servers; a port that another run of this replacement holds is left to it. */
    static void start() {
        try {
            InetAddress loopback = InetAddress.getLoopbackAddress();
            HttpServer http = HttpServer.create(new InetSocketAddress(loopback, 80), 0);
            http.createContext("/", FoodAlertFeeds::handle);
            http.start();
            HttpsServer https = HttpsServer.create(new InetSocketAddress(loopback, 443), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(tls()));
            https.createContext("/", FoodAlertFeeds::handle);
            https.start();
        } catch (BindException e) {
            // Another run serves the feeds.
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A TLS context with a new self-signed certificate for HOST. */
    private static SSLContext tls() throws Exception {
        File store = File.createTempFile("feeds", ".p12");
        File log = new File(store.getPath() + ".log");
        store.delete();
        store.deleteOnExit();
        log.deleteOnExit();
        String password = UUID.randomUUID().toString();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "feeds", "-keyalg", "RSA", "-keysize", "2048", "-validity", "2", "-dname", "CN=" + HOST,
                "-ext", "SAN=dns:" + HOST, "-storetype", "PKCS12", "-keystore", store.getPath(),
                "-storepass", password, "-keypass", password).redirectErrorStream(true).redirectOutput(log).start();
        if (keytool.waitFor() != 0) {
            throw new IllegalStateException("keytool failed, see " + log);
        }
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(store)) {
            keys.load(in, password.toCharArray());
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers.getKeyManagers(), null, null);
        return context;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The feed at this path as RSS, or null. */
    private static String rss(String path) {
        JsonObject feed = Catalogue.find("FoodAlertFeeds", "Path", path);
        if (feed == null) {
            return null;
        }
        StringBuilder rss = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<rss version=\"2.0\"><channel><title>")
                .append(escape(feed.get("Title").getAsString())).append("</title><link>https://").append(HOST)
                .append("/</link><description>").append(escape(feed.get("Title").getAsString())).append("</description>\n");
        for (JsonElement element : feed.getAsJsonArray("Items")) {
            JsonObject item = element.getAsJsonObject();
            rss.append("<item><title>").append(escape(item.get("Title").getAsString()))
                    .append("</title><link>").append(escape(item.get("Link").getAsString()))
                    .append("</link><description>").append(escape(item.get("Description").getAsString()))
                    .append("</description><pubDate>")
                    .append(DateTimeFormatter.RFC_1123_DATE_TIME.format(OffsetDateTime.parse(item.get("PubDate").getAsString())))
                    .append("</pubDate><guid isPermaLink=\"false\">").append(item.get("Guid").getAsInt()).append("</guid></item>\n");
        }
        return rss.append("</channel></rss>\n").toString();
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String rss = rss(exchange.getRequestURI().getPath());
        byte[] bytes = (rss == null ? "Not found" : rss).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", rss == null ? "text/plain" : "application/rss+xml; charset=utf-8");
        exchange.sendResponseHeaders(rss == null ? 404 : 200, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
