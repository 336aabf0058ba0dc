package com.prilelor.pay;

import com.google.gson.JsonObject;
import com.prilelor.testing.AppTestRunner;
import com.prilelor.testing.Fixtures;
import com.prilelor.testing.TestUser;
import java.net.URLEncoder;
import stub.backend.StandInServer;

/**
 * Setup for the pay tests, straight against the stand-in server (as another device of the same user would):
 * a fresh signed-in user, wallet money through a recharge that the test marks paid, orders on a free machine.
 */
final class PayFixture {
    private PayFixture() {}

    static StandInServer server() {
        return AppTestRunner.Backend.server;
    }

    /** One request; query holds "k", "v" pairs; a POST sends them as a JSON body. */
    static JsonObject call(String method, String path, TestUser u, String... query) {
        try {
            StringBuilder q = new StringBuilder();
            JsonObject body = new JsonObject();
            for (int i = 0; i < query.length; i += 2) {
                if (method.equals("POST")) body.addProperty(query[i], query[i + 1]);
                else q.append(q.length() == 0 ? "?" : "&").append(query[i]).append('=').append(URLEncoder.encode(query[i + 1], "UTF-8"));
            }
            return TestUser.http(method, path + q, u == null ? null : u.token, null, method.equals("POST") ? body.toString() : null);
        } catch (java.io.IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Registers a new user (image code, SMS code, register) and signs the app in as that user (fresh Preferences). */
    static TestUser newUser() {
        Fixtures.reset();
        return TestUser.register(null).logIn();
    }

    /** Tops the wallet up with a recharge package, paid by the payment service (test only). */
    static void recharge(TestUser u, String packageId) {
        JsonObject r = TestUser.ok(call("GET", "/api/v1/user/recharge", u, "userId", u.id, "packageId", packageId, "payType", "1"));
        if (!server().markPaid(r.getAsJsonObject("data").get("rechargeNo").getAsString())) throw new IllegalStateException("recharge not paid");
    }

    static int wallet(TestUser u) {
        return TestUser.ok(call("GET", "/api/v1/user/wallet", u, "userId", u.id)).get("data").getAsInt();
    }

    /** An online machine of the type that no paid order holds (other tests may hold some). */
    static String freeDevice(TestUser u, int type) {
        for (String id : new String[] {"101", "102", "103", "104", "201", "202", "203"}) {
            JsonObject d = TestUser.ok(call("GET", "/api/v1/product/" + id, u)).getAsJsonObject("data");
            if (d.get("type").getAsInt() == type && d.get("onOffStatus").getAsInt() == 1 && d.get("washStatus").getAsInt() == 2) return id;
        }
        throw new IllegalStateException("no free machine of type " + type);
    }

    /** A new unpaid order (use now, or a booking) for the machine with its first mode. */
    static JsonObject newOrder(TestUser u, String deviceId, boolean booking) {
        String pkg = TestUser.ok(call("GET", "/api/v1/product/package", u, "productId", deviceId)).getAsJsonArray("data")
                .get(0).getAsJsonObject().get("id").getAsString();
        return TestUser.ok(call("POST", booking ? "/api/v1/order/appointment" : "/api/v1/order", u,
                "userId", u.id, "productId", deviceId, "packageId", pkg)).getAsJsonObject("data");
    }

    static JsonObject order(TestUser u, String id) {
        return TestUser.ok(call("GET", "/api/v1/order/" + id, u)).getAsJsonObject("data");
    }

    static int status(TestUser u, String id) {
        return order(u, id).get("status").getAsInt();
    }

    /** Lets the server's clock run past every run and booking, so the machines are free for the next test. */
    static void finishRuns(long minutes) {
        server().setClock(() -> System.currentTimeMillis() + minutes * 60_000L);
        server().markPaid("-");   // any call moves the orders on with the clock
        server().setClock(System::currentTimeMillis);
    }
}
