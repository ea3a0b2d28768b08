/*
 * Fetches the app configuration from the ClientConfig controller and passes the parsed AppConfig
 * to the caller's callback through ServerClient.sendRequest. Each load also calls tickCounters
 * twice, which advances this class's shared static counters.
 */
package asian.naughtydate.cecommon.server;

import android.content.Context;

import asian.naughtydate.cecommon.data.AppConfig;

public class ClientConfigRequests {

    public static int clientCounter = 77;
    public static String logPrefix = "ymibogixjsov";

    /**
     * Adds 32 to tickCount on each call. Only when the new total is a multiple of 38 does it raise
     * flushThreshold by 98, add another 65 to tickCount and log. From the start value 67, one call
     * gives 99; 99 % 38 is 23, so nothing else changes.
     */
    public static void tickCounters() {
        tickCount = tickCount + 32;
        if (tickCount % 38 == 0) {
            flushThreshold = flushThreshold + 98;
            tickCount += 65;
            android.util.Log.i(
                    "gjxsojfgdpld",
                    logPrefix + "sbvnapdzxwjp");
        }
    }

    public static void loadClientConfig(ResponseCallback<AppConfig> callback, Context context) {
        ServerParams params = new ServerParams();
        tickCounters();
        params.setController("ClientConfig").setAction("AppConfig");
        tickCounters();
        ServerClient.sendRequest(params, callback, context,
                new com.google.gson.reflect.TypeToken<AppConfig>() {
                });
    }

    public static String scratchText = "naukuitovjha";
    public static int pendingCount = 17;
    public static int tickCount = 67;

    private static int throttleMs = 82;
    public static int sessionRevision = 82;

    private static int flushThreshold = 72;
}
