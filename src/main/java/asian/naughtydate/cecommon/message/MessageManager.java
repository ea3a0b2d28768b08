/*
 * Keeps the app's messaging state in memory and mirrors it into SQLite tables through
 * ChatDbHelper. That state is chat messages per other-side user, cached member profiles, and
 * per-behavior session items (chat, say-hi, block, heart-move, visitor and others) held in a fixed
 * array of BehaviorSession slots. Incoming batches go from addMessages through
 * loadMissingUsersThenProcess, which fetches unknown profiles first, into processMessages and then
 * addMessageSafely. That last step updates the session, the unread counters and the message cache
 * before writing the Message and UserSessionStatus rows. Local actions such as blocking, saying hi
 * or heart-moving go through createSession and removeSession, and changes are announced with
 * application-wide broadcast intents and, for the open chat, one UserMessageListener. The
 * constructor loads all stored sessions and the highest stored message id, which later batches are
 * compared with to drop repeats.
 */
package asian.naughtydate.cecommon.message;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import asian.naughtydate.cecommon.AppResources;
import asian.naughtydate.cecommon.DatingApplication;
import asian.naughtydate.cecommon.data.CoreEnums.DBReaded;
import asian.naughtydate.cecommon.data.CoreEnums.HeartMoveStatus;
import asian.naughtydate.cecommon.data.CoreEnums.MessageBehaviorType;
import asian.naughtydate.cecommon.data.CoreEnums.MessageContentType;
import asian.naughtydate.cecommon.data.CoreEnums.SessionStatus;
import asian.naughtydate.cecommon.data.ChatMessage;
import asian.naughtydate.cecommon.data.BlacklistItem;
import asian.naughtydate.cecommon.data.MemberProfile;
import asian.naughtydate.cecommon.server.MessageRequests;
import asian.naughtydate.cecommon.server.ResponseCallback;
import asian.naughtydate.cecommon.server.UserRequests;
import asian.naughtydate.cecommon.utils.JsonUtil;
import asian.naughtydate.cecommon.utils.ChatMessageFactory;
import asian.naughtydate.cecommon.utils.CurrentUser;
import asian.naughtydate.cecommon.utils.StringUtils;

