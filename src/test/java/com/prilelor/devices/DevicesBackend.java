package com.prilelor.devices;

import com.google.gson.JsonObject;
import com.prilelor.testing.AppTestRunner;
import com.prilelor.testing.TestUser;

/**
 * What the device tests need of the stand-in server besides the app: orders put on devices
 * the way another client would (plain HTTP), and devices freed of earlier tests' orders.
 */
final class DevicesBackend {
    private DevicesBackend() {}

    /** Puts an order on a device for the user and pays it: use now runs the device, a booking holds it. Returns the order's id. */
    static String paidOrder(TestUser u, String productId, String packageId, boolean booking) {
        JsonObject r = u.call("POST", "/api/v1/order" + (booking ? "/appointment" : "") + "?productId=" + productId + "&packageId=" + packageId);
        if (!"1000".equals(r.get("code").getAsString())) throw new AssertionError("order refused: " + r);
        JsonObject o = r.getAsJsonObject("data");
        if (!AppTestRunner.Backend.server.markPaid(o.get("orderNo").getAsString())) throw new AssertionError("not paid: " + o);
        return o.get("id").getAsString();
    }

    /** The user's orders on the server, newest first (HttpResult data). */
    static com.google.gson.JsonArray orders(TestUser u) {
        return u.call("GET", "/api/v1/order?bigStatus=0&page=1&size=50").getAsJsonArray("data");
    }

    /** Ends every open order on the server (earlier tests' too): unpaid ones time out, booked and running ones end. */
    static void freeDevices() {
        long ahead = System.currentTimeMillis() + 7 * 24 * 3600_000L;
        AppTestRunner.Backend.server.setClock(() -> ahead);
        AppTestRunner.Backend.server.markPaid("-");   // moves the orders on with the clock
        AppTestRunner.Backend.server.setClock(System::currentTimeMillis);
    }
}
