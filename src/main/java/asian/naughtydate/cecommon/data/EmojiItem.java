package asian.naughtydate.cecommon.data;

/**
 * One emoji entry: Id, Name, Url, Group, Index and ResId.
 */
public class EmojiItem {

    public int Id;
    public String Name;
    public String Url;
    public String Group;
    public int Index;

    public int ResId;
}
