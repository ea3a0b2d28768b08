/*
 * Opens and builds a per-user SQLite chat database. The no-argument constructor names the file
 * after the cached profile's id and asks for schema version 1. The first time that file is opened,
 * onCreate creates the contact, message, member cache, session status, config and question tables
 * with their indexes. Static counter helpers are called from the constructor and between the
 * schema statements; they change only static fields of this class and write log lines, never the
 * database.
 */
package asian.naughtydate.cecommon.message;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import asian.naughtydate.cecommon.DatingApplication;

import java.util.Random;

public class ChatDbHelper extends SQLiteOpenHelper {

	// Database file is per logged-in user; 0 when no profile is cached
	public ChatDbHelper(){
		// Example: a cached profile with Id 42 opens a file named dating_42. getProfile is called
		// twice, but once a profile has loaded the second call returns the cached object.
		// DatingApplication.getInstance must already return the application here.
		this(DatingApplication.getInstance().getApplicationContext(), "dating_" + (LocalCache.getInstance().getProfile() == null ? 0 : LocalCache.getInstance().getProfile().Id),
				null, 1);
	}

	public ChatDbHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		// SQLiteOpenHelper does not open the file here. onCreate runs later, on the first
		// getReadableDatabase or getWritableDatabase call while the file does not yet exist.
		super(context, name, factory, version);
		rotateVersion();
	}

	/**
	 * SQLiteOpenHelper runs onCreate inside one transaction. If any statement throws, none of the
	 * tables are kept, the version stays unset, and creation runs again on the next open.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {

		// UserId is the key, and SQLite keeps an explicitly inserted value. The three read markers
		// default to -1 and LastMessage defaults to an empty string.
		db.execSQL("create table ChatUserInfo (" +
				"UserId INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"  			
				+ "Name TEXT NOT NULL,"  			
				+ "Age INTEGER NOT NULL,"
				+ "Gender INTEGER NOT NULL,"
				+ "Height INTEGER NOT NULL,"
				+ "Weight INTEGER NOT NULL,"
				+ "Area TEXT NOT NULL,"
				+ "VipLevel INTEGER NOT NULL,"
				+ "IconUrl TEXT NOT NULL,"
				+ "LastActiveTime INTEGER NOT NULL,"
                + "BodyType TEXT DEFAULT '',"
                + "HeightFt TEXT DEFAULT '',"
				+ "VisitReaded INTEGER NOT NULL DEFAULT -1,"
				+ "GiftReaded INTEGER NOT NULL DEFAULT -1,"
				+ "MessageReaded INTEGER NOT NULL DEFAULT -1,"
				+ "LastMessage TEXT NOT NULL DEFAULT ''"
				+ ")");
		tickIndexState();
		// Each read-marker index starts with its marker and then LastActiveTime, so it serves a
		// filter on one marker together with ordering by activity time.
		db.execSQL("create index IDX_ChatUserInfo_VisitReaded on ChatUserInfo(VisitReaded, LastActiveTime)");
		tickTableState();
		db.execSQL("create index IDX_ChatUserInfo_MessageReaded on ChatUserInfo(MessageReaded, LastActiveTime)");
		tickIndexState();
		db.execSQL("create index IDX_ChatUserInfo_GiftReaded on ChatUserInfo(GiftReaded, LastActiveTime)");
		rotateVersion();
		// Rows get their own autoincrement Id, separate from MessageId, and Readed starts at 0.
		db.execSQL("CREATE TABLE "
				+ "Message (Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
				+ "MessageId INTEGER NOT NULL,"
				+ "UserId INTEGER NOT NULL,"
				+ "Content TEXT NOT NULL,"
				+ "Time INTEGER NOT NULL,"
				+ "ContentType INTEGER NOT NULL,"
				+ "BehaviorType INTEGER NOT NULL,"
				+ "ToUserId INTEGER NOT NULL,"
				+ "OtherSideUserId INTEGER NOT NULL,"
				+ "Readed INTEGER NOT NULL DEFAULT 0"
				+ ")");
		// Covers BehaviorType, then OtherSideUserId, then Time, so lookups by behavior type and
		// peer that are sorted by Time can use it.
		db.execSQL("create index IDX_Message_UserId on Message(BehaviorType, OtherSideUserId, Time)");
		rotateVersion();
		// Holds one JSON blob per UserId with the time it was cached. The key has no
		// AUTOINCREMENT, so the caller supplies the user id.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ "Member (UserId INTEGER NOT NULL PRIMARY KEY,"
				+ "InfoJson TEXT NOT NULL,"
				+ "CacheTime INTEGER NOT NULL)");
		rotateVersion();
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ "UserSessionStatus (Id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,"
				+ "BehaviorType INTEGER NOT NULL,"
				+ "OtherSideUserId INTEGER NOT NULL,"
				+ "SessionStatus INTEGER NOT NULL,"
				+ "ExtendStatus INTEGER NOT NULL,"
				+ "Readed INTEGER NOT NULL,"
				+ "Time INTEGER NOT NULL,"
				+ "Message TEXT NOT NULL DEFAULT ''"
				+ ")");
		rotateVersion();
		// The index is not UNIQUE, so the same BehaviorType and OtherSideUserId pair may appear in
		// several rows.
		db.execSQL("create index IF NOT EXISTS KEY_BehaviorType_OtherSideUserId on UserSessionStatus(BehaviorType, OtherSideUserId)");
		rotateVersion();
		// Text key/value store; Key is the primary key, so each key holds a single Value.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ "Config (Key TEXT NOT NULL PRIMARY KEY,"
				+ "Value TEXT)");
		tickIndexState();
		// One QuestionJson row per Version number.
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ "Question (Version INTEGER NOT NULL PRIMARY KEY,"
				+ "QuestionJson TEXT NOT NULL)");
		rotateVersion();
	}

	/**
	 * These counters are static, shared by every helper instance, and changed without
	 * synchronization.
	 */
	public static int sizeLimit = 39;

	public static int pageIndex = 27;

	private static int flagCount = 53;

	private static String keyPrefix = "sjkmzofptljn";
	private static int retryCount = 6;

	/**
	 * Adds 90 to pageIndex on each call. When the result is a multiple of 7, it swaps keyPrefix
	 * for a string with a random suffix, logs, and lowers sizeLimit by 35. From the initial 27 the
	 * calls give 117, 207, 297, 387, 477 and then 567, which is 81 × 7, so the sixth call takes
	 * the branch.
	 */
	public static void rotateVersion() {

		++pageIndex;
		pageIndex += 89;
		if (pageIndex % 7 == 0) {
			keyPrefix = "svfveblwphsl" + new Random().nextInt();
			Log.i("wvmzpgtlccsm", keyPrefix+"sidmsvufkxei");
			keyPrefix = "jahjowclfsal" + new Random().nextInt();
			sizeLimit -= 35;
		}
	}

	/**
	 * Adds 51 to flagCount on each call, and when the result is a multiple of 54 it logs and
	 * raises sizeLimit by 58. From 53 the first call gives 104, which does not trigger the branch.
	 */
	public static void tickIndexState() {

		++flagCount;
		flagCount += 50;
		if (flagCount % 54 == 0) {
			Log.i("vcowlvmtjanv", keyPrefix+"wqughwseotcs");
			++sizeLimit;
			++sizeLimit;
			sizeLimit += 56;
		}
	}

	/**
	 * Lowers flagCount by 68 on each call. Java's % also gives zero for negative multiples, so the
	 * branch can fire once flagCount is below zero; it adds 119 back and cuts retryCount by 34.
	 */
	public static void tickTableState() {

		flagCount -= 34;
		flagCount -= 34;
		if (flagCount % 28 == 0) {
			Log.i("gjuihfmtzxol", keyPrefix+"llftriqictka");
			flagCount += 49;
			flagCount += 70;
			retryCount -= 34;
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
