/*
 * Checks BookMarkManager's bookmark and table-of-contents queries, and CachedManager's time store,
 * against the TOCContents rows that Book.toc inserts for book B1. Before each test, App.reset
 * closes the shared DatabaseHelper handle and points the helpers at the application's database
 * folder, and only then are Book's five sections c1 to c5 inserted. The first test reaches every
 * query through open(), while the second opens once and then queries the same manager.
 */
package com.melteza.databasehelper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valronor.rnd.myknoveltogo.App;
import com.valronor.rnd.myknoveltogo.Book;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DatabaseTest {
	/**
	 * One manager serves every query of a test, and the query methods are reached through what
	 * open() returns.
	 */
	private final BookMarkManager bookmarks = new BookMarkManager();

	@Before
	public void insertTheBooksToc() {
		// Must run before Book.toc, because DatabaseHelper.openDatabase builds its file path from
		// BookMarkManagerHelper.DATABASE_FILE_PATH at the moment it opens.
		App.reset();
		Book.toc();
	}

	@Test
	public void bookmarksAreSavedUpdatedAndDeleted() {
		// Bookmarks content c2 on page 1 of ch1. isBookMarkAvail is expected to answer 1 for a
		// bookmarked file and page, and 0 otherwise.
		bookmarks.open().saveBookMarks("c2", "B1/ch1.kp", "1");
		assertEquals(1, bookmarks.open().isBookMarkAvail("B1/ch1.kp", "1"));
		// A second bookmark of the same content moves it to the new page.
		bookmarks.open().saveBookMarks("c2", "B1/ch1.kp", "2");
		assertEquals(0, bookmarks.open().isBookMarkAvail("B1/ch1.kp", "1"));
		assertEquals(1, bookmarks.open().isBookMarkAvail("B1/ch1.kp", "2"));
		// getBookMarkDetail gives a content id's TOC name and null for an id with no row, whereas
		// getContentName gives an empty string for such an id.
		assertEquals("Section 1.2", bookmarks.open().getBookMarkDetail("c2"));
		assertNull(bookmarks.open().getBookMarkDetail("c9"));
		assertEquals("Section 1.3", bookmarks.open().getContentName("c3"));
		assertEquals("", bookmarks.open().getContentName("c9"));
		// The page given is one below the section's first page, and .kp stands for .pdf.
		assertEquals("Section 1.3", bookmarks.open().getContentNameFromPath("B1/ch1.kp", "2"));
		// Deleting by content id, file and page leaves that page without a bookmark.
		bookmarks.open().deleteBookmark("c2", "B1/ch1.kp", "2");
		assertEquals(0, bookmarks.open().isBookMarkAvail("B1/ch1.kp", "2"));
		// Without a content id, a bookmark in another file takes the place of the last one.
		bookmarks.open().saveBookMarks("", "B1/ch1.kp", "1");
		bookmarks.open().saveBookMarks("", "B1/ch2.kp", "0");
		assertEquals(1, bookmarks.open().isBookMarkAvail("B1/ch2.kp", "0"));
		assertEquals(0, bookmarks.open().isBookMarkAvail("B1/ch1.kp", "0"));
	}

	@Test
	public void tocQueriesFindTheSectionsAroundAPage() {
		// Opened once here; the queries below use the same manager without opening it again.
		bookmarks.open();
		// The JSON for ch1's three sections is expected in c1, c2, c3 order, and a file with no
		// rows gives an empty array.
		assertEquals("[{\"CID\":\"c1\",\"RPK\":\"1\",\"MIN\":\"1\",\"PCID\":\"r1\"},"
				+ "{\"CID\":\"c2\",\"RPK\":\"2\",\"MIN\":\"2\",\"PCID\":\"c1\"},"
				+ "{\"CID\":\"c3\",\"RPK\":\"3\",\"MIN\":\"3\",\"PCID\":\"c1\"}]", bookmarks.getLogDetail("B1/ch1.pdf"));
		assertEquals("[]", bookmarks.getLogDetail("B1/none.pdf"));
		// Only the file's own rows, not ch3's c5 with its larger key.
		assertEquals("[{\"CID\":\"c4\",\"RPK\":\"4\",\"MIN\":\"1\",\"PCID\":\"r1\"}]", bookmarks.getLogDetailByLimit("B1/ch2.pdf", "c4"));
		// The section after c1 is expected to be c4, the first section of ch2, skipping c2 and c3
		// of the same file, in the form id@file@first page@parent. After c5 there is none.
		assertEquals("c4@B1/ch2.pdf@1@r1", bookmarks.getNextSectionDetail("c1", "B1", "B1/ch1.pdf", "1"));
		assertNull(bookmarks.getNextSectionDetail("c5", "B1", "B1/ch3.pdf", "1"));
		// The section before c4 is c3, the last section of ch1, and c1 has no previous section.
		assertEquals("c3@B1/ch1.pdf@3@c1", bookmarks.getPreviousSectionDetail("c4", "B1", "B1/ch2.pdf", "1"));
		assertNull(bookmarks.getPreviousSectionDetail("c1", "B1", "B1/ch1.pdf", "1"));
		// Page 9 of ch1 is expected to map to c3, ch1's section with the highest first page.
		// getNearestContentId matches page 3 to c3, which starts there, but matches page 4 to
		// nothing.
		assertEquals("c3@B1/ch1.pdf@3", bookmarks.getContentIdOnPageChange("B1/ch1.pdf", 9));
		assertEquals("c3@B1/ch1.pdf@3", bookmarks.getNearestContentId("B1/ch1.pdf", 3));
		assertNull(bookmarks.getNearestContentId("B1/ch1.pdf", 4));
		assertEquals("c1@B1/ch1.pdf@1", bookmarks.getMinCID("B1"));
		assertEquals("c5@B1/ch3.pdf@1", bookmarks.getMaxCID("B1"));
		// Lists c3 and then its parent c1, each with its file path and whether its row is a
		// parent.
		assertEquals("[{\"CID\":\"c3\",\"PCID\":\"c1\",\"FP\":\"B1/ch1.pdf\",\"PARENT\":\"false\"},"
				+ "{\"CID\":\"c1\",\"PCID\":\"r1\",\"FP\":\"B1/ch1.pdf\",\"PARENT\":\"true\"}]", bookmarks.tocHighlight("B1", "c3"));
	}

	@Test
	public void cachedTimesAreSavedUpdatedAndFound() {
		// Keeps one time per id and is reached through open() in the same way as the bookmarks.
		CachedManager cache = new CachedManager();
		cache.open().saveCachedTime("Time_c1", 100);
		assertEquals(1, cache.open().getCount("Time_c1"));
		// A second save of the same id is refused; updates change it.
		cache.open().saveCachedTime("Time_c1", 150);
		assertEquals(100, cache.open().findTimeByCid("Time_c1"));
		cache.open().updateCachedTime("Time_c1", 200);
		assertEquals(200, cache.open().findTimeByCid("Time_c1"));
		// An id that was never saved reads as 0.
		assertEquals(0, cache.open().findTimeByCid("Time_c9"));
	}
}
