package server;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.u2.sdk.net.U2Constants;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;

/**
 * U2Server's endpoints for outside features: the screen-translate service (a multipart upload of
 * the screenshot, answered with a picture made from it) and the crash log (SEND_ERROR).
 */
public final class FeatureApi {
    /** The client's placeholder salt (QyGameScreenShotEntry); the service shares it to read "x". */
    private static final String SALT = "YOUR_SALT_HERE";
    private static final Pattern NAME = Pattern.compile("; name=\"([^\"]*)\"");
    /** Each translate request's fields as read from "x", oldest first. */
    public static final List<JsonObject> translations = new CopyOnWriteArrayList<>();
    /** Each crash report's text, oldest first. */
    public static final List<String> errors = new CopyOnWriteArrayList<>();

    private FeatureApi() {
    }

    static void install(U2Server server) {
        server.route(U2Constants.URL_TRANSLATE, FeatureApi::translate);
        server.route(U2Constants.SEND_ERROR, call -> {
            errors.add(call.str("msg"));
            return "{\"state\":\"ok\"}";
        });
    }

    /** Parts x (AES of the request fields, keyed by the time), y (the time) and z (the picture). */
    private static String translate(U2Server.Call call) throws Exception {
        Map<String, byte[]> parts = parts(call);
        String time = text(parts.get("y"));
        JsonObject request = null;
        try {
            request = JsonParser.parseString(decrypt(text(parts.get("x")), time)).getAsJsonObject();
        } catch (Exception ignored) {
        }
        BufferedImage shot = parts.containsKey("z") ? ImageIO.read(new ByteArrayInputStream(parts.get("z"))) : null;
        JsonObject out = new JsonObject();
        if (request == null || !request.has("time") || !time.equals(request.get("time").getAsString())) {
            out.addProperty("code", 401);
            out.addProperty("message", "翻译失败 : 请求校验失败");
        } else if (shot == null) {
            out.addProperty("code", 400);
            out.addProperty("message", "翻译失败 : 截图无法识别");
        } else {
            translations.add(request);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            ImageIO.write(shot, "png", png);
            JsonObject data = new JsonObject();
            data.addProperty("image", "data:image/png;base64," + Base64.getEncoder().encodeToString(png.toByteArray()));
            out.addProperty("code", 200);
            out.add("data", data);
        }
        return out.toString();
    }

    private static String decrypt(String x, String time) throws Exception {
        byte[] md5 = MessageDigest.getInstance("MD5").digest((SALT + time + SALT).getBytes(StandardCharsets.UTF_8));
        String kiv = String.format("%032x", new BigInteger(1, md5));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE,
                new SecretKeySpec(kiv.substring(0, 16).getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(kiv.substring(16, 32).getBytes(StandardCharsets.UTF_8)));
        return new String(cipher.doFinal(Base64.getDecoder().decode(x)), StandardCharsets.UTF_8);
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> parts(U2Server.Call call) {
        Map<String, byte[]> parts = new HashMap<>();
        int at = call.type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        // ISO-8859-1 keeps one char per byte, so binary parts survive the split
        String body = new String(call.body, StandardCharsets.ISO_8859_1);
        for (String part : body.split(Pattern.quote("--" + call.type.substring(at + 9)))) {
            int head = part.indexOf("\r\n\r\n");
            Matcher name = NAME.matcher(part);
            if (head > 0 && name.find() && name.start() < head && part.endsWith("\r\n")) {
                parts.put(name.group(1), part.substring(head + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1));
            }
        }
        return parts;
    }

    private static String text(byte[] part) {
        return part == null ? "" : new String(part, StandardCharsets.UTF_8);
    }
}
