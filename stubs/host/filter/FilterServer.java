/*
 * Host stand-in for the spam-filter server at https://smsfilter.example/smsdata3.php, which can't
 * be had here. It serves HTTPS on 127.0.0.1:443 with the certificate that the build makes (the JVM
 * maps smsfilter.example to this machine and trusts that certificate), reads the posted form and
 * answers from its own rules: "97" for a sender on its allow list, "96" for a doubtful message
 * (one with a link), "98" (spam) for a message with a spam word, else "99" (clean).
 */
package filter;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class FilterServer {
    private static final List<String> SPAM_WORDS = Arrays.asList("win", "prize", "free", "lottery", "bonus", "claim");

    private final HttpsServer server;
    private final List<String> allowList;
    private volatile Map<String, String> lastForm;

    /** Starts serving; the keystore is the system property filter.keystore (password "password"). */
    public FilterServer(String... allowList) throws IOException, GeneralSecurityException {
        this.allowList = Arrays.asList(allowList);
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("filter.keystore"))) {
            keyStore.load(in, "password".toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "password".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.setExecutor(Executors.newSingleThreadExecutor());
        server.createContext("/smsdata3.php", exchange -> {
            Map<String, String> form = parse(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            lastForm = form;
            byte[] answer = answer(form).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    private static Map<String, String> parse(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return form;
    }

    private String answer(Map<String, String> form) {
        String message = form.getOrDefault("message", "").toLowerCase(Locale.ROOT);
        if (allowList.contains(form.get("msisdn"))) {
            return "97";
        }
        for (String word : SPAM_WORDS) {
            if (message.matches(".*\\b" + word + "\\b.*")) {
                return "98";
            }
        }
        return message.contains("http") || message.contains("www.") ? "96" : "99";
    }

    /** The form of the last request, as the server read it. */
    public Map<String, String> lastForm() {
        return lastForm;
    }

    public void stop() {
        server.stop(0);
    }
}
