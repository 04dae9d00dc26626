/*
 * Stand-in for the Radaee PDF SDK, which no registry serves: a page as a view shows it.
 */
package com.radaee.view;

import com.radaee.pdf.Page;

public class PDFVPage {
	private final Page m_page;

	public PDFVPage(Page page) {
		m_page = page;
	}

	public Page GetPage() {
		return m_page;
	}
}
