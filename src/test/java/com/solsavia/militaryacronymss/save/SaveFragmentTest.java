/*
 * Tests for the saved-acronyms list, reached by launching MainActivity at navigation index 1 and
 * polling until the list's adapter is set after its background load. Each test puts data in the
 * app's database through App, opens the list and lays out the RecyclerView so that rows exist as
 * child views. It then drives the row popup menu and checks the list, the error view and the
 * database.
 */
package com.solsavia.militaryacronymss.save;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.solsavia.militaryacronymss.R;
import com.solsavia.militaryacronymss.database.MilitaryAcronymDatabase;
import com.solsavia.militaryacronymss.main.App;
import com.solsavia.militaryacronymss.main.MainActivity;
import com.solsavia.militaryacronymss.start.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The saved list as the main screen shows it at navigation index 1. */
@RunWith(RobolectricTestRunner.class)
public class SaveFragmentTest {

    /**
     * The database instance the fragment reads, taken from the running App so inserts made here
     * are visible to the list.
     */
    private final MilitaryAcronymDatabase database = ((App) RuntimeEnvironment.getApplication()).getDatabase();
    private MainActivity main;
    private RecyclerView recycler;

    /** Opens the saved list and waits for its background load. */
    private void openSavedList() throws InterruptedException {
        Intent launch = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(StartActivity.EXTRA_NAVIGATION_INDEX, 1);
        main = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        recycler = (RecyclerView) main.findViewById(R.id.save_fragment_recycler);
        // Polls up to 250 times at 20 ms, about five seconds, idling the main looper each round so
        // the load's result posted back can set the adapter; on timeout the adapter stays null and
        // the later assertions fail.
        for (int i = 0; i < 250 && recycler.getAdapter() == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Without a measure and a layout at 480 by 800 pixels the RecyclerView creates no child
        // rows, and getChildAt(0) would return null.
        recycler.measure(0, 0);
        recycler.layout(0, 0, 480, 800);
    }

    private void saveAndOpen() throws InterruptedException {
        SaveItem item = new SaveItem();
        item.acronym = "NATO";
        item.def = "North Atlantic Treaty Organization";
        // The insert is asynchronous; the list is opened right after, and the polling in
        // openSavedList waits for the list's own load.
        database.addSaveAsync(item);
        openSavedList();
    }

    /** Taps the first row and picks the popup menu entry at the position. */
    private void tapMenuEntry(int position) {
        // Tapping the row opens a popup whose content is a ListView, reached as the latest popup
        // window; entries are picked by position, so these tests depend on the menu order, with 0
        // as share and 2 as delete.
        recycler.getChildAt(0).performClick();
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        list.performItemClick(null, position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View errorView() {
        return main.findViewById(R.id.extra_task_layout_error);
    }

    @Test
    public void savedItemShowsAndShareSendsIt() throws Exception {
        saveAndOpen();

        assertEquals(1, recycler.getAdapter().getItemCount());
        assertEquals("NATO", ((TextView) recycler.getChildAt(0).findViewById(R.id.save_item_acronym)).getText().toString());

        tapMenuEntry(0);
        // Share goes through a chooser, so the send intent is the chooser's EXTRA_INTENT; its text
        // starts with the acronym, a colon, a newline and the definition.
        Intent chooser = shadowOf(main).getNextStartedActivity();
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).startsWith("NATO:\nNorth Atlantic Treaty Organization\n"));
    }

    @Test
    public void deleteRemovesItFromListAndDatabase() throws Exception {
        saveAndOpen();

        tapMenuEntry(2);

        // The list and the empty view update at once, but the database delete is asynchronous, so
        // it is polled up to 100 times at 20 ms.
        assertEquals(0, recycler.getAdapter().getItemCount());
        assertEquals(View.VISIBLE, errorView().getVisibility());
        for (int i = 0; i < 100 && database.containsSave("North Atlantic Treaty Organization"); i++) {
            Thread.sleep(20);
        }
        assertFalse(database.containsSave("North Atlantic Treaty Organization"));
    }

    @Test
    public void emptyViewWithNothingSaved() throws Exception {
        openSavedList();

        // With nothing saved, the error layout serves as the empty view and shows the save task's
        // empty title.
        assertEquals(View.VISIBLE, errorView().getVisibility());
        assertEquals(main.getString(R.string.save_task_title_empty),
                ((TextView) main.findViewById(R.id.extra_task_layout_error_text)).getText().toString());
    }
}
