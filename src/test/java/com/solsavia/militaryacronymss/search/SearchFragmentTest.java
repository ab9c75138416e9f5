/*
 * Tests that drive the search screen inside MainActivity against a local HTTP server from
 * AcronymSites, which connections reach because http.proxyHost and http.proxyPort point at it.
 * Each search sets the query on the fragment's SearchView, waits on the TaskFragment registered
 * under FRAGMENT_TAG_SEARCH_TASK, and reads the definitions from the list adapter. Between
 * searches, tests change preferences such as "pref_multiple" and "pref_offline" to check
 * multi-site merging, the offline store, history suggestions, the row popup menu and multi-select
 * through an action mode. The last test checks SearchUtils duplicate removal and SearchItem
 * ordering without an activity.
 */
package com.solsavia.militaryacronymss.search;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v7.widget.RecyclerView;
import android.view.ActionMode;
import android.view.View;
import android.widget.ListView;
import android.view.MenuItem;
import android.widget.TextView;

import com.solsavia.militaryacronymss.R;
import com.solsavia.militaryacronymss.extras.TaskFragment;
import com.solsavia.militaryacronymss.main.App;
import com.solsavia.militaryacronymss.main.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import sites.AcronymSites;

/**
 * The search screen inside MainActivity, fetching from the stand-in sites through the HTTP proxy setting.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchFragmentTest {
    private AcronymSites sites;
    private SharedPreferences prefs;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private SearchFragment fragment;

    @Before
    public void setUp() throws Exception {
        sites = new AcronymSites();
        System.setProperty("http.proxyHost", "127.0.0.1");
        // The value start(0) returns is used as the proxy port; both properties are set before the
        // activity is built, so the fragment's connections already go through the server.
        System.setProperty("http.proxyPort", String.valueOf(sites.start(0)));
        prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        // Idling runs posted work so the search fragment is attached before it is looked up.
        shadowOf(getMainLooper()).idle();
        fragment = (SearchFragment) activity.getFragmentManager().findFragmentById(R.id.main_content);
    }

    @After
    public void tearDown() {
        // sites is null when a test has already stopped the server itself, as the offline test
        // does.
        if (sites != null) {
            sites.stop();
        }
        // Clearing the properties keeps the proxy from reaching later tests that run in the same
        // JVM.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
    }

    /** Submits the query, waits for the task and returns the definitions the list shows. */
    private List<String> search(String query) throws InterruptedException {
        // Passing true submits the query, which starts the search task.
        fragment.getSearchView().setQuery(query, true);
        return waitForTask();
    }

    private List<String> waitForTask() throws InterruptedException {
        TaskFragment task = (TaskFragment) activity.getFragmentManager().findFragmentByTag(SearchFragment.FRAGMENT_TAG_SEARCH_TASK);
        // Waits up to 1000 rounds of 10 ms, idling first each round so results posted to the main
        // thread are delivered; the assertion fails the test rather than letting it read a stale
        // list while the task is still running.
        for (int i = 0; i < 1000 && task.isRunning(); i++) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertFalse(task.isRunning());
        // A further 100 ms of looper time lets view updates that were posted with a delay after
        // the task finished run.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));

        List<String> defs = new ArrayList<>();
        RecyclerView recycler = activity.findViewById(R.id.search_fragment_recycler);
        // Items count only while the list is shown, so an error or empty view yields an empty
        // result instead of items left from an earlier search.
        if (recycler.getAdapter() != null && recycler.isShown()) {
            for (SearchItem item : ((SearchFragment.SearchItemAdapter) recycler.getAdapter()).getItems()) {
                defs.add(item.def);
            }
        }
        return defs;
    }

    private String errorText() {
        assertEquals(View.VISIBLE, activity.findViewById(R.id.extra_task_layout_error).getVisibility());
        return ((TextView) activity.findViewById(R.id.extra_task_layout_error_text)).getText().toString();
    }

    @Test
    public void searchShowsFirstSiteThenBothAndKeepsQueryAsSuggestion() throws Exception {
        // With one site only, "co" returns only the first site's definition.
        assertEquals(Arrays.asList("Commanding Officer"), search("co"));

        prefs.edit().putBoolean("pref_multiple", true).commit();
        // "Commanding officer" from the second site is a duplicate in other case
        assertEquals(Arrays.asList("Commanding Officer", "Company"), search("CO"));

        // History is newest first: the second query sits in pref_history0 and the first moves to
        // pref_history1, and both are kept although they differ only in case.
        assertEquals("CO", prefs.getString("pref_history0", null));
        assertEquals("co", prefs.getString("pref_history1", null));
        // Clearing the query without submitting makes the SearchView offer the history, two
        // entries here.
        fragment.getSearchView().setQuery("", false);
        assertEquals(2, fragment.getSearchView().getSuggestionsAdapter().getCount());
    }

    @Test
    public void offlineStoreAnswersWhenSitesAreDownUnlessTurnedOff() throws Exception {
        // The online result is kept so the answer given while the server is down can be compared
        // with it.
        List<String> online = search("AWOL");
        assertEquals(Arrays.asList("Absent Without Leave", "Absent Without Official Leave"), online);

        sites.stop();
        sites = null;
        // With the server stopped, the lower-case query still yields the same list, so the offline
        // lookup ignores case.
        assertEquals(online, search("awol"));

        // With offline answers turned off, the same failed fetch shows the error title instead.
        prefs.edit().putBoolean("pref_offline", false).commit();
        search("awol");
        assertEquals(activity.getString(R.string.search_task_title_error), errorText());
    }

    @Test
    public void resultFinishedWhileStoppedShowsOnStart() throws Exception {
        fragment.getSearchView().setQuery("XO", true);
        // The task is started and the activity is paused and stopped before it finishes; the first
        // wait only lets the task end while the activity is stopped.
        controller.pause().stop();
        waitForTask();

        controller.start().resume();
        // After the restart, the second wait finds the finished result shown in the list.
        assertEquals(Arrays.asList("Executive Officer"), waitForTask());
    }

    @Test
    public void unknownTermShowsEmptyView() throws Exception {
        assertTrue(search("QQZZ").isEmpty());
        assertEquals(activity.getString(R.string.search_task_title_empty), errorText());
    }

    /**
     * The entry is found by menu item id, not by position, so a change in the popup menu's order
     * does not break the test; every entry with that id is clicked.
     */
    private void clickPopupItem(SearchFragment.SearchItemAdapter.SearchItemViewHolder holder, int id) {
        holder.menu.performClick();
        shadowOf(getMainLooper()).idle();

        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((MenuItem) list.getAdapter().getItem(i)).getItemId() == id) {
                list.performItemClick(null, i, i);
            }
        }
    }

    @Test
    public void tappedSuggestionIsSearched() throws Exception {
        search("XO");
        fragment.getSearchView().setQuery("", false);

        // Suggestion 0 is the newest history entry; tapping it fills the query and submits it,
        // starting a new task.
        fragment.onSuggestionClick(0);
        assertEquals("XO", fragment.getSearchView().getQuery().toString());
        assertEquals(Arrays.asList("Executive Officer"), waitForTask());
    }

    @Test
    public void moreInfoFromItemMenuStartsWebSearch() throws Exception {
        search("XO");
        RecyclerView recycler = activity.findViewById(R.id.search_fragment_recycler);
        clickPopupItem((SearchFragment.SearchItemAdapter.SearchItemViewHolder) recycler.findViewHolderForAdapterPosition(0),
                R.id.search_popup_menu_item_more_info);

        // More info starts a web search whose query is the definition, not the acronym.
        Intent search = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_WEB_SEARCH, search.getAction());
        assertEquals("Executive Officer", search.getStringExtra(android.app.SearchManager.QUERY));
    }

    @Test
    public void saveFromItemMenuMarksItemAndLaterSearchFindsItSaved() throws Exception {
        search("XO");
        RecyclerView recycler = activity.findViewById(R.id.search_fragment_recycler);
        SearchFragment.SearchItemAdapter.SearchItemViewHolder holder =
                (SearchFragment.SearchItemAdapter.SearchItemViewHolder) recycler.findViewHolderForAdapterPosition(0);
        clickPopupItem(holder, R.id.search_popup_menu_item_save);
        // The saved marker shows at once, while the database write is asynchronous and is polled
        // for up to 200 rounds of 10 ms.
        assertEquals(View.VISIBLE, holder.saved.getVisibility());

        App app = (App) RuntimeEnvironment.getApplication();
        for (int i = 0; i < 200 && app.getDatabase().getAllSaves().isEmpty(); i++) {
            Thread.sleep(10);
        }
        assertEquals("Executive Officer", app.getDatabase().getAllSaves().get(0).def);

        search("xo");
        TaskFragment task = (TaskFragment) activity.getFragmentManager().findFragmentByTag(SearchFragment.FRAGMENT_TAG_SEARCH_TASK);
        // On a later search, the task's data at index 1 holds the result list, whose first item is
        // flagged isSaved because it is now in the database.
        assertTrue(((ArrayList<SearchItem>) task.getData().get(1)).get(0).isSaved);
    }

    @Test
    public void longPressThenSelectAllSharesEverySelectedItem() throws Exception {
        prefs.edit().putBoolean("pref_multiple", true).commit();
        search("ETA");
        RecyclerView recycler = activity.findViewById(R.id.search_fragment_recycler);
        // A long press on row 1 starts the action mode with one item selected; the mode is read by
        // reflection because actionMode is a private field.
        recycler.findViewHolderForAdapterPosition(1).itemView.performLongClick();

        Field field = SearchFragment.class.getDeclaredField("actionMode");
        field.setAccessible(true);
        ActionMode mode = (ActionMode) field.get(fragment);
        assertEquals("1 selected", mode.getTitle().toString());
        // Select all, then share, puts every item in the text in list order, each as acronym,
        // colon, newline, definition and a blank line.
        mode.getMenu().performIdentifierAction(R.id.search_menu_item_select_all, 0);
        mode.getMenu().performIdentifierAction(R.id.search_menu_item_share, 0);

        Intent chooser = shadowOf(activity).getNextStartedActivity();
        String text = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.startsWith("ETA:\nEstimated Time of Arrival\n\nETA:\nExpected Time of Arrival\n\n"));
    }

    @Test
    public void secondLongPressSelectsTheRangeBetween() throws Exception {
        prefs.edit().putBoolean("pref_multiple", true).commit();
        List<String> defs = search("SOP");
        assertEquals(4, defs.size());
        RecyclerView recycler = activity.findViewById(R.id.search_fragment_recycler);
        recycler.findViewHolderForAdapterPosition(0).itemView.performLongClick();
        // A long press on the first row and then on the last selects both ends and every row
        // between them, so the count equals the list size of 4.
        recycler.findViewHolderForAdapterPosition(defs.size() - 1).itemView.performLongClick();

        SearchFragment.SearchItemAdapter adapter = (SearchFragment.SearchItemAdapter) recycler.getAdapter();
        assertEquals(defs.size(), adapter.getSelectedCount());
    }

    @Test
    public void duplicatesIgnoreCaseAndSortKeepsCase() {
        List<SearchItem> items = new ArrayList<>();
        for (String def : new String[] {"delta", "Alpha", "DELTA", "alpha", "Charlie", "bravo"}) {
            SearchItem item = new SearchItem();
            item.def = def;
            items.add(item);
        }
        // Of "delta"/"DELTA" and "Alpha"/"alpha" only the first seen survives; sorting then puts
        // "Charlie" before "bravo", so the ordering compares case-sensitively, with capitals
        // before lower case.
        SearchUtils.checkForDuplicateItems((ArrayList<SearchItem>) items);
        java.util.Collections.sort(items);
        List<String> defs = new ArrayList<>();
        for (SearchItem item : items) {
            defs.add(item.def);
        }
        assertEquals(Arrays.asList("Alpha", "Charlie", "bravo", "delta"), defs);
    }
}
