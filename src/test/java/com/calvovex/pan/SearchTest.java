/*
 * Checks the search screen, reached from the home menu and then opened by a second menu press on
 * its action-bar box. Results come in two kinds: name hits and text hits that show a snippet. Rows
 * open either a folder's file list or a file viewer. Clearing the box empties the list. A reused
 * row must not keep the snippet of another hit, and blank or unmatched queries must show no toast
 * or dialog.
 */
package com.calvovex.pan;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.ListView;

import com.torriza.tongbupan.ui.common.activity.FileOpenActivity;
import com.torriza.tongbupan.ui.filelist.activity.FileListActivtiy;
import com.torriza.tongbupan.ui.search.activity.SearchActivity;

import org.junit.Test;

/** The search screen: the two-step search by name and by text content. */
public class SearchTest extends AppTestBase {

	/** Opens the search screen and its search box in the action bar. */
	private void openSearch() throws Exception {
		// The folder "budget" matches by name, plan.txt matches by its text, and other.txt matches
		// neither, which gives two rows.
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
		// A text hit shows its name and a snippet of the matching text.
		assertShows("plan.txt | the budget plan");

		host.clickRow("budget");
		host.current(FileListActivtiy.class);
		assertShows("2024.txt");
		host.back();
		host.clickRow("plan.txt");
		host.current(FileOpenActivity.class);
		assertShows("the budget plan");
		host.back();

		// Emptying the box clears the list without a submit.
		host.type("*", "");
		assertShows("list #list: 0 rows");
	}

	@Test
	public void aRowScrolledIntoViewShowsNoSnippetOfAnotherHit() throws Exception {
		long now = System.currentTimeMillis();
		for (int i = 0; i < 12; i++) {
			// Twelve text hits, each one second older than the last, then a name hit a minute
			// older, which the test expects as the last row.
			write(ANN, "notes/n" + i + ".txt", "budget line " + i).setLastModified(now - i * 1000);
		}
		write(ANN, "budget.txt", "x").setLastModified(now - 60000); // a name hit, the last row
		login(ANN);
		host.menu("home");
		host.click("搜索");
		host.menu("搜索");
		search("budget");
		ListView list = (ListView) host.view("list");
		for (int i = 0; i < 10; i++) {
			// Ten scrolls of a third of the height each push rows off screen so their views are
			// reused further down.
			list.scrollListBy(list.getHeight() / 3); // rows scrolled off are bound again below
		}
		host.waitNetwork();
		// Cuts the screen dump at the budget.txt row, so the check reads that row's own fields.
		String row = screen().substring(screen().indexOf(": budget.txt"));
		// A name hit must show its size "1 B" and not a snippet left over from a text hit that
		// used the same view.
		assertTrue(row, row.startsWith(": budget.txt | 1 B"));
	}

	@Test
	public void blankOrUnmatchedQueriesShowNoRows() throws Exception {
		openSearch();
		// A whitespace-only query shows nothing at all, with no toast or dialog.
		search("  ");
		assertTrue(host.toasts().isEmpty());
		assertNull(host.dialog());
		search("zebra");
		assertShows("list #list: 0 rows");
		assertTrue(host.toasts().isEmpty());
	}
}
