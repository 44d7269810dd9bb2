package com.calvovex.pan;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.torriza.tongbupan.ui.common.activity.FileOpenActivity;
import com.torriza.tongbupan.ui.filelist.activity.FileListActivtiy;
import com.torriza.tongbupan.ui.search.activity.SearchActivity;

import org.junit.Test;

/** The search screen (J24): the two-step search by name and by text content. */
public class SearchTest extends AppTestBase {

	/** Opens the search screen and its search box in the action bar. */
	private void openSearch() throws Exception {
		write(ANN, "budget/2024.txt", "numbers");
		write(ANN, "docs/plan.txt", "the budget plan");
		write(ANN, "docs/other.txt", "nothing here");
		login(ANN);
		host.menu("home");
		host.click("搜索");
		host.current(SearchActivity.class);
		host.menu("搜索");
	}

	private void search(String query) {
		host.type("*", query);
		host.submit();
	}

	@Test
	public void searchFindsNamesAndTextOpensResultsAndClears() throws Exception {
		openSearch();
		search("budget");
		String screen = screen();
		assertTrue(screen, screen.contains("list #list: 2 rows"));
		assertShows("budget");
		assertShows("plan.txt | the budget plan");

		host.clickRow("budget");
		host.current(FileListActivtiy.class);
		assertShows("2024.txt");
		host.back();
		host.clickRow("plan.txt");
		host.current(FileOpenActivity.class);
		assertShows("the budget plan");
		host.back();

		host.type("*", "");
		assertShows("list #list: 0 rows");
	}

	@Test
	public void blankOrUnmatchedQueriesShowNoRows() throws Exception {
		openSearch();
		search("  ");
		assertTrue(host.toasts().isEmpty());
		assertNull(host.dialog());
		search("zebra");
		assertShows("list #list: 0 rows");
		assertTrue(host.toasts().isEmpty());
	}
}
