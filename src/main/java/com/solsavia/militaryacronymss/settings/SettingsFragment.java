/*
 * Shows the settings screen as a vertical list of header cards, each holding a grid of tappable
 * items, and routes a tap to the matching screen. onCreate builds or restores the header list and
 * the outer adapter. onCreateView finds the RecyclerView and onViewCreated attaches both, so the
 * adapter and its data outlive a recreated view. Each header holder binds a new inner adapter over
 * its items, and each item holder forwards clicks to onItemClicked. onSaveInstanceState parcels
 * the same list that onCreate reads back.
 */
package com.solsavia.militaryacronymss.settings;

import android.app.Fragment;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solsavia.militaryacronymss.R;
import com.solsavia.militaryacronymss.extras.IconDividerDecoration;
import com.solsavia.militaryacronymss.main.MainUtils;
import com.solsavia.militaryacronymss.start.IntroActivity;

import java.util.ArrayList;

@SuppressWarnings("all")
public class SettingsFragment extends Fragment {

    // Settings Fragment
    public static final String TAG = "SettingsFragment";
    /**
     * Bundle key shared by onSaveInstanceState and onCreate; both must use it for the restore to
     * find the list.
     */
    private final String headersKey = "headers";
    private SettingsHeaderAdapter adapter;
    private LinearLayoutManager layoutManager;
    private RecyclerView recyclerView;
    /**
     * Read once in onCreate and passed to MainUtils.openEmailClient by the email item.
     */
    private SharedPreferences preferences;

