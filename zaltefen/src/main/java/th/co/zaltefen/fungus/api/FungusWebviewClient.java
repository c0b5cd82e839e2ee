/*
 * Web view client whose shouldOverrideUrlLoading returns false, so the WebView loads every URL
 * itself.
 */
package th.co.zaltefen.fungus.api;

import android.webkit.WebView;
import android.webkit.WebViewClient;

public class FungusWebviewClient extends WebViewClient {

	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		return false;
	}
}
