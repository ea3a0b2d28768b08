package asian.naughtydate.cecommon.data;

/**
 * Anything that exposes a single integer code through val().
 */
public interface CodedValue {

	int val();
}
