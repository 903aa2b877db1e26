/*
 * Runs a one-off in-app purchase: intiateDonation sets up the billing helper, and once setup
 * reports back it launches the purchase flow, then toasts the purchased SKU or an error.
 */
package com.obvetia.slidingexplorer.applications;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import com.android.vending.billing.IabHelper;
import com.android.vending.billing.IabResult;
import com.android.vending.billing.Purchase;

public class Donation {

	Context mContex;

	IabHelper mHelper;

	public Donation(Context c) {
		mContex = c;
	}

	public void intiateDonation() {
		mHelper = new IabHelper(mContex, "YOUR_BASE64_ENCODED_PUBLIC_KEY");
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {

			@Override
			public void onIabSetupFinished(IabResult result) {

				// A failed setup only shows a toast; execution falls through and the purchase flow
				// is still launched.
				if (!result.isSuccess()) {
					Toast.makeText(mContex, "ERROR", Toast.LENGTH_LONG).show();
				}

				IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {

					@Override
					public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
						if (result.isFailure()) {
							Toast.makeText(mContex, "Error Purchase", Toast.LENGTH_LONG).show();
						} else {
							if (purchase.getSku().equals("")) {
							} else if (purchase.getSku().equals("")) {
							}

							Toast.makeText(mContex, purchase.getSku(), Toast.LENGTH_LONG).show();
						}

					}
				};

				// The context is cast to Activity, so Donation must be built with an Activity;
				// 10001 is the request code passed along with the flow.
				mHelper.launchPurchaseFlow((Activity) mContex, "slidingdonation2013", 10001, mPurchaseFinishedListener, "example");

			}
		});
	}
}
