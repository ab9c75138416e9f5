/*
 * Loads the saved acronyms through a retained TaskFragment and lists them in a RecyclerView whose
 * rows open a share, more-info and delete popup. onCreate creates or recovers the task fragment,
 * onStart attaches this fragment as its listener and starts a load whenever none is running, and
 * onStop detaches it. doInBackground reads and sorts the saves and stores the list under key 1 of
 * the task's data, and onPostExecute turns that list into a new adapter. A null adapter means no
 * list has been shown yet, and it decides whether the loading view appears while a task runs.
 */
package com.solsavia.militaryacronymss.save;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solsavia.militaryacronymss.R;
import com.solsavia.militaryacronymss.database.MilitaryAcronymDatabase;
import com.solsavia.militaryacronymss.extras.IconDividerDecoration;
import com.solsavia.militaryacronymss.extras.TaskFragment;
import com.solsavia.militaryacronymss.extras.TaskLayout;
import com.solsavia.militaryacronymss.main.App;
import com.solsavia.militaryacronymss.skytrait.SkytraitLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

/**************************************************************************************************
 *
 * Saved list of the application.
 *
 * Shows the saved acronyms from the database, read off the main thread each time the screen is
 * shown. Tapping one offers share, more info and delete.
 *
 *************************************************************************************************/
public class SaveFragment extends Fragment implements TaskFragment.TaskListener {
    public static final String TAG = "SaveFragment";
    /**
     * Used both as the task fragment's tag in the fragment manager and as the tag every task
     * callback receives; the callbacks ignore any other tag.
     */
    public static final String FRAGMENT_TAG_SAVE_TASK = "save_task";

    private RecyclerView recycler;
    private TaskLayout taskLayout;
    /**
     * Null until a load succeeds and set back to null when one fails; onStart and onPreExecute
     * show the loading view only while it is null.
     */
    private SaveItemAdapter adapter;
    private MilitaryAcronymDatabase database;
    private TaskFragment taskFragment;
    private SharedPreferences preferences;

    public static SaveFragment newInstance() {
        return new SaveFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        database = ((App) getActivity().getApplication()).getDatabase();

        // The task fragment lives in the activity's fragment manager, not in a child manager of
        // this fragment, so it is looked up there again after recreation.
        FragmentManager manager = getActivity().getFragmentManager();

        // Start retaining the load task, or take the retained one back
        if (savedInstanceState == null) {
            FragmentTransaction transaction = manager.beginTransaction();

            // A task fragment left under the same tag is removed in the same transaction as the
            // add, so only the new one stays registered.
            Fragment save = manager.findFragmentByTag(FRAGMENT_TAG_SAVE_TASK);
            if (save != null) {
                transaction.remove(save);
            }

            // The field is set directly because commit() runs the transaction later, and
            // findFragmentByTag would not find the new fragment yet.
            taskFragment = TaskFragment.newInstance(FRAGMENT_TAG_SAVE_TASK);
            transaction.add(taskFragment, FRAGMENT_TAG_SAVE_TASK);
            transaction.commit();
        } else {
            // On recreation the existing task fragment, which may still be running, is taken back
            // so its result still reaches this screen.
            taskFragment = (TaskFragment) manager.findFragmentByTag(FRAGMENT_TAG_SAVE_TASK);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.save_fragment, container, false);

        recycler = (RecyclerView) v.findViewById(R.id.save_fragment_recycler);
        // TaskLayout gets the root view and the content container; later calls switch it between
        // its loading, error and content states.
        taskLayout = new TaskLayout(getActivity(), inflater, (ViewGroup) v, (ViewGroup) v.findViewById(R.id.save_fragment_task_content_container));

        return v;
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {
        // The error state shows no retry button; a new load starts at the next onStart instead.
        taskLayout.setShowingErrorButton(false);
        taskLayout.setLoadingText(getString(R.string.save_task_title_loading));

        recycler.addItemDecoration(new IconDividerDecoration(getActivity(), R.drawable.search_item_divider));
        recycler.setLayoutManager(new LinearLayoutManager(getActivity()));
    }

    /**
     * Reloads every time the screen is shown, so items saved in the search appear.
     */
    @Override
    public void onStart() {
        super.onStart();

        // The listener is attached before doTask, so the callbacks of the task started below reach
        // this fragment.
        taskFragment.setTaskListener(this);

        // When a task is already running, for example one carried over a recreation, no second one
        // starts; loading is shown only if no list is on screen yet.
        if (!taskFragment.isRunning()) {
            taskFragment.doTask();
        } else if (adapter == null) {
            taskLayout.switchToLoading();
        }
    }

    @Override
    public void onStop() {
        // onStart attaches the listener again and, if the task has finished by then, starts a
        // fresh load.
        taskFragment.setTaskListener(null);
        super.onStop();
    }

    @Override
    public void onPreExecute(String tag) {
        // Items already shown stay while they reload
        if (tag.equals(FRAGMENT_TAG_SAVE_TASK) && adapter == null) {
            taskLayout.switchToLoading();
        }
    }

    @Override
    public int doInBackground(String tag) {
        // 0: error, 2: success
        int result = 0;

        // Only the save task's tag does any work; any other tag returns 0.
        if (tag.equals(FRAGMENT_TAG_SAVE_TASK)) {
            try {
                ArrayList<SaveItem> items = database.getAllSaves();
                // Items are ordered by SaveItem's own compareTo.
                Collections.sort(items);

                HashMap<Integer, Object> data = new HashMap<>();
                // Key 1 is the slot refreshFromTask reads the list back from.
                data.put(1, items);
                taskFragment.setData(data);
                result = 2;
            } catch (Exception e) {
                // Any failure while reading or sorting is logged and leaves result at 0.
                SkytraitLog.logException(getActivity(), TAG, e);
            }
        }

        return result;
    }

    @Override
    public void onProgressUpdate(String tag, Object data) {
    }

    @Override
    public void onCancel(String tag, int result) {
    }

    @Override
    public void onPostExecute(String tag, int result) {
        if (tag.equals(FRAGMENT_TAG_SAVE_TASK)) {
            refreshFromTask();
        }
    }

    public void refreshFromTask() {
        // On failure the error text and image are shown and the adapter is dropped, so the next
        // load shows the loading view again.
        if (!taskFragment.isSuccessful()) {
            taskLayout.setErrorText(getString(R.string.save_task_title_error));
            taskLayout.setErrorImageResource(R.drawable.extra_task_fail);
            taskLayout.switchToError();
            adapter = null;
        } else {
            // This unchecked cast reads the list that doInBackground stored under key 1.
            adapter = new SaveItemAdapter((ArrayList<SaveItem>) taskFragment.getData().get(1));
            recycler.setAdapter(adapter);
            showContentOrEmpty();
        }
    }

    public void showContentOrEmpty() {
        // The empty state reuses the error view with its own text and image. It is also reached
        // after deleting the last row. adapter must not be null when this runs.
        if (adapter.getItemCount() == 0) {
            taskLayout.setErrorText(getString(R.string.save_task_title_empty));
            taskLayout.setErrorImageResource(R.drawable.extra_task_empty);
            taskLayout.switchToError();
        } else {
            taskLayout.switchToContent();
        }
    }

    public class SaveItemAdapter extends RecyclerView.Adapter<SaveItemAdapter.SaveItemViewHolder> {

        /**
         * Holds the list given to the constructor, not a copy, so rows removed by delete are
         * removed from that same list.
         */
        private ArrayList<SaveItem> items;

        public SaveItemAdapter(ArrayList<SaveItem> dataset) {
            items = dataset;
        }

        @Override
        public SaveItemViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.save_item, parent, false);
            return new SaveItemViewHolder(v);
        }

