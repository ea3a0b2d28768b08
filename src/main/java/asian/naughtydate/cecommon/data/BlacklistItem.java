package asian.naughtydate.cecommon.data;

import java.util.Date;

/**
 * One row of the UserSessionStatus table: the session with one user for one behaviour type.
 */
public class BlacklistItem {

    public long Id;
    public CoreEnums.MessageBehaviorType BehaviorType;
    public long OtherSideUserId;
    public int SessionStatus;
    public int ExtendStatus;
    public Date Time;
    public String Message = "";
    public CoreEnums.DBReaded Readed = CoreEnums.DBReaded.NotExist;
}
