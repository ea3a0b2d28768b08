/*
 * Versioned list of emoji entries, which LocalCache stores and reloads as JSON.
 */
package asian.naughtydate.cecommon.data;

import java.util.List;

public class EmojiConfig {
    public int EmojisVersion;
    public List<EmojiItem> Emojis;
}
