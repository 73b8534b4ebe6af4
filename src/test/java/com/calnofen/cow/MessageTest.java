/*
 * Tests of the message tab list and of how MessageAccessor classifies a message's type, direction
 * and status. The list tests find rows by sender name and build each row's view through the
 * adapter, so they can click its accept or refuse buttons and read its status text. The rule test
 * sends server-side messages of each kind, syncs, and checks what each accessor reports before and
 * after an accept. ContactTest's helpers are reused through a static import.
 */
package com.calnofen.cow;

import static com.calnofen.cow.ContactTest.*;
import static org.junit.Assert.*;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calnofen.cow.activity.ContactDetailActivity;
import com.calnofen.cow.activity.MainActivity;
import com.calnofen.cowsdk.Client;
import com.calnofen.cowsdk.FriendAccessor;
import com.calnofen.cowsdk.MessageAccessor;
import com.calnofen.cowsdk.MessageAccessor.*;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

/** The message list; the rules of message type, direction and status. */
public class MessageTest extends AppTestBase {

    /** The senders of the listed messages, from list position 1 on. */
    static java.util.List<String> senders(ListView list) {
        java.util.List<String> names = new java.util.ArrayList<>();
        // Each list item from position 1 on is a MessageAccessor; the loop collects its sender's
        // username.
        for (int i = 1; i < list.getCount(); i++) names.add(((MessageAccessor) list.getItemAtPosition(i)).message().getFromUsername());
        return names;
    }

    /** The list position of the newest message from name, or -1. */
    static int row(ListView list, String name) {
        // indexOf gives the first match, and the list shows the newest first. Adding 1 turns an
        // index back into a list position: with senders [阿明, 阿强], 阿强 is at position 2. A missing
        // name gives -1.
        int i = senders(list).indexOf(name);
        return i < 0 ? -1 : i + 1;
    }

    static View view(ListView list, String name, int id) {
        // Builds a fresh row through getView with no recycled view, so it reflects the adapter's
        // current data even before a layout pass.
        return list.getAdapter().getView(row(list, name), null, list).findViewById(id);
    }

    @Test
    public void requestsAreListedAcceptedRefusedRefreshedAndOpenTheSender() throws Exception {
        Client me = signUp(newPhone(), "小李", "教师");
        Client wang = otherUser(newPhone(), "老王", "医生");
        wang.getUserAccessor().requestFriend(id(me), "");
        otherUser(newPhone(), "小张", "律师").getUserAccessor().requestFriend(id(me), "");
        me.syncAll(true);
        ActivityController<MainActivity> controller = start(MainActivity.class);
        MainActivity main = controller.get();
        main.findViewById(R.id.layout_message).performClick();
        idle();
        PullToRefreshListView wrapper = (PullToRefreshListView) main.findViewById(R.id.list_message);
        ListView list = wrapper.getRefreshableView();
        // A pending friend request shows this text in its row.
        assertEquals("请求添加您为好友", ((TextView) view(list, "老王", R.id.tv_message)).getText().toString());

        // Accepting and refusing run as AsyncTasks. After finishTasks, the rebuilt row shows the
        // new status, and an accepted sender becomes my only friend.
        view(list, "老王", R.id.btn_accept).performClick();
        finishTasks();
        assertEquals("已接受", ((TextView) view(list, "老王", R.id.tv_status)).getText().toString());
        FriendAccessor f = me.getUserAccessor().getFriend(id(wang));
        assertTrue(f.friend().getIsFriend() && me.getUserAccessor().listFriends().size() == 1);
        view(list, "小张", R.id.btn_refuse).performClick();
        finishTasks();
        assertEquals("已拒绝", ((TextView) view(list, "小张", R.id.tv_status)).getText().toString());

        otherUser(newPhone(), "阿强", "司机").getUserAccessor().requestFriend(id(me), "");
        pull(wrapper);
        waitUntil(() -> row(list, "阿强") > 0);
        // After the pull, the badge counts only the one message that this sync added.
        assertEquals("1", ((TextView) main.findViewById(R.id.tv_message_indicator)).getText().toString());
        otherUser(newPhone(), "阿明", "厨师").getUserAccessor().requestFriend(id(me), "");
        pull(wrapper);
        waitUntil(() -> row(list, "阿明") > 0);
        // Senders are listed newest first.
        assertEquals(java.util.Arrays.asList("阿明", "阿强", "小张", "老王"), senders(list));

        list.performItemClick(null, row(list, "老王"), 0);
        assertEquals("老王", title(follow(main, ContactDetailActivity.class)));
        pullAndLeave(wrapper, controller);
    }

    @Test
    public void messageTypeDirectionAndStatusRules() throws Exception {
        Client me = signUp(newPhone(), "小李", "教师");
        Client a = otherUser(newPhone(), "阿甲", "医生");
        a.getUserAccessor().requestFriend(id(me), "");
        a.messageApi().messagesPost(id(me), "share", "");
        me.getUserAccessor().requestFriend(id(a), "");
        a.messageApi().messagesMessageIdActionActionPut(received(a, "friend").getId(), "refuse");
        me.syncAll(true);
        java.util.Map<String, MessageAccessor> byKind = new java.util.HashMap<>();
        for (MessageAccessor m : me.getUserAccessor().listMessages()) {
            // The key joins direction and type, such as "reqfriend". A later message with the same
            // key would replace an earlier one.
            byKind.put(m.message().getDirection() + m.message().getType(), m);
        }
        MessageAccessor friend = byKind.get("reqfriend"), share = byKind.get("reqshare"), ack = byKind.get("ackfriend");
        assertEquals(MessageType.FriendRequest, friend.getMessageType());
        assertEquals(MessageDirection.RequestDirection, friend.getMessageDirection());
        assertEquals(MessageStatus.Pending, friend.status());
        assertTrue(friend.acceptable());
        assertEquals(MessageType.ShareRequest, share.getMessageType());
        assertEquals(MessageDirection.RequestDirection, share.getMessageDirection());
        assertEquals(MessageType.FriendRequest, ack.getMessageType());
        assertEquals(MessageDirection.AckDirection, ack.getMessageDirection());
        assertEquals(MessageStatus.Refused, ack.status());
        assertFalse(ack.acceptable());
        // accept changes this accessor's status to Accpeted (the enum constant's own spelling),
        // after which the message can no longer be accepted.
        friend.accept();
        assertEquals(MessageStatus.Accpeted, friend.status());
        assertFalse(friend.acceptable());
    }
}
