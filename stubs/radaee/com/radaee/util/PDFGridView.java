/*
 * Stand-in for the Radaee PDF SDK, which no registry serves: the file grid, which nothing in the
 * app shows, keeps only the folder it is set to.
 */
package com.radaee.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class PDFGridView extends GridView {
	private String m_path;

	public PDFGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void PDFSetRootPath(String path) {
		m_path = path;
	}

	public void PDFGotoSubdir(String name) {
		m_path = m_path + "/" + name;
	}

	public void close() {
	}
}
