/*
 * Stand-in for the Google Play in-app billing service (the store app on the device) that the
 * project's IabHelper talks to. It keeps, in memory, the store listing (products with their prices:
 * those the stub server sells, from its VIP price table, and any set through putProduct) and the
 * purchases the buyer holds. It takes no payment: it holds no purchase, and every purchase ends as
 * cancelled by the buyer, unless a test calls setPaysForTest(true).
 */
package com.android.vending.billing;

import android.content.Intent;

import org.json.JSONException;
import org.json.JSONObject;

import stubserver.StubData;

import java.util.ArrayList;
import java.util.Currency;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class InAppBillingService {
	public static final int RESULT_OK = 0;
	public static final int RESULT_USER_CANCELED = 1;
	public static final int RESULT_BILLING_UNAVAILABLE = 3;
	public static final int RESULT_ITEM_ALREADY_OWNED = 7;
	public static final int RESULT_ITEM_NOT_OWNED = 8;

	/** Extras of the answer to a purchase. */
	public static final String RESPONSE_CODE = "RESPONSE_CODE";
	public static final String INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";

	private static final InAppBillingService service = new InAppBillingService();
	private static boolean paysForTest = false;

	static {
		// The seller lists in the store what its server sells: each row of the VipV2/Price table.
		for (Object level : StubData.prices().values()) {
			for (Object row : (List<?>) ((Map<?, ?>) level).get("PriceList")) {
				Map<?, ?> product = (Map<?, ?>) row;
				putProduct((String) product.get("ProductId"), (String) product.get("IabItemType"),
						Math.round((Double) product.get("Price") * 1000000), "USD");
			}
		}
	}

	/** Product listing JSON by product id. */
	private final Map<String, JSONObject> products = new LinkedHashMap<>();
	/** Purchase JSON by purchase token; the item type of each by the same token. */
	private final Map<String, JSONObject> purchases = new LinkedHashMap<>();
	private final Map<String, String> purchaseTypes = new LinkedHashMap<>();
	private int orderCount = 0;

	private InAppBillingService() {
	}

	/** The one store service of the device. */
	public static InAppBillingService getService() {
		return service;
	}

	/**
	 * Lists a product in the store, as the seller does in the store console.
	 *
	 * @param itemType "inapp" or "subs"
	 * @param priceAmountMicros the price in millionths of the currency unit
	 */
	public static void putProduct(String productId, String itemType, long priceAmountMicros, String currencyCode) {
		JSONObject o = new JSONObject();
		try {
			o.put("productId", productId);
			o.put("type", itemType);
			o.put("price", Currency.getInstance(currencyCode).getSymbol(Locale.US)
					+ String.format(Locale.US, "%.2f", priceAmountMicros / 1000000.0));
			o.put("price_amount_micros", priceAmountMicros);
			o.put("price_currency_code", currencyCode);
			o.put("title", productId);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		synchronized (service) {
			service.products.put(productId, o);
		}
	}

	/**
	 * Test only: when true, a purchase is paid and the store then holds it until it is consumed.
	 * Default false (no purchase goes through).
	 */
	public static void setPaysForTest(boolean pays) {
		paysForTest = pays;
	}

	public synchronized int isBillingSupported(String packageName, String itemType) {
		return "inapp".equals(itemType) || "subs".equals(itemType) ? RESULT_OK : RESULT_BILLING_UNAVAILABLE;
	}

	/** The listing JSON of each asked product that is listed with this item type, once each. */
	public synchronized List<String> getSkuDetails(String packageName, String itemType, List<String> productIds) {
		List<String> result = new ArrayList<>();
		for (String productId : new LinkedHashSet<>(productIds)) {
			JSONObject o = products.get(productId);
			if (o != null && itemType.equals(o.optString("type"))) {
				result.add(o.toString());
			}
		}
		return result;
	}

	/** The JSON of each purchase of this item type the buyer holds for this package. */
	public synchronized List<String> getPurchases(String packageName, String itemType) {
		List<String> result = new ArrayList<>();
		for (Map.Entry<String, JSONObject> entry : purchases.entrySet()) {
			if (itemType.equals(purchaseTypes.get(entry.getKey()))
					&& packageName.equals(entry.getValue().optString("packageName"))) {
				result.add(entry.getValue().toString());
			}
		}
		return result;
	}

	/**
	 * Buys a product. Answers at once with what the store's purchase screen would hand back:
	 * RESPONSE_CODE, and INAPP_PURCHASE_DATA (the purchase JSON) when it went through.
	 */
	public synchronized Intent buy(String packageName, String productId, String itemType, String developerPayload) {
		Intent answer = new Intent();
		for (JSONObject held : purchases.values()) {
			if (productId.equals(held.optString("productId")) && packageName.equals(held.optString("packageName"))) {
				return answer.putExtra(RESPONSE_CODE, RESULT_ITEM_ALREADY_OWNED);
			}
		}
		if (!paysForTest) {
			return answer.putExtra(RESPONSE_CODE, RESULT_USER_CANCELED);
		}
		orderCount++;
		String token = packageName + "." + productId + "." + orderCount + "." + System.nanoTime();
		JSONObject o = new JSONObject();
		try {
			o.put("orderId", "order." + orderCount);
			o.put("packageName", packageName);
			o.put("productId", productId);
			o.put("purchaseTime", System.currentTimeMillis());
			o.put("purchaseState", 0);
			o.put("developerPayload", developerPayload);
			o.put("purchaseToken", token);
		} catch (JSONException e) {
			throw new IllegalArgumentException(e);
		}
		purchases.put(token, o);
		purchaseTypes.put(token, itemType);
		return answer.putExtra(RESPONSE_CODE, RESULT_OK).putExtra(INAPP_PURCHASE_DATA, o.toString());
	}

	/** Uses up a held purchase, so it can be bought again. */
	public synchronized int consumePurchase(String packageName, String purchaseToken) {
		JSONObject held = purchases.get(purchaseToken);
		if (held == null || !packageName.equals(held.optString("packageName"))) {
			return RESULT_ITEM_NOT_OWNED;
		}
		purchases.remove(purchaseToken);
		purchaseTypes.remove(purchaseToken);
		return RESULT_OK;
	}
}
