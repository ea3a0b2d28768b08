package asian.naughtydate.cecommon.data;

import java.util.Date;

import asian.naughtydate.cecommon.utils.CurrentUser;

public class ChatMessage {

    public long MessageId;
    public long UserId;
    public long ToUserId;
    public String Content;
    public int ContentType;
    public int BehaviorType;
    public Date Time;
    public CoreEnums.DBReaded Readed = CoreEnums.DBReaded.NotRead;
    public boolean isSayHiChatMessage;

    /**
     * The partner of the conversation: the receiver of a message the current user sent, else the
     * sender.
     */
    public long getOtherSideUserId() {
        return UserId == CurrentUser.getUserId() ? ToUserId : UserId;
    }
}
