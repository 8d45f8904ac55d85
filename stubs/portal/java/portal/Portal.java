/*
 * Stand-in for the app's portal and its CDN, which can't be had here. It serves everything from
 * the data file stubs/portal/portal.json, computing each answer from it: the JSON API, thumbnails
 * (one solid colour a name), HLS playlists built from each stream's qualities, the live audio and
 * the subtitles. It listens on one local port as an HTTP proxy, so the app keeps its URLs: plain
 * requests come with absolute URIs, https ones through CONNECT, which it ends itself with a
 * self-signed certificate that keytool makes for the hosts it serves.
 * Run alone: mvn -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=portal.Portal
 */
package portal;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class Portal {
    private static final String PASSWORD = "changeit";
    private static Portal running;

    private final JsonObject data;
    /** Every stream, playlist, audio and subtitle URL of the data, with what it serves. */
    private final Map<String, Response> files = new LinkedHashMap<>();
    private final Set<String> hosts = new TreeSet<>();
    private final ServerSocket serverSocket;
    private final SSLContext sslContext;

    private static class Response {
        final int status;
        final String type;
        final byte[] body;

        Response(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }

        static Response text(String type, String text) {
            return new Response(200, type, text.getBytes(StandardCharsets.UTF_8));
        }
    }

    public static void main(String[] args) throws Exception {
        Portal portal = new Portal(args.length > 0 ? Integer.parseInt(args[0]) : 18765);
        System.out.println("Portal stand-in listening as an HTTP proxy on 127.0.0.1:" + portal.serverSocket.getLocalPort());
        portal.serve();
    }

    /**
     * Starts the stand-in in this JVM on the port the JVM's http.proxyPort names, once; a portal
     * that already listens there is kept.
     */
    public static synchronized void start() throws Exception {
        if (running != null) {
            return;
        }
        try {
            running = new Portal(Integer.parseInt(System.getProperty("http.proxyPort", "18765")));
        } catch (BindException alreadyRunning) {
            return;
        }
        Thread thread = new Thread(running::serve, "portal");
        thread.setDaemon(true);
        thread.start();
    }

    public static synchronized void stop() throws IOException {
        if (running != null) {
            running.serverSocket.close();
            running = null;
        }
    }

    Portal(int port) throws Exception {
        String dataFile = System.getProperty("portal.data", "stubs/portal/portal.json");
        try (InputStreamReader reader = new InputStreamReader(new FileInputStream(dataFile), StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(reader).getAsJsonObject();
        }
        hosts.add(host(data.get("api").getAsString()));
        hosts.add(host(data.get("thumbnailBase").getAsString()));
        JsonObject live = data.getAsJsonObject("live");
        String liveVideo = live.get("livevideo").getAsString();
        String liveAudio = live.get("liveaudio").getAsString();
        // An empty URL means that nothing is on: it is served as given in /json/live, with no stream.
        if (!liveVideo.isEmpty()) {
            addStream(liveVideo, live.getAsJsonArray("qualities"));
        }
        if (!liveAudio.isEmpty()) {
            addFile(liveAudio, new Response(200, "audio/mpeg", silentMp3()));
        }
        for (JsonElement element : data.getAsJsonArray("videos")) {
            JsonObject video = element.getAsJsonObject();
            addStream(video.get("url").getAsString(), video.getAsJsonArray("qualities"));
            if (video.has("subtitles")) {
                for (JsonElement subtitle : video.getAsJsonArray("subtitles")) {
                    addFile(subtitle.getAsJsonObject().get("url").getAsString(), Response.text("application/x-subrip",
                            subtitle.getAsJsonObject().get("text").getAsString()));
                }
            }
        }
        sslContext = sslContext();
        serverSocket = new ServerSocket();
        serverSocket.setReuseAddress(true);
        serverSocket.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
    }

    private void addFile(String url, Response response) {
        files.put(url, response);
        hosts.add(host(url));
    }

    /** A master playlist with one variant a quality, and each variant's media playlist. */
    private void addStream(String url, JsonArray qualities) {
        String base = url.substring(0, url.lastIndexOf('/') + 1);
        StringBuilder master = new StringBuilder("#EXTM3U\n");
        for (int i = 0; i < qualities.size(); i++) {
            JsonObject quality = qualities.get(i).getAsJsonObject();
            StringBuilder attributes = new StringBuilder();
            if (quality.has("bandwidth")) {
                attributes.append("BANDWIDTH=").append(quality.get("bandwidth").getAsInt());
            }
            if (quality.has("resolution")) {
                attributes.append(attributes.length() == 0 ? "" : ",").append("RESOLUTION=").append(quality.get("resolution").getAsString());
            }
            master.append("#EXT-X-STREAM-INF:").append(attributes).append("\nvariant").append(i).append(".m3u8\n");
            addFile(base + "variant" + i + ".m3u8", Response.text("application/vnd.apple.mpegurl",
                    "#EXTM3U\n#EXT-X-TARGETDURATION:10\n#EXTINF:10.0,\nsegment0.ts\n#EXT-X-ENDLIST\n"));
        }
        addFile(url, Response.text("application/vnd.apple.mpegurl", master.toString()));
    }

    /** Frames of an MPEG audio stream whose samples are all silent. */
    private static byte[] silentMp3() {
        byte[] audio = new byte[417 * 8];
        for (int frame = 0; frame < 8; frame++) {
            audio[frame * 417] = (byte) 0xFF;
            audio[frame * 417 + 1] = (byte) 0xFB;
            audio[frame * 417 + 2] = (byte) 0x90;
            audio[frame * 417 + 3] = (byte) 0x64;
        }
        return audio;
    }

    private static String host(String url) {
        return URI.create(url).getHost();
    }

    private SSLContext sslContext() throws Exception {
        File keystore = new File(System.getProperty("javax.net.ssl.trustStore", "target/portal.p12"));
        if (!keystore.exists()) {
            StringBuilder names = new StringBuilder();
            for (String host : hosts) {
                names.append(names.length() == 0 ? "SAN=" : ",").append("dns:").append(host);
            }
            Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                    "-alias", "portal", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
                    "-dname", "CN=portal stand-in", "-ext", names.toString(), "-storetype", "PKCS12",
                    "-keystore", keystore.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                    .inheritIO().start();
            if (keytool.waitFor() != 0) {
                throw new IOException("keytool could not make " + keystore);
            }
        }
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(keystore)) {
            store.load(in, PASSWORD.toCharArray());
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keys.init(store, PASSWORD.toCharArray());
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    private void serve() {
        while (!serverSocket.isClosed()) {
            try {
                final Socket socket = serverSocket.accept();
                Thread thread = new Thread(() -> handle(socket), "portal-connection");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException closed) {
                return;
            }
        }
    }

    private void handle(Socket socket) {
        try (Socket closing = socket) {
            InputStream in = socket.getInputStream();
            String[] request = readHead(in);
            if (request == null) {
                return;
            }
            String target = request[1];
            if (request[0].equals("CONNECT")) {
                OutputStream out = socket.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                SSLSocket tls = (SSLSocket) sslContext.getSocketFactory()
                        .createSocket(socket, socket.getInetAddress().getHostAddress(), socket.getPort(), true);
                tls.setUseClientMode(false);
                try (SSLSocket closingTls = tls) {
                    request = readHead(tls.getInputStream());
                    if (request != null) {
                        String host = target.substring(0, target.lastIndexOf(':'));
                        write(tls.getOutputStream(), answer(URI.create("https://" + host + request[1])));
                    }
                }
            } else {
                write(socket.getOutputStream(), answer(URI.create(target)));
            }
        } catch (IOException | RuntimeException e) {
            System.err.println("Portal stand-in: " + e);
        }
    }

    /** Reads the request line and the headers; gives the method and the target. */
    private static String[] readHead(InputStream in) throws IOException {
        String requestLine = readLine(in);
        if (requestLine == null || requestLine.isEmpty()) {
            return null;
        }
        String line;
        do {
            line = readLine(in);
        } while (line != null && !line.isEmpty());
        String[] parts = requestLine.split(" ");
        return new String[]{parts[0], parts[1]};
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                line.write(c);
            }
        }
        return c == -1 && line.size() == 0 ? null : line.toString("ISO-8859-1");
    }

    private static void write(OutputStream out, Response response) throws IOException {
        String head = "HTTP/1.1 " + response.status + (response.status == 200 ? " OK" : " Not Found") + "\r\n"
                + "Content-Type: " + response.type + "\r\n"
                + "Content-Length: " + response.body.length + "\r\n"
                + "Connection: close\r\n\r\n";
        out.write(head.getBytes(StandardCharsets.US_ASCII));
        out.write(response.body);
        out.flush();
    }

    private Response answer(URI uri) throws IOException {
        String url = uri.getScheme() + "://" + uri.getHost() + uri.getRawPath();
        String api = data.get("api").getAsString();
        String thumbnails = data.get("thumbnailBase").getAsString();
        if (url.startsWith(api)) {
            JsonElement json = api(url.substring(api.length()), query(uri.getRawQuery()));
            if (json != null) {
                return Response.text("application/json; charset=utf-8", json.toString());
            }
        } else if (url.startsWith(thumbnails) && url.endsWith(".jpg")) {
            return new Response(200, "image/jpeg", thumbnail(url.substring(thumbnails.length(), url.length() - 4)));
        } else if (files.containsKey(url)) {
            return files.get(url);
        }
        return new Response(404, "text/plain", ("Not found: " + url).getBytes(StandardCharsets.UTF_8));
    }

    private static Map<String, String> query(String rawQuery) throws IOException {
        Map<String, String> query = new LinkedHashMap<>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(keyValue[0], keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : "");
            }
        }
        return query;
    }

    private JsonElement api(String call, Map<String, String> query) {
        JsonObject answer = new JsonObject();
        JsonArray videos = data.getAsJsonArray("videos");
        switch (call) {
            case "categories":
                answer.add("categories", data.get("categories"));
                return answer;
            case "live":
                JsonObject live = data.getAsJsonObject("live");
                answer.add("livevideo", live.get("livevideo"));
                answer.add("liveaudio", live.get("liveaudio"));
                return answer;
            case "main":
                JsonArray rows = new JsonArray();
                for (JsonElement category : data.getAsJsonArray("categories")) {
                    JsonArray rowVideos = new JsonArray();
                    for (JsonElement video : videos) {
                        if (inCategory(video, category.getAsJsonObject().get("pkcategory").getAsString())) {
                            rowVideos.add(record(video.getAsJsonObject(), false));
                        }
                    }
                    JsonObject row = new JsonObject();
                    row.add(category.getAsJsonObject().get("categorytitle").getAsString(), rowVideos);
                    rows.add(row);
                }
                answer.add("main", rows);
                return answer;
            case "videos":
                JsonArray categoryVideos = new JsonArray();
                for (JsonElement video : videos) {
                    if (inCategory(video, query.get("c"))) {
                        categoryVideos.add(record(video.getAsJsonObject(), true));
                    }
                }
                answer.add("videos", categoryVideos);
                return answer;
            case "video-single":
                JsonArray single = new JsonArray();
                for (JsonElement video : videos) {
                    if (video.getAsJsonObject().get("GUID").getAsString().equals(query.get("v"))) {
                        single.add(record(video.getAsJsonObject(), true));
                    }
                }
                answer.add("video", single);
                return answer;
            default:
                return null;
        }
    }

    private static boolean inCategory(JsonElement video, String pkcategory) {
        return video.getAsJsonObject().get("fkcategory").getAsString().equals(pkcategory);
    }

    /** The video as the portal gives it: a full record has its url and subtitles. */
    private static JsonObject record(JsonObject video, boolean full) {
        JsonObject record = video.deepCopy();
        record.remove("qualities");
        if (!full) {
            record.remove("url");
            record.remove("subtitles");
        } else if (record.has("subtitles")) {
            for (JsonElement subtitle : record.getAsJsonArray("subtitles")) {
                subtitle.getAsJsonObject().remove("text");
            }
        }
        return record;
    }

    /** A JPEG of one solid colour that the name picks. */
    private static byte[] thumbnail(String name) throws IOException {
        BufferedImage image = new BufferedImage(356, 200, BufferedImage.TYPE_INT_RGB);
        Color colour = Color.getHSBColor((name.hashCode() & 0xFFFF) / 65536f, 0.6f, 0.75f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) {
                image.setRGB(x, y, colour.getRGB());
            }
        }
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        ImageIO.write(image, "jpg", jpeg);
        return jpeg.toByteArray();
    }
}
