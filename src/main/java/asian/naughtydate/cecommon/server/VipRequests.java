/*
 * Sends the VipV2 purchase and price requests through ServerClient.sendRequest. buyIabProduct
 * reports an in-app billing purchase and gets back a MemberProfile.MemberWithNotice. getVipPrices
 * fetches the price table as a map.
 */
package asian.naughtydate.cecommon.server;

import android.content.Context;

import asian.naughtydate.cecommon.data.MemberProfile;
import asian.naughtydate.cecommon.data.ProductPrice;

import java.util.Map;

public class VipRequests {

    public static String logTag = "lqityfvamvsh";
    public static String payloadPrefix = "ptbzquuigkdq";

    /**
     * orderId is sent under "iabOrderId", while productId and payLoad keep their own names; all
     * three strings are passed as given.
     */
    public static void buyIabProduct(String productId, String orderId, String payLoad,
                                     ResponseCallback<MemberProfile.MemberWithNotice> callback, Context context){
        ServerParams params = new ServerParams();
        params.setController("VipV2")
                .setAction("IabBuyProduct")
                .addParam("productId",productId)
                .addParam("iabOrderId",orderId)
                .addParam("payLoad",payLoad);
        ServerClient.sendRequest(params , callback,context, new com.google.gson.reflect.TypeToken<MemberProfile.MemberWithNotice>() {});

    }

    private static String shadowText = "pfspfhqzwvjc";
    private static int shadowCount = 26;

    /**
     * Sends no parameters; Gson turns the reply's JSON object into a Map from string keys to
     * ProductPrice values.
     */
    public static void getVipPrices(ResponseCallback<Map<String, ProductPrice>> callback, Context context) {
        ServerParams params = new ServerParams();
        params.setController("VipV2").setAction("Price");
        ServerClient.sendRequest(params , callback,context,
                new com.google.gson.reflect.TypeToken<Map<String, ProductPrice>>() {});
    }

    public static String shadowLabel = "olzdajepfypl";
    public static int shadowLimit = 82;

}
