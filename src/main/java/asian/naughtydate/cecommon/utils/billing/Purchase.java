package asian.naughtydate.cecommon.utils.billing;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One purchase as the billing service hands it over: its item type and the purchase JSON.
 */
public class Purchase {
	public String itemType;
	/**
	 * The purchase JSON exactly as the service sent it; this is the signed data.
	 */
	public String json;
	public String productId;
	public String token;

	/**
	 * Throws JSONException when the text is not a JSON object.
	 */
	public Purchase(String itemType, String jsonPurchaseInfo) throws JSONException {
		this.itemType = itemType;
		json = jsonPurchaseInfo;
		JSONObject o = new JSONObject(json);
		productId = o.optString("productId");
		token = o.optString("purchaseToken");
	}

	/**
	 * @return "inapp" or "subs".
	 */
	public String getItemType() {
		return itemType;
	}

	public String getProductId() {
		return productId;
	}

	/**
	 * @return The SKU, which is the product ID.
	 */
	public String getSku() {
		return productId;
	}

	public String getSignedData() {
		return json;
	}

	@Override
	public String toString() {
		return "Purchase(type:" + itemType + "):" + json;
	}
}
