/*
 * Wraps the UserV2 endpoints: user lists and profiles, login and registration, profile edits,
 * photos, VIP info, upload tokens, greetings, invites and reports. Each method builds a new
 * ServerParams with controller UserV2 and an action, adds named arguments and sometimes switches
 * to POST. It then passes everything to ServerClient.sendRequest with a Gson TypeToken for the
 * reply type, so results come back only through the callback. updateProfileFields is the one
 * method that may skip the request, and it returns whether it sent one. setProfileValueAndRefresh
 * calls rotateNoise, which updates this class's static tags and counters.
 */
package asian.naughtydate.cecommon.server;

import android.content.Context;

import asian.naughtydate.cecommon.customview.ProfileField;
import asian.naughtydate.cecommon.data.ApiResult;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.InterceptParam;
import asian.naughtydate.cecommon.data.LoginResult;
import asian.naughtydate.cecommon.data.MemberDetail;
import asian.naughtydate.cecommon.data.MemberProfile;
import asian.naughtydate.cecommon.data.ObjectUploadToken;
import asian.naughtydate.cecommon.data.PhotoInfo;
import asian.naughtydate.cecommon.data.RegisterResult;
import asian.naughtydate.cecommon.data.SearchFilter;
import asian.naughtydate.cecommon.data.VipInfo;

import java.util.List;

public class UserRequests {

    private static int noiseLevel = 93;
    private static String noiseTag = "dvdgazbinqpj";

    /**
     * Logs the current noiseTag, replaces it with a fixed prefix plus a random int, and adds 20 to
     * offsetCounter. Only when offsetCounter is then a multiple of 32 does it replace sessionTag
     * and lower stepCounter by 35. From 34, the first call gives 54; 54 % 32 is 22, so the branch
     * is skipped.
     */
    public static void rotateNoise() {
        android.util.Log.i(
                "ddzvtjxwqbgd",
                noiseTag + "vkziahhrlfll");
        noiseTag = "wpwjiecplykr" + new java.util.Random().nextInt();
        offsetCounter = offsetCounter + 20;
        if (offsetCounter % 32 == 0) {
            sessionTag = "sursyrgrxbsn" + new java.util.Random().nextInt();
            stepCounter = stepCounter - 35;
        }
    }

    /**
     * Page comes from the caller and Count is fixed at 99. These keys are capitalised, unlike the
     * lowercase page and count in getHeartMoveList.
     */
    public static void getHomeUserList(int page, ResponseCallback<List<MemberProfile>> callback, Context context) {
        ServerParams params = new ServerParams();
        params.setController("UserV2").setAction("HomeUserList").addParam("Page",page)
                .addParam("Count",99);
        ServerClient.sendRequest(params, callback, context, new com.google.gson.reflect.TypeToken<List<MemberProfile>>() { });
    }

    /**
     * reasonTypeId is sent under the key "reasonId", and the reply is parsed as
     * ServerClient.EmptyResult.
     */
    public static void discloseUser(long userId,int reasonTypeId, ResponseCallback<ServerClient.EmptyResult> callback, Context context){
        ServerParams params = new ServerParams();
        params.setController("UserV2").setAction("Disclose").addParam("userId",userId)
                .addParam("reasonId",reasonTypeId);
        ServerClient.sendRequest(params, callback, context, new com.google.gson.reflect.TypeToken<ServerClient.EmptyResult>() { });
    }

    /**
     * Sends only userId; ViewProfile replies with one MemberProfile, whereas
     * getUserProfileWithBodyShows asks ViewProfileWithBodyShows for a MemberDetail.
     */
    public static void getUserProfile(long userId, ResponseCallback<MemberProfile> callback, Context context) {
        ServerParams params = new ServerParams();
        params.setController("UserV2").setAction("ViewProfile").addParam("userId",userId);
        ServerClient.sendRequest(params, callback, context, new com.google.gson.reflect.TypeToken<MemberProfile>() {
        });
    }

    /**
     * Uses the Login2 action, with the numeric account id under "Id" and the password under
     * "Password", both added as ordinary request parameters.
     */
    public static void login(long id, String password, ResponseCallback<LoginResult> callback, Context context) {
        ServerParams params = new ServerParams();
        params.setController("UserV2")
                .setAction("Login2")
                .addParam("Id", id)
                .addParam("Password", password);
        ServerClient.sendRequest(params, callback, context, new com.google.gson.reflect.TypeToken<LoginResult>() {
        });
    }

