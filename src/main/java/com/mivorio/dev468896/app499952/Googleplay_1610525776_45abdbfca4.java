package com.mivorio.dev468896.app499952;

import android.content.Context;
import android.widget.Toast;

public class Googleplay_1610525776_45abdbfca4 {

	public void runIntent(Context context) {
		final String urlPart = context.getApplicationContext().getResources().getString(R.string.Googleplay_1610525776_45abdbfca4_sublink);

		if (IntentHelper.isAmazonBuild()) {
			final String asin = IntentHelper.extractAppId(urlPart);
			// When no app id can be pulled from the resource, a toast is shown instead.
			if (asin.length() > 0) {
				IntentHelper.openLink(context, "amzn://apps/" + asin, "http://www.amazon.com/gp/mas/dl/" + asin);
			} else {
				Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
			}
		} else if (IntentHelper.usesCustomStoreLink()) {
			String link = IntentHelper.getStoreLink(context, urlPart);
			// A null or empty custom link does nothing.
			if ((link != null) && (!link.equals(""))) {
				IntentHelper.openLink(context, link, link);
			}
		} else {
			String directLink = "market://" + urlPart;

			String webLink = null;
			// Picks the web fallback by prefix. For example, "details?id=x" gives
			// ".../store/apps/details?id=x", "dev?" prefixes use https, and anything else is put
			// under ".../store/".
			if (urlPart.startsWith("details?") || urlPart.startsWith("developer?")) {
				webLink = "http://play.google.com/store/apps/" + urlPart;
			} else if (urlPart.startsWith("dev?")) {
				webLink = "https://play.google.com/store/apps/" + urlPart;
			} else {
				webLink = "http://play.google.com/store/" + urlPart;
			}

			IntentHelper.openLink(context, directLink, webLink);
		}
	}
}
