/*
 * Turns parameter objects into OkHttp requests and JSON replies into typed results through one
 * shared Gson with a Date adapter. The ServerParams form of sendRequest builds a controller/action
 * URL on AppConfig's host and can run queued or on the calling thread; the RequestParams form
 * targets a fixed v2.php endpoint and is always queued; downloadObject saves a URL's body into
 * FileCache. Each shows a progress dialog while a Context is given and dismisses it before
 * invoking the callback on either outcome. The client, the Gson instance and a User-Agent built
 * once at class load are shared by all calls.
 */
package asian.naughtydate.cecommon.server;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.util.Log;

import asian.naughtydate.cecommon.AppConfig;
import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.DatingApplication;
import asian.naughtydate.cecommon.data.DateAdapter;
import asian.naughtydate.cecommon.message.FileCache;
import asian.naughtydate.cecommon.utils.DialogUtils;
import asian.naughtydate.cecommon.utils.StringUtils;

import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.HttpUrl;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.squareup.okhttp.ResponseBody;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.CookieManager;
import java.util.Date;
import java.util.Random;

public class ServerClient {

    private static int refreshCounter = 77;
    public static int retryLimit = 89;
    public static String baseUrl = "doxwsohxkjok";
    private static String stateTag = "hzqlheiczqrm";
    public static int timeoutSeconds = 4;
    private static String sessionSeed = "wbvwnyxkfijg";
    private static String spareTag = "ppycvgusvfaj";
    public static String clientTag = "kzurrsbazcez";
    public static String serverTag = "yvmdunsvhwcc";
    
	/**
	 * Reply type for calls whose content is ignored; with no fields, Gson skips every member of a
	 * JSON object reply.
	 */
	public static class EmptyResult {
	}
	
	
	static String TAG = ServerClient.class.getSimpleName();
    
	/**
	 * Built once when the class loads, which calls into DatingApplication.getInstance(), so that
	 * instance has to exist before ServerClient is first used.
	 */
	private static String userAgent = buildUserAgent();
	protected static OkHttpClient httpClient = new OkHttpClient();
    static {
        new OkHttpClient().setCookieHandler( CookieManager.getDefault() );
	}
    
	/**
	 * Shared by every parse here; the DateAdapter decides how Date fields are read from JSON.
	 */
	protected static com.google.gson.Gson gson = new com.google.gson.GsonBuilder() 
											.registerTypeAdapter(Date.class, new DateAdapter())
											.create();

	/**
	 * Defaults to async true and, through the next overload, postParams false.
	 */
	public static <T> void sendRequest( final ServerParams params, 
			final ResponseCallback<T> callback, 
			final Context context, 
			final com.google.gson.reflect.TypeToken<T> type ) {
		sendRequest( params, callback, context, type, true );
	}
	
	public static <T> void sendRequest( 
			final ServerParams params, 
			final ResponseCallback<T> callback, 
			final Context context, 
			final com.google.gson.reflect.TypeToken<T> type,
			final boolean async) {
		sendRequest(params, callback, context, type, async, false);
	}
	
