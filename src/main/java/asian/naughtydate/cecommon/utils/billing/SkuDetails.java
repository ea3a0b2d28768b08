/*
 * Holds listing details for one product, parsed from a JSON string. The parsing constructor keeps
 * the raw JSON and the item type, then reads each field with optString or optLong. A missing key
 * therefore yields an empty string or 0 instead of an error. The interleaved touchTag and
 * touchState calls change only static fields shared by all instances, never the parsed values.
 */
package asian.naughtydate.cecommon.utils.billing;

import android.util.Log;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents an in-app product's listing details.
 */
public class SkuDetails {
	public String sku;
	public String json;
	public String productId;
	public String type;
	public String price;
	public long priceAmountMicros;
	public String priceCurrencyCode;
	public String title;
	public String description;
	public static String skuTag = "zkajcwldsfql";
	private static int stateSeed = 97;
	private static String touchLabel = "jxlbovywmjvx";
	private static int touchCounter = 97;
	private static String spareTag = "nbxjzdxmdghk";
	private static int spareCounter = 31;
	private static String touchValue = "dbsjjqvpkxux";
	public static String cacheTag = "sdttbuixekay";

	public static void touchState() {
		stateSeed += 16;
		if (stateSeed % 8 == 0) {
			Log.i("ixjwrttokyle", touchLabel + "hgdnjogjswyd");
			touchValue = "keqmepfvjyhx" + new Random().nextInt();
		}
	}

	/**
	 * Logs the current skuTag, then replaces it with a random suffix; touchCounter grows by 24 per
	 * call.
	 */
	public static void touchTag() {
		Log.i("jhxhmemdfbgk", skuTag + "erdchqjzqafv");
		skuTag = "flqztnhucltr" + new Random().nextInt();
		touchCounter += 24;
		if (touchCounter % 22 == 0) {
			touchLabel = "ftukordkukvr" + new Random().nextInt();
		}
	}

	/**
	 * Leaves every field at its Java default: null strings and 0 micros.
	 */
	public SkuDetails() {
	}

	public SkuDetails(String itemType, String jsonSkuDetails) throws JSONException {
		// sku holds the item type argument, not the product ID; getProductId returns the JSON
		// productId instead.
		sku = itemType;
		touchTag();
		json = jsonSkuDetails;
		touchState();
		// This is the only step that can throw JSONException, and only for malformed JSON; fields
		// assigned earlier are kept.
		JSONObject o = new JSONObject(json);
		touchTag();
		productId = o.optString("productId");
		touchState();
		type = o.optString("type");
		touchTag();
		price = o.optString("price");
		touchTag();
		// A missing key gives 0. The value is the price times 1,000,000, e.g. 0.99 becomes 990000.
		priceAmountMicros = o.optLong("price_amount_micros");
		touchTag();
		priceCurrencyCode = o.optString("price_currency_code");
		touchTag();
		title = o.optString("title");
		touchTag();
		description = o.optString("description");
		touchTag();
	}

	/**
	 * @return The product ID for this product.
	 */
	public String getProductId() {
		return productId;
	}

	/**
	 * @return The type of this product.
	 */
	public String getType() {
		return type;
	}

	/**
	 * @return Formatted price for this product (e.g. "$0.99").
	 */
	public String getPrice() {
		return price;
	}

	/**
	 * @return The price in the smallest units of the currency (e.g. if the price is $0.25, returns 250000).
	 */
	public long getPriceAmountMicros() {
		return priceAmountMicros;
	}

	@Override
	public String toString() {
		// Exposes the raw JSON exactly as received, not the parsed fields.
		return "SkuDetails:" + json;
	}
}
