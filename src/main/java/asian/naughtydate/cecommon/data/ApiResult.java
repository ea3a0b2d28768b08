package asian.naughtydate.cecommon.data;

/**
 * Generic server result with an integer code and a message.
 */
public class ApiResult {

    public int result;
    public String msg;
}
