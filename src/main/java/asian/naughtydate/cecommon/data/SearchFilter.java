/*
 * A search filter that holds only a province name.
 */
package asian.naughtydate.cecommon.data;

public class SearchFilter {

    public String Province;
}
