/*
 * Exercises HttpManage.request, which finds a method on HttpApiService by name and parameter
 * types, invokes it with the given arguments and returns an rx Observable. The call helper
 * subscribes, stores the emitted value or error in two AtomicReference fields and waits until one
 * is set. The tests then inspect the HttpResult or the ApiException.
 */
package com.prilelor.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.collection.ArrayMap;
import com.prilelor.http.exception.ApiException;
import com.prilelor.model.dto.SchoolDto;
import com.prilelor.testing.AppTestRunner;
import com.prilelor.testing.Ui;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.tormevel.base.http.HttpResult;
import rx.Observable;

/** HttpManage: finding an HttpApiService method by its name and parameter types, and a failed request. */
@RunWith(AppTestRunner.class)
public class HttpManageTest {

    /**
     * AtomicReference because the subscriber may run off the test thread; null means nothing has
     * arrived yet.
     */
    private final AtomicReference<Object> next = new AtomicReference<>();
    private final AtomicReference<Throwable> error = new AtomicReference<>();

    @SuppressWarnings("unchecked")
    private void call(String method, Class<?>[] types, Object... args) {
        ((Observable<Object>) HttpManage.request(HttpApiService.class, method, types, args))
                .subscribe(next::set, error::set);
        // Returns as soon as either reference is non-null. A second call therefore needs next
        // cleared first, or it returns at once with the old value.
        Ui.until(() -> next.get() != null || error.get() != null);
    }

    @Test
    public void overloadIsPickedByTheParameterTypes() {
        ArrayMap<String, String> location = new ArrayMap<>();
        location.put("latitude", "30.26");
        location.put("longitude", "120.13");
        call("product$school", new Class<?>[] {ArrayMap.class}, location);
        // getAndSet(null) empties next, so the following call waits for its own result.
        HttpResult<?> byLocation = (HttpResult<?>) next.getAndSet(null);
        assertEquals("1000", byLocation.code);
        assertTrue(byLocation.data instanceof SchoolDto);
        assertEquals("临湖职业技术学院", ((SchoolDto) byLocation.data).getName());

        // The same name with a String parameter selects the other overload; an unknown user yields
        // code 1002 rather than an error.
        call("product$school", new Class<?>[] {String.class}, "no-such-user");
        HttpResult<?> byUser = (HttpResult<?>) next.get();
        assertEquals("1002", byUser.code);
    }

    @Test(expected = IllegalArgumentException.class)
    public void unknownMethodIsRefused() {
        // No product$school overload takes an Integer, so request itself throws before anything is
        // subscribed.
        HttpManage.request(HttpApiService.class, "product$school", new Class<?>[] {Integer.class}, new Object[] {1});
    }

    @Test
    public void failedRequestReachesTheSubscriberAsApiException() {
        call("getWater", new Class<?>[] {String.class}, "7");   // a path the stand-in does not serve
        assertTrue(error.get() instanceof ApiException);
        assertEquals("网络错误", ((ApiException) error.get()).getDisplayMessage());
    }
}