	/**
	 * The path is controller, then action. With postParams or a Post method the pairs feed a form body;
	 * otherwise they go to the URL builder in insertion order. With async false the call runs on
	 * the calling thread and the callback fires before this method returns, so Android forbids
	 * that mode on the main thread.
	 */
	public static <T> void sendRequest(final ServerParams params,
	                                   final ResponseCallback<T> callback,
	                                   final Context context,
	                                   final com.google.gson.reflect.TypeToken<T> type,
	                                   final boolean async, boolean postParams) {
	    HttpUrl.Builder url = new HttpUrl.Builder();
	    url.scheme(AppConfig.scheme).host(AppConfig.host).addPathSegment(params.controller).addPathSegment(params.action);
	    
	    Request request;
	    // Either a true postParams or a Post method sends the pairs as a form-encoded POST body;
	    // otherwise each pair becomes a query parameter, with duplicate keys repeated.
	    if( postParams || params.method == ServerParams.Method.Post ) {
	        FormEncodingBuilder bodyBuilder = new FormEncodingBuilder();
	        for( ServerParams.ServerParamPair pair: params.queryParams ) {
	            bodyBuilder.add(pair.key, pair.value);
	        }
	        RequestBody body = bodyBuilder.build();
    	    request = new Request.Builder()
    	                    .addHeader("User-Agent", userAgent)
                            .url( url.build() )
                            .post(body)
                            .build();
	    }
	    else {
	        for( ServerParams.ServerParamPair pair: params.queryParams ) {
	            url.addQueryParameter(pair.key, pair.value);
	        }
    	    request = new Request.Builder()
                    .addHeader("User-Agent", userAgent)
                    .url( url.build() )
                    .build();
	    }
	    
	    
	    com.squareup.okhttp.Call call = httpClient.newCall(request);
	    final ProgressDialog pd;
        // The dialog is created and shown on the calling thread before the request starts, so pass
        // a Context only when calling from the UI thread; every outcome below dismisses it first.
        if (context != null) {
            pd = DialogUtils.createProgressDialog(context);
            pd.show();
        }
        else {
            pd = null;
        }
        
        Log.d(TAG, request.httpUrl().toString());
        // One callback serves both modes, so synchronous calls see the same dismiss, parse and
        // failure handling as queued ones.
        final com.squareup.okhttp.Callback okCallback = new com.squareup.okhttp.Callback() {

            @Override
            public void onFailure( final Request request, final IOException e) {
                Log.d(TAG, "error for " + request.httpUrl().toString() + " error=" + StringUtils.getStackTraceText(e) );
                dismissDialog(pd);
                if( callback != null ) {
                    callback.onFailure(request, null, e);
                }
            }

            @Override
            public void onResponse(final Response response) {
                
                // Dismissing before parsing keeps the dialog from staying up when parsing throws.
                dismissDialog(pd);
                ResponseBody resultBody = response.body();
                try {
                    String bodyText = resultBody.string();
                    Log.d(TAG, bodyText);
                    if( callback != null ) {
                        // The HTTP status is not examined: any body goes to Gson, and only a parse
                        // exception turns it into onFailure. An empty body makes Gson return null,
                        // which reaches onSuccess as the result. An exception thrown inside
                        // onSuccess is also caught below and reported through onFailure.
                        T result = gson.<T>fromJson( bodyText, type.getType() );
                        callback.onSuccess(result);
                    }
                } catch( Exception e ) {
                    Log.w(TAG, "parsing fail " + StringUtils.getStackTraceText(e) );
                    if( callback != null ) {
                        callback.onFailure(request, response, e);
                    }
                } finally {
                    // The body is closed in every case, including after a failed parse.
                    if( resultBody != null ) {
                        try {
                            resultBody.close();
                        } catch( Exception e ) {
                            Log.w(TAG, e);
                        }
                    }
                }
            }
        };
        // Queued calls deliver their callback on an OkHttp worker thread; the direct path routes
        // an IOException from execute into the same onFailure.
        if (async == true) {
            call.enqueue( okCallback );
        }
        else {
            try {
                okCallback.onResponse(call.execute());
            }
            catch (IOException e) {
                okCallback.onFailure(request, e);
            }
        }
	}
	
	/**
	 * Each call adds 46 and takes away 44, a net 2; the branch that replaces sessionSeed and
	 * lowers retryLimit by 5 runs only when the counter is a multiple of 80. buildUserAgent calls
	 * it twice at class load, taking 77 to 79 and then 81, so the branch is skipped there.
	 */
	public static void refreshState() {
	    refreshCounter = refreshCounter + 46;
	    refreshCounter -= 44;
	    String logTag = stateTag + "kzaxojnafvof";
	    Log.i("clhqusmkqunx", logTag);
	    if (refreshCounter % 80 == 0) {
	        String decoy = "qffvnwmecthh" + new Random().nextInt();
	        sessionSeed = decoy;
	        Log.i("eqcxfwcgvbgo", sessionSeed + "oxslnjuwgosc");
	        retryLimit = retryLimit - 5;
	    }
	}

