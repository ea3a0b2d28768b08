package asian.naughtydate.cecommon.utils.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.vending.billing.InAppBillingService;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Works with the Google Play billing service: setup, inventory query (purchases held and product
 * details), purchase and subscription flows, consumption. The listeners of the async calls run
 * later on the main thread; the purchase listener runs when the purchase result is handled.
 */
public class IabHelper {
	static final String ITEM_TYPE_INAPP = "inapp";
	static final String ITEM_TYPE_SUBS = "subs";
	/**
	 * Response code of errors found by the helper itself rather than answered by the service.
	 */
	static final int RESULT_HELPER_ERROR = -1000;
	private static final String TAG = "IabHelper";

	private final String packageName;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	/**
	 * Null until setup succeeds and after dispose().
	 */
	private InAppBillingService service;
	private boolean debugLogging = false;

	private int purchaseRequestCode;
	private String purchaseItemType;
	private PurchaseFinishedListener purchaseListener;

	/**
	 * The purchases are not checked against base64PublicKey here; the caller checks each purchase
	 * (BillingActivity.checkAuthenticity).
	 */
	public IabHelper(Context ctx, String base64PublicKey) {
		packageName = ctx.getPackageName();
	}

	public void enableDebugLogging(boolean enable) {
		debugLogging = enable;
	}

	private void log(String msg) {
		if (debugLogging) {
			Log.d(TAG, msg);
		}
	}

	public void startSetup(final SetupFinishedListener listener) {
		log("Starting in-app billing setup.");
		InAppBillingService billingService = InAppBillingService.getService();
		int response = billingService.isBillingSupported(packageName, ITEM_TYPE_INAPP);
		if (response == InAppBillingService.RESULT_OK) {
			response = billingService.isBillingSupported(packageName, ITEM_TYPE_SUBS);
		}
		final IabResult result;
		if (response == InAppBillingService.RESULT_OK) {
			service = billingService;
			result = new IabResult(response, "Setup successful.");
		} else {
			result = new IabResult(response, "Billing is not supported for " + packageName);
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onSetupFinished(result);
			}
		});
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		queryInventoryAsync(false, null, listener);
	}

	/**
	 * Queries the purchases held and, when querySkuDetails is set, the details of the products
	 * held and of moreSkus.
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		IabResult result;
		Inventory inventory = null;
		if (service == null) {
			result = new IabResult(RESULT_HELPER_ERROR, "Billing is not set up.");
		} else {
			try {
				inventory = queryInventory(querySkuDetails, moreSkus);
				result = new IabResult(InAppBillingService.RESULT_OK, "Inventory refreshed.");
			} catch (JSONException e) {
				result = new IabResult(RESULT_HELPER_ERROR, "Bad answer from the billing service: " + e.getMessage());
			}
		}
		final IabResult finalResult = result;
		final Inventory finalInventory = inventory;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onQueryInventoryFinished(finalResult, finalInventory);
			}
		});
	}

	private Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) throws JSONException {
		Inventory inventory = new Inventory();
		String[] itemTypes = {ITEM_TYPE_INAPP, ITEM_TYPE_SUBS};
		for (String itemType : itemTypes) {
			for (String json : service.getPurchases(packageName, itemType)) {
				inventory.addPurchase(new Purchase(itemType, json));
			}
			log("Purchases of type " + itemType + ": " + inventory.getPurchaseKeysByType(itemType));
		}
		if (querySkuDetails) {
			for (String itemType : itemTypes) {
				List<String> skus = new ArrayList<>(inventory.getPurchaseKeysByType(itemType));
				if (moreSkus != null) {
					skus.addAll(moreSkus);
				}
				for (String json : service.getSkuDetails(packageName, itemType, skus)) {
					inventory.addSkuDetails(new SkuDetails(itemType, json));
				}
			}
		}
		return inventory;
	}

	public void launchPurchaseFlow(Activity act, String sku, int requestCode,
			PurchaseFinishedListener listener, String extraData) {
		launchFlow(act, sku, ITEM_TYPE_INAPP, requestCode, listener, extraData);
	}

	public void launchSubscriptionPurchaseFlow(Activity act, String sku, int requestCode,
			PurchaseFinishedListener listener, String extraData) {
		launchFlow(act, sku, ITEM_TYPE_SUBS, requestCode, listener, extraData);
	}

	private void launchFlow(Activity act, String sku, String itemType, int requestCode,
			PurchaseFinishedListener listener, String developerPayload) {
		if (service == null) {
			listener.onPurchaseFinished(new IabResult(RESULT_HELPER_ERROR, "Billing is not set up."), null);
			return;
		}
		log("Launching purchase flow for " + sku + ", item type " + itemType);
		purchaseRequestCode = requestCode;
		purchaseItemType = itemType;
		purchaseListener = listener;
		// The service answers the purchase at once, with no screen of its own; the answer is
		// handled as the activity result of that screen.
		Intent answer = service.buy(act.getPackageName(), sku, itemType, developerPayload);
		handleActivityResult(requestCode, Activity.RESULT_OK, answer);
	}

	/**
	 * Handles the result of a purchase flow started with this request code.
	 *
	 * @return false when the result is not of a pending purchase flow.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (purchaseListener == null || requestCode != purchaseRequestCode) {
			return false;
		}
		PurchaseFinishedListener listener = purchaseListener;
		purchaseListener = null;

		int response = data == null ? RESULT_HELPER_ERROR
				: data.getIntExtra(InAppBillingService.RESPONSE_CODE, RESULT_HELPER_ERROR);
		if (resultCode == Activity.RESULT_CANCELED) {
			response = InAppBillingService.RESULT_USER_CANCELED;
		}
		String purchaseData = data == null ? null : data.getStringExtra(InAppBillingService.INAPP_PURCHASE_DATA);
		Purchase purchase = null;
		IabResult result;
		if (response != InAppBillingService.RESULT_OK) {
			result = new IabResult(response, "Purchase not completed.");
		} else if (purchaseData == null) {
			result = new IabResult(RESULT_HELPER_ERROR, "No purchase data in the answer.");
		} else {
			try {
				purchase = new Purchase(purchaseItemType, purchaseData);
				result = new IabResult(response, "Purchase successful.");
			} catch (JSONException e) {
				result = new IabResult(RESULT_HELPER_ERROR, "Bad purchase data: " + purchaseData);
			}
		}
		log("Purchase finished: " + result);
		listener.onPurchaseFinished(result, purchase);
		return true;
	}

	public void consumeAsync(final Purchase purchase, final ConsumeFinishedListener listener) {
		final IabResult result;
		if (service == null) {
			result = new IabResult(RESULT_HELPER_ERROR, "Billing is not set up.");
		} else {
			int response = service.consumePurchase(packageName, purchase.token);
			result = new IabResult(response, response == InAppBillingService.RESULT_OK
					? "Consumed " + purchase.getSku() : "Could not consume " + purchase.getSku());
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				listener.onConsumeFinished(purchase, result);
			}
		});
	}

	/**
	 * Ends the use of the service; a pending purchase flow is dropped.
	 */
	public void dispose() {
		log("Disposing.");
		service = null;
		purchaseListener = null;
	}

	public interface SetupFinishedListener {
		void onSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface PurchaseFinishedListener {
		void onPurchaseFinished(IabResult result, Purchase info);
	}

	public interface ConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}
}