    public static SettingsFragment newInstance() {
        return new SettingsFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        preferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
        layoutManager = new LinearLayoutManager(getActivity());
        ArrayList<SettingsHeader> listItems;
        // A first launch, or a bundle without the key, falls back to a fresh list built by
        // Settings.
        if (savedInstanceState != null && savedInstanceState.containsKey(headersKey)) {
            listItems = savedInstanceState.getParcelableArrayList(headersKey);
        } else {
            listItems = Settings.createSettingsCardListHeaders(getActivity());
        }
        adapter = new SettingsHeaderAdapter(listItems);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.settings_fragment, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.settings_fragment_recycler);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Runs after onCreateView has set recyclerView. Reusing the adapter created in onCreate
        // keeps the same header list across view recreation.
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the adapter's list, which is the same object onCreate passed in. SettingsHeader is
        // Parcelable, matching the getParcelableArrayList read in onCreate.
        outState.putParcelableArrayList(headersKey, adapter.getItems());
        super.onSaveInstanceState(outState);
    }

    /**
     * A non-static inner class, so its holders can call the fragment's getActivity, getResources
     * and startActivity. The fragment must therefore be attached when holders are created.
     */
    public class SettingsHeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private ArrayList<SettingsHeader> headers;

        public SettingsHeaderAdapter(ArrayList<SettingsHeader> _dataset) {
            headers = _dataset;
        }


        public ArrayList<SettingsHeader> getItems() {
            return headers;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_header, parent, false);
            return new SettingsHeaderViewHolder(view);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            SettingsHeaderViewHolder viewHolder = (SettingsHeaderViewHolder) holder;
            viewHolder.bind(getItem(position));
        }

        public SettingsHeader getItem(int position) {
            return headers.get(position);
        }

        @Override
        public int getItemViewType(int position) {
            // One fixed view type, so onCreateViewHolder ignores viewType and always inflates the
            // header layout; the item adapter below does the same.
            return -1;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemCount() {
            return headers.size();
        }

        public class SettingsHeaderViewHolder extends RecyclerView.ViewHolder {
            public TextView title;
            public RecyclerView recycler;
            public View self;
            public SettingsHeader header;
            public SettingsItemAdapter adapter;
            public GridLayoutManager layoutManager;

            public SettingsHeaderViewHolder(View _self) {
                super(_self);
                self = _self;
                title = (TextView) self.findViewById(R.id.settings_header_title);
                recycler = (RecyclerView) self.findViewById(R.id.settings_header_recycler);
                // The span count comes from an integer resource, which can vary by resource
                // qualifier. The layout manager is made once per holder and reused on every bind.
                int spanCount = getResources().getInteger(R.integer.settings_header_recycler_column);
                layoutManager = new GridLayoutManager(getActivity(), spanCount);
                // The divider is added once here, not in bind, so rebinding a recycled holder does
                // not stack extra dividers.
                recycler.addItemDecoration(new IconDividerDecoration(getActivity(), R.drawable.settings_item_divider));
            }


            public void bind(SettingsHeader _header) {
                header = _header;

                title.setText(header.title);

                // A new item adapter is made on each bind, replacing the previous header's. It
                // wraps the header's own list without copying it.
                adapter = new SettingsItemAdapter(header.listItems);
                recycler.setLayoutManager(layoutManager);
                recycler.setAdapter(adapter);

            }
        }

        public class SettingsItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

            public ArrayList<SettingsItem> items;

            public SettingsItemAdapter(ArrayList<SettingsItem> dataset) {
                items = dataset;
            }


            public ArrayList<SettingsItem> getItems() {
                return items;
            }

            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.settings_item, parent, false);
                return new SettingsItemViewHolder(view);
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                SettingsItemViewHolder viewHolder = (SettingsItemViewHolder) holder;
                viewHolder.bind(getItem(position));
            }


            public SettingsItem getItem(int position) {
                return items.get(position);
            }

            @Override
            public int getItemViewType(int position) {
                return -1;
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public int getItemCount() {
                return items.size();
            }


            public class SettingsItemViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
                public TextView title;
                public ImageView icon;
                public View self;
                public SettingsItem item;

                public SettingsItemViewHolder(View _self) {
                    super(_self);
                    self = _self;
                    icon = (ImageView) self.findViewById(R.id.icon);
                    title = (TextView) self.findViewById(R.id.settings_item_title);
                    // The listener is set once per holder, while the item it acts on changes with
                    // each bind.
                    self.setOnClickListener(this);
                }


                @Override
                public void onClick(View v) {
                    // The position is passed along, but onItemClicked routes on the item stored by
                    // bind, not on that position.
                    onItemClicked(this, getAdapterPosition());
                }

                public void bind(SettingsItem _item) {

                    item = _item;

                    icon.setImageResource(item.icon);
                    title.setText(item.title);

                }
            }

            /**
             * Chooses the action from the bound item's id. The three ids with no fragment in
             * Settings.getSettingsFragmentForId are handled here, and every other id in the card
             * list falls to the default branch.
             */
            public void onItemClicked(SettingsItemViewHolder viewHolder, int position) {
                switch (viewHolder.item.id) {
                    case Settings.SETTINGS_ITEM_GOOGLE_PLAY:
                        try {
                            // A market URI needs an app that handles it. Without one,
                            // startActivity throws, and the catch shows a toast instead of
                            // crashing.
                            startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=" + getActivity().getPackageName())));
                        } catch (Exception e) {
                            Toast.makeText(getActivity(), getString(R.string.settings_toast_messege_no_market_installed), Toast.LENGTH_SHORT).show();
                        }
                        break;
                    case Settings.SETTINGS_ITEM_EMAIL:
                        // The cast requires the host activity to be SettingsActivity; any other
                        // host throws ClassCastException here.
                        MainUtils.openEmailClient(getActivity(), "feedback@support.example", MainUtils.getDeviceInfoForSupportEmail(getActivity()),
                                getString(R.string.app_name), ((SettingsActivity) getActivity()).getCoordinatorLayout(), preferences);
                        break;
                    case Settings.SETTINGS_ITEM_INTRO:
                        Intent intro = new Intent(getActivity(), IntroActivity.class);
                        startActivity(intro);
                        break;
                    default:
                        Intent intent = new Intent(getActivity(), SettingsSecondActivity.class);
                        intent.putExtra("preference_fragment", viewHolder.item.id);
                        // Started through the activity, so the result for request code 2 arrives
                        // in the activity's onActivityResult, not this fragment's. The extra
                        // carries the raw item id, for example 9 for FAQ.
                        getActivity().startActivityForResult(intent, 2);
                }
            }
        }
    }
}
