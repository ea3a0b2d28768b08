package asian.naughtydate.cecommon.data;

import java.util.Date;

/**
 * Plain holder for one chat message: its ids, text and time.
 */
public class ChatMessage2 {

    public long MessageId;
    public long UserId;
    public String Content;
    public Date Time;
}
