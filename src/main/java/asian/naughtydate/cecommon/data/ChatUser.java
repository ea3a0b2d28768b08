package asian.naughtydate.cecommon.data;

import java.util.Date;

/**
 * Chat contact record whose BodyStats getters return the matching public fields directly. Body
 * type, feet height, height and weight are whatever the record was filled with, with no
 * conversion.
 */
public class ChatUser implements BodyStats {

    public long UserId;
    public String Name;
    public int Age;
    public int Gender;
    public int Height;
    public int Weight;
    public String Area;
    public int VipLevel;
    public String IconUrl;
    public Date LastActiveTime;
    public String BodyType;
    public String HeightFt;


    /**
     * Three separate read markers, one each for messages, visitors and gifts.
     */
    public int MessageReaded;
    public int VisitorReaded;
    public int GiftReaded;

    @Override
    public String getBodyType() {
        return BodyType;
    }

    @Override
    public int getHeight() {
        return Height;
    }

    @Override
    public String getHeightFt() {
        return HeightFt;
    }

    @Override
    public int getWeight() {
        return Weight;
    }
}
