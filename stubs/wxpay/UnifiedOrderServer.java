/*
 * Stand-in for WeChat pay's unified-order service, which can't be had here: a small HTTP server on this machine.
 * It takes an order as XML, checks its fields and its MD5 sign against the merchant's API key, and answers
 * with a new prepay_id, or with FAIL. Point PayImpl at url() with the system property wxpay.unifiedorder.url.
 */
package wxpay;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class UnifiedOrderServer {

    private static final String[] REQUIRED = {"appid", "mch_id", "nonce_str", "body", "out_trade_no", "total_fee",
            "spbill_create_ip", "notify_url", "trade_type", "sign"};
    private static final Pattern FIELD = Pattern.compile("<(\\w+)>(?:<!\\[CDATA\\[(.*?)]]>|([^<]*))</\\1>", Pattern.DOTALL);

    private final String apiKey;
    private final HttpServer server;

    public UnifiedOrderServer(String apiKey) throws IOException {
        this.apiKey = apiKey;
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/pay/unifiedorder", exchange -> {
            String order = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] answer = answer(order).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
            exchange.sendResponseHeaders(200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        server.start();
    }

    public String url() {
        return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/pay/unifiedorder";
    }

    public void stop() {
        server.stop(0);
    }

    private String answer(String order) {
        Map<String, String> fields = new TreeMap<>();
        Matcher m = FIELD.matcher(order);
        while (m.find()) {
            fields.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
        }
        for (String name : REQUIRED) {
            if (fields.get(name) == null || fields.get(name).isEmpty()) {
                return fail("缺少参数" + name);
            }
        }
        // Only trade_type APP is accepted here, while WeChat pay's unified-order service also
        // takes other types, such as JSAPI and NATIVE.
        if (!"APP".equals(fields.get("trade_type"))) {
            return fail("trade_type参数错误");
        }
        if (!fields.get("sign").equals(sign(fields))) {
            return fail("签名错误");
        }
        // The success answer here carries no nonce_str or sign, unlike the service's own answers,
        // which include both.
        return "<xml><return_code>SUCCESS</return_code><return_msg>OK</return_msg><result_code>SUCCESS</result_code>"
                + "<appid>" + fields.get("appid") + "</appid><mch_id>" + fields.get("mch_id") + "</mch_id>"
                + "<trade_type>APP</trade_type><prepay_id>wx" + UUID.randomUUID().toString().replace("-", "")
                + "</prepay_id></xml>";
    }

    private static String fail(String message) {
        return "<xml><return_code>FAIL</return_code><return_msg>" + message + "</return_msg></xml>";
    }

    private String sign(Map<String, String> fields) {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> field : fields.entrySet()) {
            if (!field.getKey().equals("sign") && !field.getValue().isEmpty()) {
                text.append(field.getKey()).append('=').append(field.getValue()).append('&');
            }
        }
        text.append("key=").append(apiKey);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes(StandardCharsets.UTF_8));
            return String.format("%032X", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
