/*
 * Shows the user's contacts as one list of section header rows, each followed by its contacts,
 * with the headers pinned while scrolling, and opens the add-contact screen from the title bar or
 * the empty-state text. refreshData gets a map from section title to contacts through
 * ModelUtils.getContacts. It copies the map's keys into mTitleList and has SimpleAdapter.setList
 * flatten both into rows: type 1 for headers and type 0 for contacts. A Handler then shows or
 * hides the empty-state text. Pulling the list from either end runs Client.syncAll on a worker
 * thread and reloads on the UI thread. onViewCreated sets up header/footer, adapter choice and
 * padding in that order from four flags kept in the saved-state bundle.
 */
package com.calnofen.cow.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PinnedSectionListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.calnofen.cow.R;
import com.calnofen.cow.activity.AddContactActivity;
import com.calnofen.cow.bean.ContactItem;
import com.calnofen.cow.utils.ActivityUtils;
import com.calnofen.cow.utils.ModelUtils;
import com.calnofen.cow.utils.ScheduleConstant;
import com.calnofen.cow.widget.BaseTitleBar;
import com.calnofen.cow.widget.SchedulePullToRefreshListView;
import com.calnofen.cowsdk.Client;

import io.swagger.client.ApiException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ContactFragment extends BaseFragment implements
        BaseTitleBar.HeaderClickListener {
    /**
     * Section title to contacts in that section; replaced as a whole on every refresh, and read by
     * setList only through the titles in mTitleList.
     */
    private HashMap<String, List<ContactItem>> mDataMap;
    private SchedulePullToRefreshListView mPullToRefreshListView;
    private SimpleAdapter mSimpleAdapter;
    private FastScrollAdapter mFastScrollAdapter;
    /**
     * Layout switches read in onViewCreated; they go into and come back from the instance-state
     * bundle so a recreated view gets the same setup.
     */
    private boolean hasHeaderAndFooter;
    private boolean isFastScroll;
    private boolean addPadding;
    private boolean isShadowVisible = true;
    /**
     * Section titles in the order setList lays them out; an empty list is what makes the
     * empty-state text appear.
     */
    private List<String> mTitleList;
    private TextView mNoContactView;

    /**
     * Built with the no-argument constructor, so messages are handled on the looper of the thread
     * that creates the fragment; the message carries nothing, and its what value is ignored.
     */
    private final Handler updateUiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mTitleList.size() == 0) {
                mNoContactView.setVisibility(View.VISIBLE);
            } else {
                mNoContactView.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both adapters are created here, before any view exists, so they survive view recreation;
        // each uses the stock one-line layout, which header rows are drawn with.
        mDataMap = new HashMap<String, List<ContactItem>>();
        mTitleList = new ArrayList<String>();
        mFastScrollAdapter = new FastScrollAdapter(mActivity,
                android.R.layout.simple_list_item_1, android.R.id.text1);
        mSimpleAdapter = new SimpleAdapter(mActivity,
                android.R.layout.simple_list_item_1, android.R.id.text1);
    }

    private View mRootView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_contact, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Kept because getListView finds the list lazily from this root, so getListView must not
        // run before this line.
        mRootView = view;
        mTitleBar.setButtonsClickCallback(this);
        // Only on recreation; on a fresh start the field defaults stand, with shadow on and the
        // other three off.
        if (savedInstanceState != null) {
            isFastScroll = savedInstanceState.getBoolean("isFastScroll");
            addPadding = savedInstanceState.getBoolean("addPadding");
            isShadowVisible = savedInstanceState.getBoolean("isShadowVisible");
            hasHeaderAndFooter = savedInstanceState
                    .getBoolean("hasHeaderAndFooter");
        }

        mNoContactView = (TextView) view.findViewById(R.id.tv_no_contact);
        // Tapping the empty-state text does the same as the title bar's add button.
        mNoContactView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onRightButtonClicked();

            }
        });

        // initializeHeaderAndFooter already ends by calling initializeAdapter, so the adapter is
        // applied twice with the same flags; padding goes last, once the list exists.
        initializeHeaderAndFooter();
        initializeAdapter();
        initializePadding();
    }

    @Override
    protected void updateTitleBar() {
        mTitleBar.setTitleText(R.string.tab_contact);
        mTitleBar.setVisibility(View.VISIBLE);
        mTitleBar.setRightImageRes(R.drawable.btn_add_selector);
        mTitleBar.setRightImageVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads from the model each time the fragment resumes; onHiddenChanged covers show/hide
        // switches, where onResume is not called.
        refreshData();
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        if (!isHidden) {
            refreshData();
        }
    }

    /**
     * Runs on the UI thread, from lifecycle callbacks or through runOnUiThread. Titles must be
     * refreshed before setList, because setList walks mTitleList and looks each title up in
     * mDataMap.
     */
    protected void refreshData() {
        mDataMap = ModelUtils.getContacts(Client.getInstance(
                mActivity.getApplicationContext()).getUserAccessor());
        mTitleList.clear();
        mTitleList.addAll(mDataMap.keySet());
        mSimpleAdapter.setList();
        // The empty-state toggle runs on a later pass of the message loop, after setList has
        // rebuilt the rows.
        updateUiHandler.sendEmptyMessage(0);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("isFastScroll", isFastScroll);
        outState.putBoolean("addPadding", addPadding);
        outState.putBoolean("isShadowVisible", isShadowVisible);
        outState.putBoolean("hasHeaderAndFooter", hasHeaderAndFooter);
    }

    private void initializePadding() {
        final float scale = getResources().getDisplayMetrics().density;
        // Padding is 16 dp turned into pixels. For example, density 2.0 gives 32 px on each of the
        // four sides, and addPadding false gives 0.
        int padding = addPadding ? (int) (16 * scale) : 0;
        getListView().setPadding(padding, padding, padding, padding);
    }

    /**
     * On the first call this binds the pull-to-refresh widget and installs its refresh and click
     * listeners, once only. Every call returns the inner ListView that adapters, padding and fast
     * scroll are applied to.
     */
    public ListView getListView() {
        if (mPullToRefreshListView == null) {
            mPullToRefreshListView = (SchedulePullToRefreshListView) mRootView
                    .findViewById(R.id.list);
            mPullToRefreshListView
                    .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                        // Syncs with the server off the UI thread, then reloads the list
                        protected void doRefresh(
                                final PullToRefreshBase<ListView> refreshView) {
                            // syncAll goes to the server, so it runs off the UI thread. An
                            // ApiException is only printed; the indicator still stops and the list
                            // reloads, so a failed sync leaves the local data as it was.
                            new Thread(new Runnable() {

                                @Override
                                public void run() {
                                    try {
                                        Client.getInstance(
                                                mActivity
                                                        .getApplicationContext())
                                                .syncAll(true);
                                    } catch (ApiException e) {
                                        e.printStackTrace();
                                    }
                                    // Widget and adapter changes must happen on the main thread,
                                    // so the end of the refresh is posted back.
                                    mActivity.runOnUiThread(new Runnable() {

                                        @Override
                                        public void run() {
                                            refreshView.onRefreshComplete();
                                            refreshData();
                                        }
                                    });
                                }
                            }).start();
                        }

                        @Override
                        public void onPullDownToRefresh(
                                final PullToRefreshBase<ListView> refreshView) {
                            // Current date and time in abbreviated form, shown as the last-updated
                            // text on the pull-down end (ScheduleConstant.PULL_DOWN).
                            String label = DateUtils.formatDateTime(
                                    mActivity.getApplicationContext(),
                                    System.currentTimeMillis(),
                                    DateUtils.FORMAT_SHOW_TIME
                                            | DateUtils.FORMAT_SHOW_DATE
                                            | DateUtils.FORMAT_ABBREV_ALL);

                            refreshView
                                    .getLoadingLayoutProxy()
                                    .setLastUpdatedLabel(
                                            getString(R.string.last_update,
                                                    label),
                                            ScheduleConstant.PULL_DOWN);
                            doRefresh(refreshView);

                        }

                        @Override
                        public void onPullUpToRefresh(
                                final PullToRefreshBase<ListView> refreshView) {
                            // Pull-up does the same full sync; only the label text (last_load) and
                            // the end it is set on (PULL_UP) differ.
                            String label = DateUtils.formatDateTime(
                                    mActivity.getApplicationContext(),
                                    System.currentTimeMillis(),
                                    DateUtils.FORMAT_SHOW_TIME
                                            | DateUtils.FORMAT_SHOW_DATE
                                            | DateUtils.FORMAT_ABBREV_ALL);

                            refreshView
                                    .getLoadingLayoutProxy()
                                    .setLastUpdatedLabel(
                                            getString(R.string.last_load, label),
                                            ScheduleConstant.PULL_UP);
                            doRefresh(refreshView);
                        }
                    });
            mPullToRefreshListView
                    .setOnItemClickListener(new AdapterView.OnItemClickListener() {

                        @Override
                        public void onItemClick(AdapterView<?> parent,
                                View view, int position, long id) {
                            Log.e("ContactFragment", "position:" + position);
                            // Subtracts 1 for the header that PullToRefreshListView adds
                            // before the data rows. Tapping a section header, whose type is 1,
                            // is ignored.
                            ContactItem contactItem = mSimpleAdapter
                                    .getItem(position-1);
                            // showOrAddFriend receives the tapped contact item as it is.
                            if(contactItem.getType() == 0){
                                ActivityUtils.showOrAddFriend(mActivity, contactItem);
                            }
                        }
                    });
        }
        return mPullToRefreshListView.getRefreshableView();
    }

    private void setListAdapter(ListAdapter adapter) {
        getListView().setAdapter(adapter);
    }

    private void initializeHeaderAndFooter() {
        // The adapter is cleared first because ListView on older platforms requires header and
        // footer views to be added before an adapter is set.
        setListAdapter(null);
        if (hasHeaderAndFooter) {
            mPullToRefreshListView = (SchedulePullToRefreshListView) mRootView
                    .findViewById(R.id.list);
            ListView listView = getListView();
            LayoutInflater inflater = LayoutInflater.from(mActivity);

            TextView text = (TextView) inflater.inflate(
                    android.R.layout.simple_list_item_1, listView, false);
            text.setText("First header");
            listView.addHeaderView(text);

            text = (TextView) inflater.inflate(
                    android.R.layout.simple_list_item_1, listView, false);
            text.setText("Second header");
            listView.addHeaderView(text);

            text = (TextView) inflater.inflate(
                    android.R.layout.simple_list_item_1, listView, false);
            text.setText("Single footer");
            listView.addFooterView(text);
        }
        initializeAdapter();
    }

    @SuppressLint("NewApi")
    private void initializeAdapter() {
        // Fast scroll follows isFastScroll. The always-visible thumb call exists only from
        // Honeycomb on, so it is version-gated, and the lint suppression covers it.
        getListView().setFastScrollEnabled(isFastScroll);
        Log.e("ContactFragment", "isFastScroll:" + isFastScroll);
        if (isFastScroll) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                getListView().setFastScrollAlwaysVisible(true);
            }
            // FastScrollAdapter adds the SectionIndexer the fast scroller needs for its section
            // jumps.
            setListAdapter(mFastScrollAdapter);
        } else {
            setListAdapter(mSimpleAdapter);
        }
    }

    @Override
    public void onLeftButtonClicked() {

    }

    @Override
    public void onRightButtonClicked() {
        Intent intent = new Intent(mActivity, AddContactActivity.class);
        // With NO_HISTORY the add-contact activity is not kept on the back stack once the user
        // leaves it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }

    /**
     * Records each header row through the setList hooks so the fast scroller can map section
     * indices to list positions and back.
     */
    private class FastScrollAdapter extends SimpleAdapter implements
            SectionIndexer {

        private ContactItem[] sections;

        public FastScrollAdapter(Context context, int layoutResID,
                int textViewResourceId) {
            super(context, layoutResID, textViewResourceId);
        }

        @Override
        protected void prepareSections(int sectionsNumber) {
            // The array is sized to the number of titles; onSectionAdded fills it by each header's
            // sectionPosition while setList runs.
            sections = new ContactItem[sectionsNumber];
        }

        @Override
        protected void onSectionAdded(ContactItem section, int sectionPosition) {
            sections[sectionPosition] = section;
        }

        @Override
        public ContactItem[] getSections() {
            return sections;
        }

        @Override
        public int getPositionForSection(int section) {
            // An index past the end is clamped to the last slot. For example, with length 3,
            // section 5 becomes 2 and that header's listPosition is returned.
            if (section >= sections.length) {
                section = sections.length - 1;
            }
            return sections[section].listPosition;
        }

        @Override
        public int getSectionForPosition(int position) {
            // A position past the end is clamped to the last row; the answer is the
            // sectionPosition setList stored on that row.
            if (position >= getCount()) {
                position = getCount() - 1;
            }
            return getItem(position).sectionPosition;
        }
    }

    /**
     * A flat list of header and contact rows. As a PinnedSectionListAdapter it lets the list pin
     * rows whose view type is 1.
     */
    private class SimpleAdapter extends ArrayAdapter<ContactItem> implements
            PinnedSectionListView.PinnedSectionListAdapter {

        private Context mContext;

        public SimpleAdapter(Context context, int layoutResID,
                int textViewResourceId) {
            super(context, layoutResID, textViewResourceId);
            mContext = context;
        }

        /**
         * Rebuilds every row from mTitleList and mDataMap. listPosition counts every row added,
         * headers included; sectionPosition numbers the sections.
         */
        public void setList() {
            clear();
            int sectionsNumber = mTitleList.size();
            prepareSections(sectionsNumber);
            int sectionPosition = 0, listPosition = 0;
            for (int i = 0; i < sectionsNumber; i++) {
                ContactItem section = new ContactItem(1, mTitleList.get(i));
                section.sectionPosition = sectionPosition;
                section.listPosition = listPosition++;
                onSectionAdded(section, sectionPosition);
                add(section);

                List<ContactItem> items = mDataMap.get(mTitleList.get(i));
                // A title with no list, or an empty one, adds only its header row.
                int size = items == null ? 0 : items.size();
                if (items != null && size > 0) {
                    for (ContactItem item : items) {
                        item.sectionPosition = sectionPosition;
                        item.listPosition = listPosition++;
                        add(item);
                    }
                    // sectionPosition moves on only after a non-empty section. For example, titles
                    // A(2), B(0), C(1) give header A at 0/0, its items at 1 and 2, header B at
                    // 1/3, then header C also at 1/4 and its item at 5. C overwrites B in
                    // sections, which ends as [A, C, null].
                    sectionPosition++;
                }

            }

            // Tells the attached list to redraw with the rebuilt rows.
            notifyDataSetChanged();
        }

        /**
         * Hooks that do nothing here; FastScrollAdapter overrides both to fill its sections array.
         */
        protected void prepareSections(int sectionsNumber) {
        }

        protected void onSectionAdded(ContactItem section, int sectionPosition) {
        }

        private class ViewHolder {
            public TextView nameTextView;
            public ImageView btnCall;
            public ImageView contactIcon;
        }

        @Override
        public int getViewTypeCount() {
            // Two layouts: 0 for contacts and 1 for headers. getItemViewType returns the item's
            // type field directly, so recycled views only go to rows of the same kind.
            return 2;
        }

        @Override
        public int getItemViewType(int position) {
            ContactItem contactItem = getItem(position);
            return contactItem.type;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final ContactItem item = getItem(position);
            // Header rows use ArrayAdapter's own text view, which shows the item's toString().
            // Colours are set on every bind because recycled header views are reused.
            if (item.type == 1) {
                TextView result = (TextView) super.getView(position,
                        convertView, parent);

                result.setTextColor(getResources().getColor(
                        R.color.palette_black));
                result.setTag(position + "");
                result.setBackgroundColor(parent.getResources().getColor(
                        R.color.palette_yellow));
                return result;
            } else {
                final ViewHolder viewHolder;
                // Contact rows inflate contact_item once and keep their child views in a
                // ViewHolder tag. Because view types are kept apart, a recycled view here always
                // carries that tag.
                if (convertView == null) {
                    viewHolder = new ViewHolder();
                    convertView = LayoutInflater.from(mContext).inflate(
                            R.layout.contact_item, null);
                    viewHolder.contactIcon = (ImageView) convertView
                            .findViewById(R.id.iv_contact);
                    viewHolder.nameTextView = (TextView) convertView
                            .findViewById(R.id.tv_name);
                    viewHolder.btnCall = (ImageView) convertView
                            .findViewById(R.id.iv_call);

                    convertView.setTag(viewHolder);
                } else {
                    viewHolder = (ViewHolder) convertView.getTag();
                }
                viewHolder.nameTextView.setText(item.name);

                // The listener is replaced on each bind so it captures this row's item.
                // ACTION_CALL dials straight away and needs the CALL_PHONE permission.
                viewHolder.btnCall.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(Intent.ACTION_CALL,
                                Uri.parse("tel:" + item.number));
                        startActivity(intent);

                    }
                });
            }

            return convertView;
        }

        @Override
        public boolean isItemViewTypePinned(int viewType) {
            // Only header rows (type 1) stay pinned at the top while scrolling.
            return viewType == 1;
        }
    }

}
