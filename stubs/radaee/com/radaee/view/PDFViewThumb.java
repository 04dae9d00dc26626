/*
 * Stand-in for the Radaee PDF SDK, which no registry serves: the listener of the thumbnail strip.
 */
package com.radaee.view;

public class PDFViewThumb {
	public interface PDFThumbListener {
		void OnPageClicked(int pageno);
	}
}
