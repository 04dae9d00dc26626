/*
 * Stand-in for the Radaee PDF SDK, which no registry serves. PDFBox needs no library set-up and
 * leaves no temporary files, so Init and RemoveTmp have nothing to do.
 */
package com.radaee.pdf;

import android.content.Context;

public class Global {
	/** colour of the search selection: translucent blue */
	public static int selColor = 0x400000C0;

	public static void Init(Context context) {
	}

	public static void RemoveTmp() {
	}
}
