/*
 * Stand-in for the Radaee PDF SDK, which no registry serves: a strip of the document's pages, one
 * equal slot a page with its number (rendering thumbnails is the SDK's renderer's work). A tap
 * picks the page under it.
 */
package com.radaee.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.radaee.pdf.Document;
import com.radaee.view.PDFViewThumb;

public class PDFThumbView extends View {
	private Document m_doc;
	private PDFViewThumb.PDFThumbListener m_listener;
	private int m_pageno;
	private final Paint m_paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public PDFThumbView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void thumbOpen(Document doc, PDFViewThumb.PDFThumbListener listener, boolean rtol) {
		m_doc = doc;
		m_listener = listener;
		invalidate();
	}

	public void thumbGotoPage(int pageno) {
		m_pageno = pageno;
		invalidate();
	}

	public void thumbUpdatePage(int pageno) {
		invalidate();
	}

	public void thumbClose() {
		m_doc = null;
		m_listener = null;
	}

	private int count() {
		return m_doc == null ? 0 : m_doc.GetPageCount();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int count = count();
		if (event.getActionMasked() == MotionEvent.ACTION_UP && count > 0 && m_listener != null) {
			int pageno = (int) (event.getX() * count / getWidth());
			m_listener.OnPageClicked(Math.max(0, Math.min(count - 1, pageno)));
		}
		return true;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawColor(Color.DKGRAY);
		int count = count();
		float slot = count == 0 ? 0 : (float) getWidth() / count;
		m_paint.setTextAlign(Paint.Align.CENTER);
		m_paint.setTextSize(getHeight() / 3f);
		for (int i = 0; i < count; i++) {
			m_paint.setColor(i == m_pageno ? Color.rgb(0xFF, 0xD5, 0x4F) : Color.WHITE);
			canvas.drawRect(i * slot + 2, 4, (i + 1) * slot - 2, getHeight() - 4, m_paint);
			m_paint.setColor(Color.BLACK);
			canvas.drawText(String.valueOf(i + 1), (i + 0.5f) * slot, getHeight() / 2f + m_paint.getTextSize() / 3, m_paint);
		}
	}
}
