package com.prilelor.home;

import com.google.gson.JsonObject;
import com.prilelor.testing.AppTestRunner;
import com.prilelor.testing.TestUser;

/** Orders of a fresh user of the stand-in server. */
final class Account {
    private Account() {}

    private static final String[][] WASHERS = {{"101", "11"}, {"102", "11"}, {"104", "11"}, {"201", "11"}, {"103", "21"}, {"202", "21"}};

    /** An unpaid order (use now, or a booking) on the first washer or dryer that is free; its data. */
    static JsonObject order(TestUser user, boolean booking) {
        for (String[] d : WASHERS) {
            JsonObject r = user.call("POST", "/api/v1/order" + (booking ? "/appointment" : "") + "?productId=" + d[0] + "&packageId=" + d[1]);
            if ("1000".equals(r.get("code").getAsString())) return r.getAsJsonObject("data");
        }
        throw new AssertionError("no free device");
    }

    /** An order paid as the pay service would: use now runs the machine, a booking holds it. */
    static JsonObject paidOrder(TestUser user, boolean booking) {
        JsonObject o = order(user, booking);
        if (!AppTestRunner.Backend.server.markPaid(o.get("orderNo").getAsString())) throw new AssertionError("not paid");
        return o;
    }
}
