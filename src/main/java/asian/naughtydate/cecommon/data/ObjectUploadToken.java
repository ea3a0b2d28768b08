/*
 * Describes one upload: HTTP method, target URL, headers to send and the object's id.
 */
package asian.naughtydate.cecommon.data;

import java.util.Map;

public class ObjectUploadToken {

    public String Method;
    public String Url;
    public Map<String, String> Headers;
    public String ObjectID;
}
