/*
 * Uploads local files through a token-then-CDN sequence. uploadObject hashes the file with MD5,
 * asks UserRequests.getObjectUploadToken for a token carrying the upload method, URL, headers and
 * object ID, and sends the bytes with uploadToCdn from inside the token callback. After that,
 * body-show uploads return the token to their caller, chat uploads with a receiver send a message,
 * and the rest are passed to UserRequests.setOrAddObject. The public methods choose the
 * CloudObjectType, and uploadBodyShow chains photo, optional recording and the post itself,
 * forwarding any failure to its callback.
 */
package asian.naughtydate.cecommon.server;

import android.app.ProgressDialog;
import android.content.Context;
import android.util.Log;

import asian.naughtydate.cecommon.data.BodyShow;
import asian.naughtydate.cecommon.data.CoreEnums.CloudObjectType;
import asian.naughtydate.cecommon.data.CoreEnums.MessageContentType;
import asian.naughtydate.cecommon.data.MemberProfile;
import asian.naughtydate.cecommon.data.ObjectUploadToken;
import asian.naughtydate.cecommon.utils.DialogUtils;
import asian.naughtydate.cecommon.utils.StringUtils;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class CdnUploader {

    public static int uploadRetries = 5;
    public static String uploadToken = "slpirrunwcjq";
	static final String TAG = CdnUploader.class.getSimpleName();
    
	protected static OkHttpClient httpClient = new OkHttpClient();
	
    /**
     * Returns null without a Context; that null is passed on as the dialog to uploadObject.
     */
    private static ProgressDialog createDialog( Context c ) {
        if( c != null ) {
            return DialogUtils.createProgressDialog(c);
        } else {
            return null;
        }
    }
    
    private static String uploadKey = "sewcwhptdrfc";
    public static String uploadSalt = "ztdkasobfdjz";
    private static int stateCounter = 4;
    private static String uploadLabel = "grimsyzagnia";
    /**
     * Subtracts 34 from stateCounter per call; only when the result is a multiple of 82 does it
     * add 16 and replace uploadToken with new text ending in a random number. From the start value
     * 4, one call gives -30, and Java's remainder keeps the sign, so -30 % 82 is -30 and the
     * branch is skipped.
     */
    public static void shuffleState() {
        int current = stateCounter;
        current -= 34;
        stateCounter = current;
        if (stateCounter % 82 == 0) {
            String decoys = "obhzdjzzpqmp" + new Random().nextInt();
            stateCounter = current + 16;
            uploadToken = decoys;
        }
    }
    /**
     * 
     * @param path the local file path to primary upload.
     * @param objType the object type.
     */
    public static void uploadCloudObject( String path, CloudObjectType objType, ResponseCallback<MemberProfile> cb, Context c ) {
        // Passes toUserId 0, so after the CDN step uploadObject hands the object to
        // setOrAddObject; the Txt content type is not read on that path.
        uploadObject(path, objType, 0, MessageContentType.Txt, 0, cb, c, true, createDialog(c) );
    }
    /**
     * 
     * @param path the local file path to primary upload.
     */
    public static void uploadChatContent( String path, MessageContentType contentType, long toUserId, int duration, ResponseCallback<MessageRequests.SendResult> cb, Context c ) {
        // uploadObject treats toUserId 0 as the signal to call setOrAddObject instead of sending a
        // chat message, so a chat upload without a receiver is refused before any work.
        if( toUserId == 0 ) {
            throw new IllegalArgumentException("toUserId cannot be 0, you should specify it");
        }
        CloudObjectType objType = null;
        // Only three content types map to storage types; Txt or any other value throws here,
        // before the file is hashed or the network is touched.
        switch( contentType ) {
        case Private:
            objType = CloudObjectType.PrivatePhoto;
            break;
        case Photo:
            objType = CloudObjectType.ChatPhoto;
            break;
        case Recording:
            objType = CloudObjectType.ChatRecording;
            break;
        default:
            throw new IllegalArgumentException("content type should be entites(PrivatePhoto, Photo, Recording)!");
        }
        
        uploadObject(path, objType, toUserId, contentType, duration, cb, c, true, createDialog(c));
    }
    
    public static void uploadChatContent( String path, MessageContentType contentType, long toUserId, ResponseCallback<MessageRequests.SendResult> cb, Context c ) {
        uploadChatContent(path, contentType, toUserId, 0, cb, c);
    }

    /**
     * Chains up to three requests: the photo upload, then the recording upload if one is given,
     * then BodyShowApi.addBodyShow with the returned object IDs. None of them gets a Context, so
     * no progress dialog appears, and a failure at any step goes straight to cb.
     */
    public static void uploadBodyShow(final String photo, final String recording, final String content, final int duration, final ResponseCallback<List<BodyShow>> cb  ) {
        if( StringUtils.isEmpty(photo) ) {
            throw new IllegalArgumentException("Bodyshow must contain photo");
        }
        
        uploadObject(photo, CloudObjectType.BodyShowPhoto, 0, MessageContentType.Txt, 0, new ResponseCallback<ObjectUploadToken>() {

            @Override
            public void onSuccess(ObjectUploadToken result) {
                final String photoObjectId = result.ObjectID;
                // An empty recording skips the second upload, and an empty string is sent as the
                // recording ID.
                if( !StringUtils.isEmpty(recording) ) {
                    // Passes async false, so the recording's token request runs on the thread
                    // delivering the photo result, which for the queued photo request is an OkHttp
                    // worker thread.
                    uploadObject(recording, CloudObjectType.BodyShowRecording, 0, MessageContentType.Txt, duration, new ResponseCallback<ObjectUploadToken>() {

                        @Override
                        public void onSuccess(ObjectUploadToken result) {
                            String recordingObjectId = result.ObjectID;
                            // The title is always empty, and the false argument makes addBodyShow
                            // run synchronously on this same worker thread.
                            BodyShowApi.addBodyShow("", content, photoObjectId, recordingObjectId, cb, null, false);
                        }
                        
                        @Override
                        public void onFailure(Request request, Response response, Exception e) {
                            if( cb != null ) {
                                cb.onFailure(request, response, e);
                            }
                        }
                    }, null, false, null );
                } else {
                    BodyShowApi.addBodyShow("", content, photoObjectId, "", cb, null, false);
                }
            }
            
            @Override
            public void onFailure(Request request, Response response, Exception e) {
                if( cb != null ) {
                    cb.onFailure(request, response, e);
                }
            }
        }, null, true, null );
    }
    
    public static void uploadBodyShow(final String photo, final String recording, final String content, final ResponseCallback<List<BodyShow>> cb ) {
        uploadBodyShow(photo, recording, content, 0, cb);
    }
    
    
    
    /**
     * Hashes the file in 1024-byte chunks so the whole file is never held in memory; a missing
     * path throws FileNotFoundException. The shuffleState and logState calls only touch static
     * counters and the log, not the digest.
     */
    public static byte[] computeFileMd5(final String path) throws IOException, NoSuchAlgorithmException {
        final InputStream fIn = new FileInputStream(path);

        shuffleState();
        final byte[] buffer = new byte[1024];
        shuffleState();
        final MessageDigest md5Digest = MessageDigest.getInstance("MD5");

        int read;
        logState();
        do {
            read = fIn.read(buffer);
            if (read > 0) {
                md5Digest.update(buffer, 0, read);
            }
        } while (read != -1);

        logState();
        fIn.close();

        logState();
        return md5Digest.digest();
    }

    public static String fileMd5Hex(String filename) {
        try {
            byte[] md5Bytes = computeFileMd5(filename);
            String resultHex = "";
            for (int i = 0; i < md5Bytes.length; i++) {
                // Adding 0x100 forces three hex digits, and dropping the first keeps two, so every
                // byte is zero-padded: 0x0a gives 266, "10a", then "0a"; a negative byte such as
                // 0xf3 is first masked to 243, giving "1f3" and "f3". The 16 MD5 bytes become 32
                // lower-case hex characters.
                resultHex += Integer.toString( ( md5Bytes[i] & 0xff ) + 0x100, 16).substring( 1 );
            }
            return resultHex;
        } catch( Exception e ) {
            // Any failure is rethrown unchecked; uploadObject calls this before its token request,
            // so a missing file reaches the entry point's caller as an exception rather than
            // through onFailure.
            throw new RuntimeException( e );
        }
    }
    private static int delayCounter = 25;
    private static String uploadSeed = "tcpxuotlpasf";
    /**
     * Each call subtracts 87 from delayCounter, adds 52 to stateCounter and logs uploadSalt joined
     * to fixed text at info level; the branch runs only while uploadSalt's length is a multiple of
     * 79.
     */
    public static void logState() {
        int current = delayCounter;
        current -= 87;
        int reverse = current;
        int mask = stateCounter + 52;
        delayCounter = reverse;
        stateCounter = mask;
        String payload = "kcdxbrhqjesz";
        StringBuilder mix = new StringBuilder(64);
        mix.append(uploadSalt);
        mix.append(payload);
        String output = mix.toString();
        Log.i("vnuoxjmdkfdu", output);
        if (uploadSalt.length() % 79 == 0) {
            String suffix = "idjpayrjdgwi" + new Random().nextInt();
            uploadSeed = suffix;
            delayCounter = delayCounter - 13;
        }
    }
    /**
     * Sends the file as the request body, using the method, URL and headers from the token. Every
     * exception is logged and thrown on, including the one raised for a non-200 reply.
     */
    private static void uploadToCdn(ObjectUploadToken token, String path) throws Exception {
        String method = token.Method;
        String url = token.Url;
        
        Log.d(TAG, "Start Upload: " + path + " to CDN " + url);
        HttpURLConnection conn;
        try {
            URL _url = new URL(url);
            conn = (HttpURLConnection) _url.openConnection();
            conn.setDoInput(true); // Allow Inputs
            conn.setDoOutput(true); // Allow Outputs
            conn.setUseCaches(false); // Don't use a Cached Copy
            conn.setRequestMethod(method);

            // Headers come from the token and must be set before getOutputStream connects, since
            // HttpURLConnection rejects request properties once connected.
            for( Map.Entry<String, String> header: token.Headers.entrySet() ) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
            // The file is streamed as the raw request body with no multipart framing, 1024 bytes
            // at a time.
            DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
            File file = new File( path );
            FileInputStream fIn = new FileInputStream(file);
            byte[] buffer = new byte[1024];

            int read;
            do {
                read = fIn.read(buffer);
                if (read != -1) {
                    dos.write(buffer, 0, read);
                }
            } while (read != -1);
            fIn.close();
            dos.flush();
            InputStream is = conn.getInputStream();
            int ch;
            // The reply body is read and printed only when the server states a length; for an
            // unknown length getContentLength returns -1 and the body is left unread.
            int len = conn.getContentLength();
            System.out.println( len );
            if( len != -1 ) {
                byte[] result = new byte[len];
                byte[] buff = new byte[512];
                
                int pos = 0;
                while( ( ch = is.read(buff) ) > 0 ) {
                    System.arraycopy(buff, 0, result, pos, ch);
                    pos += ch;
                }
                System.out.println(new String( result  ));
            }
            dos.close();
            // The status is read only after the body is sent. Any code other than 200 becomes an
            // exception that the catch below logs and throws on.
            if( conn.getResponseCode() == HttpURLConnection.HTTP_OK ) {
                Log.d(TAG, "Finish:Upload " + path + " to CDN " + url);
            } else {
                Log.d(TAG, "Fail:Upload " + path + " to CDN " + url);
            	throw new Exception("Upload to CDN fail, httpcode=" + conn.getResponseCode() );
            }
            
        } catch (Exception e) {
            Log.d(TAG, "Fail:Upload " + path + " to CDN " + url);
            Log.e(TAG, StringUtils.getStackTraceText(e));
            throw e;
        }
    }
    
    private static void uploadObject( final String localFilePath, 
                                      final CloudObjectType objectType,
                                      final long toUserId,
                                      final MessageContentType contentType,
                                      final int duration,
                                      final ResponseCallback callback,
                                      final Context c,
                                      boolean async, final ProgressDialog dialog) { 
        // The MD5 hex is computed synchronously on the calling thread before the token request
        // starts, since the hash is one of its arguments.
        UserRequests.getObjectUploadToken(
                fileMd5Hex(localFilePath),
                objectType,
                toUserId,
                duration,
                new ResponseCallback<ObjectUploadToken>() {

                    @Override
                    public void onFailure(Request request, Response response, Exception e) {
                        if( callback != null ) {
                            callback.onFailure(request, response, e);
                        }
                    }
                    
                    @Override
                    public void onSuccess(final ObjectUploadToken result) {
                        try {
                            DialogUtils.showDialog(dialog);
                            uploadToCdn(result, localFilePath);
                            DialogUtils.dismissDialog(dialog);
                            // Body-show objects are handed back as the token alone, leaving
                            // registration to the caller, as uploadBodyShow does through
                            // addBodyShow; other types are registered here.
                            if( objectType == CloudObjectType.BodyShowPhoto ||
                                    objectType == CloudObjectType.BodyShowRecording ) {
                                callback.onSuccess(result);
                            }
                            else {
                                // No context for either call: this runs on OkHttp's thread, where no progress
                                // dialog can be shown.
                                if( toUserId != 0 )
                                    MessageRequests.sendMessageSync( toUserId, result.ObjectID, contentType, callback, null );
                                else {
                                    UserRequests.setOrAddObject(result.ObjectID, objectType, callback, null, false);
                                }
                            }
                            
                        }
                        catch( Exception e ) {
                            // Dismisses the dialog on the error path as well, because an exception
                            // skips the dismiss that follows uploadToCdn. A failed CDN step or
                            // follow-up step is reported, so the caller never waits in vain.
                            DialogUtils.dismissDialog(dialog);
                            if( callback != null ) {
                                callback.onFailure(null, null, e);
                            }
                        }
                    }      	
                },      	
                c,      	
                async);
    }
    
}
