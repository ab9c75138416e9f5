/*
 * Searches two web sources for definitions of an acronym and shows the results in a grid list.
 * Each search runs through a retained task fragment, so it survives recreation of the fragment. A
 * query that is typed, submitted or picked from history is stored in the query field and passed to
 * the task. The background step scrapes the pages, merges cached offline entries, drops
 * duplicates, marks saved items, sorts, and stores the list in the task's data map under key 1. On
 * completion, refreshFromTask either builds the inner adapter or animates it to the new list,
 * while the task layout switches among loading, empty, error and content views. Items can be
 * shared, saved or looked up one at a time from a popup, or in batches through a toolbar action
 * mode.
 */
package com.solsavia.militaryacronymss.search;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.BaseColumns;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.MenuItemCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsavia.militaryacronymss.R;
import com.solsavia.militaryacronymss.database.MilitaryAcronymDatabase;
import com.solsavia.militaryacronymss.extras.IconDividerDecoration;
import com.solsavia.militaryacronymss.extras.TaskFragment;
import com.solsavia.militaryacronymss.extras.TaskLayout;
import com.solsavia.militaryacronymss.main.App;
import com.solsavia.militaryacronymss.main.MainActivity;
import com.solsavia.militaryacronymss.save.SaveItem;
import com.solsavia.militaryacronymss.skytrait.SkytraitLog;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * The fragment is its own listener for the search view, suggestions, action mode and task. It
 * registers as task listener only between onStart and onStop, so every UI update in the task
 * callbacks assumes the views from onCreateView exist.
 */
public class SearchFragment extends Fragment implements SearchView.OnCloseListener, SearchView.OnQueryTextListener, SearchView.OnSuggestionListener, ActionMode.Callback, TaskFragment.TaskListener {
    public static final String TAG = "SearchFragment";
    /**
     * This tag both finds the retained task fragment in the activity's fragment manager and
     * filters task callbacks, which arrive with the tag of the task that fired them.
     */
    public static final String FRAGMENT_TAG_SEARCH_TASK = "search_task";

    private RecyclerView recycler;
    private SwipeRefreshLayout refreshIndicator;
    private TaskLayout taskLayout;
    private SearchItemAdapter adapter;
    private SearchView searchView;
    private MilitaryAcronymDatabase database;
    private TaskFragment taskFragment;
    /**
     * Null means the search view is closed and "" means it is open with no text. Typing,
     * submitting, setSearch and the arguments all write it, and the background search trims it, so
     * it must be non-null whenever a task starts.
     */
    private String query;
    /**
     * Restored from saved state and read in onCreateOptionsMenu to decide whether the restored
     * search view keeps keyboard focus.
     */
    private boolean searchHasFocus;
    private SimpleCursorAdapter suggestionAdapter;
    private final String actionsKey = "actions";
    private final String searchKey = "search";
    private final String searchFocusKey = "search_has_focus";
    private final int defaultRequestCode = 1;
    /**
     * Non-null only while the multi-select toolbar mode is shown. Item clicks check it to choose
     * between opening the popup and toggling selection.
     */
    private ActionMode actionMode;
    private SharedPreferences preferences;
    private GridLayoutManager layoutManager;

    /**
     * The initial query goes into the arguments, and onCreate reads it only when there is no saved
     * state, so a query restored after rotation wins over the original argument.
     */
    public static SearchFragment newInstance(String search) {
        final SearchFragment f = new SearchFragment();
        final Bundle args = new Bundle();
        args.putString(f.searchKey, search);
        f.setArguments(args);
        return f;
    }

    public static SearchFragment newInstance() {
        return new SearchFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this call onCreateOptionsMenu never runs, and searchView, which many callbacks
        // use, stays null.
        setHasOptionsMenu(true);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        database = ((App) getActivity().getApplication()).getDatabase();

        // Saved state takes precedence because it holds what the user typed after the fragment was
        // first created.
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(searchKey)) {
                query = savedInstanceState.getString(searchKey);
            }