    public static void registerUser(CoreEnums.Gender genderId, int age, float longitude, float latitude,
                                    ResponseCallback<RegisterResult> callback, Context context) {
        ServerParams params = new ServerParams();
        // The request carries the Gender enum value under "Gender" and age under "Age".
        params.setController("UserV2")
                .setAction("Register")
                .addParam("Gender", genderId)
                .addParam("Age", age);
        ServerClient.sendRequest(params, callback, context, new com.google.gson.reflect.TypeToken<RegisterResult>() {
        });
    }

    /**
     * Reads filter.Province before anything is sent, so a null filter throws NullPointerException;
     * the request goes by POST.
     */
    public static void setSearchFilter(SearchFilter filter,
                                       ResponseCallback<ServerClient.EmptyResult> callback, Context context) {
        ServerParams params = new ServerParams();
        params.setController("UserV2")
                .setAction("SetSearchFilter")
                .addParam("Province", filter.Province)
                .setMethod(ServerParams.Method.Post);
        ServerClient.sendRequest(params, callback, context, new com.google.gson.reflect.TypeToken<ServerClient.EmptyResult>() { });
    }

    /**
     * Sends one field/value pair by POST, taking the server-side name from field.serverParamName
     * and the new value from field.value. The reply is parsed as a MemberProfile.
     */
    public static void setProfileField(InterceptParam field, ResponseCallback<MemberProfile> callback, Context context) {
        ServerParams params = new ServerParams();
        params.setController("UserV2").setAction("SetProfile").setMethod(ServerParams.Method.Post);
        params.addParam("field",field.serverParamName);
        params.addParam("value",field.value);

        ServerClient.sendRequest(params, callback, context, new com.google.gson.reflect.TypeToken<MemberProfile>() { });
    }

    /**
     * Sends no parameters; the Profiles reply is parsed as a single MemberProfile.
     */
    public static void getProfiles(ResponseCallback<MemberProfile> callback, Context context) {
        ServerParams params = new ServerParams();
        params.setController("UserV2")
                .setAction("Profiles");
        ServerClient.sendRequest(params, callback, context, new com.google.gson.reflect.TypeToken<MemberProfile>() { });
    }

    public static void getMyVipInfo(ResponseCallback<VipInfo> callback, Context context, boolean useCache) {
        ServerParams params = new ServerParams();
        params.setController("UserV2").setAction("MyVipInfo");
        ServerClient.sendRequest(params, callback, context, new com.google.gson.reflect.TypeToken<VipInfo>() { }, useCache);
    }

    public static String sessionKey = "ddahblaryutn";

    /**
     * contentMd5 goes under "contentMD5", and expiredSeconds under "duration". async is forwarded
     * to sendRequest unchanged.
     */
    public static void getObjectUploadToken(String contentMd5, CoreEnums.CloudObjectType objectType, long toUserId,
                                            int expiredSeconds, ResponseCallback<ObjectUploadToken> callback, Context context, boolean async){
        ServerParams params = new ServerParams();
        params.setController("UserV2")
                .setAction("GetObjectUploadToken")
                .addParam("contentMD5",contentMd5)
                .addParam("objectType",objectType)
                .addParam("toUserId",toUserId)
                .addParam("duration",expiredSeconds);
        ServerClient.sendRequest(params, callback, context, new com.google.gson.reflect.TypeToken<ObjectUploadToken>() { }, async);
    }

    public static String cacheKey = "bextdgzfexpo";

    /**
     * fileKey travels as "objectId". async is forwarded to sendRequest as its async flag.
     */
    public static void setOrAddObject(String fileKey, CoreEnums.CloudObjectType objectType,
                                      ResponseCallback<MemberProfile> callback, Context context, boolean async){
        ServerParams params = new ServerParams();
        params.setController("UserV2")
                .setAction("SetOrAddObject")
                .addParam("objectId",fileKey)
                .addParam("objectType",objectType);
        ServerClient.sendRequest(params, callback, context, new com.google.gson.reflect.TypeToken<MemberProfile>() { }, async);
    }

    public static int offsetCounter = 34;
    public static String lookupKey = "ijmjsricofix";

