package asian.naughtydate.co.activity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import asian.naughtydate.TestSupport;
import asian.naughtydate.cecommon.DatingApplication;
import asian.naughtydate.cecommon.data.ChatMessage;
import asian.naughtydate.cecommon.data.CoreEnums;
import asian.naughtydate.cecommon.data.MemberDetail;
import asian.naughtydate.cecommon.data.RegisterResult;
import asian.naughtydate.cecommon.message.ChatDbHelper;
import asian.naughtydate.cecommon.message.MessageManager;
import asian.naughtydate.cecommon.server.MessageRequests;
import asian.naughtydate.cecommon.server.ServerClient;
import asian.naughtydate.cecommon.server.UserRequests;

import java.util.List;
import java.util.concurrent.Callable;

/** Test helpers for the message jobs: other members acting on the stub server, delivery, the chat database. */
public final class Members {

    private Members() {
    }

    /** The member writes a text to another (and stays logged in). */
    public static void send(RegisterResult from, long to, String text) throws Exception {
        TestSupport.logIn(from);
        TestSupport.Result<MessageRequests.SendResult> sent = new TestSupport.Result<>();
        MessageRequests.sendMessage(to, text, CoreEnums.MessageContentType.Txt, sent, null);
        sent.await();
    }

    /** The member opens another's profile, which makes them a visitor. */
    public static void visit(RegisterResult from, long to) throws Exception {
        TestSupport.logIn(from);
        TestSupport.Result<MemberDetail> detail = new TestSupport.Result<>();
        UserRequests.getUserProfileWithBodyShows(to, detail, null);
        detail.await();
    }

    public static void heartMove(RegisterResult from, long to) throws Exception {
        TestSupport.logIn(from);
        TestSupport.Result<ServerClient.EmptyResult> done = new TestSupport.Result<>();
        UserRequests.heartMove(to, done, null);
        done.await();
    }

    /** What the server holds for the member, fetched as that member. */
    public static List<ChatMessage> received(RegisterResult who) throws Exception {
        TestSupport.logIn(who);
        TestSupport.Result<List<ChatMessage>> got = new TestSupport.Result<>();
        MessageRequests.getReceivedMessages(0, got, null);
        return got.await().value;
    }

    /** How many greetings (Chat messages) the member received from the given sender. */
    public static int greetings(RegisterResult to, long from) throws Exception {
        int count = 0;
        for (ChatMessage m : received(to)) {
            count += m.UserId == from && m.BehaviorType == CoreEnums.MessageBehaviorType.Chat.val() ? 1 : 0;
        }
        return count;
    }

    /** Logs the member in, starts delivery as the main screen does, and waits until the condition holds. */
    public static void deliverTo(RegisterResult me, Callable<Boolean> until) throws Exception {
        TestSupport.logIn(me);
        DatingApplication.getInstance().onMainPageCreated();
        TestSupport.await(until);
    }

    /** The first column of a query on the logged-in member's chat database, one string per row. */
    public static String rows(String sql, String... args) {
        SQLiteDatabase db = new ChatDbHelper().getReadableDatabase();
        Cursor c = db.rawQuery(sql, args);
        StringBuilder out = new StringBuilder();
        while (c.moveToNext()) {
            out.append(out.length() == 0 ? "" : ",").append(c.getString(0));
        }
        c.close();
        db.close();
        return out.toString();
    }

    /** The member's profile leaves the message cache and the chat database (as when its fetch brought none back). */
    public static void forget(long id) {
        SQLiteDatabase db = new ChatDbHelper().getWritableDatabase();
        db.delete("Member", "UserId=?", new String[]{String.valueOf(id)});
        db.close();
        MessageManager.getInstance().reload();
    }

    /** Lays a view tree out on a 480x800 screen, so lists and pagers create their rows. */
    public static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }
}
