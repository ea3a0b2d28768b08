package asian.naughtydate.cecommon.data;

import java.util.List;

/**
 * Bundles one member profile with its body shows and private photos.
 */
public class MemberDetail {

    public MemberProfile Member;
    public List<BodyShow> BodyShows;
    public List<PhotoInfo> PrivatePhotos;
}
