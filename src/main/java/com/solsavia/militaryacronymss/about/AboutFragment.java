/*
 * Base fragment that reads a list of about entries from an XML raw resource chosen by a subclass
 * and shows them in a RecyclerView, or an error view with a retry button. onCreate adds a fresh
 * TaskFragment under a fixed tag, or finds the existing one when the fragment is recreated.
 * onStart registers this fragment as the task's listener and either starts the task or delivers a
 * result that finished while no listener was attached. onStop unregisters it. doInBackground
 * parses the resource with AboutParser and stores the list in the task's data map; refreshFromTask
 * then builds the adapter or shows the error view.
 */
package com.solsavia.militaryacronymss.about;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Xml;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.solsavia.militaryacronymss.R;
import com.solsavia.militaryacronymss.extras.TaskFragment;
import com.solsavia.militaryacronymss.extras.TaskLayout;
import com.solsavia.militaryacronymss.skytrait.SkytraitLog;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class AboutFragment extends Fragment implements TaskFragment.TaskListener {
    public static final String TAG = "AboutFragment";
    /**
     * Serves both as the TaskFragment's fragment tag and as the task tag that every callback
     * checks.
     */
    private final String taskTag = "items_task";
    /**
     * Key under which the parsed list is stored in, and read back from, the task's data map.
     */
    private final int defaultResult = 0;

    private RecyclerView recyclerView;
    private TaskLayout taskLayout;
    private TaskFragment taskFragment;
    private LinearLayoutManager layoutManager;
    private AboutItemAdapater adapter;
    private SharedPreferences prefs;

    /**
     * Raw resource id of the XML that doInBackground opens and parses.
     */
    public abstract int getAboutFragmentResource();

    /**
     * Return -1 to hide the row icon; bind calls this twice per row, so it should return the same
     * value each time.
     */
    public abstract int getImageResourceForAboutItem(AboutItem item);

    /**
     * The position comes from getAdapterPosition, so it can be RecyclerView.NO_POSITION while the
     * adapter has pending changes.
     */
    public abstract void onAboutItemClicked(AboutItem item, int adapterPosition);

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());

        FragmentManager fragmentManager = getActivity().getFragmentManager();

        // On first creation any leftover task fragment with the same tag is removed and a new one
        // is added. On recreation the existing one is reused, so its state and data are kept.
        if (savedInstanceState == null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();

            Fragment prev = fragmentManager.findFragmentByTag(taskTag);

            if (prev != null)
                transaction.remove(prev);

            taskFragment = TaskFragment.newInstance(taskTag);
            transaction.add(taskFragment, taskTag);
            // commit is applied asynchronously, which is why the new instance is held directly
            // instead of being looked up by tag.
            transaction.commit();
        } else {
            taskFragment = (TaskFragment) fragmentManager.findFragmentByTag(taskTag);
        }

        layoutManager = new LinearLayoutManager(getActivity());

        // Builds the adapter early when a result already exists, so onViewCreated can attach it
        // without running the task again. The cast assumes key 0 holds an ArrayList<AboutItem>, as
        // doInBackground stores it.
        if (taskFragment.isSuccessful()) {
            adapter = new AboutItemAdapater((ArrayList<AboutItem>) taskFragment.getData().get(defaultResult));
        }
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View mainView = inflater.inflate(R.layout.about_fragment, container, false);

        recyclerView = (RecyclerView) mainView.findViewById(R.id.about_fragment_recycler);
        // TaskLayout gets the root view and the content container, and switches between the list
        // and the error view.
        taskLayout = new TaskLayout(getActivity(), inflater, (ViewGroup) mainView, (ViewGroup) mainView.findViewById(R.id.about_fragment_task_content_container));

        return mainView;
    }

    @Override
    public void onViewCreated(View v, @Nullable Bundle savedInstanceState) {

        taskLayout.setErrorButtonText(getString(R.string.main_utils_retry));
        taskLayout.setErrorText(getString(R.string.about_item_task_error_text));
        taskLayout.setErrorImageResource(R.drawable.extra_task_fail);

        taskLayout.setErrorButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry reruns the same task; its result arrives through onPostExecute, which
                // calls refreshFromTask.
                taskFragment.doTask();
            }
        });

        recyclerView.setLayoutManager(layoutManager);

        // Without a result the recycler is left empty here; refreshFromTask fills it once the task
        // finishes.
        if (taskFragment.isSuccessful()) {
            setAdapterToRecycler();
        }
    }

    /**
     * Needs both onCreateView and an adapter; callers run it only after the adapter has been built
     * from a successful result.
     */
    public void setAdapterToRecycler() {
        recyclerView.setAdapter(adapter);
        taskLayout.switchToContent();
    }

    @Override
    public void onStop() {
        // Unregistered so the task does not call back into a stopped fragment; onStart catches up
        // on any result missed meanwhile.
        taskFragment.setTaskListener(null);

        super.onStop();
    }

    @Override
    public void onStart() {
        super.onStart();

        taskFragment.setTaskListener(this);

        // Three cases. A running task is left alone and reports through onPostExecute. A task that
        // has not succeeded, including after a failure, is started again. A successful task whose
        // post-execute was never delivered is handled here once, and the flag stops a second
        // delivery.
        if (!taskFragment.isRunning()) {
            if (!taskFragment.isSuccessful()) {
                taskFragment.doTask();
            } else {
                if (!taskFragment.hasCalledPostExecute()) {
                    taskFragment.setHasCalledPostExecute(true);
                    refreshFromTask();
                }
            }
        }
    }

    /**
     * Returns 2 only when parsing produced at least one item and the list was stored; returns 0
     * for an unknown tag, a parse or I/O exception (which is logged), or an empty result.
     */
    @Override
    public int doInBackground(String tag) {
        HashMap<Integer, Object> returnData = new HashMap<>();
        Activity activity = getActivity();
        int success = 0;

        if (tag.equals(taskTag)) {
            ArrayList<AboutItem> data = new ArrayList<>();

            try {
                InputStream stream = activity.getResources().openRawResource(getAboutFragmentResource());
                AboutParser parser = new AboutParser(activity, data);
                Xml.parse(stream, Xml.Encoding.UTF_8, parser);
                stream.close();
            } catch (Exception ex) {
                SkytraitLog.logException(activity, TAG, ex);
                return success;
            }

            // An empty list is not stored, so a resource with no matching elements ends in the
            // error view rather than an empty list.
            if (!data.isEmpty()) {
                returnData.put(defaultResult, data);
                taskFragment.setData(returnData);
                success = 2;
            }
        }

        return success;
    }

    @Override
    public void onPreExecute(String tag) {
        if (tag.equals(taskTag)) {
            // nothing to do
        }
    }

    @Override
    public void onProgressUpdate(String tag, Object data) {
        // no progress feedback
    }

    @Override
    public void onCancel(String tag, int returnCode) {
        // nothing to do
    }

    @Override
    public void onPostExecute(String tag, int returnCode) {
        if (tag.equals(taskTag)) {
            refreshFromTask();
        }
    }

    /**
     * On failure the adapter and the stored task data are cleared and the error view is shown. On
     * success a new adapter is built from the stored list and attached.
     */
    public void refreshFromTask() {
        if (!taskFragment.isSuccessful()) {
            adapter = null;

            taskFragment.resetData();
            taskLayout.switchToError();
        } else {
            adapter = new AboutItemAdapater((ArrayList<AboutItem>) taskFragment.getData().get(defaultResult));
            setAdapterToRecycler();
        }
    }

    /**
     * Keeps the parsed list by reference rather than copying it.
     */
    public class AboutItemAdapater extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public ArrayList<AboutItem> items;

        public AboutItemAdapater(ArrayList<AboutItem> _items) {
            items = _items;
        }

        public ArrayList<AboutItem> getItems() {
            return items;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View view = inflater.inflate(R.layout.about_item, parent, false);

            return new AboutItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ((AboutItemViewHolder) holder).bind(getItem(position));
        }

        public AboutItem getItem(int position) {
            return items.get(position);
        }

        @Override
        public int getItemViewType(int pos) {
            // All rows share one layout, so every position returns the same constant type.
            return -1;
        }

        @Override
        public long getItemId(int position) {
            // Ids are the row positions, so a row's id changes if rows shift.
            return position;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        public class AboutItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            public TextView title;
            public TextView subTitle;
            public ImageView icon;
            public View self;
            public AboutItem item;

            public AboutItemViewHolder(View v) {
                super(v);

                self = v;
                subTitle = (TextView) v.findViewById(R.id.about_item_sub_title);
                icon = (ImageView) v.findViewById(R.id.about_item_action);
                title = (TextView) v.findViewById(R.id.about_item_title);

                // Only the card container reacts to clicks, not the whole row view.
                self.findViewById(R.id.about_item_card_container).setOnClickListener(this);
            }

            @Override
            public void onClick(View v) {
                onAboutItemClicked(item, getAdapterPosition());
            }

            public void bind(AboutItem _item) {
                // Stored so that onClick reports whichever item the recycled holder is currently
                // bound to.
                item = _item;

                title.setText(item.title);
                subTitle.setText(item.subTitle);

                // Visibility is set in both branches because holders are recycled; GONE also frees
                // the icon's space.
                if (getImageResourceForAboutItem(item) != -1) {
                    icon.setImageResource(getImageResourceForAboutItem(item));
                    icon.setVisibility(View.VISIBLE);
                } else {
                    icon.setVisibility(View.GONE);
                }
            }
        }
    }
}
