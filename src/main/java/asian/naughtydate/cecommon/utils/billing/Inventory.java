package asian.naughtydate.cecommon.utils.billing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用内商品信息
 *
 */
public class Inventory {
	/**
	 * Keyed by product ID, so adding details for an existing ID replaces the earlier entry.
	 */
	public Map<String, SkuDetails> skuDetailsMap;
	/**
	 * Keyed by SKU, so a later purchase of the same SKU replaces the earlier one.
	 */
	public Map<String, Purchase> purchaseMap;
	private static int listSeed = 1;
	public static int cacheVersion = 23;
	public static String inventoryTag = "voeioyszryvk";
	private static String keyPrefix = "yjgiekszeazl";
	private static int limitCount = 51;
	private static String keySuffix = "nkdcwcbfupsd";
	private static int mapSeed = 13;

	Inventory() {
		skuDetailsMap = new HashMap<>();
		purchaseMap = new HashMap<>();
	}

	/**
	 * Returns the keys of all owned purchases of the given type.
	 *
	 * @param itemType the item type to match.
	 * @return The keys of all owned purchases of that type.
	 */
	List<String> getPurchaseKeysByType(String itemType) {
		// Order follows HashMap iteration and is unspecified. Returns an empty list when no
		// purchase matches.
		List<String> result = new ArrayList<>();
		for (Purchase purchase : purchaseMap.values()) {
			if (purchase.getItemType().equals(itemType)) {
				result.add(purchase.getSku());
			}
		}
		return result;
	}

	/**
	 * 返回指定SKU的详情。
	 *
	 * @param sku 要获取详情的SKU
	 * @return 给定SKU的详细信息，如果没有，则为空。
	 */
	public SkuDetails getSkuDetails(String sku) {
		// Returns null when no details were added for this SKU.
		return skuDetailsMap.get(sku);
	}

	void addSkuDetails(SkuDetails details) {
		skuDetailsMap.put(details.getProductId(), details);
	}

	void addPurchase(Purchase purchase) {
		purchaseMap.put(purchase.getSku(), purchase);
	}

	/**
	 * 返回所有拥有信息的购买的列表。
	 */
	public List<Purchase> getAllPurchases() {
		// A new list, so changing it does not alter the inventory.
		return new ArrayList<>(purchaseMap.values());
	}
}
