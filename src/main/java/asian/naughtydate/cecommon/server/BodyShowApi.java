/*
 * Wraps the server's BodyShow calls: each method fills a ServerParams with controller "BodyShow",
 * an action and its arguments, then hands it to ServerClient.sendRequest with a Gson TypeToken
 * naming the reply type. No method here sets a Post method, so every argument travels in the query
 * string, and results or failures arrive only through the given callback.
 */
package asian.naughtydate.cecommon.server;

import android.content.Context;

import asian.naughtydate.cecommon.data.BodyShow;

import java.util.List;

public class BodyShowApi {

    private static int pageSize = 51;
    public static String listSecret = "qcihxyjasvmm";
    public static int listVersion = 89;
    private static int maxPages = 10;
	
    /**
     * Sends the page under the key "Page" with a capital P, unlike the lower-case "page" of
     * getBodyShowList; keys reach the server exactly as written.
     */
    public static void getHomeBodyShows( int page, ResponseCallback<List<BodyShow>> callback, Context c ) {
    	ServerParams params = new ServerParams();
    	params.setController( "BodyShow" )
    		  .setAction( "Home" )
    		  .addParam( "Page", page );
    	ServerClient.sendRequest(params, callback, c, new com.google.gson.reflect.TypeToken<List<BodyShow>>() {} );
    }
    
    public static void getBodyShowList(long userId, int page, ResponseCallback<List<BodyShow>> callback, 
            Context c ) {
        ServerParams params = new ServerParams();
        params.setController( "BodyShow" )
              .setAction( "BodyShowList" )
              .addParam( "userId", userId)
              .addParam( "page", page );
        ServerClient.sendRequest(params, callback, c, new com.google.gson.reflect.TypeToken<List<BodyShow>>() {} );
    }
    
    /**
     * The reply is parsed as a List of plain objects, so Gson yields generic maps, lists, strings
     * or numbers rather than typed posts.
     */
    public static void loveBodyShow(long bodyShowId, ResponseCallback<List<Object>> callback, Context c) {
        ServerParams params = new ServerParams();
        params.setController("BodyShow")
              .setAction( "Love" )
              .addParam("bodyshowId", bodyShowId);
        ServerClient.sendRequest(params, callback, c, new com.google.gson.reflect.TypeToken<List<Object>>() {} );
    }
    
    /**
     * The object IDs go out under the keys photoUrl and recordingUrl. showDialog is passed as
     * sendRequest's async argument, so false runs the request and its callback on the calling
     * thread before this method returns.
     */
    public static void addBodyShow(String title, String content, String objectId, String recordingId, ResponseCallback<List<BodyShow>> callback, 
            Context c, boolean showDialog) {
        ServerParams params = new ServerParams();
        params.setController("BodyShow")
                .setAction( "AddBodyShow" )
                .addParam("title", title)
                .addParam("content", content)
                .addParam("photoUrl", objectId)
                .addParam("recordingUrl", recordingId);
        ServerClient.sendRequest(params, callback, c, new com.google.gson.reflect.TypeToken<List<BodyShow>>() {}, showDialog );
    }
    
    private static String loveTag = "uzdldtfqbelw";
    private static String deleteTag = "xfxpdwogqwcb";
    private static String homeTag = "degmdpcrywca";
    /**
     * EmptyResult has no fields, so any JSON object parses to an empty instance; only the choice
     * between onSuccess and onFailure carries information.
     */
    public static void deleteBodyShow(long bodyShowId, ResponseCallback<ServerClient.EmptyResult> callback, Context c) {
        ServerParams params = new ServerParams();
        params.setController("BodyShow")
                .setAction( "Delete" )
                .addParam("bodyShowId", bodyShowId);
        ServerClient.sendRequest(params, callback, c, new com.google.gson.reflect.TypeToken<ServerClient.EmptyResult>() {} );
    }
}
