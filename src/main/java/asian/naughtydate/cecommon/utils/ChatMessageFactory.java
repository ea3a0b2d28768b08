package asian.naughtydate.cecommon.utils;

import java.util.Date;

import asian.naughtydate.cecommon.data.ChatMessage;
import asian.naughtydate.cecommon.data.CoreEnums;

/**
 * Local copies of messages the current user sent.
 */
public class ChatMessageFactory {

    /**
     * The say-hi text just sent to toUserId. It is filed in the SayHiChat session, which a reply
     * turns into a chat.
     */
    public static ChatMessage buildChatMessage(long toUserId, long messageId, String content) {
        ChatMessage message = new ChatMessage();
        message.BehaviorType = CoreEnums.MessageBehaviorType.Chat.val();
        message.UserId = CurrentUser.getUserId();
        message.ToUserId = toUserId;
        message.MessageId = messageId;
        message.ContentType = CoreEnums.MessageContentType.Txt.val();
        message.Readed = CoreEnums.DBReaded.Readed;
        message.Time = new Date();
        message.Content = content;
        message.isSayHiChatMessage = true;
        return message;
    }
}
