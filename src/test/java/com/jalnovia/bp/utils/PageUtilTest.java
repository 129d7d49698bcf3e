/*
 * Checks two paging helpers: one turns a page and size into inclusive 1-based row bounds, with -1
 * for a zero page or size; the other caps a page's last index at the total.
 */
package com.jalnovia.bp.utils;

import static org.junit.Assert.assertEquals;

import java.util.Map;

import org.junit.Test;

public class PageUtilTest {
	@Test
	public void pagesGiveInclusiveRowNumbersFromOne() {
		Map<String, Integer> page = PageUtil.getStartAndEnd(3, 10);
		assertEquals(21, page.get("X_START").intValue());
		assertEquals(30, page.get("X_END").intValue());
		assertEquals(-1, PageUtil.getStartAndEnd(0, 10).get("X_START").intValue());
		assertEquals(-1, PageUtil.getStartAndEnd(1, 0).get("X_END").intValue());
	}

	@Test
	public void workflowPagesStopAtTotal() {
		// Page 2 of size 10 over 25 rows runs from 21 and is cut at 25, while page 1 ends at 20.
		assertEquals(21, com.ai.aif.comframe.workflow.utils.PageUtil.getStartIndex(2, 10, 25));
		assertEquals(25, com.ai.aif.comframe.workflow.utils.PageUtil.getEndIndex(2, 10, 25));
		assertEquals(20, com.ai.aif.comframe.workflow.utils.PageUtil.getEndIndex(1, 10, 25));
	}
}
