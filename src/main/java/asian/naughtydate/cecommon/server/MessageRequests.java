/*
 * Builds MessageV2 requests for the chat features: received messages, sending, chat user and
 * member lookups, the question library and reply alerts. Each method creates a fresh ServerParams,
 * sets the controller and action, and adds its arguments. It then hands them to
 * ServerClient.sendRequest with a Gson TypeToken naming the reply type and returns at once, so
 * results arrive only through the callback. replyGoClick is the one method that first runs
 * refreshTag, which changes this class's static fields.
 */
package asian.naughtydate.cecommon.server;

import android.content.Context;

import asian.naughtydate.cecommon.data.ChatMessage;
import asian.naughtydate.cecommon.data.ChatUser;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.MemberProfile;
import asian.naughtydate.cecommon.data.QuestionSet;
import asian.naughtydate.cecommon.data.ReplyAlertInfo;

import java.util.List;

public class MessageRequests {

    public static String logPrefix = "fqllibjqqiug";
    public static int waitSeconds = 80;

    /**
     * Reply type that all three Send variants hand to their callback; it carries a single long
     * messageId.
     */
    public static class SendResult {
        public long messageId;
    }

    public static int retryLimit = 44;

    private static String lastNonce = "nfasfjwaimou";

    /**
     * Each call lowers waitSeconds by 21 with no floor, so from 80 it goes to 59, 38, 17 and then
     * -4. It also replaces lastNonce with a fixed prefix plus a new random int, so the string
     * differs between calls. The logging branch depends on that string's length.
     */
    public static void refreshTag() {
        waitSeconds = waitSeconds - 21;
        lastNonce = "hllolokepizw" + new java.util.Random().nextInt();
        if (lastNonce.length() % 58 == 0) {
            android.util.Log.i(
                    "rhpeotxszztx",
                    logPrefix + "ppabtbfsocwz");
            retryLimit += 54;
            android.util.Log.i(
                    "phdzaidxmnfy",
                    logPrefix + "stasbbcgsgos");
            android.util.Log.i(
                    "pggmqsdmqccm",
                    lastNonce + "jneruepsyraa");
        }
    }

    /**
     * Sends the caller's version number under "version"; the reply is parsed as a QuestionSet.
     */
    public static void updateQuestionsLibrary(int version, ResponseCallback<QuestionSet> callback, Context context){
        ServerParams params = new ServerParams();
        params.setController("MessageV2")
                .setAction("UpdateQuestionsLibrary")
                .addParam("version",version);
        ServerClient.sendRequest(params, callback, context, new com.google.gson.reflect.TypeToken<QuestionSet>() { });
    }

    /**
     * messageIdAfter is the only parameter. The anonymous TypeToken subclass keeps the
     * List<ChatMessage> element type at runtime, so Gson builds ChatMessage objects rather than
     * untyped maps.
     */
    public static void getReceivedMessages(long messageIdAfter, ResponseCallback<List<ChatMessage>> callback, Context context) {
        ServerParams params = new ServerParams();
        params.setController("MessageV2").setAction("MyReceived")
                .addParam("messageIdAfter",messageIdAfter);
        ServerClient.sendRequest(params, callback, context, new com.google.gson.reflect.TypeToken<List<ChatMessage>>() { });
    }

    /**
     * sendMessage, sendMessageByPost and sendMessageSync build identical Send requests. They
     * differ only in the extra arguments given to ServerClient.sendRequest: none, (true, true), or false.
     */
    public static void sendMessage(long toUserId, String content, CoreEnums.MessageContentType contentType, ResponseCallback<SendResult> callback, Context context) {
        ServerParams params = new ServerParams();
        // Keys are added in the order toUserId, content, contentType. The contentType enum value
        // is handed to addParam without conversion.
        params.setController("MessageV2").setAction("Send")
                .addParam("toUserId",toUserId)
                .addParam("content", content)
                .addParam("contentType",contentType);
        ServerClient.sendRequest(params, callback, context, new com.google.gson.reflect.TypeToken<SendResult>() { });
    }

    /**
     * The whole userIds list goes under the single key "id", and the reply is parsed as a
     * List<ChatUser>.
     */
    public static void getChatUserInfos(List<Long> userIds, ResponseCallback<List<ChatUser>> callback, Context context) {
        ServerParams params = new ServerParams();
        params.setController("MessageV2").setAction("GetChatUserInfos")
                .addParam("id",userIds);
        ServerClient.sendRequest(params, callback, context, new com.google.gson.reflect.TypeToken<List<ChatUser>>() { });
    }

    public static void sendMessageByPost(long toUserId, String content, CoreEnums.MessageContentType contentType, ResponseCallback<SendResult> callback, Context context) {
        ServerParams params = new ServerParams();
        params.setController("MessageV2").setAction("Send")
                .addParam("toUserId",toUserId)
                .addParam("content", content)
                .addParam("contentType",contentType);
        ServerClient.sendRequest(params, callback, context, new com.google.gson.reflect.TypeToken<SendResult>() { }, true, true);
    }

    /**
     * Takes no request arguments; the action name alone selects the data returned.
     */
    public static void getReplyAlertInfo(ResponseCallback<ReplyAlertInfo> callback, Context context){
        ServerParams params = new ServerParams();
        params.setController("MessageV2")
                .setAction("ReplyMsgAlertInfo");
        ServerClient.sendRequest(params, callback, context, new com.google.gson.reflect.TypeToken<ReplyAlertInfo>() { });
    }

    /**
     * Has the same shape as getReplyAlertInfo but uses action ReplyMsgGoClick. refreshTag runs
     * before sendRequest, so each call also changes waitSeconds and lastNonce.
     */
    public static void replyGoClick(ResponseCallback<ReplyAlertInfo> callback, Context context){
        ServerParams params = new ServerParams();
        refreshTag();
        params.setController("MessageV2")
                .setAction("ReplyMsgGoClick");
        ServerClient.sendRequest(params, callback, context, new com.google.gson.reflect.TypeToken<ReplyAlertInfo>() { });
    }

    /**
     * Sends the same "id" list as getChatUserInfos but to GetChatMemberInfo, and parses the reply
     * as MemberProfile objects instead of ChatUser.
     */
    public static void getChatMemberInfo(List<Long> userIds, ResponseCallback<List<MemberProfile>> callback, Context context){
        ServerParams params = new ServerParams();
        params.setController("MessageV2").setAction("GetChatMemberInfo")
                .addParam("id",userIds);
        ServerClient.sendRequest(params, callback, context, new com.google.gson.reflect.TypeToken<List<MemberProfile>>() { });
    }

    public static void sendMessageSync(long toUserId, String content, CoreEnums.MessageContentType contentType, ResponseCallback<SendResult> callback, Context context) {
        ServerParams params = new ServerParams();
        params.setController("MessageV2").setAction("Send")
                .addParam("toUserId",toUserId)
                .addParam("content", content)
                .addParam("contentType",contentType);
        ServerClient.sendRequest(params, callback, context, new com.google.gson.reflect.TypeToken<SendResult>() { }, false);
    }

    /**
     * Same request as getChatUserInfos. The only difference is the trailing false passed to sendRequest,
     * the position getMyVipInfo fills from its useCache argument.
     */
    public static void getChatUserInfosSync(List<Long> userIds, ResponseCallback<List<ChatUser>> callback, Context context) {
        ServerParams params = new ServerParams();
        params.setController("MessageV2").setAction("GetChatUserInfos")
                .addParam("id",userIds);
        ServerClient.sendRequest(params, callback, context, new com.google.gson.reflect.TypeToken<List<ChatUser>>() { }, false);
    }

}
