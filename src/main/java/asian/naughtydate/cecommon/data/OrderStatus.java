package asian.naughtydate.cecommon.data;

/**
 * Holds an order's return code, return message and integer status, and toString prints all three.
 */
public class OrderStatus {

	public String return_code;

	public String return_msg;

    public int status;

	@Override
	public String toString() {
		return "OrderStatus{" +
				"return_code='" + return_code + '\'' +
				", return_msg='" + return_msg + '\'' +
				", status=" + status +
				'}';
	}
}