            if (savedInstanceState.containsKey(searchFocusKey)) {
                searchHasFocus = savedInstanceState.getBoolean(searchFocusKey, false);
            }


        } else if (getArguments() != null) {
            query = getArguments().getString(searchKey);
        }

        FragmentManager manager = getActivity().getFragmentManager();

        // Start retaining search task
        if (savedInstanceState == null) {
            // On a fresh create, any task fragment already stored under the same tag is removed in
            // the same transaction that adds the new one, so results from an older search are
            // never picked up.
            FragmentTransaction transaction = manager.beginTransaction();

            // Remove it just to be sure
            Fragment search = manager.findFragmentByTag(FRAGMENT_TAG_SEARCH_TASK);
            if (search != null) {
                transaction.remove(search);
            }

            // The field is assigned directly rather than looked up after commit, because commit
            // runs asynchronously and onCreateView and onStart need the task immediately.
            taskFragment = TaskFragment.newInstance(FRAGMENT_TAG_SEARCH_TASK);
            transaction.add(taskFragment, FRAGMENT_TAG_SEARCH_TASK);
            transaction.commit();
        } else {
            // After recreation, the retained instance is looked up instead, so a running or
            // finished search carries over with its data and state.
            taskFragment = (TaskFragment) manager.findFragmentByTag(FRAGMENT_TAG_SEARCH_TASK);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.search_fragment, container, false);

        recycler = (RecyclerView) v.findViewById(R.id.search_fragment_recycler);
        refreshIndicator = (SwipeRefreshLayout) v.findViewById(R.id.search_fragment_swipe_refresh);
        taskLayout = new TaskLayout(getActivity(),inflater, (ViewGroup) v, (ViewGroup) v.findViewById(R.id.search_fragment_task_content_container));
        // The column count comes from an integer resource, so different configurations can show a
        // different number of columns.
        layoutManager = new GridLayoutManager(getActivity(), getResources().getInteger(R.integer.search_fragment_recycler_grid_column));


        // Show content if task was successful, otherwise we'll handle it in onStart
        if (taskFragment.isSuccessful()) {
            // Key 1 is where doInBackground stores the sorted result list. The adapter is rebuilt
            // here but attached to the recycler only in onViewCreated.
            ArrayList<SearchItem> items = (ArrayList<SearchItem>) taskFragment.getData().get(1);
            adapter = new SearchItemAdapter(items);
        }

        return v;
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        taskLayout.setShowingErrorButton(false);
        taskLayout.setLoadingText(getString(R.string.search_task_title_loading));

        // All item divider
        recycler.addItemDecoration(new IconDividerDecoration(getActivity(), R.drawable.search_item_divider));
        // The divider decoration and layout manager are attached before any adapter, so the first
        // layout already uses them.
        recycler.setLayoutManager(layoutManager);

        // A swipe re-runs the task with whatever query is currently stored, without going through
        // the submit guard in onQueryTextSubmit.
        refreshIndicator.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                taskFragment.doTask();
            }
        });

        if (taskFragment.isSuccessful()) {
            setAdapterToRecycler();
            // Get if action mode was active from prev bundle and stuff
            if (savedInstanceState != null && savedInstanceState.getBoolean(actionsKey, false)) {
                // Selection flags live on the retained SearchItem objects, so the count of
                // still-selected items rebuilds the action mode title after rotation.
                refreshActionMode(adapter.getSelectedCount());
            }
        }

        // Show loading at the end so other stuff shows first
        if (taskFragment.isRunning()) {
            // Show actual loading
            if (taskFragment.isSuccessful()) {
                refreshIndicator.setRefreshing(true);
            } else {
                taskLayout.switchToLoading();
            }
        }
    }

    /**
     * Requires adapter to be non-null. An empty result list shows the empty state without a retry
     * button instead of a blank grid.
     */
    public void setAdapterToRecycler() {
        recycler.setAdapter(adapter);
        if (adapter.isEmpty()) {

            taskLayout.setErrorText(getString(R.string.search_task_title_empty));
            taskLayout.setErrorImageResource(R.drawable.extra_task_empty);
            taskLayout.setShowingErrorButton(false);
            taskLayout.switchToError();

        } else {
            taskLayout.switchToContent();
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // Registered before any state check, so a task that finishes after this point reports
        // here.
        taskFragment.setTaskListener(this);

        // Restart task
        if (!taskFragment.isRunning()) {

            // Show error
            if (!taskFragment.isSuccessful()) {
                taskLayout.setErrorText(getString(R.string.search_task_title_start));
                taskLayout.setErrorImageResource(R.drawable.extra_task_search);
                taskLayout.switchToError();
                // Maybe show everything if previous task was successful
            } else if (!taskFragment.hasCalledPostExecute()) {
                // A task that succeeded while nobody handled its post-execute result, such as
                // while the fragment was stopped, is applied here once. The flag is set first so
                // the result is not applied twice.
                taskFragment.setHasCalledPostExecute(true);
                refreshFromTask();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only a flag is stored. Which items are selected survives on the retained items
        // themselves.
        outState.putBoolean(actionsKey, actionMode != null);

        // A null query means the search view was closed, so nothing is saved and the view comes
        // back collapsed.
        if (query != null) {
            outState.putString(searchKey, query);
            outState.putBoolean(searchFocusKey, searchView.hasFocus());
        }

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.search_fragment, menu);

        final MenuItem searchItem = menu.findItem(R.id.search_menu_item_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);

        // Adapter for suggestions
        String[] from = new String[] {"acronym"};
        int[] to = new int[] {android.R.id.text1};
        // The cursor starts as null and is filled by showSuggestions. The "acronym" column maps to
        // the single text line of each dropdown row.
        suggestionAdapter = new SimpleCursorAdapter(getActivity(), android.R.layout.simple_list_item_1, null, from, to, SimpleCursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);

        // Configure the search info and add any event listeners...
        if (query != null) {
            // Restoring: the view is expanded and refilled without submitting. Focus is then
            // cleared unless it had focus before, which keeps the keyboard down after a rotation.
            searchView.setIconified(false);
            searchView.setQuery(query, false);
            if (!searchHasFocus) {
                searchView.clearFocus();
            }
        } else {
            searchView.setIconified(true);
        }

        searchView.setSuggestionsAdapter(suggestionAdapter);

        searchView.setOnSuggestionListener(this);
        searchView.setOnCloseListener(this);
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getString(R.string.search_searchable_hint));

        // Opening the view sets query to "" so that onSaveInstanceState treats the search as open
        // even before anything is typed.
        searchView.setOnSearchClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Search was opened
                if (query == null) {
                    query = "";
                }
            }
        });

        // Set the background of the suggestion dropdown
        SearchView.SearchAutoComplete searchTextItem = (SearchView.SearchAutoComplete) searchView.findViewById(R.id.search_src_text);
        if (searchTextItem != null) {
            searchTextItem.setDropDownBackgroundResource(R.color.search_suggestion_title);
        }

        super.onCreateOptionsMenu(menu,inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * Shows the whole saved history, most recent first, without filtering by the typed text. For
     * example, with eight history entries and a count of "5", rows get _id 0 to 4 and the first
     * five entries.
     */
    public void showSuggestions() {
        if (preferences.getBoolean("pref_suggestions", true)) {
            ArrayList<String> items = getSuggestions();

            // The count preference is stored as a string, so it is parsed here. The smaller of
            // that count and the history size bounds the loop.
            int suggestionSize = Integer.parseInt(preferences.getString("pref_suggestion_count", "5"));
            // CursorAdapter needs a column named _id, so the row index fills it next to the
            // "acronym" text column.
            MatrixCursor matrixCursor = new MatrixCursor(new String[] { BaseColumns._ID, "acronym" });

            int size = items.size();
            size = suggestionSize < size ? suggestionSize : size;
            for (int i = 0; i < size; i++) {
                matrixCursor.addRow(new Object[] {i, items.get(i)});
            }

            // Might be called async and cause an exception if activity got destroyed
            try {
                suggestionAdapter.changeCursor(matrixCursor);
            } catch (Exception e) {
                SkytraitLog.logException(getActivity(), TAG, e);
            }
        }
    }

    @Override
    public void onStop() {
        taskFragment.setTaskListener(null);
        super.onStop();
    }

    /**
     * The adapter is an inner class, so it uses the fragment's taskLayout, database, recycler and
     * actionMode directly. Selection state is kept in each SearchItem's selected flag, not in the
     * adapter.
     */
    public class SearchItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private ArrayList<SearchItem> items;

        // Provide a suitable constructor (depends on the kind of dataset)
        public SearchItemAdapter(ArrayList<SearchItem> dataset) {
            items = dataset;
        }

        public ArrayList<SearchItem> getItems() {
            return items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.search_item, parent, false);
            return new SearchItemViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SearchItemViewHolder choiceHolder = (SearchItemViewHolder) holder;
            // Adapter positions index straight into items, so the list and the notify calls must
            // stay in step whenever items is changed.
            choiceHolder.bind(items.get(position));
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public SearchItem getItem(int pos) {
            return items.get(pos);
        }

        /**
         * Replaces the list reference and redraws everything, then picks the empty or content
         * view, mirroring setAdapterToRecycler.
         */
        public void setItems(ArrayList<SearchItem> searchItems) {
            items = searchItems;
            notifyDataSetChanged();

            if (items.isEmpty()) {
                taskLayout.setErrorText(getString(R.string.search_task_title_empty));
                taskLayout.setErrorImageResource(R.drawable.extra_task_empty);
                taskLayout.setShowingErrorButton(false);
                taskLayout.switchToError();
            } else {
                taskLayout.switchToContent();
            }
        }

        // Quick check for empty data
        public boolean isEmpty() {
            return items.isEmpty();
        }

        /**
         * When either list is empty, a full replace also updates the empty or content view.
         * Otherwise the current list is edited in place in three passes, so RecyclerView can
         * animate each change.
         */
        public void animateTo(ArrayList<SearchItem> models) {
            if (models.isEmpty() || items.isEmpty()) {
                setItems(models);
            } else {
                applyAndAnimateRemovals(models);
                applyAndAnimateAdditions(models);
                applyAndAnimateMovedItems(models);
            }
        }


        // Optimization, don't loop through adapter if it's not needed
        public void selectAll(boolean select) {
            // When selecting, the count ends equal to the item count. The action mode is refreshed
            // only on select, because deselecting all is called from onDestroyActionMode while
            // that mode is already ending.
            int selectCount = 0;
            if (!items.isEmpty()) {
                for (int i = 0; i < getItemCount(); i++) {
                    setSelected(i, select);
                    if (select) {
                        selectCount++;
                    }
                }
            }

            if (select) {
                refreshActionMode(selectCount);
            }
        }

        public ArrayList<SearchItem> getSelectedItems() {
            // Walks items in list order, so shared or saved batches keep their on-screen order.
            ArrayList<SearchItem> selected = new ArrayList<>();
            for (SearchItem i : items) {
                if (i.selected) {
                    selected.add(i);
                }
            }
            return selected;
        }

        /**
         * Builds a per-item menu anchored on the row's menu icon. Its save entry is relabelled as
         * delete when the item is already saved.
         */
        public void openPopupMenuForItem(final SearchItemViewHolder viewHolder) {
            final PopupMenu popupMenu = new PopupMenu(getActivity(), viewHolder.menu);
            popupMenu.getMenuInflater().inflate(R.menu.search_item, popupMenu.getMenu());

            if (viewHolder.item.isSaved) {
                popupMenu.getMenu().findItem(R.id.search_popup_menu_item_save).setTitle(R.string.search_popup_menu_item_delete);
                popupMenu.getMenu().findItem(R.id.search_popup_menu_item_save).setIcon(R.drawable.search_popup_menu_item_delete);
            }

            // Show icons in popup menu
            try {
                // PopupMenu normally hides icons. This reads its private mPopup helper and calls
                // setForceShowIcon(true) through reflection. If either lookup fails, the exception
                // is only printed and the menu shows without icons.
                Field field = Class.forName(popupMenu.getClass().getName()).getDeclaredField("mPopup");
                field.setAccessible(true);
                Object menuPopupHelper = field.get(popupMenu);
                Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                setForceIcons.invoke(menuPopupHelper, true);
            } catch (Exception e) {
                e.printStackTrace();
            }


            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {

                        case R.id.search_popup_menu_item_share:
                            // Wraps the single item in a list so that the same share routine as
                            // the batch action can be used.
                            ArrayList<SearchItem> selected = SearchUtils.getArrayListForItem(viewHolder.item);
                            SearchUtils.shareItems(getActivity(), selected, preferences);
                            return true;
                        case R.id.search_popup_menu_item_save:

                            // The flag is flipped first, so the branch below acts on the new
                            // state: true adds a save record, false deletes it.
                            viewHolder.item.isSaved = !viewHolder.item.isSaved;

                            if (viewHolder.item.isSaved) {

                                viewHolder.saved.setVisibility(View.VISIBLE);
                                viewHolder.saved.setImageResource(R.drawable.search_item_is_saved);
                                // The save record copies acronym and definition and is stamped
                                // with the current time in milliseconds.
                                SaveItem saveItem = new SaveItem();
                                saveItem.acronym = viewHolder.item.acronym;
                                saveItem.def = viewHolder.item.def;
                                saveItem.time = System.currentTimeMillis();
                                database.addSaveAsync(saveItem);
                            } else {
                                // Deletion is keyed by the definition text alone.
                                database.deleteSaveAsync(viewHolder.item.def);
                                viewHolder.saved.setVisibility(View.GONE);
                            }

                            return true;
                        case R.id.search_popup_menu_item_more_info:
                            SearchUtils.searchExternalForItem(getActivity(), viewHolder.item, preferences);
                            return true;
                    }
                    return false;
                }
            });

            popupMenu.show();
        }

        /**
         * Changes the model flag and rebinds only that row, which updates its selection
         * background.
         */
        public void setSelected(int position, boolean selected) {
            items.get(position).selected = selected;
            notifyItemChanged(position);
        }

        public void selectInverted() {
            // item is the same object that setSelected changed, so the count reads the new state.
            // For example, five items with two selected end with three selected. If every item was
            // selected, all become unselected, the count is 0 and the action mode ends.
            int selected = 0;
            for (int i = 0; i < items.size(); i++) {
                SearchItem item = items.get(i);
                setSelected(i, !item.selected);
                if (item.selected) {
                    selected++;
                }
            }
            refreshActionMode(selected);
        }

        /**
         * Outside action mode a tap opens the popup. Inside it, a tap toggles the row, and
         * refreshActionMode ends the mode when the last selected row is cleared.
         */
        public void onItemClicked(SearchItemViewHolder viewHolder, int position) {
            if (actionMode == null) {
                openPopupMenuForItem(viewHolder);
            } else {
                // Toggle selection
                setSelected(position, !viewHolder.item.selected);

                // Adjust action mode
                refreshActionMode(getSelectedCount());
            }
        }

        public int getSelectedCount() {
            int selected = 0;
            for (SearchItem item : items) {
                if (item.selected) {
                    selected++;
                }
            }
            return selected;
        }

        // Toggle selection, then select all items between this one and the nearest selected item
        public boolean onItemLongClick(SearchItem item, int position) {
            int selected = 0;

            // The long-pressed row is toggled first. Only if it is now selected is the gap to a
            // neighbouring selected row filled.
            setSelected(position, !item.selected);
            boolean selectedItem = items.get(position).selected;

            if (selectedItem) {

                // Pick direction to select smallest amount
                int nextSelected = -1;
                for (int i = position + 1; i < items.size(); i++) {
                    if (items.get(i).selected) {
                        nextSelected = i;
                        break;
                    }
                }

                int prevSelected = -1;
                for (int i = position - 1; i >= 0; i--) {
                    if (items.get(i).selected) {
                        prevSelected = i;
                        break;
                    }
                }

                // With only a previous neighbour the direction stays 0. With only a next one it is
                // 1. With both, the nearer one wins and ties go to the previous one: prev 1,
                // position 3, next 6 gives -2 < -3 false, so rows 1 to 3 are joined by selecting
                // row 2. With neither, the direction is 1 but the loop bound of -1 selects
                // nothing.
                int direction = 0; // 0 = prev 1 = next
                if (prevSelected == -1 || nextSelected != -1) {
                    if (nextSelected != -1 && prevSelected == -1) {
                        direction = 1;
                    } else {
                        direction = prevSelected - position < position - nextSelected ? 1 : 0;
                    }
                }

                // Now actually select them
                if (direction == 0) {
                    // Both loops use exclusive bounds, so only rows strictly between the pressed
                    // row and its neighbour are set, and the neighbour itself is left as it is.
                    for (int i = position - 1; i > prevSelected; --i) {
                        setSelected(i, true);
                    }
                } else {
                    for (int i = position + 1; i < nextSelected; i++) {
                        setSelected(i, true);
                    }
                }
            }

            // Check if need to change actionmode
            int newSize = getSelectedCount();
            // Starts the action mode on the first selection, or updates its title, or ends it when
            // the toggle cleared the last selection.
            refreshActionMode(newSize);


            return true;
        }


        public void saveSelectedItems() {
            // Already-saved items are skipped, so saving a batch twice never adds duplicate
            // records.
            for (int i = 0; i < getItemCount(); i++) {
                SearchItem item = items.get(i);
                if (item.selected && !item.isSaved) {
                    items.get(i).isSaved = true;

                    // Start saving
                    SaveItem add = new SaveItem();
                    add.acronym = item.acronym;
                    add.def = item.def;
                    add.time = System.currentTimeMillis();
                    database.addSaveAsync(add);

                    // Only rows currently laid out get their saved icon updated here. Rows off
                    // screen pick up the new isSaved flag when bind runs for them.
                    SearchItemViewHolder holder = (SearchItemViewHolder) recycler.findViewHolderForAdapterPosition(i);
                    // Can be null for offscreen items
                    if (holder != null) {
                        holder.saved.setVisibility(View.VISIBLE);
                        holder.saved.setImageResource(R.drawable.search_item_is_saved);
                    }
                }
            }
        }

        public void applyAndAnimateRemovals(List<SearchItem> newModels) {
            // Walks backwards so that removing index i never shifts the indexes still to be
            // visited.
            for (int i = items.size() - 1; i >= 0; i--) {
                final SearchItem model = items.get(i);
                if (!newModels.contains(model)) {
                    items.remove(i);
                    notifyItemRemoved(i);
                }
            }
        }

        public void applyAndAnimateMovedItems(List<SearchItem> newModels) {
            // Matches by equals through indexOf. Each model found at a different index is moved to
            // its index in the new list, and the animation is reported from the old to the new
            // position.
            for (int toPosition = newModels.size() - 1; toPosition >= 0; toPosition--) {
                final SearchItem model = newModels.get(toPosition);
                final int fromPosition = items.indexOf(model);
                if (fromPosition >= 0 && fromPosition != toPosition) {
                    final SearchItem item = items.remove(fromPosition);
                    items.add(toPosition, item);
                    notifyItemMoved(fromPosition, toPosition);
                }
            }
        }

        public void applyAndAnimateAdditions(List<SearchItem> newModels) {
            // Runs after the removals, so insertion at i lines up with the target order. For
            // example, items [A,B] and new [B,C]: the removal pass leaves [B], and this pass
            // inserts C at index 1.
            for (int i = 0, count = newModels.size(); i < count; i++) {
                final SearchItem model = newModels.get(i);
                if (!items.contains(model)) {
                    items.add(i, model);
                    notifyItemInserted(i);
                }
            }
        }

        public class SearchItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
            /**
             * self is the whole row, which handles taps and long presses. menu is the icon that
             * opens the popup, and foreground shows the selection color.
             */
            public View self;
            public View foreground;
            public TextView title;
            public ImageView saved;
            public SearchItem item;
            public ImageView menu;

            public SearchItemViewHolder(View v) {
                super(v);
                self = v;

                foreground = v.findViewById(R.id.search_item_foreground);
                title = (TextView) v.findViewById(R.id.search_item_title);
                saved = (ImageView) v.findViewById(R.id.search_item_is_saved);
                menu = (ImageView) v.findViewById(R.id.search_item_menu);

                self.setOnClickListener(this);
                self.setOnLongClickListener(this);
            }

            @Override
            public void onClick(View v) {
                // Uses the current adapter position rather than one captured at bind time, so a
                // row moved by the animation passes still maps to the right item.
                onItemClicked(this, getAdapterPosition());
            }

            @Override
            public boolean onLongClick(View v) {
                return onItemLongClick(item, getAdapterPosition());
            }

            /**
             * Called for every rebind, so the saved icon, selection color and menu listener are
             * all reset from the item. This is what keeps recycled rows from showing another
             * item's state.
             */
            public void bind(SearchItem searchItem) {
                item = searchItem;
                title.setText(item.def);

                if (item.isSaved) {
                    saved.setVisibility(View.VISIBLE);
                    saved.setImageResource(R.drawable.search_item_is_saved);
                } else {
                    // INVISIBLE rather than GONE keeps the row layout the same whether or not the
                    // item is saved.
                    saved.setVisibility(View.INVISIBLE);
                }

                // Show selection state
                if (!item.selected) {
                    foreground.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.transparent));
                } else {
                    foreground.setBackgroundColor(ContextCompat.getColor(getActivity(), R.color.search_item_foreground_selected));
                }

                menu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openPopupMenuForItem(SearchItemViewHolder.this);
                    }
                });
            }
        }
    }

    @Override
    public boolean onSuggestionSelect(int position) {
        // Returning false leaves highlighting a suggestion to the SearchView's default handling.
        return false;
    }

    @Override
    public boolean onSuggestionClick(int position) {
        // The adapter item is the suggestion cursor moved to that row. Its "acronym" column holds
        // the history text. A failed read is logged, and the search view is still expanded and
        // unfocused.
        Cursor cursor = (Cursor) suggestionAdapter.getItem(position);
        String suggestion = null;
        try {
            suggestion = cursor.getString(cursor.getColumnIndex("acronym"));
        } catch (Exception e) {
            SkytraitLog.logException(getActivity(), TAG, e);
        }

        if (suggestion != null) {
            // Passing true submits the text, which reaches onQueryTextSubmit and starts a search
            // if none is running.
            searchView.setQuery(suggestion, true);
        }

        searchView.setIconified(false);
        searchView.clearFocus();

        return true;
    }

    public SearchView getSearchView() {
        return searchView;
    }

    @Override
    public void onPreExecute(String tag) {
        // Runs before each search task. It expands and unfocuses the search view, empties the
        // suggestion dropdown, records the query in history and shows progress.
        if (tag.equals(FRAGMENT_TAG_SEARCH_TASK)) {

            if (searchView.isIconified()) {
                searchView.setIconified(false);
            }

            if (preferences.getBoolean("pref_suggestions", true)) {
                suggestionAdapter.changeCursor(null);
            }

            searchView.clearFocus();

            ArrayList<String> suggestions = getSuggestions();
            // Only the most recent entry is compared. For example, a history of "MRE","AWOL" with
            // the query " AWOL " becomes "AWOL","MRE","AWOL", while searching "MRE" again after
            // "MRE" adds nothing.
            if (suggestions.isEmpty() || !suggestions.get(0).equals(query.trim())) {
                suggestions.add(0, query.trim());
                saveSuggestions(suggestions);
            }

            // With earlier results the grid stays visible under the swipe spinner. Otherwise the
            // loading view is shown and the activity is asked to expand its app bar.
            if (taskFragment.isSuccessful()) {
                refreshIndicator.setRefreshing(true);
            } else {
                taskLayout.switchToLoading();
                ((MainActivity) getActivity()).expandAppBar(true, true);
            }
        }
    }

    public ArrayList<String> getSuggestions() {
        // History is stored as pref_history0 to pref_history(n-1), with n in pref_history_count.
        // Index 0 is the newest entry, and a missing key reads as "".
        int size = preferences.getInt("pref_history_count", 0);
        ArrayList<String> suggestions = new ArrayList<>();
        for (int i = 0; i < size; i++) {
            String sug = preferences.getString("pref_history" + i, "");
            suggestions.add(sug);
        }
        return suggestions;
    }

    public void saveSuggestions(ArrayList<String> suggestions) {
        // Rewrites every index from 0 and then the count, in a single apply, so the count never
        // covers keys written by a different call.
        int size = suggestions.size();

        SharedPreferences.Editor editor = preferences.edit();
        for (int i = 0; i < size; i++) {
            editor.putString("pref_history" + i, suggestions.get(i));
        }
        editor.putInt("pref_history_count", size);
        editor.apply();
    }

    @Override
    public void onProgressUpdate(String tag, Object data) {

    }

    @Override
    public int doInBackground(String tag) {
        HashMap<Integer, Object> data = new HashMap<>();
        // The activity is captured once, so every logging call in this search uses the same
        // reference.
        Activity a = getActivity();
        // 0: error, 1: no results, 2: success
        int result = 0;

        if (tag.equals(FRAGMENT_TAG_SEARCH_TASK)) {
            ArrayList<SearchItem> searchItems = new ArrayList<>();

            // Inner spaces are removed as well as the ends trimmed, so " ab c " is searched as
            // "abc". The same string is used for the web requests and the offline lookup.
            String search = query.trim().replace(" ", "");

            // The database is opened only for the length of the search and closed on both the
            // success and the exception paths below.
            if (!database.isOpen()) {
                database.open();
            }

            try {


                // The first source always runs. Each source returns true when its page was fetched
                // and parsed, even if nothing matched.
                boolean firstSucceeded = searchMilitaryWords(searchItems, search, a);
                boolean secondSucceeded = false;

                // Allow multiple search sources
                if (preferences.getBoolean("pref_multiple", false)) {
                    secondSucceeded = searchAbreeviations(searchItems, search, a);
                }

                // Check if add offline to results
                if (preferences.getBoolean("pref_offline", true)) {
                    ArrayList<SearchItem> offlineItems = database.getAllOffline(search);
                    for (int i = 0; i < searchItems.size(); i++) {
                        database.addOffline(searchItems.get(i));
                    }
                    searchItems.addAll(offlineItems);
                }

                // Make sure there's no duplicates
                SearchUtils.checkForDuplicateItems(searchItems);

                SearchUtils.checkForSaved(database, searchItems);
                // Sort items
                Collections.sort(searchItems);

                // Close database now that I'm finished
                database.close();

                // Both searches failed
                if (!firstSucceeded && !secondSucceeded && searchItems.isEmpty()) {
                    // Result 1 is only reached when neither source succeeded and nothing came from
                    // the offline store. A successful source with zero matches still gives 2 and
                    // an empty list, which shows the empty state.
                    result = 1;
                } else {
                    data.put(1, searchItems);
                    taskFragment.setData(data);
                    result = 2;
                }

            } catch (Exception e) {
                SkytraitLog.logException(a, TAG, e);
                database.close();
                result = 0;
            }

        }

        return result;
    }

    @Override
    public void onCancel(String tag, int result) {
        // Close database if it's open
        if (tag.equals(FRAGMENT_TAG_SEARCH_TASK)) {
            // Cancelling mid-search can leave the database opened by doInBackground, so it is
            // closed here.
            if (database.isOpen()) {
                database.close();
            }
        }
    }

    @Override
    public void onPostExecute(String tag, int statusCode) {
        if (tag.equals(FRAGMENT_TAG_SEARCH_TASK)) {
            refreshFromTask();
        }
    }

    /**
     * Same effect as search(): stores the query and starts the task without the running or empty
     * check that a submit goes through.
     */
    public void setSearch(String search) {
        query = search;

        taskFragment.doTask();
    }

    public void refreshFromTask() {

        // Selection indexes refer to the old list, so any action mode is ended before the list
        // changes. Ending it also clears the selection through onDestroyActionMode.
        if (actionMode != null) {
            actionMode.finish();
        }

        refreshIndicator.setRefreshing(false);

        if (!taskFragment.isSuccessful()) {
            // Show error text
            taskLayout.setErrorText(getString(R.string.search_task_title_error));
            taskLayout.setErrorImageResource(R.drawable.extra_task_fail);
            taskLayout.switchToError();
            // Dropping the adapter makes the next successful search build a new one instead of
            // animating from stale data. resetTask clears the failed state for the next run.
            adapter = null;
            taskFragment.resetTask();
        } else {
            // Just add all items
            ArrayList<SearchItem> newItems = (ArrayList<SearchItem>) taskFragment.getData().get(1);

            // First time
            if (adapter == null) {
                adapter = new SearchItemAdapter(newItems);
                setAdapterToRecycler();
            } else {
                // Later searches reuse the adapter, so rows common to both result lists stay in
                // place while the rest animate in or out.
                adapter.animateTo(newItems);
            }
        }
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // A blank submit or one made while a search is running is swallowed. Returning true stops
        // the SearchView from doing its own submit handling.
        if (query != null && !query.isEmpty() && !taskFragment.isRunning()) {
            search(query);
        }
        return true;
    }

    public void search(String query) {
        this.query = query;
        taskFragment.doTask();
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each keystroke updates the stored query, so a rotation restores exactly what was typed,
        // and then the history dropdown is redrawn.
        query = newText;
        showSuggestions();
        return true;
    }

    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // The batch menu is inflated once. Its title is set separately by refreshActionMode.
        mode.getMenuInflater().inflate(R.menu.search_item_multiple, menu);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        // Nothing in the menu changes with the selection, so no update is reported.
        return false;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search_menu_item_select_all:
                adapter.selectAll(true);
                return true;
            case R.id.search_menu_item_select_inverted:
                adapter.selectInverted();
                return true;
            case R.id.search_menu_item_save:
                adapter.saveSelectedItems();
                // Finishing the mode runs onDestroyActionMode, which clears every selection after
                // the batch has been saved.
                mode.finish();
                return true;
            case R.id.search_menu_item_share:
                ArrayList<SearchItem> selected = adapter.getSelectedItems();
                SearchUtils.shareItems(getActivity(), selected, preferences);
                mode.finish();
                return true;
            default:
                return false;
        }
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        // Adapter may be null here
        if (adapter != null) {
            adapter.selectAll(false);
        }
        actionMode = null;
        ((MainActivity) getActivity()).setActionModeToNull();
    }

    /**
     * Keeps the action mode in step with a selection count. Zero ends it, and a positive count
     * starts it if needed and shows the count in the title.
     */
    public void refreshActionMode(int size) {

        // For if stuff gets deleted and selectedCount falls to zero
        if (size == 0) {
            if (actionMode != null) {
                actionMode.finish();
            }
        } else {
            if (actionMode == null) {
                actionMode = ((MainActivity) getActivity()).startToolbarActionMode(this);
            }

            // The count is formatted as a string into the title resource. For example, 3 selected
            // rows show that resource with "3".
            actionMode.setTitle(String.format(getString(R.string.search_action_mode_title_selected), String.valueOf(size)));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Scrapes the acronym results page for the encoded term. Each definition is taken as the text
     * after a font-size marker up to the next tag. Returns false only when fetching or parsing
     * failed.
     */
    public boolean searchMilitaryWords(ArrayList<SearchItem> items, String search, Activity a) {
        String url = "http://www.militarywords.com/result.aspx?term=" + Uri.encode(search) +"&tab=acro";
        boolean success = false;
        String html = fetchContent(url, a);

        if (html != null) {
            try {
                // Each pass takes one definition and then cuts the page just past the marker it
                // used, so the loop ends once no marker is left.
                while (html.contains("<font size='2'>")) {
                    String newDef = html.substring(html.indexOf("<font size='2'>") + "<font size='2'>".length());
                    // All hyphens are removed and the text trimmed. For example, "- Meal Ready to
                    // Eat" becomes "Meal Ready to Eat", and "Air-to-Air" becomes "AirtoAir".
                    newDef = newDef.substring(0, newDef.indexOf('<')).replace("-", "").trim();

                    // Entries that only repeat the search term, ignoring case, or are a single
                    // character long are dropped.
                    if (!newDef.equalsIgnoreCase(search) && newDef.length() > 1) {
                        SearchItem item = new SearchItem();
                        item.acronym = search;
                        item.def = newDef;
                        items.add(item);
                    }

                    // Update html
                    html = html.substring(html.indexOf("<font size='2'>") + "<font size='2'>".length());
                }
                success = true;
            } catch (Exception e) {
                SkytraitLog.logException(a, TAG, e);
            }
        }

        return success;
    }

    /**
     * Reads the response one character at a time with the platform's default charset and appends
     * each character to the result. The result stays null if opening the connection or stream
     * fails, and the connection is disconnected in every case.
     */
    private String fetchContent(String urlString, Activity a) {
        String html = null;
        HttpURLConnection urlConnection = null;

        try {
            URL url = new URL(urlString);
            urlConnection = (HttpURLConnection) url.openConnection();

            InputStream is = urlConnection.getInputStream();
            InputStreamReader isw = new InputStreamReader(is);
            int data = isw.read();
            while (data != -1) {
                char current = (char) data;
                data = isw.read();
                html += current;
            }
        } catch (Exception e) {
            SkytraitLog.logException(a, TAG, e);
        } finally {
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

        return html;
    }

    /**
     * Works like searchMilitaryWords, but asks the second source for military-filtered matches.
     * Each definition is the text between a description-cell marker and the following closing td
     * tag.
     */
    public boolean searchAbreeviations(ArrayList<SearchItem> items, String search, Activity a) {
        String url = "http://www.abbreviations.com/bs.aspx?st=" + Uri.encode(search) +"&SE=1&o=p&p=1&filter=MILITARY&adults=y";
        boolean success = false;
        String html = fetchContent(url, a);

        if (html != null) {
            try {
                while (html.contains("<td class=dsc align=left>")) {
                    String newDef = html.substring(html.indexOf("<td class=dsc align=left>") + "<td class=dsc align=left>".length());
                    newDef = newDef.substring(0, newDef.indexOf("</td>")).replace("-", "").trim();
                    // The same filter as the first source is applied, so both sources add entries
                    // of the same shape, with acronym set to the search term.
                    if (!newDef.equalsIgnoreCase(search) && newDef.length() > 1) {
                        SearchItem item = new SearchItem();
                        item.acronym = search;
                        item.def = newDef;
                        items.add(item);
                    }

                    // Update html
                    html = html.substring(html.indexOf("<td class=dsc align=left>") + "<td class=dsc align=left>".length());
                }
                success = true;
            } catch (Exception e) {
                SkytraitLog.logException(getActivity(), TAG, e);
            }
        }

        return success;
    }

    @Override
    public boolean onClose() {
        // A null query marks the view as closed, so state is no longer saved for it. Returning
        // false lets the SearchView perform its normal close.
        query = null;
        return false;
    }


    public void refreshFromSettings() {
    }
}
