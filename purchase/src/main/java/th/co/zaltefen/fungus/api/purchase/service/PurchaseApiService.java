/*
 * Entry point that builds a new ServicePurchasePackage for each call and starts it with
 * fungusRequest. Nothing is returned, so the outcome reaches the caller only through the supplied
 * callback.
 */
package th.co.zaltefen.fungus.api.purchase.service;

import android.app.Activity;

import th.co.zaltefen.fungus.api.callback.ICallbackService;
import th.co.zaltefen.fungus.api.purchase.parameters.PurchasePackageParameters;
import th.co.zaltefen.fungus.api.purchase.parameters.PurchasePackageResponse;

public class PurchaseApiService {

	public static final void purchasePackage(Activity activity,PurchasePackageParameters param,ICallbackService<PurchasePackageResponse> pCallback){
		new ServicePurchasePackage(activity, param, pCallback).fungusRequest();
	}
}
