/*
 * Media fields of a post: id, photo URL, icon URL and recording URL, extended by BodyShow.
 */
package asian.naughtydate.cecommon.data;

public class DataItem {

    public long BodyShowId;
    public String PhotoUrl;
    public String PhotoUrlIcon;
    public String RecordingUrl;
}