	/**
	 * Differs from the ServerParams path: the host is fixed, the path is v2.php, firstParam always
	 * goes in the query string even for POST, a form Content-Type header replaces the User-Agent,
	 * and the call is always queued.
	 */
	public static <T> void sendRequest(final RequestParams requestParams, 
									   final ResponseCallback<T> callback, 
									   final Context context, 
									   final com.google.gson.reflect.TypeToken<T> type,
									   final boolean postParams) {
		HttpUrl.Builder url = new HttpUrl.Builder();
		url.scheme( AppConfig.scheme ).host( "api.service.example" )
			.addPathSegment( "v2.php" ).addQueryParameter(requestParams.firstParam.key, requestParams.firstParam.value );
		
		Request request;
		if( postParams ) {
			FormEncodingBuilder bodyBuilder = new FormEncodingBuilder();
			for( RequestParams.ParamPair pair: requestParams.paramList ) {
				bodyBuilder.add( pair.key, pair.value );
			}
			RequestBody body = bodyBuilder.build();
			request = new Request.Builder()
							.addHeader( "Content-Type", "application/x-www-form-urlencoded" )
							.url( url.build() )
							.post(body)
							.build();
		} else {
			for( RequestParams.ParamPair pair: requestParams.paramList ) {
				url.addQueryParameter( pair.key, pair.value );
			}
			request = new Request.Builder()
					.addHeader( "Content-Type", "application/x-www-form-urlencoded" )
					.url( url.build() )
					.build();
		}
		final ProgressDialog pd;
		if (context != null) {
			pd = DialogUtils.createProgressDialog(context);
			pd.show();
		}
		else {
			pd = null;
		}
		
		Log.d(TAG, request.httpUrl().toString());
		
		// Same dismiss, parse, report and close sequence as the ServerParams version.
		httpClient.newCall( request ).enqueue( new com.squareup.okhttp.Callback() {

			@Override
            public void onFailure( final Request request, final IOException e) {
				Log.d(TAG, "error for " + request.httpUrl().toString() + " error=" + StringUtils.getStackTraceText(e) );
				dismissDialog(pd);
				if( callback != null ) {
					callback.onFailure(request, null, e);
				}
            }

			@Override
            public void onResponse(final Response response) {
				
				dismissDialog(pd);
				ResponseBody resultBody = response.body();
				try {
					String bodyText = resultBody.string();
					Log.d(TAG, bodyText);
					if( callback != null ) {
						T result = gson.<T>fromJson( bodyText, type.getType() );
						callback.onSuccess(result);
					}
				} catch( Exception e ) {
					Log.w(TAG, "parsing fail " + StringUtils.getStackTraceText(e) );
					if( callback != null ) {
						callback.onFailure(request, response, e);
					}
				} finally {
					if( resultBody != null ) {
						try {
							resultBody.close();
						} catch( Exception e ) {
							Log.w(TAG, e);
						}
					}
				}
            }
		});
	}
	    
