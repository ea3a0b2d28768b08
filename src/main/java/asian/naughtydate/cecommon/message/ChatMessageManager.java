package asian.naughtydate.cecommon.message;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import asian.naughtydate.cecommon.DatingApplication;
import asian.naughtydate.cecommon.data.ChatMessage;
import asian.naughtydate.cecommon.data.ChatUser;
import asian.naughtydate.cecommon.data.CoreEnums.DBReaded;
import asian.naughtydate.cecommon.data.CoreEnums.MessageBehaviorType;
import asian.naughtydate.cecommon.server.MessageRequests;
import asian.naughtydate.cecommon.server.ResponseCallback;
import asian.naughtydate.cecommon.utils.CurrentUser;
import asian.naughtydate.cecommon.utils.StringUtils;

import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ChatMessageManager {
	private static int sessionSeed = 47;
	public static void adjustSeed() {
		sessionSeed -= 21;
		Log.i("agjznufixeqm", ChatMessageManager.scratchText + "suhkgfafmisy");
		if (ChatMessageManager.scratchText.length() % 75 == 0) {
			sessionSeed -= 79;
			sessionSeed -= 46;
		}
	}

	private static int retrySeed = 82;

	private static String scratchText = "iuwaxznhyfdd";
	public static int revision = 68;

	private final static String TAG = ChatMessageManager.class.getSimpleName();

	public static interface MessageChangeListener {
		void onMessageChanged();
	}

	public final static ChatMessageManager INSTANCE = new ChatMessageManager();

	private long maxMessageId = 0;
	private String lastRecommendContent;

	private Map<Long, ChatUser> userInfos;
	private ConcurrentHashMap<Long, List<ChatMessage>> messagesByUser;
	private MessageBucket[] buckets;
	private MessageChangeListener messageListener;

	private long listenerUserId = 0;

	public ChatUser getUserInfo(long userId) {
		return userInfos.get(userId);
	}

	/**
	 * The chat messages with this user, oldest first; loaded from the database on first use.
	 */
	public List<ChatMessage> getMessages(long userId) {
		if (messagesByUser.get(userId) == null) {
			messagesByUser.putIfAbsent(userId, queryMessages(userId));
		}
		return messagesByUser.get(userId);
	}

	private void sendBroadcast(Intent intent) {
		DatingApplication.getInstance().sendBroadcast(intent);
	}

	/**
	 * NotExist users stay out of every bucket. userMap lets a user enter a bucket once, and counts
	 * it unread at most once.
	 */
	private void addToBucket(MessageBehaviorType type, ChatUser user,
			int readState) {
		if (readState == DBReaded.NotExist.val()) {
			return;
		}
		MessageBucket bucket = buckets[type.val()];
		if (!bucket.userMap.containsKey(user.UserId)) {
			bucket.userMap.put(user.UserId, user);
			bucket.users.add(user);
			if (readState == DBReaded.NotRead.val()) {
				bucket.unreadCount.incrementAndGet();
			}
		}
	}

	private class MessageStateComparator implements Comparator {
		@Override
		public int compare(Object arg0, Object arg1) {
			return compareByReadThenVip((ChatUser) arg0, (ChatUser) arg1);
		}

		/**
		 * Order: lower MessageReaded first, then higher VipLevel, then most recent LastActiveTime.
		 */
		public int compareByReadThenVip(ChatUser x, ChatUser y) {
			if (x.MessageReaded != y.MessageReaded) {
				return x.MessageReaded - y.MessageReaded;
			} else if (x.VipLevel != y.VipLevel) {
				return y.VipLevel - x.VipLevel;
			} else {
				return Long.compare(y.LastActiveTime.getTime(),
						x.LastActiveTime.getTime());
			}
		}
	}

	private class LastActiveComparator implements Comparator {
		@Override
		public int compare(Object arg0, Object arg1) {
			return compareByLastActive((ChatUser) arg0, (ChatUser) arg1);
		}

		public int compareByLastActive(ChatUser x, ChatUser y) {
			return Long.compare(y.LastActiveTime.getTime(),
					x.LastActiveTime.getTime());
		}
	}

	/**
	 * The sender must already be in userInfos. If not, the access below throws, and
	 * processMessages logs the failure and skips the message.
	 */
	private void addMessage(ChatMessage message, ChatDbHelper helper) {
		Log.d(TAG, "add message " + message.MessageId);
		ChatUser userInfo = userInfos.get(message.UserId);

		MessageBehaviorType behaviorType = MessageBehaviorType
				.valueOf(message.BehaviorType);
		MessageBucket bucket = getBucket(behaviorType);
		long otherUserId = message.getOtherSideUserId();

		if (message.Time.getTime() > userInfo.LastActiveTime.getTime()) {
			userInfo.LastActiveTime = message.Time;
		}

		// Messages in the conversation the listener is showing are marked read on arrival.
		if (otherUserId == listenerUserId) {
			message.Readed = DBReaded.Readed;
		}

		// A sender on the LocalCache blacklist also gets its message marked read.
		if (LocalCache.getInstance().isBlackListed(message.UserId)) {
			message.Readed = DBReaded.Readed;
			userInfo.VisitorReaded = DBReaded.Readed.val();
		}

		switch (behaviorType) {
		case Chat:
			// Unread counts are per user, not per message. A count goes up only when the user's
			// flag changes to NotRead, so three unread chats from one user add 1.
			if (message.Readed == DBReaded.NotRead
					&& userInfo.MessageReaded != DBReaded.NotRead.val()) {
				bucket.unreadCount.incrementAndGet();
				userInfo.MessageReaded = DBReaded.NotRead.val();
			}
			break;
		case Visitor:
			if (userInfo.VisitorReaded != DBReaded.NotRead.val()) {
				bucket.unreadCount.incrementAndGet();
				userInfo.VisitorReaded = DBReaded.NotRead.val();
			}
			break;
		case Gift:
			if (userInfo.GiftReaded != DBReaded.NotRead.val()) {
				bucket.unreadCount.incrementAndGet();
				userInfo.GiftReaded = DBReaded.NotRead.val();
			}
			break;
		default:
			break;
		}
		if (!bucket.userMap.containsKey(userInfo.UserId)) {
			// The current user is never listed in a bucket.
			if (userInfo.UserId != CurrentUser.getUserId()) {
				bucket.userMap.put(userInfo.UserId, userInfo);
				bucket.users.add(userInfo);
			}
		}

		// The bucket is re-sorted because this message may have changed the sender's
		// LastActiveTime or read state.
		sortBucket(behaviorType);

		// The stored history must be loaded before insertMessage runs below. Otherwise the query
		// would return this message and the append would add it a second time.
		if (messagesByUser.get(otherUserId) == null) {
			messagesByUser.putIfAbsent(otherUserId, queryMessages(otherUserId));
		}

		messagesByUser.get(otherUserId).add(message);

		// The listener is read into a local once, so the null check and the call see the same
		// object even if clearMessageListener runs in between.
		MessageChangeListener currentListener = messageListener;
		if (otherUserId == listenerUserId && currentListener != null) {
			currentListener.onMessageChanged();
		}

		if (maxMessageId < message.MessageId) {
			maxMessageId = message.MessageId;
		}

		Log.d(TAG, "currentMaxMessageId " + maxMessageId);
		insertMessage(helper, message);
		updateUserInfo(helper, userInfo);
	}

	private void insertMessage(ChatDbHelper helper, ChatMessage message) {
		SQLiteDatabase db = helper.getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put("MessageId", message.MessageId);
		cv.put("UserId", message.UserId);
		cv.put("Content", message.Content);
		cv.put("Time", message.Time.getTime());
		cv.put("ContentType", message.ContentType);
		cv.put("BehaviorType", message.BehaviorType);
		cv.put("ToUserId", message.ToUserId);
		cv.put("OtherSideUserId", message.getOtherSideUserId());
		cv.put("Readed", message.Readed.val());

		db.insert("Message", null, cv);
		db.close();
	}

	private void insertUserInfo(ChatDbHelper helper, ChatUser user) {
		SQLiteDatabase db = helper.getWritableDatabase();

		ContentValues cv = new ContentValues();
		cv.put("UserId", user.UserId);
		cv.put("Name", user.Name);
		cv.put("Age", user.Age);
		cv.put("Gender", user.Gender);
		cv.put("Height", user.Height);
		cv.put("Weight", user.Weight);
		cv.put("Area", user.Area);
		cv.put("VipLevel", user.VipLevel);
		cv.put("IconUrl", user.IconUrl);

		cv.put("LastActiveTime", user.LastActiveTime.getTime());

		cv.put("BodyType", user.BodyType);
		cv.put("HeightFt", user.HeightFt);

		cv.put("VisitReaded", user.VisitorReaded);
		cv.put("GiftReaded", user.GiftReaded);
		cv.put("MessageReaded", user.MessageReaded);

		cv.put("LastMessage", "");

		db.insert("ChatUserInfo", null, cv);
		db.close();
	}

	/**
	 * Ids at or below tempMax count as duplicates, and id 0 always passes. tempMax is a snapshot
	 * taken before the batch. With max 10 and batch [12, 11], both are accepted, although a live
	 * max would drop 11 after 12 raised it.
	 */
	private void processMessages(List<ChatMessage> messages, long tempMax) {
		ChatDbHelper helper = new ChatDbHelper();
		boolean hasVisitor = false;
		for (ChatMessage message : messages) {
			try {
				if (message.MessageId > tempMax || message.MessageId == 0) {
					addMessage(message, helper);
					if (message.BehaviorType == MessageBehaviorType.Visitor
							.val()) {
						hasVisitor = true;
					}
				} else {
					Log.i(TAG, "drop duplicated message:" + message.MessageId);
				}
			} catch (Exception e) {
				Log.e(TAG,
						"Error add message, may lose it!"
								+ StringUtils.getStackTraceText(e));
			}
		}
		// Broadcasts go out once per batch, after every message has been applied.
		notifyUnreadChanged();
		Intent broadCast = new Intent(
				"com.tingyisou.haschatmessagebroadcast");
		broadCast
				.putExtra("com.tingyisou.getUnReadMessageCount", getUnreadCount());
		sendBroadcast(broadCast);
		if (hasVisitor) {
			Intent visitorBroadCast = new Intent(
					"com.tingyisou.hasNewVisitorsIntent");
			sendBroadcast(visitorBroadCast);
		}
	}

	/**
	 * With init, all read flags start as NotExist. The next addMessage then moves the flag to
	 * NotRead and counts the user once. A row is always inserted.
	 */
	private void cacheUserInfos(List<ChatUser> users, boolean init) {
		ChatDbHelper helper = new ChatDbHelper();
		for (ChatUser user : users) {
			if (init) {
				user.MessageReaded = DBReaded.NotExist.val();
				user.VisitorReaded = DBReaded.NotExist.val();
				user.GiftReaded = DBReaded.NotExist.val();
			}
			userInfos.put(user.UserId, user);
			insertUserInfo(helper, user);
		}
	}

	private List<ChatMessage> queryMessages(long userId) {
		ChatDbHelper helper = new ChatDbHelper();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query(
				"Message",
				null,
				"OtherSideUserId=? and BehaviorType=?",
				new String[] { Long.toString(userId),
						Integer.toString(MessageBehaviorType.Chat.val()) }, null, null, "Time");
		List<ChatMessage> messages = new ArrayList<ChatMessage>();
		if (cursor.moveToFirst()) {
			do {
				ChatMessage message = new ChatMessage();

				message.MessageId = cursor.getLong(cursor
						.getColumnIndex("MessageId"));
				message.UserId = cursor.getLong(cursor
						.getColumnIndex("UserId"));
				message.Content = cursor.getString(cursor
						.getColumnIndex("Content"));
				message.Time = new Date(cursor.getLong(cursor
						.getColumnIndex("Time")));
				message.ContentType = cursor.getInt(cursor
						.getColumnIndex("ContentType"));
				message.BehaviorType = cursor.getInt(cursor
						.getColumnIndex("BehaviorType"));
				message.ToUserId = cursor.getLong(cursor
						.getColumnIndex("ToUserId"));
				message.Readed = DBReaded.valueOf(cursor.getInt(cursor
						.getColumnIndex("Readed")));
				messages.add(message);
			} while (cursor.moveToNext());
		}
		cursor.close();
		db.close();
		return messages;
	}

	private void sortBucket(MessageBehaviorType type) {
		// VIP users get the list ordered by activity only. Everyone else gets read state and VIP
		// level first.
		Collections.sort(buckets[type.val()].users, CurrentUser.isVip() ? new LastActiveComparator()
				: new MessageStateComparator());
		adjustSeed();
	}

	private void updateUserInfo(ChatDbHelper helper, ChatUser user) {
		SQLiteDatabase db = helper.getWritableDatabase();

		ContentValues cv = new ContentValues();

		cv.put("LastActiveTime", user.LastActiveTime.getTime());

		cv.put("VisitReaded", user.VisitorReaded);
		cv.put("GiftReaded", user.GiftReaded);
		cv.put("MessageReaded", user.MessageReaded);

		cv.put("LastMessage", "");

		db.update("ChatUserInfo", cv, "UserId=?", new String[] { Long
				.toString(user.UserId) });
		db.close();
	}

	/**
	 * Unknown senders are requested in batches of at most 100 ids, so 250 ids go out as 100, 100
	 * and 50. The whole batch of messages is then processed.
	 */
	private void fetchMissingUserInfos(List<ChatMessage> dirtyMessages) {
		LinkedList<Long> missingIds = new LinkedList<Long>();

		for (ChatMessage m : dirtyMessages) {
			if (!userInfos.containsKey(m.UserId)) {
				missingIds.add(m.UserId);
			}
		}
		// This snapshot is the duplicate threshold for the whole batch. addMessage raises
		// maxMessageId while the batch runs.
		long tempMax = maxMessageId;
		if (missingIds.isEmpty()) {
			processMessages(dirtyMessages, tempMax);
		} else {
			if (missingIds.size() > 100) {
				// request the unknown users in batches of at most 100 ids
				do {
					int thisCount = missingIds.size() > 100 ? 100 : missingIds.size();
					List<Long> thisIds = new ArrayList<Long>(missingIds.subList(0, thisCount));
					requestUserInfos(thisIds);
					for (Long id : thisIds) {
						missingIds.removeFirst();
					}
				} while (!missingIds.isEmpty());
			} else {
				requestUserInfos(missingIds);
			}
			processMessages(dirtyMessages, tempMax);
		}
	}

	private void requestUserInfos(List<Long> userIds) {
		MessageRequests.getChatUserInfosSync(userIds, new ResponseCallback<List<ChatUser>>() {

			@Override
			public void onFailure(Request request, Response response,
					Exception e) {
				Log.d(TAG, "get chat user infos fail");
			}
			@Override
			public void onSuccess(List<ChatUser> data) {
				cacheUserInfos(data, true);
			}
			
		}, null);
	}

	public static ChatMessageManager getInstance() {
		return INSTANCE;
	}

	private ChatMessageManager() {
		userInfos = new ConcurrentHashMap<Long, ChatUser>();
		messagesByUser = new ConcurrentHashMap<Long, List<ChatMessage>>();
		// There are four bucket slots indexed by MessageBehaviorType.val(), so every type used
		// must map to 0..3.
		buckets = new MessageBucket[4];
		reload();
	}

	public MessageBucket getBucket(MessageBehaviorType type) {
		return buckets[type.val()];
	}

	/**
	 * Only one listener is held at a time, and a new call replaces the previous one.
	 */
	public void setMessageListener(long userId, MessageChangeListener listener) {
		Log.d(TAG, "add user message change listener for " + userId);
		messageListener = listener;
		listenerUserId = userId;
	}

	private void notifyUnreadChanged() {
		Log.d(TAG, "notify data changed");
		Intent broadCast = new Intent(
				"com.tingyisou.UnReadMessageCountChange");
		broadCast
				.putExtra("com.tingyisou.getUnReadMessageCount", getUnreadCount());
		sendBroadcast(broadCast);
	}

	private void loadUserInfos() {

		Log.d(TAG, "LoadChatUserInfos");
		ChatDbHelper helper = new ChatDbHelper();
		SQLiteDatabase db = helper.getReadableDatabase();
		Cursor cursor = db.query("ChatUserInfo", null, null, null, null, null,
				null);

		if (cursor.moveToFirst()) {
			do {
				ChatUser user = new ChatUser();
				user.UserId = cursor.getLong(cursor.getColumnIndex("UserId"));
				user.Name = cursor.getString(cursor.getColumnIndex("Name"));
				user.Age = cursor.getInt(cursor.getColumnIndex("Age"));
				user.Gender = cursor.getInt(cursor.getColumnIndex("Gender"));
				user.Height = cursor.getInt(cursor.getColumnIndex("Height"));
				user.Weight = cursor.getInt(cursor.getColumnIndex("Weight"));
				user.Area = cursor.getString(cursor.getColumnIndex("Area"));
				user.VipLevel = cursor.getInt(cursor
						.getColumnIndex("VipLevel"));
				user.IconUrl = cursor.getString(cursor
						.getColumnIndex("IconUrl"));
				user.LastActiveTime = new Date(cursor.getLong(cursor
						.getColumnIndex("LastActiveTime")));

				user.BodyType = cursor.getString(cursor
						.getColumnIndex("BodyType"));
				user.HeightFt = cursor.getString(cursor
						.getColumnIndex("HeightFt"));

				user.VisitorReaded = cursor.getInt(cursor
						.getColumnIndex("VisitReaded"));
				user.GiftReaded = cursor.getInt(cursor
						.getColumnIndex("GiftReaded"));
				user.MessageReaded = cursor.getInt(cursor
						.getColumnIndex("MessageReaded"));

				userInfos.put(user.UserId, user);

				if (user.UserId != CurrentUser.getUserId()) {
					addToBucket(MessageBehaviorType.Chat, user,
							user.MessageReaded);
					addToBucket(MessageBehaviorType.Visitor, user,
							user.VisitorReaded);
					addToBucket(MessageBehaviorType.Gift, user, user.GiftReaded);
				}
			} while (cursor.moveToNext());
		}

		cursor.close();
		cursor = db.rawQuery("select max(MessageId) from Message", null);
		if (cursor.moveToFirst()) {
			maxMessageId = cursor.getLong(0);
		}
		cursor.close();
		Log.d(TAG, "Load max message id:" + maxMessageId);
		Log.d(TAG, "Load " + userInfos.size() + " chat users!");
		db.close();
	}

	/**
	 * Rebuilds the caches, buckets and maxMessageId from the database. The old in-memory state is
	 * dropped.
	 */
	public void reload() {
		long start = System.currentTimeMillis();

		userInfos = new ConcurrentHashMap<Long, ChatUser>();
		messagesByUser = new ConcurrentHashMap<Long, List<ChatMessage>>();

		adjustSeed();
		maxMessageId = 0;

		for (int i = 0; i < buckets.length; ++i) {
			buckets[i] = new MessageBucket();
		}
		loadUserInfos();

		long elapsed = System.currentTimeMillis() - start;
		Log.i(TAG, String.format("Use %d millseconds to load messages!", elapsed));
	}

	/**
	 * After this the bucket slots are null until reload fills them. getBucket and getUnreadCount
	 * need reload first.
	 */
	public void reset() {
		userInfos = new ConcurrentHashMap<Long, ChatUser>();
		messagesByUser = new ConcurrentHashMap<Long, List<ChatMessage>>();
		buckets = new MessageBucket[4];
	}

	public void addMessages(List<ChatMessage> messages) {
		Log.d(TAG, "addMessages.count: " + messages.size());

		LinkedList<ChatMessage> dirtyMessages = new LinkedList<ChatMessage>();
		adjustSeed();
		for (ChatMessage message : messages) {
			// Recommend messages are never stored. A broadcast is sent only when the content
			// differs from the last one sent, so a repeated recommendation stays silent.
			if (message.BehaviorType == MessageBehaviorType.Recommend.val()) {
				Intent broadCast = new Intent(
						"com.tingyisou.hasRecommend");
				if (message.Content != null
						&& !message.Content.equals(lastRecommendContent)) {
					lastRecommendContent = message.Content;
					broadCast
							.putExtra(
									"com.tingyisou.hasRecommend",
									lastRecommendContent);
					sendBroadcast(broadCast);
				}
			} else {
				dirtyMessages.add(message);
			}
		}

		if (!dirtyMessages.isEmpty()) {
			fetchMissingUserInfos(dirtyMessages);
		}
	}

	/**
	 * The total is the sum of per-user unread counts across all buckets.
	 */
	public int getUnreadCount() {
		int count = 0;

		for (MessageBucket bucket : buckets) {
			count += bucket.unreadCount.get();
		}

		return count;
	}
	
	public void clearMessageListener() {
		Log.d(TAG, "remove user message change listener for " + listenerUserId);
		listenerUserId = 0;
		messageListener = null;
	}

	/**
	 * users and userMap hold the same users. The map guards against duplicates, and the list
	 * keeps the sorted display order.
	 */
	public class MessageBucket {
		public List<ChatUser> users = Collections
				.synchronizedList(new LinkedList<ChatUser>());
		public ConcurrentHashMap<Long, ChatUser> userMap = new ConcurrentHashMap<Long, ChatUser>();
		public AtomicInteger unreadCount = new AtomicInteger(0);
	}
}
