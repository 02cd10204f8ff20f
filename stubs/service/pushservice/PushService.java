/*
 * Stand-in for the push registration service at push.service.example, which can't be had here: an
 * HTTPS server on loopback port 443, with a self-signed certificate for push.service.example
 * (push.service.example.p12 beside this folder). It answers POST SubscribeForNotifications and
 * UnsubscribeForNotifications with a {"request": {...}} body, keeps the set of subscribed PushTokens
 * (subscribe adds, unsubscribe removes) and the last request it got, and answers 200 with JSON.
 * The tests reach it through the settings in pom.xml: the hosts file beside this folder and the
 * trust store.
 */
package pushservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class PushService
{
    private static final String PATH = "/DeviceService.svc/json/";
    private static final char[] PASSWORD = "changeit".toCharArray();

    private final HttpsServer mServer;
    private final Set<String> mSubscribed = ConcurrentHashMap.newKeySet();
    private volatile JSONObject mLastRequest;

    public PushService() throws Exception
    {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream("stubs/service/push.service.example.p12"))
        {
            keys.load(in, PASSWORD);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, PASSWORD);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        mServer = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 0);
        mServer.setHttpsConfigurator(new HttpsConfigurator(tls));
        mServer.createContext(PATH + "SubscribeForNotifications", exchange -> answer(exchange, true));
        mServer.createContext(PATH + "UnsubscribeForNotifications", exchange -> answer(exchange, false));
        mServer.start();
    }

    public void stop()
    {
        mServer.stop(0);
    }

    public boolean isSubscribed(String pushToken)
    {
        return mSubscribed.contains(pushToken);
    }

    public JSONObject getLastRequest()
    {
        return mLastRequest;
    }

    private void answer(HttpExchange exchange, boolean subscribe) throws IOException
    {
        int status = 200;
        String answer = "{\"Success\":true}";
        if (!"POST".equals(exchange.getRequestMethod()))
        {
            status = 405;
            answer = "{\"Error\":\"POST only\"}";
        }
        else
        {
            try
            {
                String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
                JSONObject request = new JSONObject(body).getJSONObject("request");
                String token = request.getString("PushToken");
                if (subscribe)
                    mSubscribed.add(token);
                else
                    mSubscribed.remove(token);
                mLastRequest = request;
            }
            catch (JSONException e)
            {
                status = 400;
                answer = "{\"Error\":" + JSONObject.quote(e.getMessage()) + "}";
            }
        }
        byte[] data = answer.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(status, data.length);
        try (OutputStream out = exchange.getResponseBody())
        {
            out.write(data);
        }
    }
}
