/*
 * Whether to show a reply alert, the free message count, and the alert's title, text and two
 * button labels.
 */
package asian.naughtydate.cecommon.data;

public class ReplyAlertInfo {

    public boolean Alert;
    public int FreeMessageCount;
    public String AlertTitle;
    public String AlertContent;
    public String AlertCancelButtonText;
    public String AlertGoButtonText;
}
