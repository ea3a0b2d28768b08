package asian.naughtydate.cecommon.data;

/**
 * Pairs an intercept type with a value, a server parameter name and an edit flag.
 */
public class InterceptParam {

    public CoreEnums.InterceptItemEnum interceptType;
    public String value;
    public String serverParamName;
    public boolean isNotEdit;
}