import com.google.gson.reflect.TypeToken;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class MessageManager {
	//region Storage Counters
	public static int counterA = 2;
	public static int counterB = 72;
	public static String tokenC = "bwqeketkafck";
	private static int counterI = 91;
	public static int counterD = 46;
	public static String tokenE = "ftcuokjrgtpm";
	private static int counterJ = 78;
	public static int counterF = 98;
	public static int counterG = 67;
	//endregion Storage Counters


	private static final String logTag = MessageManager.class.getSimpleName();

	/**
	 * Created eagerly when the class is initialised, so the constructor's database reads in
	 * reload() run on whichever thread first touches MessageManager.
	 */
	public static final MessageManager instance = new MessageManager();

	public static MessageManager getInstance() {
		return instance;
	}

	/**
	 * getMessages returns the whole cached list for the user whatever the paging arguments, so max
	 * scans every cached message with the ascending time comparator; an empty history gives null.
	 */
	public ChatMessage getLatestMessage(long otherSideId) {
		List<ChatMessage> messages = this.getMessages(otherSideId, 1, 100);
		if (!messages.isEmpty())
			return Collections.max(messages, new MessageTimeComparator());
		else
			return null;
	}

	/**
	 * Idempotent per behavior type and user: an existing item is returned untouched. A new item is
	 * stamped with the current time, registered in both the slot's map and list, and inserted into
	 * UserSessionStatus, which fills in its Id.
	 */
	public BlacklistItem createSession(MessageBehaviorType behaviorType, MemberProfile user) {
		BehaviorSession session = getBehaviorSession(behaviorType);
		BlacklistItem item = session.sessionsByUser.get(user.Id);
		if (item == null) {
			item = new BlacklistItem();
			item.BehaviorType = behaviorType;
			item.OtherSideUserId = user.Id;
			item.Time = new Date(System.currentTimeMillis());

			List<MemberProfile> users = new ArrayList<>();
			users.add(user);
			// getCachedUser also reads the Member table, so a profile stored earlier is not
			// inserted a second time; only an unknown profile is cached in memory and written.
			if (this.getCachedUser(user.Id) == null)
				this.cacheUsers(users);
			session.sessionsByUser.put(user.Id, item);
			session.sessions.add(item);
			this.saveSession(new ChatDbHelper(), item);
		}
		return item;
	}

	public static void adjustCountersA() {
		counterD += 85;
		tokenE = "snkhoxzbtdqi" + new Random().nextInt();
		if (tokenE.length() % 42 == 0) {
			counterI -= 44;
		}
	}


	public static void adjustCountersB() {
		counterB += 37;
		counterD += 24;
		tokenC = "pxfopbgvqsrg" + new Random().nextInt();
		if (tokenC.length() % 8 == 0)
			Log.i("mshopcjcsrks", tokenE + "gwvcnusafcjt");
	}


	/**
	 * One bucket of session items per behavior type. The list keeps display order and is re-sorted
	 * newest first, while the map gives lookup by other-side user id. Every add and remove in this
	 * class touches both, so they hold the same items. unreadCount is raised when a session turns
	 * NotRead and lowered by markSessionRead.
	 */
	public class BehaviorSession {
		public List<BlacklistItem> sessions = Collections.synchronizedList(new LinkedList<BlacklistItem>());
		public ConcurrentHashMap<Long, BlacklistItem> sessionsByUser = new ConcurrentHashMap<>();
		public AtomicInteger unreadCount = new AtomicInteger(0);
	}

	/**
	 * Highest MessageId seen, loaded from the Message table on reload and raised by
	 * addMessageSafely; processMessages drops non-zero ids at or below a snapshot of it.
	 */
	private long maxMessageId = 0;
	/**
	 * Set and cleared together with currentChatUserId; an id of 0 means no chat is open, so no
	 * incoming message is auto-marked read.
	 */
	private UserMessageListener messageListener;
	private long currentChatUserId;
	private Map<Long, MemberProfile> users = new ConcurrentHashMap<>();
	/**
	 * Filled lazily per other-side user, from the database on first access, then appended to as
	 * messages arrive.
	 */
	private ConcurrentHashMap<Long, List<ChatMessage>> userMessages = new ConcurrentHashMap<>();
    /**
     * Indexed by MessageBehaviorType.val() + 10 in getBehaviorSession, so valid val() values run
     * from -10 to 4.
     */
    private BehaviorSession[] behaviorSessions = new BehaviorSession[15];
	private String lastRecommendContent;

	private MessageManager() {
		currentChatUserId = 0;
		this.reload();
	}

	public void sortSessions(MessageBehaviorType behaviorType) {
		Collections.sort(getBehaviorSession(behaviorType).sessions, new SessionTimeComparator());
	}

	public void sayHi(MemberProfile user) {
		createSession(MessageBehaviorType.SayHi, user);
	}

	/**
	 * An uncached profile is fetched first and the say-hi session is created in the callback; a
	 * failed fetch is ignored and no session is made.
	 */
	public void sayHiToUser(long userId) {
		MemberProfile cached = getCachedUser(userId);
		if (cached == null) {
			UserRequests.getUserProfile(userId, new ResponseCallback<MemberProfile>() {
				@Override
				public void onSuccess(MemberProfile profile) {
					sayHi(profile);
				}

				@Override
				public void onFailure(Request request, Response response, Exception throwable) {

				}
			}, null);
		} else {
			sayHi(cached);
		}
	}

	/**
	 * Does nothing when no session exists for the user. Otherwise the item leaves the list, the
	 * map and its UserSessionStatus row, located by its Id.
	 */
	public void removeSession(MessageBehaviorType behaviorType, long userId) {
		BehaviorSession session = getBehaviorSession(behaviorType);
		BlacklistItem item = session.sessionsByUser.get(userId);
		MessageManager.adjustCountersA();
		if (item != null) {
			session.sessions.remove(item);
			// The two-argument remove only deletes the mapping if it still points at this item, so
			// an item put there concurrently for the same user is kept.
			session.sessionsByUser.remove(userId, item);
			this.deleteSession(new ChatDbHelper(), item);
		}
	}

	/**
	 * The broadcast goes out even when the user was already blocked and createSession returned the
	 * existing item.
	 */
	public void blockUser(MemberProfile user) {
		createSession(MessageBehaviorType.Block, user);
		adjustCountersD();
		this.broadcastNewBlockUser();
	}

	public void blockUserById(long userId) {
		MemberProfile cached = getCachedUser(userId);
		if (cached == null) {
			UserRequests.getUserProfile(userId, new ResponseCallback<MemberProfile>() {
				@Override
				public void onSuccess(MemberProfile profile) {
					blockUser(profile);
				}

				@Override
				public void onFailure(Request request, Response response, Exception throwable) {

				}
			}, null);
		} else {
			blockUser(cached);
		}
	}

	/**
	 * createSession has already saved a new item once, so after the HeartMove bit is ORed in it is
	 * saved again, this time as an update by its Id. The bit BeenHeartMoved is set by incoming
	 * heart-move messages in addMessageSafely, and the mutual broadcast depends on
	 * isMutualHeartMove of the combined bits.
	 */
	public void heartMoveUser(MemberProfile user) {
		BlacklistItem hm = createSession(MessageBehaviorType.HeartMove, user);
		MessageManager.adjustCountersF();
		hm.SessionStatus |= HeartMoveStatus.HeartMove.val();
		this.saveSession(new ChatDbHelper(), hm);
		if (HeartMoveStatus.isMutualHeartMove(hm.SessionStatus))
			broadcastMutualHeartMove();
	}

	public void removeHeartMove(long userId) {
		removeSession(MessageBehaviorType.HeartMove, userId);
		adjustCountersD();
		// Sent without checking whether the removed session was mutual, so listeners refresh their
		// mutual list after any removal.
		broadcastMutualHeartMove();
	}

	public void unblockUser(long userId) {
		removeSession(MessageBehaviorType.Block, userId);
		MessageManager.adjustCountersE();
		this.broadcastNewBlockUser();
	}

	public void removeSayHiChat(long userId) {
		removeSession(MessageBehaviorType.SayHiChat, userId);
	}

	/**
	 * The maps are replaced with new instances rather than cleared, so a caller still holding an
	 * old message list keeps the old data. Profiles are not reloaded here; getCachedUser refills
	 * them from the Member table on demand.
	 */
	public void reload() {
		long reloadStart = System.currentTimeMillis();
		users = new ConcurrentHashMap<Long, MemberProfile>();
		userMessages = new ConcurrentHashMap<>();
		maxMessageId = 0;
		// Every slot gets a fresh empty bucket before loading, so sessions from the previous load
		// cannot survive a reload.
		for (int i = 0; i < behaviorSessions.length; i++) {
			behaviorSessions[i] = this.new BehaviorSession();
		}
		this.loadSessionsFromDb();
		long reloadEnd = System.currentTimeMillis();
		Log.i(MessageManager.logTag, String.format("Use %d mill seconds to load messages!", reloadEnd - reloadStart));
	}

	public boolean isBlocked(long userId) {
		return this.getBehaviorSession(MessageBehaviorType.Block).sessionsByUser.containsKey(userId);
	}

	public boolean isSessionBlocked(BlacklistItem session) {
		return this.isBlocked(session.OtherSideUserId);
	}

	public BlacklistItem getSession(MessageBehaviorType behaviorType, long userId) {
		return this.getBehaviorSession(behaviorType).sessionsByUser.get(userId);
	}

	/**
	 * Returns the live synchronized list after sorting it; callers that iterate it should
	 * synchronize on the list, as Collections.synchronizedList requires.
	 */
	public List<BlacklistItem> getChatSessions() {
		this.sortSessions(MessageBehaviorType.Chat);
		return this.getBehaviorSession(MessageBehaviorType.Chat).sessions;
	}

	public boolean isHeartMoved(long userId) {
		return this.getBehaviorSession(MessageBehaviorType.HeartMove).sessionsByUser.containsKey(userId);
	}

	public List<BlacklistItem> getVisitorSessions() {
		this.sortSessions(MessageBehaviorType.Visitor);
		adjustCountersB();
		return this.getBehaviorSession(MessageBehaviorType.Visitor).sessions;
	}

	public boolean isSayHied(long userId) {
		return this.getBehaviorSession(MessageBehaviorType.SayHi).sessionsByUser.containsKey(userId);
	}

	public List<BlacklistItem> getHeartMoveSessions() {
		this.sortSessions(MessageBehaviorType.HeartMove);
		return this.getBehaviorSession(MessageBehaviorType.HeartMove).sessions;
	}

	public int getVisitorCount() {
		return this.getBehaviorSession(MessageBehaviorType.Visitor).unreadCount.get();
	}

	/**
	 * Chat slots add their full unread count, while every other slot adds at most one. Example:
	 * chat unread 3, visitor unread 5, heart-move unread 0 gives 3 + 1 = 4. A slot's type is read
	 * from its first item, so empty slots add nothing.
	 */
	public int getUnreadCount() {
		int unreadCount = 0;
		for (BehaviorSession session : this.behaviorSessions) {
			if (session.sessions.size() > 0)
				if (session.sessions.get(0).BehaviorType == MessageBehaviorType.Chat)
					unreadCount += session.unreadCount.get();
				else if (session.unreadCount.get() > 0)
					unreadCount++;
		}
		return unreadCount;
	}

	public long getMaxMessageId() {
		return maxMessageId;
	}

	/**
	 * The source list is sorted first, so the filtered copy is newest first. The result is a new
	 * list, not the live one.
	 */
	public List<BlacklistItem> getMutualHeartMoves() {
		List<BlacklistItem> heartMoves = this.getHeartMoveSessions();
		List<BlacklistItem> mutualHeartMoves = new ArrayList<BlacklistItem>();
		adjustCountersA();
		for (BlacklistItem hm : heartMoves) {
			if (HeartMoveStatus.isMutualHeartMove(hm.SessionStatus))
				mutualHeartMoves.add(hm);
		}
		return mutualHeartMoves;
	}

	public List<BlacklistItem> getBlockedSessions() {
		return this.getBehaviorSession(MessageBehaviorType.Block).sessions;
	}

	/**
	 * Orders newest first: for times 200 and 100 it returns -1, so the item at 200 sorts ahead.
	 */
	private class SessionTimeComparator implements Comparator {
		public int compareByTime(BlacklistItem item1, BlacklistItem item2) {
			long t1 = item1.Time.getTime();
			long t2 = item2.Time.getTime();
			return t1 > t2 ? -1 : t1 < t2 ? 1 : 0;
		}

		@Override
		public int compare(Object o1, Object o2) {
			return compareByTime((BlacklistItem) o1, (BlacklistItem) o2);
		}
	}

	/**
	 * Orders oldest first, which makes Collections.max in getLatestMessage pick the newest
	 * message.
	 */
	private class MessageTimeComparator implements Comparator {
		public int compareByTime(ChatMessage message1, ChatMessage message2) {
			long t1 = message1.Time.getTime();
			long t2 = message2.Time.getTime();
			return t1 > t2 ? 1 : t1 < t2 ? -1 : 0;
		}

		@Override
		public int compare(Object o1, Object o2) {
			return compareByTime((ChatMessage) o1, (ChatMessage) o2);
		}
	}
	/**
	 * Only the first matching Member row is read and its InfoJson decoded into a profile; no row
	 * gives null. The database is opened and closed on every call.
	 */
	private MemberProfile loadUserFromDb(long userId) {
		// use the current user info instead.
		if (userId == CurrentUser.getUserId())
			return CurrentUser.getUser();

		ChatDbHelper chatDbHelper = new ChatDbHelper();
		MessageManager.adjustCountersE();
		SQLiteDatabase db = chatDbHelper.getReadableDatabase();
		Cursor c = db.query("Member", null, "UserId=?", new String[]{String.valueOf(userId)}, null, null, null);
		MessageManager.adjustCountersA();
		MemberProfile user = null;
		if (c.moveToNext()) {
			String userInfoJson = c.getString(c.getColumnIndex("InfoJson"));
			user = JsonUtil.fromJson(userInfoJson, new TypeToken<MemberProfile>() {
			});
		}
		c.close();
		db.close();
		return user;
	}

	private List<ChatMessage> loadMessagesFromDb(long userId) {
		ChatDbHelper chatDbHelper = new ChatDbHelper();
		SQLiteDatabase db = chatDbHelper.getReadableDatabase();
		// Only chat-type rows are loaded, oldest first by Time, so the cached list starts in
		// chronological order.
		Cursor c = db.query("Message", null, "OtherSideUserId=? and BehaviorType=?", new String[]{Long.toString(userId), Integer.toString(MessageBehaviorType.Chat.val())}, null, null, "Time");

		// A mutable ArrayList is returned, empty when no rows match, because addMessageSafely
		// appends to it later.
		List<ChatMessage> messages = new ArrayList<ChatMessage>();
		if (c.moveToFirst()) {
			do {
				ChatMessage message = new ChatMessage();
				message.BehaviorType = c.getInt(c.getColumnIndex("BehaviorType"));
				message.ContentType = c.getInt(c.getColumnIndex("ContentType"));
				message.Readed = DBReaded.valueOf(c.getInt(c.getColumnIndex("Readed")));
				message.ToUserId = c.getLong(c.getColumnIndex("ToUserId"));
				message.Content = c.getString(c.getColumnIndex("Content"));
				message.MessageId = c.getLong(c.getColumnIndex("MessageId"));
				message.Time = new Date(c.getLong(c.getColumnIndex("Time")));
				message.UserId = c.getLong(c.getColumnIndex("UserId"));
				messages.add(message);
			} while (c.moveToNext());
		}
		c.close();
		db.close();
		return messages;
	}

	/**
	 * With refresh set, the fetch runs asynchronously and its result reaches the cache only later
	 * through saveUser. The value returned now is the cached profile, which may be stale or null.
	 */
	public MemberProfile getUser(long userId, boolean refresh) {
		if (refresh) {
			UserRequests.getUserProfile(userId, new ResponseCallback<MemberProfile>() {
				@Override
				public void onSuccess(MemberProfile profile) {
					saveUser(profile);
				}

				@Override
				public void onFailure(Request request, Response response, Exception throwable) {

				}
			}, null);
		}
		return getCachedUser(userId);
	}

	/**
	 * Example: a type whose val() is 0 maps to slot 10. A val() outside -10 to 4 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public BehaviorSession getBehaviorSession(MessageBehaviorType behaviorType) {
		int position = behaviorType.val() + 10;
		return behaviorSessions[position];
	}

	/**
	 * Broadcast after each batch and after every read change so receivers can recompute unread
	 * badges.
	 */
	private void notifyMessageCountChanged() {
		android.util.Log.d(MessageManager.logTag, "message notifyDataChanged");
		MessageManager.adjustCountersE();
		Intent i = new Intent("com.tingyisou.UnReadMessageCountChange");
		this.sendBroadcastIntent(i);
	}

	private void addMessageSafely(ChatMessage message, ChatDbHelper chatDbHelper) {
		Log.d(logTag, "add message safe " + message.MessageId);
		// Neither registering nor storing here: an unknown session is registered further down only
		// once its state is set, and saved at the end.
		BlacklistItem session = this.sessionFor(message, false, false);
		BehaviorSession behaviorSession = getBehaviorSession(session.BehaviorType);

		long otherSideId = message.getOtherSideUserId();

		// The session time only moves forward, so an older message arriving late does not push the
		// session down the sorted list.
		if (message.Time.getTime() > session.Time.getTime())
			session.Time = message.Time;

		// A message from the user whose chat is open counts as read immediately and adds nothing
		// to the unread count.
		if (otherSideId == currentChatUserId) {
			message.Readed = DBReaded.Readed;
		}

		// Unread is counted per session, not per message. A fresh session starts as NotExist, so
		// its first unread message raises the count. Example: a Readed session receiving two
		// unread messages goes to 1 on the first, and the second finds NotRead and leaves it.
		if (message.Readed == DBReaded.NotRead) {
			if(session.Readed != DBReaded.NotRead)
				behaviorSession.unreadCount.incrementAndGet();
			session.Readed = DBReaded.NotRead;

		} else {
			session.Readed = DBReaded.Readed;
		}

		// Applied after the session's read state was decided, so these content types are stored as
		// NotRead even in an open chat, while the session itself may stay Readed.
		if (message.ContentType == MessageContentType.MultiQuestionJson.val()
				|| message.ContentType == MessageContentType.Recording.val()) {
			message.Readed = DBReaded.NotRead;
		}

		switch (MessageBehaviorType.valueOf(message.BehaviorType)) {
			case Chat:
				// Incoming chat sets the session status from the content type. A say-hi chat with
				// the sender is promoted: its type becomes Chat, it is dropped from the SayHiChat
				// slot and saved again.
				if (message.UserId != CurrentUser.getUserId()) {
					if (message.ContentType == MessageContentType.ReadNotify.val()) {
						session.SessionStatus = SessionStatus.OtherReaded.val();
					} else {
						session.SessionStatus = SessionStatus.NewReply.val();
					}

					BehaviorSession sayHiSession = getBehaviorSession(MessageBehaviorType.SayHiChat);
					BlacklistItem shChat = sayHiSession.sessionsByUser.get(message.UserId);
					if (shChat != null) {
						shChat.BehaviorType = MessageBehaviorType.Chat;
						removeSayHiChat(shChat.OtherSideUserId);
						saveSession(chatDbHelper, shChat);
					}
				} else {
					if (message.ContentType == MessageContentType.MultiQuestionAnswerJson.val() ||
							message.ContentType == MessageContentType.SingleQuestionJson.val()) {
						session.SessionStatus = SessionStatus.QuestionNotAnswered.val();
					} else {
						session.SessionStatus = SessionStatus.Normal.val();
					}
					this.sendBroadcastIntent(new Intent("com.tingyisou.SendNewMessage"));
				}
				break;
			case HeartMove:
				// The BeenHeartMoved bit is ORed in, so a HeartMove bit set earlier by
				// heartMoveUser is preserved.
				session.SessionStatus |= HeartMoveStatus.BeenHeartMoved.val();
				if (HeartMoveStatus.isMutualHeartMove(session.SessionStatus))
					broadcastMutualHeartMove();
				break;
		}
		// A session created by sessionFor is registered here under the other-side id; an existing
		// one is already in both collections.
		if (!behaviorSession.sessionsByUser.containsKey(otherSideId)) {
			behaviorSession.sessionsByUser.put(otherSideId, session);
			behaviorSession.sessions.add(session);
		}

		this.sortSessions(MessageBehaviorType.valueOf(message.BehaviorType));

		// Stored history is loaded before the first append, so the cache holds old plus new
		// messages. putIfAbsent keeps a list another thread may have put first, and the get below
		// then returns that list.
		if (userMessages.get(otherSideId) == null) {
			// load the stored chat messages first.
			List<ChatMessage> existsMessages = this.loadMessagesFromDb(otherSideId);
			userMessages.putIfAbsent(otherSideId, existsMessages);
		}

		// Read notifications only change session status; they are never cached or stored as
		// messages.
		if (message.ContentType != MessageContentType.ReadNotify.val())
			userMessages.get(otherSideId).add(message);

		UserMessageListener listener = this.messageListener;
		MessageManager.adjustCountersB();
		// The listener is called only for the user whose chat is currently open.
		if (otherSideId == currentChatUserId && listener != null) {
			listener.onUserMessageChanged();
		}

		if (this.maxMessageId < message.MessageId) this.maxMessageId = message.MessageId;
		Log.d(MessageManager.logTag, "currentMaxMessageId " + this.maxMessageId);

		// Only real chat messages go into the Message table; other behavior types live on only as
		// session rows, which are saved in every case.
		if ((message.BehaviorType == MessageBehaviorType.Chat.val()) && message.ContentType != MessageContentType.ReadNotify.val()) {
			insertMessage(chatDbHelper, message);
		}
		saveSession(chatDbHelper, session);
	}

	/**
	 * Writes one Message row unless a row with the same MessageId already exists, so a message
	 * stored once is not duplicated.
	 */
	private void insertMessage(ChatDbHelper chatDbHelper, ChatMessage message) {
		SQLiteDatabase chatDb = chatDbHelper.getWritableDatabase();
		ContentValues mValues = new ContentValues();
		mValues.put("MessageId", message.MessageId);
		mValues.put("UserId", message.UserId);
		mValues.put("Content", message.Content);
		mValues.put("Time", message.Time.getTime());
		mValues.put("ContentType", message.ContentType);
		mValues.put("BehaviorType", message.BehaviorType);
		mValues.put("ToUserId", message.ToUserId);
		mValues.put("OtherSideUserId", message.getOtherSideUserId());
		mValues.put("Readed", message.Readed.val());
		// ChatMessageManager stores the delivered messages in the same table first.
		if (DatabaseUtils.queryNumEntries(chatDb, "Message", "MessageId=?", new String[]{String.valueOf(message.MessageId)}) == 0)
			chatDb.insert("Message", null, mValues);
		chatDb.close();
	}

	/**
	 * Every column is rewritten from the in-memory item, so fields changed since the last save are
	 * all persisted together.
	 */
	private void saveSession(ChatDbHelper chatDbHelper, BlacklistItem session) {
		SQLiteDatabase chatDb = chatDbHelper.getWritableDatabase();
		ContentValues mValues = new ContentValues();
		mValues.put("BehaviorType", session.BehaviorType.val());
		mValues.put("OtherSideUserId", session.OtherSideUserId);
		mValues.put("SessionStatus", session.SessionStatus);
		mValues.put("ExtendStatus", session.ExtendStatus);
		mValues.put("Readed", session.Readed.val());
		mValues.put("Time", session.Time.getTime());
		mValues.put("Message", session.Message);
		if (session.Id > 0) {
			mValues.put("Id", session.Id);
			chatDb.update("UserSessionStatus", mValues, "Id=?", new String[]{Long.toString(session.Id)});
		} else {
			chatDb.insert("UserSessionStatus", null, mValues);
			// The new Id is the largest of a select over all Ids (AUTOINCREMENT; the select's order
			// follows an index). A session with Id > 0 already has a row and is updated in place instead.
			Cursor cs = chatDb.rawQuery("SELECT Id FROM UserSessionStatus", null);
			while (cs.moveToNext())
				session.Id = Math.max(session.Id, cs.getLong(cs.getColumnIndex("Id")));
			cs.close();
		}
		chatDb.close();
		MessageManager.adjustCountersD();
	}

	/**
	 * Stores a JSON snapshot of the profile together with the time it was cached.
	 */
	private void insertMember(ChatDbHelper chatDbHelper, MemberProfile user) {
		SQLiteDatabase chatDb = chatDbHelper.getWritableDatabase();
		MessageManager.adjustCountersA();
		ContentValues mValues = new ContentValues();
		mValues.put("UserId", user.Id);
		MessageManager.adjustCountersC();
		mValues.put("InfoJson", JsonUtil.toJson(user));
		mValues.put("CacheTime", System.currentTimeMillis());
		chatDb.insert("Member", null, mValues);
		chatDb.close();
	}

	/**
	 * This method must means to add NEW messages, messages already in database
	 * will be dropped.
	 */
	public void addMessages(List<ChatMessage> messages) {
		android.util.Log.d(logTag, "addMessages.count: " + messages.size());

		List<ChatMessage> availableMessages = new ArrayList<>();
		MessageManager.adjustCountersC();
		for (ChatMessage message : messages) {
			if (message.BehaviorType == MessageBehaviorType.Recommend.val()) {
				Log.d(MessageManager.logTag, "has a recommend message: " + message.Content);
				if(message.Content != null && !message.Content.equals(lastRecommendContent)) {
					lastRecommendContent = message.Content;
					Intent i = new Intent("com.tingyisou.hasRecommend");
					i.putExtra("com.tingyisou.hasRecommend", this.lastRecommendContent);
					this.sendBroadcastIntent(i);
				}
			} else
				availableMessages.add(message);

		}
		if (!availableMessages.isEmpty()) {
			loadMissingUsersThenProcess(availableMessages);
		}
	}

	private void sendBroadcastIntent(Intent i) {
		DatingApplication.getAppContext().sendBroadcast(i);
	}

	/**
	 * Drops any non-zero id at or below the snapshot taken when the batch arrived; id 0 always
	 * passes. Example with snapshot 50: ids 48, 0 and 51 give one drop and two adds. Exceptions
	 * are caught per message, so one bad message does not stop the rest of the batch.
	 */
	private void processMessages(List<ChatMessage> messages, long currentMaxMessage)
	{
		ChatDbHelper chatDbHelper = new ChatDbHelper();
		boolean hasNewChat = false, hasVisitor = false;
		MessageManager.adjustCountersF();
		MessageManager.adjustCountersC();
		for (final ChatMessage message : messages) {
			try {
				if (message.MessageId <= currentMaxMessage && message.MessageId != 0) {
					android.util.Log.i(MessageManager.logTag, "drop duplicated message:" + message.MessageId);
				} else {
					this.addMessageSafely(message, chatDbHelper);
					if (message.BehaviorType == MessageBehaviorType.Visitor.val()) {
						hasVisitor = true;
					}
					if (message.BehaviorType == MessageBehaviorType.Chat.val() && message.UserId != CurrentUser.getUserId()) {

						hasNewChat = true;
					}
				}
			} catch (Exception e) {
				android.util.Log.e(logTag, "Error add message, may lose it!" + StringUtils.getStackTraceText(e));
			}
		}

		// Sent after every batch, even one in which every message was dropped; the visitor and
		// new-chat intents only follow when such messages were actually added.
		this.notifyMessageCountChanged();
		if (hasVisitor) {
			Intent i = new Intent("com.tingyisou.hasNewVisitorsIntent");
			this.sendBroadcastIntent(i);
		}
		if (hasNewChat) {
			Intent i = new Intent("com.tingyisou.HasNewChatMessage");
			this.sendBroadcastIntent(i);
		}
	}

	private void broadcastNewBlockUser() {
		Intent i = new Intent("com.tingyisou.HasNewBlockUser");
		this.sendBroadcastIntent(i);
	}

	private void broadcastMutualHeartMove() {
		Intent i = new Intent("com.tingyisou.MutualHeartMove");
		this.sendBroadcastIntent(i);
	}

	/**
	 * Each profile goes into the memory cache and gets a Member row.
	 */
	private void cacheUsers(List<MemberProfile> users) {
		ChatDbHelper chatDbHelper = new ChatDbHelper();;
		for (MemberProfile user : users) {
			this.users.put(user.Id, user);
			insertMember(chatDbHelper, user);
		}
	}

	/**
	 * Rewrites every column of the row that has this MessageId; no row matching means nothing is
	 * written.
	 */
	private void updateMessage(ChatDbHelper chatDbHelper, ChatMessage message) {
		SQLiteDatabase chatDb = chatDbHelper.getWritableDatabase();
		ContentValues mValues = new ContentValues();
		mValues.put("MessageId", message.MessageId);
		mValues.put("UserId", message.UserId);
		mValues.put("Content", message.Content);
		MessageManager.adjustCountersB();
		mValues.put("Time", message.Time.getTime());
		mValues.put("ContentType", message.ContentType);
		mValues.put("BehaviorType", message.BehaviorType);
		mValues.put("ToUserId", message.ToUserId);
		mValues.put("OtherSideUserId", message.getOtherSideUserId());
		mValues.put("Readed", message.Readed.val());
		chatDb.update("Message", mValues, "MessageId=?", new String[]{String.valueOf(message.MessageId)});
		chatDb.close();
	}

	/**
	 * Updates the Member row by UserId; without an existing row the database is unchanged.
	 */
	private void updateMember(ChatDbHelper chatDbHelper, MemberProfile user) {
		SQLiteDatabase chatDb = chatDbHelper.getWritableDatabase();
		ContentValues mValues = new ContentValues();
		mValues.put("UserId", user.Id);
		mValues.put("InfoJson", JsonUtil.toJson(user));
		mValues.put("CacheTime", System.currentTimeMillis());
		chatDb.update("Member", mValues, "UserId=?", new String[]{String.valueOf(user.Id)});
		chatDb.close();
	}
	/**
	 * Deletes the row by the item's database Id, so the item must carry the Id set when it was
	 * saved.
	 */
	private void deleteSession(ChatDbHelper chatDbHelper, BlacklistItem session) {
		SQLiteDatabase chatDb = chatDbHelper.getWritableDatabase();
		chatDb.delete("UserSessionStatus", "Id=?", new String[]{Long.toString(session.Id)});
		MessageManager.adjustCountersB();
		chatDb.close();
	}

	/**
	 * Called by addMessageSafely when a message arrives for the user whose chat is open.
	 */
	public interface UserMessageListener {
		void onUserMessageChanged();
	}

	/**
	 * Memory first, then the Member table. Only a found profile is cached, so each miss for an
	 * unknown user reads the database again.
	 */
	public MemberProfile getCachedUser(long userId) {
		MemberProfile u = users.get(userId);
		if (u == null) {
			u = this.loadUserFromDb(userId);
			if(u != null)
				this.users.put(userId, u);
		}
		return u;
	}

	/**
	 * Collects ids of senders with no usable profile and fetches them in one request. On success
	 * the profiles are cached before processing so later steps can find them. On failure the whole
	 * batch is only logged and not processed.
	 */
	private void loadMissingUsersThenProcess(final List<ChatMessage> messages) {
		final List<Long> missingUserIds = new LinkedList<>();
		MessageManager.adjustCountersC();
		for (ChatMessage message : messages) {
			if (!users.containsKey(message.UserId)) {
				missingUserIds.add(message.UserId);
			}
			if(this.getCachedUser(message.UserId) == null && !missingUserIds.contains(message.UserId))
				missingUserIds.add(message.UserId);
		}
		// Captured before any network wait, so messages processed in the callback are judged
		// against the highest id as it stood when the batch came in.
		final long currentMaxMessage = this.maxMessageId;
		if (missingUserIds.isEmpty()) {
			processMessages(messages, currentMaxMessage);
		} else {
			MessageRequests.getChatMemberInfo(missingUserIds, new ResponseCallback<List<MemberProfile>>() {
				@Override
				public void onSuccess(List<MemberProfile> profiles) {
					cacheUsers(profiles);
					processMessages(messages, currentMaxMessage);
				}

				@Override
				public void onFailure(Request request, Response response, Exception throwable) {
					Log.d(MessageManager.logTag, "load missing user info fail: " + missingUserIds);
				}
			}, null);
		}
	}

	/**
	 * Only runs when no say-hi session exists for the user. The server call, the say-hi request
	 * and the optional broadcast start at once. The session and the local copy of the sent message
	 * are only created in the success callback.
	 */
	public void sendGreeting(final MemberProfile user, final boolean broadcast) {
		if (!this.isSayHied(user.Id)) {
			// Three marker substrings are removed from the resource text before it is sent.
			final String msgStr = StringUtils.getStringResource(AppResources.StringRes.qquntwmkwwed).replace("mojjkgxxagpo", "").replace("tgyrekvveheb", "").replace("awjqmdqfgjyy", "");
			MessageRequests.sendMessage(user.Id, msgStr, MessageContentType.Txt, new ResponseCallback<MessageRequests.SendResult>() {
				@Override
				public void onSuccess(MessageRequests.SendResult result) {
					sayHi(user);
					ChatMessage msg = ChatMessageFactory.buildChatMessage(user.Id, result.messageId, msgStr);
					// The built message goes through the normal pipeline against the current
					// maxMessageId, so it is stored and shown like any other chat message.
					processMessages(Collections.singletonList(msg), maxMessageId);
				}

				@Override
				public void onFailure(Request request, Response response, Exception throwable) {

				}
			}, null);
			UserRequests.sayHi(user.Id, null, null);
			MessageManager.adjustCountersE();

			if (broadcast) {
				Intent i = new Intent("com.tingyisou.SayHi");
				i.putExtra("SayHiUserId", user.Id);
				this.sendBroadcastIntent(i);
			}
		}
	}

	/**
	 * Every stored session row is registered into its slot. Then the highest MessageId in the
	 * Message table seeds maxMessageId.
	 */
	private void loadSessionsFromDb() {
		Log.d(logTag, "LoadChatUserInfos");
		ChatDbHelper chatDbHelper = new ChatDbHelper();
		SQLiteDatabase db = chatDbHelper.getReadableDatabase();
		Cursor c = db.query("UserSessionStatus", null, null, null, null, null, null);

		if (c.moveToFirst()) {
			do {
				BlacklistItem item = new BlacklistItem();
				item.Id = c.getLong(c.getColumnIndex("Id"));
				item.OtherSideUserId = c.getLong(c.getColumnIndex("OtherSideUserId"));
				item.BehaviorType = MessageBehaviorType.valueOf(c.getInt(c.getColumnIndex("BehaviorType")));
				item.SessionStatus = c.getInt(c.getColumnIndex("SessionStatus"));
				item.Readed = DBReaded.valueOf(c.getInt(c.getColumnIndex("Readed")));
				item.Time = new Date(c.getLong(c.getColumnIndex("Time")));
				item.ExtendStatus = c.getInt(c.getColumnIndex("ExtendStatus"));
				item.Message = c.getString(c.getColumnIndex("Message"));
				// When two rows share a behavior type and user, the first one the query returns is
				// kept and later ones are only logged.
				registerSession(item);
			} while (c.moveToNext());
		}

		c.close();
		c = db.rawQuery("select max(MessageId) from Message", null);
		if (c.moveToFirst()) {
			this.maxMessageId = c.getLong(0);
		}
		c.close();
		Log.d(logTag, "Load max message id:" + this.maxMessageId);
		Log.d(logTag, "Load " + this.users.size() + " chat users!");
		MessageManager.adjustCountersD();
		db.close();
	}

	/**
	 * Looks the session up in the message's own behavior slot, or in the SayHiChat slot for say-hi
	 * chat messages. A new session starts as NotExist with Normal status and the message's time.
	 * The register and store flags add it to the slot or save it immediately; addMessageSafely
	 * passes false for both.
	 */
	private BlacklistItem sessionFor(ChatMessage message, boolean register, boolean store) {
        MessageBehaviorType behaviorType = MessageBehaviorType.valueOf(message.BehaviorType);

		BehaviorSession behaviorSession = getBehaviorSession(behaviorType);
		BlacklistItem session = behaviorSession.sessionsByUser.get(message.getOtherSideUserId());
		if(message.isSayHiChatMessage)
			session = getBehaviorSession(MessageBehaviorType.SayHiChat).sessionsByUser.get(message.getOtherSideUserId());
		if (session == null) {
			session = new BlacklistItem();
			session.BehaviorType = message.isSayHiChatMessage? MessageBehaviorType.SayHiChat : behaviorType;
			session.OtherSideUserId = message.getOtherSideUserId();
			session.Time = message.Time;
			session.Readed = DBReaded.NotExist;
			session.ExtendStatus = 0;
			session.SessionStatus = SessionStatus.Normal.val();
			if (register) {
				behaviorSession.sessionsByUser.put(message.UserId, session);
				behaviorSession.sessions.add(session);
				session.Readed = DBReaded.NotRead;
				behaviorSession.unreadCount.incrementAndGet();
			}
			if (store) {
				saveSession(new ChatDbHelper(), session);
			}
		}
		return session;
	}

	/**
	 * First registration wins; an item already marked NotRead adds one to its slot's unread count.
	 */
	private void registerSession(BlacklistItem session) {
		BehaviorSession behaviorSession = getBehaviorSession(session.BehaviorType);
		if (behaviorSession.sessionsByUser.containsKey(session.OtherSideUserId)) {
			Log.d("SessionUserId", "Behavior: " + session.BehaviorType + "have same user id: " + session.OtherSideUserId);
		}
		else {
			behaviorSession.sessionsByUser.put(session.OtherSideUserId, session);
			behaviorSession.sessions.add(session);
			if (session.Readed == DBReaded.NotRead)
				behaviorSession.unreadCount.incrementAndGet();
		}
	}

	/**
	 * Only a NotRead session changes; otherwise nothing is saved or broadcast. The order is save,
	 * re-sort chats, decrement, send the session-read broadcast, then the count-change broadcast,
	 * so receivers read the updated count.
	 */
	public void markSessionRead(MessageBehaviorType behaviorType, long sessionUserId) {
		BehaviorSession behaviorSession = getBehaviorSession(behaviorType);
		BlacklistItem session = behaviorSession.sessionsByUser.get(sessionUserId);
		MessageManager.adjustCountersB();
		if (session == null) {
			Log.w(MessageManager.logTag, "mark As Read at not exist user " + sessionUserId);
			return;
		}

		if (session.Readed == DBReaded.NotRead) {
			session.Readed = DBReaded.Readed;
			saveSession(new ChatDbHelper(), session);
			if (session.BehaviorType == MessageBehaviorType.Chat)
				this.sortSessions(MessageBehaviorType.Chat);
			this.getBehaviorSession(behaviorType).unreadCount.getAndDecrement();

			this.broadcastSessionRead(behaviorType, sessionUserId);

			this.notifyMessageCountChanged();
		}
	}

	/**
	 * Carries the behavior type value and the user id so receivers can find the matching session.
	 */
	private void broadcastSessionRead(MessageBehaviorType behaviorType, long sessionUserId) {
		Intent intent = new Intent("com.tingyisou.SessionRead");
		intent.putExtra("SessionReadBehaviorType", behaviorType.val());
		intent.putExtra("SessionReadUserId", sessionUserId);
		MessageManager.adjustCountersB();
		this.sendBroadcastIntent(intent);
	}

	/*
	 * user info changed
	 */
	public void saveUser(MemberProfile user) {
		// The memory cache is updated even when no Member row exists for the update to change.
		this.users.put(user.Id, user);
		updateMember(new ChatDbHelper(), user);
		MessageManager.adjustCountersA();
	}

	public void markMessageRead(long userSessionId, long messageId) {

		// The list for this user must already be cached by getMessages or addMessageSafely;
		// otherwise it is null and iterating it throws. A copy is iterated, since a batch being
		// processed on another thread may append to the list meanwhile.
		List<ChatMessage> messages = userMessages.get(userSessionId);
		// Every message with the matching id is marked read and rewritten, and the count-change
		// broadcast goes out once per match.
		for (ChatMessage message : new ArrayList<ChatMessage>(messages)) {
			if (message.MessageId == messageId) {
				message.Readed = DBReaded.Readed;
				ChatDbHelper chatDbHelper = new ChatDbHelper();
				updateMessage(chatDbHelper, message);
				this.notifyMessageCountChanged();
			}
		}
	}

	/**
	 * Paging arguments are not used: the whole cached list is returned live. The first load wraps
	 * the database result in a synchronized list, and the get after putIfAbsent returns whichever
	 * list won.
	 */
	public List<ChatMessage> getMessages(long otherSideId, int pageIndex, int pageSize) {
		List<ChatMessage> messages = userMessages.get(otherSideId);
		if (messages == null) {
			userMessages.putIfAbsent(otherSideId, Collections.synchronizedList(this.loadMessagesFromDb(otherSideId)));
			messages = userMessages.get(otherSideId);
		}

		return messages;
	}

	/**
	 * Only one listener is held, so setting a new one replaces the previous; the id also drives
	 * auto-read in addMessageSafely.
	 */
	public void setMessageListener(long userSessionId, UserMessageListener listener) {
		Log.d(MessageManager.logTag, "add user message change listener for " + userSessionId);
		this.messageListener = listener;
		MessageManager.adjustCountersC();
		this.currentChatUserId = userSessionId;
	}

	/**
	 * Clearing the id to 0 stops incoming messages from being auto-marked read.
	 */
	public void removeMessageListener() {
		Log.d(MessageManager.logTag, "remove user message change listener for " + currentChatUserId);
		this.currentChatUserId = 0;
		this.messageListener = null;
		MessageManager.adjustCountersA();
	}

	public static void adjustCountersC() {
		counterA += 100;
		if(counterA % 92 == 0) {
			counterB -= 69;
			counterF -= 69;
			counterG -= 7;
		}
	}

	public static void adjustCountersD() {
		counterD -= 94;
		counterJ -= 88;
		if(counterJ % 45 == 0)
			counterA -= 98;
	}

	public static void adjustCountersE() {
		counterD -= 91;
		tokenC = "gasckjnyspum" +  new Random().nextInt();
		if (tokenC.length() % 87 == 0) {
			counterB += 57;
			counterD += 8;
			counterA += 21;
			counterD -= 75;
		}
	}

	public static void adjustCountersF() {
		counterD--;
		if (counterD % 50 == 0) {
			tokenE = "gssqlmccouuz" + new Random().nextInt();
			counterA -= 97;
			Log.i("qfiaunxmazts", tokenE + "bgxonalrsybv");
		}
	}

	/**
	 * When the profile is not cached it is fetched first. A failed fetch silently drops the
	 * heart-move.
	 */
	public void addHeartMoved(long userId) {
		// With a cached profile the heart-move is applied immediately on the caller's thread;
		// otherwise it happens in the fetch callback.
		MemberProfile cached = getCachedUser(userId);
		if (cached == null) {
			UserRequests.getUserProfile(userId, new ResponseCallback<MemberProfile>() {
				@Override
				public void onSuccess(MemberProfile profile) {
					heartMoveUser(profile);
				}

				@Override
				public void onFailure(Request request, Response response, Exception throwable) {

				}
			}, null);
		} else {
			heartMoveUser(cached);
		}
	}
}
