package asian.naughtydate.cecommon.data;

/**
 * Read-only view of a person's body type, height in two forms and weight.
 */
public interface BodyStats {

	String getBodyType();
	String getHeightFt();
	int getHeight();
	int getWeight();	
}
