/*
 * Each test drives the program through AppRunner to the cities data scene, picks out the list and
 * the filter field by their class among the scene's items, and polls the list's item count while
 * rows load in the background. Filter text is typed as keypad presses after the filter field has
 * been made the screen's current item on the event thread. openCities reopens the boot scene when
 * an earlier test left another scene showing, so the tests do not depend on their order.
 */
package unnamed;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A datacontainer lists the records of the gateway's data service (stubs/data/sources/cities.tsv)
 * and a filter-controller field narrows them as you type.
 */
public class DataListTest {

	@BeforeClass
	public static void start() throws Exception {
		// Started once for the class; openCities relies on the boot scene being current before it
		// selects the cities entry.
		AppRunner.start();
		AppRunner.waitForScene(MixScene.class, "boot.xml");
	}

	@Test
	public void listsTheCitiesAndNarrowsThemAsYouType() throws Exception {
		MixScene scene = openCities();
		PagedDataView list = (PagedDataView) item(scene, PagedDataView.class);
		assertEquals("Amsterdam (Noord-Holland, 872680)", text(list, 0));

		// The focus moves on the event thread, so the key presses that follow reach the filter
		// editor and not the list.
		AppRunner.onEventThread(() -> ((BaseScreen) scene.screen).setCurrentItem(item(scene, RichTextEditor.class)));
		AppRunner.key('3'); // "d": cities with a word starting with d
		// The filter is applied asynchronously, so the count is polled; 5 is the number of cities
		// matching "d".
		waitFor(() -> list.getItemCount() == 5);
		assertEquals("Den Haag (Zuid-Holland, 545838)", text(list, 0));
		assertEquals("Alphen aan den Rijn (Zuid-Holland, 112587)", text(list, 3));
		// The pause separates groups of presses on the same key, so the next presses begin a new
		// letter rather than continuing the previous one.
		Thread.sleep(1200);
		AppRunner.key('3');
		AppRunner.key('3'); // "de"
		Thread.sleep(1200);
		AppRunner.key('5');
		AppRunner.key('5');
		AppRunner.key('5'); // "del"
		waitFor(() -> list.getItemCount() == 1);
		assertEquals("Delft (Zuid-Holland, 103581)", text(list, 0));
	}

	@Test
	public void aClearedFilterShowsAllAgainAndMovingDownLoadsFurtherRows() throws Exception {
		MixScene scene = openCities();
		PagedDataView list = (PagedDataView) item(scene, PagedDataView.class);
		AppRunner.onEventThread(() -> ((BaseScreen) scene.screen).setCurrentItem(item(scene, RichTextEditor.class)));
		AppRunner.key('3');
		waitFor(() -> list.getItemCount() == 5);
		// The clear key's code is passed as a raw negative key value.
		AppRunner.key(-8); // clear: the old rows go, all cities come back
		waitFor(() -> list.getItemCount() == 12);
		assertEquals("Amsterdam (Noord-Holland, 872680)", text(list, 0));

		// With the list focused, the DOWN presses scroll it instead of editing the filter.
		AppRunner.onEventThread(() -> ((BaseScreen) scene.screen).setCurrentItem(list));
		for (int i = 0; i < 16; i++) {
			AppRunner.key(AppRunner.DOWN);
		}
		// Sixteen moves go past the 12 rows loaded at first; only more than 14 is required, since
		// further rows may still be arriving.
		waitFor(() -> list.getItemCount() > 14); // the rows after the first 12 follow the focus
		assertEquals("Arnhem (Gelderland, 161368)", text(list, 12));
	}

	@Test
	public void aSourceOfFewRowsIsShownOnTheNextScene() throws Exception {
		openCities();
		AppRunner.select("Only Zuid-Holland"); // parameters province=Zuid-Holland: 7 of the 30
		MixScene scene = (MixScene) AppRunner.waitForScene(MixScene.class, "province.xml");
		PagedDataView list = (PagedDataView) item(scene, PagedDataView.class);
		waitFor(() -> list.getItemCount() == 7);
		assertEquals("Rotterdam (Zuid-Holland, 651446)", text(list, 0));
		assertEquals("Delft (Zuid-Holland, 103581)", text(list, 6));
	}

	private static MixScene openCities() throws Exception {
		if (!AppRunner.currentUrl().endsWith("boot.xml")) {
			AppRunner.open("boot.xml");
		}
		AppRunner.select("Cities: data list, filter, pages, media");
		MixScene scene = (MixScene) AppRunner.waitForScene(MixScene.class, "data.xml");
		waitFor(() -> AppRunner.current() == scene.screen);
		PagedDataView list = (PagedDataView) item(scene, PagedDataView.class);
		waitFor(() -> list.getItemCount() == 12); // 30 cities, 12 loaded below the cursor, as the user sees them
		return scene;
	}

	/**
	 * Every entry of scene.items is a Choice whose owner is the form item, and the first owner of
	 * the requested class is returned; a scene without one fails the test.
	 */
	static FormItem item(MixScene scene, Class<?> type) {
		for (int i = 0; i < scene.items.size(); i++) {
			FormItem item = ((Choice) scene.items.elementAt(i)).owner;
			if (type.isInstance(item)) {
				return item;
			}
		}
		throw new AssertionError("no " + type.getSimpleName());
	}

	private static String text(PagedDataView list, int i) {
		return ((StringItem) list.getItem(i)).getText();
	}

	/**
	 * Polls up to 200 times at 50 ms, about ten seconds, and the first true result ends the wait.
	 */
	static void waitFor(Callable<Boolean> condition) throws Exception {
		for (int i = 0; i < 200; i++) {
			try {
				if (condition.call()) {
					return;
				}
			} catch (RuntimeException e) {
				// the worker thread is changing the list
			}
			Thread.sleep(50);
		}
		throw new AssertionError("condition not met in ten seconds");
	}
}