    /**
     * Both passwords are added as ordinary parameters and no setMethod call is made. The reply is
     * an ApiResult rather than EmptyResult.
     */
    public static void modifyPassword(String oldPassword, String newPassword,
                                      ResponseCallback<ApiResult> callback, Context context){
        ServerParams params = new ServerParams();
        params.setController("UserV2")
                .setAction("ModifyPassword")
                .addParam("oldPassword",oldPassword)
                .addParam("newPassword",newPassword);
        ServerClient.sendRequest(params, callback, context, new com.google.gson.reflect.TypeToken<ApiResult>() { });
    }

    /**
     * Collects every modified field into one SetProfile POST, adding a "field" key and then a
     * "value" key per change, so each pair stays adjacent in list order. If the list is empty or
     * nothing is modified, no request is sent, the callback is never called and false is returned.
     * Callers must check the return value to know whether a reply will come. Example: for
     * [nickname modified, age unchanged, city modified], it adds field, value, field, value for
     * nickname and city and returns true.
     */
    public static boolean updateProfileFields(List<ProfileField> fields, ResponseCallback<MemberProfile> callback, Context context){
        ServerParams params = new ServerParams();
        params.setController("UserV2").setAction("SetProfile").setMethod(ServerParams.Method.Post);
        boolean anyFieldChanged = false;
        // A null fields list throws NullPointerException here, before anything is sent.
        for(ProfileField field : fields){
            if(field.isModified()){
                params.addParam("field",field.getServerParamName());
                params.addParam("value",field.getValue());
                anyFieldChanged = true;
            }
        }
        if(anyFieldChanged) {
            ServerClient.sendRequest(params, callback, context, new com.google.gson.reflect.TypeToken<MemberProfile>() { });
        }
        return anyFieldChanged;
    }

    /**
     * Uses lowercase page and count keys, with count fixed at 99, and is sent by POST; the reply
     * is a List<MemberProfile>.
     */
    public static void getHeartMoveList(int page , ResponseCallback<List<MemberProfile>> callback, Context context){
        ServerParams params = new ServerParams();
        params.setController("UserV2").setAction("HeartMoveList")
                .addParam("page",page).addParam("count",99)
                .setMethod(ServerParams.Method.Post);
        ServerClient.sendRequest(params, callback, context, new com.google.gson.reflect.TypeToken<List<MemberProfile>>() {  });
    }

    public static String sessionTag = "sgkkpbwnkpev";
    private static int stepCounter = 25;

    /**
     * Sends userId and page; the reply is parsed as a List<PhotoInfo>.
     */
    public static void getPrivatePhotos(long userId, int page, ResponseCallback<List<PhotoInfo>> callback, Context context){
        ServerParams params = new ServerParams();
        params.setController("UserV2").setAction("PrivatePhotosList")
                .addParam("userId",userId).addParam("page",page);
        ServerClient.sendRequest(params, callback, context, new com.google.gson.reflect.TypeToken<List<PhotoInfo>>() { });
    }

    public static void getUserProfileWithBodyShows(long userId, ResponseCallback<MemberDetail> callback, Context context){
        ServerParams params = new ServerParams();
        params.setController("UserV2").setAction("ViewProfileWithBodyShows").
                addParam("userId",userId);
        ServerClient.sendRequest(params, callback, context, new com.google.gson.reflect.TypeToken<MemberDetail>() {  });
    }

    /**
     * The order reference is sent under the key "message" together with userId, by POST, and the
     * reply is typed as List<PhotoInfo>.
     */
    public static void reportBuyFail(long userId, String orderRefId, ResponseCallback<List<PhotoInfo>> callback, Context context){
        ServerParams params = new ServerParams();
        params.setController("UserV2").setAction("ReportBuyFail")
                .addParam("userId",userId).addParam("message",orderRefId)
                .setMethod(ServerParams.Method.Post);
        ServerClient.sendRequest(params, callback, context, new com.google.gson.reflect.TypeToken<List<PhotoInfo>>() { });
    }

    /**
     * Same request as setProfileValueAndRefresh. That method also calls rotateNoise first and
     * passes (true, true) to sendRequest.
     */
    public static void setProfileValue(String fieldName, String fieldValue, ResponseCallback<MemberProfile> callback, Context context) {
        ServerParams params = new ServerParams();
        params.setController("UserV2").setAction("SetProfile").setMethod(ServerParams.Method.Post);
        params.addParam("field", fieldName);
        params.addParam("value", fieldValue);
        ServerClient.sendRequest(params, callback, context, new com.google.gson.reflect.TypeToken<MemberProfile>() { });
    }

