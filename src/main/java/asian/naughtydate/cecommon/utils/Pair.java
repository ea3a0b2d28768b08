package asian.naughtydate.cecommon.utils;

import java.util.ArrayList;
import java.util.List;

/**
 * An option: the label shown (key) and the value it stands for.
 */
public class Pair<K, V> {

    public K key;
    public V value;

    public Pair(K key, V value) {
        this.key = key;
        this.value = value;
    }

    public static <K, V> List<K> keysOf(List<Pair<K, V>> pairs) {
        List<K> keys = new ArrayList<K>();
        for (Pair<K, V> pair : pairs) {
            keys.add(pair.key);
        }
        return keys;
    }

    /**
     * One option per i from first to last: the label is the string resource named prefix + i, the
     * value is i.
     */
    public static List<Pair<String, String>> hashedRange(String prefix, int first, int last) {
        List<Pair<String, String>> result = new ArrayList<Pair<String, String>>();
        for (int i = first; i <= last; i++) {
            result.add(new Pair<String, String>(StringUtils.getStringByName(prefix + i), String.valueOf(i)));
        }
        return result;
    }

    /** One option per number from first to last, the number as both label and value. */
    public static List<Pair<String, String>> numberRange(int first, int last) {
        List<Pair<String, String>> result = new ArrayList<Pair<String, String>>();
        for (int i = first; i <= last; i++) {
            String text = String.valueOf(i);
            result.add(new Pair<String, String>(text, text));
        }
        return result;
    }
}
