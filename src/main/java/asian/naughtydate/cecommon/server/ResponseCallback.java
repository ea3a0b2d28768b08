/*
 * Delivers a call's outcome; in onFailure, request or response may be null.
 */
package asian.naughtydate.cecommon.server;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

public interface ResponseCallback<T> {
    public void onSuccess(T result);
    public void onFailure(Request request, Response response, Exception e);
}
