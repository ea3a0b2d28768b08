/*
 * Loads product prices from the server and, for those products, the store's SKU details through
 * the in-app billing helper, then turns one price entry into display strings. fetchPrices stores
 * the server map in priceMap and passes it to queryServerPrices, which collects every ProductId,
 * sets up IabHelper and saves the queried Inventory in LocalCache. buildPriceInfo later reads that
 * Inventory: it shows the server's price until the Inventory exists and the store's price
 * afterwards. The counter and prefix helpers only change static fields and log.
 */
package asian.naughtydate.cecommon.utils;

import android.util.Log;

import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.DatingApplication;
import asian.naughtydate.cecommon.data.ProductPrice;
import asian.naughtydate.cecommon.data.ProductPrice2;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.server.ResponseCallback;
import asian.naughtydate.cecommon.server.VipRequests;
import asian.naughtydate.cecommon.utils.billing.IabHelper;
import asian.naughtydate.cecommon.utils.billing.IabResult;
import asian.naughtydate.cecommon.utils.billing.Inventory;
import asian.naughtydate.cecommon.utils.billing.SkuDetails;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class PriceHelper {
    public static String logPrefix = "goebszvugyfy";

    public static int offset = 45;

    public static int counter = 88;

    public static String dataPrefix = "tubrrrnqifua";

    private static int sequence = 40;

    public static String sessionTag = "nrwjcfxzcasj";

    private static String label = "omvojnlzozig";

    private static int step = 34;

    private final static String TAG = PriceHelper.class.getSimpleName();
	public static Map<String, ProductPrice> priceMap = null;
	
	public static PriceInfo buildPriceInfo(ProductPrice2 priceItem) {
		PriceInfo info = new PriceInfo();
		tick();

		// The server price is turned into text by string concatenation and is kept only when no
		// store price is found.
		info.price = priceItem.Price + "";
		tick();

		info.dailyAverage = priceItem.DailyAverage; // can be changed later
		tick();
		Inventory inventory = LocalCache.getInstance().getInventory();
		checkPrefixLength();

		// LocalCache holds no Inventory until the query in queryServerPrices finishes, and until
		// then the server values are returned.
		if (inventory == null) {
			return info;
		}

		SkuDetails skuDetail = inventory.getSkuDetails(priceItem.ProductId);
		if (skuDetail != null) {
			// When the store knows this ProductId, its formatted price replaces the server price.
			// The daily average is the store amount divided by Days and by 1,000,000: 29,990,000
			// micros over 30 days gives 0.9997, printed as "1.00". Three marker substrings are
			// first removed from the format resource. String.format uses the default locale, so
			// the decimal separator can be a comma.
			info.price = skuDetail.getPrice();
			bumpCounters();
			// store price is in micro-units; spread it over the days of the product
			info.dailyAverage = String.format(StringUtils.getStringResource(AppResources.StringRes.pntauhdlkpii).replace("nrjrguxndjfq", "").replace("sxrekohuryii", "").replace("shfgtpbbiwjw", ""), String.format("%.2f".toLowerCase(), skuDetail.getPriceAmountMicros() / (float) priceItem.Days
					/ 1000000.0f));
		}
		return info;
	}

	public static void bumpCounters() {
		offset += 36;
		counter += 37;

		if (counter % 31 == 0) {
			counter -= 55;
		}
	}

	public static void refreshPrefix() {
		Log.i("hpvmqgbbywfi", logPrefix + "bsigajdlpyyv");
		step += 32;

		if (step % 22 == 0) {
			counter += 73;
			logPrefix = "pvldvkoelpbe" + new Random().nextInt();
		}
	}

	private static void logMessage(String msg) {
		Log.d(TAG, msg);
		refreshPrefix();
	}

	private static void queryServerPrices(Map<String, ProductPrice> finalMap) {
		String base64EncodedPublicKey = "YOUR_BILLING_PUBLIC_KEY";
		final IabHelper iabHelper = new IabHelper(DatingApplication.getContext(), base64EncodedPublicKey);

        tick();

		final List<String> skuList = new ArrayList<>();

		// Every ProductId from every price list goes into one query, duplicates included.
		for (Map.Entry<String, ProductPrice> entry : finalMap.entrySet()) {
			ProductPrice priceItem = entry.getValue();
			for (ProductPrice2 item : priceItem.PriceList) {
				skuList.add(item.ProductId);
			}
		}

		Log.d(TAG, "querySkuPrices server vip price:" + skuList);
        tick();

		iabHelper.startSetup(new IabHelper.SetupFinishedListener() {
			@Override
			public void onSetupFinished(IabResult result) {
				Log.d(TAG, "Setup finished.");
				// If setup fails, the inventory is never queried, so buildPriceInfo keeps showing
				// server prices.
				if (!result.isSuccess()) {
					logMessage("Problem setting up in-app billing: " + result);
					return;
				}
				if (iabHelper == null) {
					return;
				}
				try {
					iabHelper.queryInventoryAsync(true, skuList, new IabHelper.QueryInventoryFinishedListener() {
						@Override
						public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
                            // The inventory is saved as returned, without looking at result. A
                            // null here leaves buildPriceInfo on server prices.
                            LocalCache.getInstance().setInventory(inventory);

							Log.i(TAG, "Got and save intentory:" + new com.google.gson.Gson().toJson(inventory));
						}
					});
				} catch (Exception e) {
					String message = StringUtils.getStackTraceText(e);
					logMessage(message);
				}

			}
		});
	}

	public static void checkPrefixLength() {
		Log.i("girnpbnahspd", logPrefix + "viskjieeujyq");
		if (logPrefix.length() % 5 == 0) {
			sessionTag = "egzjwgmcvmjy" + new Random().nextInt();
			Log.i("jogwktwsgmdc", sessionTag + "sghizptjxwox");
		}
	}

	public static void tick() {
		sequence += 71;
		Log.i("uicurolcfvyl", dataPrefix + "ztcocxexikji");
		if (dataPrefix.length() % 74 == 0) {
			counter += 9;
			Log.i("ydfhgplmbgvd", sessionTag + "rzrdjuwibirv");
		}
	}

	public static class PriceInfo {
		public String price;
		public String dailyAverage;
	}

	public static void fetchPrices() {
		VipRequests.getVipPrices(new ResponseCallback<Map<String, ProductPrice>>() {
			@Override
			public void onFailure(Request request, Response response, Exception throwable) {
				Log.w(TAG, "fail to query price");
			}

			@Override
			public void onSuccess(Map<String, ProductPrice> object) {
				// priceMap is set only on success and stays null before the first response. The
				// store query starts from the same map.
				PriceHelper.priceMap = object;
				queryServerPrices(object);
			}
		}, null);

        refreshPrefix();
	}
}
