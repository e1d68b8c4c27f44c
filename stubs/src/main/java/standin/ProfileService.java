// Stand-in for the game's profile service: name -> id, and id -> a signed textures property, for the
// names it was started with. Other names are not found. Start: ProfileService <port> <name>...
package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPairGenerator;
import java.security.PrivateKey;
import java.security.Signature;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public final class ProfileService {

    private ProfileService() {
    }

    public static void main(String[] args) throws Exception {
        HttpServer http = start(Integer.parseInt(args[0]), Arrays.copyOfRange(args, 1, args.length));
        System.out.println("Profile service on 127.0.0.1:" + http.getAddress().getPort() + " knows " + String.join(", ", Arrays.copyOfRange(args, 1, args.length)));
    }

    /** Port 0 takes a free port. */
    public static HttpServer start(int port, String... names) throws IOException, GeneralSecurityException {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        // A new key each start, so signatures don't verify against the game's real key.
        PrivateKey key = generator.generateKeyPair().getPrivate();
        Map<String, String> byName = new HashMap<>();
        Map<String, String> byId = new HashMap<>();
        for (String name : names) {
            // Ids are name-based UUIDs of the lower-cased name, without dashes; real accounts have
            // random ones.
            String id = UUID.nameUUIDFromBytes(name.toLowerCase().getBytes(StandardCharsets.UTF_8)).toString().replace("-", "");
            byName.put(name.toLowerCase(), id);
            byId.put(id, name);
        }
        HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/users/profiles/minecraft/", exchange -> {
            String name = lastPart(exchange);
            JsonObject answer = null;
            if (byName.containsKey(name.toLowerCase())) {
                answer = new JsonObject();
                answer.addProperty("id", byName.get(name.toLowerCase()));
                // Echoes the name as asked, where the real service gives its own spelling.
                answer.addProperty("name", name);
            }
            reply(exchange, answer);
        });
        http.createContext("/session/minecraft/profile/", exchange -> {
            String id = lastPart(exchange);
            JsonObject answer = null;
            if (byId.containsKey(id)) {
                // The textures hold only id and name, without the timestamp and textures object
                // that real ones carry.
                JsonObject textures = new JsonObject();
                textures.addProperty("profileId", id);
                textures.addProperty("profileName", byId.get(id));
                String value = Base64.getEncoder().encodeToString(textures.toString().getBytes(StandardCharsets.UTF_8));
                JsonObject property = new JsonObject();
                property.addProperty("name", "textures");
                property.addProperty("value", value);
                // Always signed; the real service signs only when asked with unsigned=false.
                property.addProperty("signature", sign(key, value));
                JsonArray properties = new JsonArray();
                properties.add(property);
                answer = new JsonObject();
                answer.addProperty("id", id);
                answer.addProperty("name", byId.get(id));
                answer.add("properties", properties);
            }
            reply(exchange, answer);
        });
        http.start();
        return http;
    }

    private static String lastPart(HttpExchange exchange) {
        String path = exchange.getRequestURI().getPath();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    private static String sign(PrivateKey key, String value) {
        try {
            Signature signature = Signature.getInstance("SHA1withRSA");
            signature.initSign(key);
            signature.update(value.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(signature.sign());
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void reply(HttpExchange exchange, JsonObject answer) throws IOException {
        byte[] body = answer == null ? new byte[0] : answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(answer == null ? 404 : 200, answer == null ? -1 : body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }
}
