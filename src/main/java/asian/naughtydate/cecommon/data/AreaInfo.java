/*
 * An area entry: numeric key, display value and abbreviation, listed in login and registration
 * results.
 */
package asian.naughtydate.cecommon.data;

public class AreaInfo {

    public int Key;
    public String Value;
    public String Abbr;
}
