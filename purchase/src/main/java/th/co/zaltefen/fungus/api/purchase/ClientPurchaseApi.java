package th.co.zaltefen.fungus.api.purchase;

import android.app.Activity;

import th.co.zaltefen.fungus.api.callback.ICallbackService;
import th.co.zaltefen.fungus.api.purchase.parameters.PurchasePackageParameters;
import th.co.zaltefen.fungus.api.purchase.parameters.PurchasePackageResponse;
import th.co.zaltefen.fungus.api.purchase.service.PurchaseApiService;

/**
 * <h1>Purchase API</h1>
 * Public API for PurchasePackage.
 * 
 */
public class ClientPurchaseApi {
	/**
	 * Requests a change of the user's promotion; the user needs to provide validated parameters. 
	 * For successful callback, it will return the {@link PurchasePackageResponse}. 
	 * <br>Validated parameters.
	 * <ul>
	 *      <li>accessToken</li>
	 *      <li>privateId</li>
	 *      <li>packageName</li>
	 *      <li>urlTrigCallback</li>
	 * </ul>
	 * @param pActivity Current activity context.
	 * @param param Parameter must be include to request the {@link PurchasePackageParameters}.
	 * see {@link PurchasePackageParameters}.
	 * @param callback Result callback from server. see {@link PurchasePackageResponse}.
	 */
	public static final void purchasePackage(Activity pActivity,PurchasePackageParameters param,ICallbackService<PurchasePackageResponse> callback  ){
		// Each call gets a fresh ServicePurchasePackage, so no parameters or callback carry over
		// between calls. The listed fields are checked in that service, not here.
		PurchaseApiService.purchasePackage(pActivity, param, callback);
	}
}
