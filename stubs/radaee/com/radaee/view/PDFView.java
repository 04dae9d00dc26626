/*
 * Stand-in for the Radaee PDF SDK, which no registry serves: the SDK's page view, which the app
 * creates but never shows.
 */
package com.radaee.view;

import android.content.Context;
import android.view.View;

public class PDFView extends View {
	public PDFView(Context context) {
		super(context);
	}
}
