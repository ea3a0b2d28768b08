/*
 * A published post: author id, name and icon, content, love count and publish time, on top of
 * DataItem's media fields.
 */
package asian.naughtydate.cecommon.data;

import java.util.Date;

public class BodyShow extends DataItem {

    public long UserId;
    public String UserName;
    public String HeadIcon;
    public String Content;
    public int LoveCount;
    public Date PublishTime;
}
