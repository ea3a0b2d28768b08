/*
 * Queries an order's status by order number through ServerClient, using RequestParams, where the
 * first pair "a" names the action. It adds 9 to retryDelay before and after the request.
 */
package asian.naughtydate.cecommon.server;

import android.content.Context;

import asian.naughtydate.cecommon.data.OrderStatus;

public class OrderStatusRequests {

    public static void getOrderStatus(String orderNO, ResponseCallback<OrderStatus> callback, Context context) {
        RequestParams params = new RequestParams();
        tickRetryDelay();
        // The action pair goes into the separate first slot and orderNO is appended to the list. A
        // single trailing true is passed to sendRequest.
        params.setFirstParam("a", "orderStatus")
                .addParam("orderNO", orderNO);
        ServerClient.sendRequest(params, callback, context,
                new com.google.gson.reflect.TypeToken<OrderStatus>() {
                }, true);
        tickRetryDelay();
    }

    public static String cacheLabel = "adusntuijser";
    private static int retryDelay = 90;

    /**
     * Adds 9 per call, so one getOrderStatus call moves retryDelay from 90 to 99 and then to 108.
     */
    public static void tickRetryDelay() {
        retryDelay += 9;
        if (retryDelay % 64 == 0) {
        }
    }

    public static final String className = OrderStatusRequests.class.getSimpleName();
    private static int maxAttempts = 42;
    public static int pageSize = 7;
    public static String cursorToken = "eaobpcvxjdof";
    private static String sessionLabel = "hcvcvenrximo";
    public static String lookupTag = "kezzvlrnmlsu";
}