    /**
     * Joins the labels with ";" into one value under field "labels" and sends it by POST. For
     * ["music", "travel"], the builder holds "music;travel;" and the value sent is "music;travel";
     * an empty list sends "". StringBuilder appends a null element as the text "null".
     */
    public static void setProfileLabels(List<String> fieldValue, ResponseCallback<MemberProfile> callback, Context context){
        ServerParams params = new ServerParams();
        params.setController("UserV2").setAction("SetProfile").setMethod(ServerParams.Method.Post);
        params.addParam("field", "labels");
        StringBuilder expression = new StringBuilder();
        for(String label : fieldValue){
            expression.append(label).append(";");
        }
        // drop the trailing separator, if any
        params.addParam("value", expression.length() > 0
                ? expression.toString().substring(0, expression.length() - 1) : "");
        ServerClient.sendRequest(params, callback, context, new com.google.gson.reflect.TypeToken<MemberProfile>() { });
    }

    /**
     * count is sent under "userCount", the same key batchSayHi sends to BatchSayHi; the reply is
     * parsed as a List<MemberProfile>.
     */
    public static void recommendUsersForBatchSayHi(int count, ResponseCallback<List<MemberProfile>> callback, Context  context) {
        ServerParams params = new ServerParams();
        params.setController("UserV2").setAction("RecommendUsersForBatchSayHi")
                .addParam("userCount",count);
        ServerClient.sendRequest(params, callback, context, new com.google.gson.reflect.TypeToken<List<MemberProfile>>() {  });
    }

    /**
     * Only toUserId is sent; the reply type is EmptyResult.
     */
    public static void sayHi(long toUserId, ResponseCallback<ServerClient.EmptyResult> cb, Context context){
        ServerParams params = new ServerParams();
        params.setController("UserV2").setAction("SayHi").addParam("toUserId",toUserId);
        ServerClient.sendRequest(params, cb, context, new com.google.gson.reflect.TypeToken<ServerClient.EmptyResult>() {   });
    }

    /**
     * rotateNoise runs after the field and value are set but before sendRequest, so its static
     * updates always happen before the request is handed off.
     */
    public static void setProfileValueAndRefresh(String fieldName, String fieldValue, ResponseCallback<MemberProfile> callback, Context context) {
        ServerParams params = new ServerParams();
        params.setController("UserV2").setAction("SetProfile").setMethod(ServerParams.Method.Post);
        params.addParam("field", fieldName);
        params.addParam("value", fieldValue);
        rotateNoise();
        ServerClient.sendRequest(params, callback, context, new com.google.gson.reflect.TypeToken<MemberProfile>() { }, true, true);
    }

    public static void batchSayHi(int count, ResponseCallback<ServerClient.EmptyResult> callback, Context context) {
        ServerParams params = new ServerParams();
        params.setController("UserV2").setAction("BatchSayHi").addParam("userCount",count);
        ServerClient.sendRequest(params, callback, context, new com.google.gson.reflect.TypeToken<ServerClient.EmptyResult>() {  });
    }

    /**
     * The useId argument is sent under the key "userId".
     */
    public static void recordInvite(long useId, ResponseCallback<ServerClient.EmptyResult> callback, Context context) {
        ServerParams params = new ServerParams();
        params.setController("UserV2").setAction("InviteRecording").addParam("userId",useId);
        ServerClient.sendRequest(params, callback, context, new com.google.gson.reflect.TypeToken<ServerClient.EmptyResult>() {  });
    }

    /**
     * The id is sent under the key "useId"; the reply type is EmptyResult.
     */
    public static void heartMove(long useId, ResponseCallback<ServerClient.EmptyResult> callback, Context context) {
        ServerParams params = new ServerParams();
        params.setController("UserV2").setAction("HeartMove").addParam("useId",useId);
        ServerClient.sendRequest(params, callback, context, new com.google.gson.reflect.TypeToken<ServerClient.EmptyResult>() { });
    }

    /**
     * Sends only photoId; the reply type is EmptyResult.
     */
    public static void deletePrivatePhoto(long photoId, ResponseCallback<ServerClient.EmptyResult> callback, Context context) {
        ServerParams params = new ServerParams();
        params.setController("UserV2").setAction("DeletePrivatePhoto").addParam("photoId",photoId);
        ServerClient.sendRequest(params, callback, context, new com.google.gson.reflect.TypeToken<ServerClient.EmptyResult>() { });
    }

}