        @Override
        public void onBindViewHolder(SaveItemViewHolder holder, int position) {
            holder.bind(items.get(position));
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public void openPopupMenuForItem(final SaveItemViewHolder viewHolder) {
            // The popup is anchored on the tapped row's view.
            final PopupMenu popupMenu = new PopupMenu(getActivity(), viewHolder.self);
            popupMenu.getMenuInflater().inflate(R.menu.save_item, popupMenu.getMenu());

            popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(MenuItem item) {
                    switch (item.getItemId()) {
                        case R.id.save_popup_menu_item_share:
                            // Shares a one-item list built from the row's item.
                            SaveUtils.shareItems(getActivity(), SaveUtils.getArrayListForItem(viewHolder.item), preferences);
                            return true;
                        case R.id.save_popup_menu_item_more_info:
                            SaveUtils.moreInfoForItem(getActivity(), viewHolder.item, preferences);
                            return true;
                        case R.id.save_popup_menu_item_delete:
                            // The database delete is keyed by the definition text and runs
                            // asynchronously, while the row leaves the list at once.
                            database.deleteSaveAsync(viewHolder.item.def);
                            // The position is looked up again in the list because earlier deletes
                            // shift positions; indexOf matches with SaveItem.equals.
                            int position = items.indexOf(viewHolder.item);
                            items.remove(position);
                            // notifyItemRemoved removes just that row instead of rebinding the
                            // whole list. showContentOrEmpty then switches to the empty state if
                            // it was the last one.
                            notifyItemRemoved(position);
                            showContentOrEmpty();
                            return true;
                    }
                    return false;
                }
            });

            popupMenu.show();
        }

        public class SaveItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public View self;
            public TextView acronym;
            public TextView definition;
            public SaveItem item;

            public SaveItemViewHolder(View v) {
                super(v);
                self = v;

                acronym = (TextView) v.findViewById(R.id.save_item_acronym);
                definition = (TextView) v.findViewById(R.id.save_item_definition);

                // The whole row is the click target for the popup.
                self.setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                openPopupMenuForItem(this);
            }

            public void bind(SaveItem saveItem) {
                // Holders are recycled, so the popup acts on the item stored here by the most
                // recent bind.
                item = saveItem;
                acronym.setText(item.acronym);
                definition.setText(item.def);
            }
        }
    }
}
