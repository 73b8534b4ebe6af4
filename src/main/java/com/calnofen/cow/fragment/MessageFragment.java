/*
 * Lists the user's messages, friend requests and share requests, and lets the user accept or
 * refuse the pending ones. refreshData reads the messages through the user accessor, reverses
 * them, hands the list to MessageAdapter and posts a Handler message that toggles the empty-state
 * view. Pulling the list from either end runs Client.syncAll on a worker thread, then stops the
 * indicator and reloads on the UI thread. Accept and refuse buttons carry their message and an
 * action string as view tags. onClick reads these in an AsyncTask behind a progress dialog and
 * reloads when ActivityUtils reports success. Tapping a row opens the first sender through
 * showOrAddFriend.
 */
package com.calnofen.cow.fragment;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.calnofen.cow.R;
import com.calnofen.cow.bean.ContactItem;
import com.calnofen.cow.utils.ActivityUtils;
import com.calnofen.cow.utils.ModelUtils;
import com.calnofen.cowsdk.Client;
import com.calnofen.cowsdk.MessageAccessor;
import com.calnofen.cowsdk.UserAccessor;

import io.swagger.client.ApiException;
import io.swagger.client.model.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MessageFragment extends BaseFragment implements
        View.OnClickListener {
    private PullToRefreshListView mMessageListView;
    private MessageAdapter mMessageAdapter;
    private View mNoMessageView;
    /**
     * Replaced on every refresh; the adapter holds this same list object, not a copy.
     */
    private List<MessageAccessor> mMessageAccessors;

    /**
     * Delivered on the looper of the thread that creates the fragment; it shows the empty view
     * when there are no messages and hides it otherwise.
     */
    private final Handler updateUiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (mMessageAccessors.size() == 0) {
                mNoMessageView.setVisibility(View.VISIBLE);
            } else {
                mNoMessageView.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMessageAccessors = new ArrayList<MessageAccessor>();
        // The adapter is created before the view exists and starts with an empty list, so it can
        // be attached in onViewCreated before any data loads.
        mMessageAdapter = new MessageAdapter(mActivity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mMessageListView = (PullToRefreshListView) view
                .findViewById(R.id.list_message);
        mMessageListView.setAdapter(mMessageAdapter);

        // This layout's empty view uses the tv_no_contact id.
        mNoMessageView = view.findViewById(R.id.tv_no_contact);
        dealListView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads whenever the fragment resumes; onHiddenChanged covers show/hide switches, where
        // onResume is not called.
        refreshData();
    }

    @Override
    public void onHiddenChanged(boolean isHidden) {
        if (!isHidden) {
            refreshData();
        }
    }

    protected void refreshData() {
        mMessageAccessors = Client
                .getInstance(mActivity.getApplicationContext())
                .getUserAccessor().listMessages();
        // Reverses the returned list in place. For example, [m1, m2, m3] becomes [m3, m2, m1].
        Collections.reverse(mMessageAccessors);
        mMessageAdapter.setList(mMessageAccessors);
        // The empty-view toggle runs on a later loop pass, after the adapter has its new list.
        updateUiHandler.sendEmptyMessage(0);
    }

    @Override
    protected void updateTitleBar() {
        mTitleBar.setTitleText(R.string.message_title);
    }

    private void dealListView() {
        mMessageListView
                .setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

                    // Syncs with the server off the UI thread, then reloads the list
                    protected void doRefresh(
                            final PullToRefreshBase<ListView> refreshView) {
                        // The server sync runs off the UI thread. An ApiException is only printed;
                        // the indicator still stops and the list reloads from local data.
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
                        String label = DateUtils.formatDateTime(
                                mActivity.getApplicationContext(),
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);

                        // Pull-down uses the last_update label and pull-up uses last_load; both
                        // trigger the same full sync.
                        refreshView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel(
                                        getString(R.string.last_update, label));
                        doRefresh(refreshView);

                    }

                    @Override
                    public void onPullUpToRefresh(
                            final PullToRefreshBase<ListView> refreshView) {
                        String label = DateUtils.formatDateTime(
                                mActivity.getApplicationContext(),
                                System.currentTimeMillis(),
                                DateUtils.FORMAT_SHOW_TIME
                                        | DateUtils.FORMAT_SHOW_DATE
                                        | DateUtils.FORMAT_ABBREV_ALL);

                        refreshView.getLoadingLayoutProxy()
                                .setLastUpdatedLabel(
                                        getString(R.string.last_load, label));
                        doRefresh(refreshView);
                    }
                });

        mMessageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id) {
                // Position 0 is the header that PullToRefreshListView adds before the data rows,
                // so 1 is subtracted to get the adapter index.
                MessageAccessor messageAccessor = (MessageAccessor) mMessageAdapter
                        .getItem(position - 1);
                List<User> fromUserInfos = messageAccessor.message()
                        .getFromUserinfos();
                // A message with no sender info does nothing when tapped.
                if (fromUserInfos == null || fromUserInfos.isEmpty()) {
                    return;
                }
                // Only the first sender is used. Although the list is typed as User, each element
                // is checked at run time: a HashMap goes through UserAccessor's Map constructor,
                // and anything else is cast to User.
                Object object = fromUserInfos.get(0);
                UserAccessor from;
                if (object instanceof HashMap<?, ?>) {
                    from = new UserAccessor(Client.getInstance(),
                            (Map) object);
                } else {
                    from = new UserAccessor(Client.getInstance(),
                            (User) object);
                }
                // Turned into a ContactItem so the same showOrAddFriend path as the contact list
                // can open it.
                ContactItem contactItem = ModelUtils.user2ContactItem(from
                        .user());
                ActivityUtils.showOrAddFriend(getActivity(), contactItem);
            }
        });

    }

    private class MessageAdapter extends BaseAdapter {
        private List<MessageAccessor> messageAccessors;
        private Context context;

        public MessageAdapter(Context context) {
            this.context = context;
            this.messageAccessors = new ArrayList<MessageAccessor>();
        }

        /**
         * Stores the caller's list by reference and redraws; later changes to that list show up on
         * the next redraw.
         */
        private void setList(List<MessageAccessor> messageAccessors) {
            this.messageAccessors = messageAccessors;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return messageAccessors.size();
        }

        @Override
        public Object getItem(int position) {
            return messageAccessors.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        private class ViewHolder {
            public ImageView icon;
            public TextView nameText;
            public TextView messageText;
            public TextView statusText;
            public View handleView;
            public Button btnAccept;
            public Button btnRefuse;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder viewHolder;
            // Button listeners are set once per inflated row and point at the fragment; the row's
            // data reaches onClick through tags set on every bind.
            if (convertView == null) {
                viewHolder = new ViewHolder();
                convertView = LayoutInflater.from(context).inflate(
                        R.layout.message_item, null);
                viewHolder.icon = (ImageView) convertView
                        .findViewById(R.id.iv_message_icon);
                viewHolder.nameText = (TextView) convertView
                        .findViewById(R.id.tv_name);
                viewHolder.messageText = (TextView) convertView
                        .findViewById(R.id.tv_message);
                viewHolder.statusText = (TextView) convertView
                        .findViewById(R.id.tv_status);

                viewHolder.handleView = convertView
                        .findViewById(R.id.layout_handle);
                viewHolder.btnAccept = (Button) convertView
                        .findViewById(R.id.btn_accept);
                viewHolder.btnRefuse = (Button) convertView
                        .findViewById(R.id.btn_refuse);
                viewHolder.btnAccept
                        .setOnClickListener(MessageFragment.this);
                viewHolder.btnRefuse
                        .setOnClickListener(MessageFragment.this);
                convertView.setTag(viewHolder);

            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }
            MessageAccessor messageAccessor = messageAccessors.get(position);
            // Each button gets two tags: the default tag holds the message, and the tag keyed by
            // R.string.hello_world holds "accept" or "refuse"; onClick reads both.
            viewHolder.btnRefuse.setTag(messageAccessor);
            viewHolder.btnRefuse.setTag(R.string.hello_world, "refuse");
            viewHolder.btnAccept.setTag(messageAccessor);
            viewHolder.btnAccept.setTag(R.string.hello_world, "accept");
            viewHolder.icon.setImageDrawable(getResources().getDrawable(
                    R.drawable.icon_contact_normal));
            viewHolder.nameText.setText(messageAccessor.message()
                    .getFromUsername());
            // Every branch sets both statusText and handleView visibility because a recycled row
            // keeps what the previous row set.
            if (messageAccessor.getMessageDirection() == MessageAccessor.MessageDirection.RequestDirection) {
                if (messageAccessor.getMessageType() == MessageAccessor.MessageType.FriendRequest) {
                    viewHolder.messageText.setText(R.string.request_friend);
                } else {
                    viewHolder.messageText.setText(R.string.request_share);
                }
                // A non-pending request shows its result: accepted gives has_accept for friend
                // requests or has_share otherwise, and any other status gives has_refuse. Only
                // pending ones show the buttons.
                if (messageAccessor.status() != MessageAccessor.MessageStatus.Pending) {
                    viewHolder.statusText.setVisibility(View.VISIBLE);
                    int id = 0;
                    if (messageAccessor.status() == MessageAccessor.MessageStatus.Accpeted) {
                        if (messageAccessor.getMessageType() == MessageAccessor.MessageType.FriendRequest) {
                            id = R.string.has_accept;
                        } else {
                            id = R.string.has_share;
                        }
                    } else {
                        id = R.string.has_refuse;
                    }
                    viewHolder.statusText.setText(id);
                    viewHolder.handleView.setVisibility(View.GONE);
                } else {
                    viewHolder.handleView.setVisibility(View.VISIBLE);
                    viewHolder.statusText.setVisibility(View.GONE);
                }
            } else {
                // Messages in the other direction only show the acknowledgement text, with no
                // status and no buttons.
                if (messageAccessor.getMessageType() == MessageAccessor.MessageType.FriendRequest) {
                    viewHolder.messageText
                            .setText(R.string.request_friend_acked);
                } else {
                    viewHolder.messageText.setText(R.string.request_share_acked);
                }

                viewHolder.handleView.setVisibility(View.GONE);
                viewHolder.statusText.setVisibility(View.GONE);
            }

            return convertView;
        }
    }

    @Override
    public void onClick(final View v) {
        // onPreExecute shows a progress dialog, doInBackground makes the server call, and
        // onPostExecute hands the result to dismissProgressDialog, which decides whether to
        // reload.
        new AsyncTask() {

            @Override
            protected void onPreExecute() {
                ActivityUtils.showProgressDialog(getActivity());
            };

            @Override
            protected Object doInBackground(Object... params) {
                // The clicked button arrives through execute(v), and its tags say which message to
                // act on and how.
                View v = ((View) params[0]);
                try {
                    MessageAccessor message = (MessageAccessor) v.getTag();
                    if (v.getTag(R.string.hello_world) == "accept") {
                        // After an accept the whole account is synced before returning, so the
                        // reload sees the new state; refuse makes only its own call.
                        message.accept();
                        Client.getInstance(
                                mActivity.getApplicationContext())
                                .syncAll(true);
                    } else {
                        message.refuse();
                    }

                } catch (ApiException e) {
                    e.printStackTrace();
                    // The exception is returned as the task's result rather than thrown, so
                    // onPostExecute gets it, or null on success.
                    return e;
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                // The boolean from dismissProgressDialog, given the exception or null, decides
                // whether the list reloads.
                if (ActivityUtils.dismissProgressDialog(getActivity(),
                        (ApiException) result)) {
                    refreshData();
                }
            };
        }.execute(v);
    }
}
