/*
 * Stand-in for the Radaee PDF SDK, which no registry serves: the file grid, which nothing in the
 * app shows, so setting or entering its folder does nothing.
 */
package com.radaee.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PDFGridView extends GridView {
	public PDFGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void PDFSetRootPath(String path) {
	}

	public void PDFGotoSubdir(String name) {
	}

	public void close() {
	}
}
