// Stand-in for the app's servers, not the real ones: the login server, the time server, the status server with its APK
// and the supplier portal (a licence check, so it always refuses). It is one proxy on 127.0.0.1: start() points the JVM's
// http(s).proxyHost/proxyPort at it, so the app's URLs stay as written; the portal's https is answered over TLS with a
// certificate that keytool makes, which the JVM's trust store setting trusts. Its data are the files beside this one.
package stubs;

import com.example.primeiroapp.AESUtil;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.Key;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.Base64;

import javax.crypto.Cipher;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.json.JSONObject;

public class StubServer {
    static final File DIR = new File("stubs");
    static int port;
    static SSLContext tls;
    // Set by a test's own call: the server then closes every connection unanswered, as one that is down.
    public static volatile boolean down;

    public static synchronized int start() throws Exception {
        if (port != 0) {
            return port;
        }
        File store = new File("target/portal.p12");
        if (!store.exists()) {
            new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                    "-alias", "portal", "-dname", "CN=reseller-portal.example", "-ext", "SAN=dns:reseller-portal.example",
                    "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", "changeit")
                    .inheritIO().start().waitFor();
        }
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        keyStore.load(Files.newInputStream(store.toPath()), "changeit".toCharArray());
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(keyStore, "changeit".toCharArray());
        tls = SSLContext.getInstance("TLS");
        tls.init(keys.getKeyManagers(), null, null);
        System.setProperty("javax.net.ssl.trustStore", store.getPath());
        System.setProperty("javax.net.ssl.trustStorePassword", "changeit");

        ServerSocket server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        for (String scheme : new String[]{"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", String.valueOf(server.getLocalPort()));
        }
        Thread accept = new Thread(() -> {
            while (true) {
                try {
                    Socket socket = server.accept();
                    new Thread(() -> serve(socket)).start();
                } catch (Exception e) {
                    return;
                }
            }
        });
        accept.setDaemon(true);
        accept.start();
        return port = server.getLocalPort();
    }

    static void serve(Socket socket) {
        try (Socket closed = socket) {
            if (down) {
                return;
            }
            InputStream in = socket.getInputStream();
            String[] request = line(in).split(" ");
            int length = 0;
            // Only Content-Length sizes the body; a chunked body, which HTTP allows, is not read
            // here and leaves the body empty.
            for (String header = line(in); !header.isEmpty(); header = line(in)) {
                if (header.toLowerCase().startsWith("content-length:")) {
                    length = Integer.parseInt(header.substring(15).trim());
                }
            }
            String body = new String(in.readNBytes(length), StandardCharsets.UTF_8);
            OutputStream out = socket.getOutputStream();
            // Unlike a real proxy, which relays a CONNECT tunnel to the host it names, this one
            // ends the TLS itself with the one portal certificate, whatever host is named, and
            // reads the inner request by calling serve again on the wrapped socket.
            if (request[0].equals("CONNECT")) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.UTF_8));
                out.flush();
                SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(socket, null, socket.getPort(), false);
                ssl.setUseClientMode(false);
                serve(ssl);
                return;
            }
            // Only the path picks the answer: the host and the method are ignored, so a path
            // answers alike on any server, and an unknown path gets 404 with an empty body.
            byte[] answer = answer(URI.create(request[1]).getPath(), body);
            String head = answer == null ? "404 Not Found" : "200 OK";
            answer = answer == null ? new byte[0] : answer;
            out.write(("HTTP/1.1 " + head + "\r\nContent-Length: " + answer.length + "\r\nConnection: close\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            out.write(answer);
            out.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    static byte[] answer(String path, String body) throws Exception {
        String text;
        switch (path) {
            case "/server_legend/login_app/login.php":
                text = login(body);
                break;
            case "/ap2/data/get_time.php":
                text = ZonedDateTime.now(ZoneId.of("America/Sao_Paulo")).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                break;
            case "/api/getstatus.php":
                text = Files.readString(new File(DIR, "status.json").toPath());
                break;
            case "/a/getrevenda.php":
                text = "{\"erro\":\"Codigo Referencial Invalido\"}";
                break;
            default:
                File file = new File(DIR, new File(path).getName());
                return path.endsWith(".apk") && file.isFile() ? Files.readAllBytes(file.toPath()) : null;
        }
        return text.getBytes(StandardCharsets.UTF_8);
    }

    // token = Base64(JSON {"Data": Base64(RSA(JSON {username, password, uid}))}), both URL safe Base64.
    static String login(String body) throws Exception {
        Base64.Decoder decoder = Base64.getUrlDecoder();
        String token = body.substring(body.indexOf("token=") + 6);
        JSONObject message = new JSONObject(new String(decoder.decode(token), StandardCharsets.UTF_8));
        Key serverKey = KeyFactory.getInstance("RSA").generatePrivate(new PKCS8EncodedKeySpec(key("server_private.key")));
        byte[] data = rsa(Cipher.DECRYPT_MODE, serverKey, decoder.decode(message.getString("Data")));
        JSONObject request = new JSONObject(new String(data, StandardCharsets.UTF_8));
        String username = request.getString("username");
        for (String line : Files.readAllLines(new File(DIR, "users.txt").toPath())) {
            String[] user = line.split(";", -1);
            if (user.length == 4 && user[0].equals(username) && user[1].equals(request.getString("password"))) {
                JSONObject answer = new JSONObject().put("Username", username).put("Seller", user[2]).put("Expiration", user[3]);
                Cipher aes = Cipher.getInstance("AES/CBC/PKCS5Padding");
                aes.init(Cipher.ENCRYPT_MODE, AESUtil.makeAESKey(request.getString("uid")));
                byte[] sealed = aes.doFinal(answer.toString().getBytes(StandardCharsets.UTF_8));
                byte[] ivAndData = new byte[16 + sealed.length];
                System.arraycopy(aes.getIV(), 0, ivAndData, 0, 16);
                System.arraycopy(sealed, 0, ivAndData, 16, sealed.length);
                return Base64.getEncoder().encodeToString(ivAndData) + "---" + toApp("{\"Status\":\"Success\"}");
            }
        }
        return toApp(new JSONObject().put("MessageString", "Usuário ou senha incorretos!").toString());
    }

    // Encrypted with the app's public key, in standard Base64 as the app decodes it.
    static String toApp(String text) throws Exception {
        Key appKey = KeyFactory.getInstance("RSA").generatePublic(new X509EncodedKeySpec(key("app_public.key")));
        return Base64.getEncoder().encodeToString(rsa(Cipher.ENCRYPT_MODE, appKey, text.getBytes(StandardCharsets.UTF_8)));
    }

    static byte[] rsa(int mode, Key key, byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(mode, key);
        return cipher.doFinal(data);
    }

    static byte[] key(String name) throws Exception {
        return Base64.getMimeDecoder().decode(Files.readString(new File(DIR, name).toPath()));
    }

    static String line(InputStream in) throws Exception {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != -1 && c != '\n'; c = in.read()) {
            line.append((char) c);
        }
        return line.toString().trim();
    }
}
