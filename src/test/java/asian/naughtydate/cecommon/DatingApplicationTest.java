/*
 * Checks that the main screen starts message delivery and that delivery repeats on a timer. One
 * message is sent before the screen is built and a second one after it. The Robolectric clock is
 * then moved forward, and each step waits until the chat store and the message-list store both
 * hold the expected count. The final checks read the Message and ChatUserInfo tables and
 * MessageManager's unread count.
 */
package asian.naughtydate.cecommon;

import static org.junit.Assert.assertEquals;

import asian.naughtydate.TestSupport;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.RegisterResult;
import asian.naughtydate.cecommon.message.ChatMessageManager;
import asian.naughtydate.cecommon.message.LocalCache;
import asian.naughtydate.cecommon.message.MessageManager;
import asian.naughtydate.co.activity.MainActivity;
import asian.naughtydate.co.activity.Members;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** Message delivery: started with the main screen, repeated, feeding both message stores. */
@RunWith(RobolectricTestRunner.class)
public class DatingApplicationTest {

    @Before
    public void setUp() {
        TestSupport.start();
        // Runs after TestSupport.start, so each test begins without the cached user data of
        // whichever account an earlier test logged in.
        LocalCache.getInstance().clearUserData();
    }

    @Test
    public void deliveryRepeatsAndStoresEachMessageOnce() throws Exception {
        final RegisterResult her = TestSupport.register(CoreEnums.Gender.Female, 26);
        RegisterResult me = TestSupport.register(CoreEnums.Gender.Male, 30);
        // The first message goes out before the main screen exists, so waiting for it tests the
        // delivery that the screen starts when it is set up.
        Members.send(her, me.id, "one");
        // Members.send is given her registration, so the recipient is logged in again before the
        // app fetches anything on his behalf.
        TestSupport.logIn(me);
        Robolectric.buildActivity(MainActivity.class).setup();
        awaitMessages(her.id, 1);

        Members.send(her, me.id, "two");
        TestSupport.logIn(me);
        // Moving the clock 20 seconds lets the repeated delivery run; the second message can only
        // appear if delivery runs again after the first pass.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(20));
        // The chat store must hold exactly two, so a repeat that stored "one" a second time would
        // keep this wait from ever succeeding.
        awaitMessages(her.id, 2);
        // Rows ordered by MessageId come back joined with commas, so "one,two" checks the count,
        // the order and that neither message is a duplicate.
        assertEquals("one,two", Members.rows("select Content from Message where OtherSideUserId=? order by MessageId",
                String.valueOf(her.id)));
        // The chat-user row for the sender holds her id, as text, in its Name column.
        assertEquals(String.valueOf(her.id), Members.rows("select Name from ChatUserInfo where UserId=?", String.valueOf(her.id)));
        // Two messages from the same sender leave an unread count of 1.
        assertEquals(1, MessageManager.getInstance().getUnreadCount());
    }

    /** Both stores hold the conversation: the chat screen's and the message list's. */
    private static void awaitMessages(final long userId, final int count) throws Exception {
        TestSupport.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The chat store must match count exactly, which catches duplicates, while the
                // message list's first page (size 100) only needs to reach it.
                return ChatMessageManager.getInstance().getMessages(userId).size() == count
                        && MessageManager.getInstance().getMessages(userId, 1, 100).size() >= count;
            }
        });
    }
}