    /**
     * Tolerates null, which every request method passes when no Context was given.
     */
    private static void dismissDialog(Dialog pd) {
        if( pd != null ) {
            pd.dismiss();
        }
    }

	
	/**
	 * objectKey is used both as the cache key and as the full URL to fetch. A cache hit posts
	 * onSuccess through a new Handler, so the callback runs after this method returns, on the
	 * looper of the calling thread; that thread needs a Looper, or the Handler constructor throws.
	 */
	public static void downloadObject(final String objectKey, final ResponseCallback<String> callback, final Context c) {
		Log.d(TAG, "download object "+objectKey);
		if (FileCache.isCached(objectKey)) {
			Log.d(TAG, "using cache [" + FileCache.getCachedFilePath(objectKey) + "] for [" + objectKey + "]");
			new Handler().post(new Runnable() {
				@Override
				public void run() {
			        callback.onSuccess(FileCache.getCachedFilePath(objectKey));
				}
			});
			return;
		}
		
		// HttpUrl.parse returns null for text it cannot read as an http or https URL.
		HttpUrl url = HttpUrl.parse(objectKey);
		Request request = new Request.Builder()
							.url( url )
							.build();
		final ProgressDialog pd;
		if( c != null ) {
			pd = DialogUtils.createProgressDialog(c);
			DialogUtils.showDialog(pd);
		} else {
			pd = null;
		}
		
        Log.d(TAG, request.httpUrl().toString());
        
        httpClient.newCall(request).enqueue(new com.squareup.okhttp.Callback() {

            @Override
            public void onFailure(final Request failedRequest, final IOException e) {
                Log.d(TAG, "error for " + failedRequest.httpUrl().toString() + " error=" + StringUtils.getStackTraceText(e) );
                dismissDialog(pd);
                if( callback != null ) {
                    callback.onFailure(failedRequest, null, e);
                }
            }

            @Override
            public void onResponse(Response response) {
                dismissDialog(pd);
                ResponseBody resultBody = response.body();
                try {
                    // An error status carries no object, so nothing is cached for it.
                    if (!response.isSuccessful())
                        throw new IOException("download failed, httpcode=" + response.code());
                    // write the resultBody content to the FileCache cached file path for objectKey
                    final File f = new File(FileCache.getCachedFilePath(objectKey));
                    if (!f.exists())
                        f.createNewFile();
                    // Opening the stream truncates any existing file, so an older cached copy is
                    // replaced.
                    final FileOutputStream out = new FileOutputStream(f);
                    int numReadBytes = 0;
                    byte[] buffer = new byte[2048];
                    try {
                        while ((numReadBytes = resultBody.byteStream().read(buffer)) != -1) {
                            out.write(buffer, 0, numReadBytes);
                        }
                    } catch (IOException e) {
                        // A cut-off copy must not stay behind as a cache hit.
                        out.close();
                        f.delete();
                        throw e;
                    }
                    out.close();
                    // onSuccess runs inside the try, so an exception it throws is caught and
                    // reported again through onFailure.
                    callback.onSuccess(f.getAbsolutePath());
                } catch( Exception e ) {
                    Log.w(TAG, StringUtils.getStackTraceText(e));
                    if( callback != null ) {
                        callback.onFailure(request, response, e);
                    }
                } finally {
                    if( resultBody != null ) {
                        try {
                            resultBody.close();
                        } catch( Exception e ) {
                            Log.w(TAG, e);
                        }
                    }
                }
            }
        });
	}
	
    /**
     * Joins "Android/", the SDK level and the client name: with SDK level 23 and the package
     * lookup failing, the result is "Android/23/dateme/1". On success the client name instead ends
     * with AppConfig.clientName and the package's versionName.
     */
    private static String buildUserAgent() {
        final String libVersion = "Android/" + Build.VERSION.SDK_INT;
        refreshState();
        String clientName = "dateme/1";
        try {
            PackageInfo pi = DatingApplication.getInstance().getPackageManager().getPackageInfo(DatingApplication.getInstance().getPackageName(), 0);
            DatingApplication.getInstance().getString(AppResources.StringRes.app_name);
            clientName = "????/" + AppConfig.clientName + "/" + pi.versionName;
            Log.d(TAG, "userAgent " + clientName );
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, StringUtils.getStackTraceText(e));
            e.printStackTrace();
        }
        StringBuilder agentBuilder = new StringBuilder(64);
        agentBuilder.append(libVersion);
        agentBuilder.append('/');
        agentBuilder.append(clientName);
        final String userAgent = agentBuilder.toString();
        refreshState();
        Log.d(TAG, userAgent);
        return userAgent;
    }
}
