/*
 * Stand-in for the Radaee PDF SDK, which no registry serves: a file or folder of the file grid.
 */
package com.radaee.util;

import android.content.Context;
import android.view.View;

import com.radaee.pdf.Document;

import java.io.File;

public class PDFGridItem extends View {
	private final File m_file;

	public PDFGridItem(Context context, File file) {
		super(context);
		m_file = file;
	}

	public boolean is_dir() {
		return m_file.isDirectory();
	}

	public String get_name() {
		return m_file.getName();
	}

	public int open_doc(Document doc, String password) {
		return doc.Open(m_file.getPath(), password);
	}
}
