/*
 * Pairs a photo id with its URL and can pull the URLs out of a list.
 */
package asian.naughtydate.cecommon.data;

import java.util.ArrayList;
import java.util.List;

public class PhotoInfo {

    public long PhotoId;
    public String PhotoUrl;

    public static List<String> getUrlsList(List<PhotoInfo> list){

        ArrayList<String> urls = new ArrayList<>();
        // Keeps list order and copies null URLs as they are; a null list throws
        // NullPointerException.
        for (PhotoInfo item : list) {

            urls.add(item.PhotoUrl);
        }

        return urls;
    }
}
