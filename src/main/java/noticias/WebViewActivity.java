/*
 * Opens a news page in an in-app WebView with JavaScript enabled, loading the page_url extra and
 * any followed links only when their scheme is http or https.
 */
package noticias;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import br.com.belvatra.tabelabrasileiro.R;

public class WebViewActivity extends Activity {

	WebView webView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview);
		Intent it = getIntent();
		String urlNoticia = it.getStringExtra("page_url");
		webView = (WebView) findViewById(R.id.webpage);
		webView.getSettings().setJavaScriptEnabled(true);
		if (isWebUrl(urlNoticia)) {
			webView.loadUrl(urlNoticia);
		}
		//keep followed links inside the app's WebView
		webView.setWebViewClient(new LinkWebViewClient());

	}

	private class LinkWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			if (isWebUrl(url)) {
				view.loadUrl(url);
			}
			return true;
		}
	}

	/**
	 * A null or scheme-less address yields a null scheme, which matches neither check.
	 */
	private static boolean isWebUrl(String url) {
		if (url == null) return false;
		String scheme = Uri.parse(url).getScheme();
		return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
	}
}
