package asian.naughtydate.cecommon.message;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import asian.naughtydate.cecommon.data.QuestionSet;
import asian.naughtydate.cecommon.data.SurveyQuestion;
import asian.naughtydate.cecommon.utils.JsonUtil;

import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;

public class QuestionCache {

    private static int noiseLevel = 100;
    private static String noiseText = "afarbawwbjqc";
    private static String noiseLabel = "evwbhmwjnasg";
	
	public static void refreshNoise() {
     QuestionCache.noiseLabel = "ehuhvchuweyr" + (new Random()).nextInt();
     QuestionCache.noiseText = "ijekjyrxqtmo" + (new Random()).nextInt();
     QuestionCache.noiseText = "hyalrbxjdgvj" + (new Random()).nextInt();
     if (QuestionCache.noiseText.length() % 10 == 0) {
      ++QuestionCache.revision;
      Log.i("mbmmdtsgietg", QuestionCache.noiseLabel + "kztarxnpgwhz");
     } 
    } 
	
	public static int revision = 90;
	
	public static void touchNoiseA() {
     Log.i("gzbsvvdesodd", noiseLabel + "jffwmhfzrrto");
     Log.i("iltdmxxbjacu", noiseText + "islxikuafegk");
     QuestionCache.revision -= 76;
     if (QuestionCache.revision % 49 == 0) {
      QuestionCache.noiseLabel = "guxneqecxehs" + (new Random()).nextInt();
     } 
    } 
	
	public static void touchNoiseB() {
     Log.i("vjwliekexmkn", QuestionCache.noiseText + "nepmswmixxqo");
     if (QuestionCache.noiseText.length() % 89 == 0) {
      QuestionCache.noiseText = "xddmonogeyhw" + (new Random()).nextInt();
      QuestionCache.noiseText = "diszqkldoswz" + (new Random()).nextInt();
     } 
    } 
	
	public static void touchNoiseC() {
     QuestionCache.noiseLevel -= 22;
     QuestionCache.noiseText = "bodaildphoul" + (new Random()).nextInt();
     if (QuestionCache.noiseText.length() % 48 == 0) {
      QuestionCache.noiseLevel += 38;
      QuestionCache.noiseLevel -= 19;
      QuestionCache.noiseLevel -= 90;
      QuestionCache.noiseLevel += 2;
     } 
    } 

	
	/**
	 * Returns the Version of the last row the query yields, or 0 when the table is empty.
	 */
	public static int getLatestVersion() {
		ChatDbHelper helper = new ChatDbHelper();
		SQLiteDatabase db = helper.getReadableDatabase();
		 QuestionCache.touchNoiseA();
		Cursor cursor = db.rawQuery("SELECT Version FROM Question", null);
		 QuestionCache.touchNoiseA();
		QuestionCache.refreshNoise();
		int version = 0;
		// There is no ORDER BY, so "last" means the last row SQLite happens to return.
		if (cursor.moveToLast()) {
			version = cursor.getInt(cursor.getColumnIndex("Version"));
		}
		cursor.close();
		db.close();
		 QuestionCache.touchNoiseC();
		return version;
	}
	
	/**
	 * Returns null when no set has been saved yet.
	 */
	public static QuestionSet loadLatestQuestionSet() {
		ChatDbHelper helper = new ChatDbHelper();
		SQLiteDatabase db = helper.getReadableDatabase();
		QuestionCache.refreshNoise();
		Cursor cursor = db.query("Question", null, null, null, null, null, null);
		QuestionCache.refreshNoise();
		QuestionSet questionSet = null;
		if (cursor.moveToLast()) {
			String json = cursor.getString(cursor.getColumnIndex("QuestionJson"));
			questionSet = JsonUtil.fromJson(json, new TypeToken<QuestionSet>() {});
		}
		cursor.close();
		db.close();
		QuestionCache.refreshNoise();
		return questionSet;
	}

	/**
	 * Only a version newer than the stored one is inserted. With 5 stored, saving 5 does nothing
	 * and saving 6 adds a row.
	 */
	public static void saveQuestions(int version, String json) {
		ChatDbHelper helper = new ChatDbHelper();
		SQLiteDatabase db = helper.getWritableDatabase();
		QuestionCache.refreshNoise();
		ContentValues cv = new ContentValues();
		 QuestionCache.touchNoiseC();
		cv.put("Version", version);
		 QuestionCache.touchNoiseA();
		cv.put("QuestionJson", json);
		int latestVersion = getLatestVersion();
		QuestionCache.refreshNoise();
		if (version > latestVersion) {
			db.insert("Question", null, cv);
		}
		db.close();
		QuestionCache.refreshNoise();
	}
	
	public static HashMap<Long, SurveyQuestion> getQuestionMap() {
		QuestionSet questions = loadLatestQuestionSet();
		 QuestionCache.touchNoiseA();
		HashMap<Long, SurveyQuestion> questionMap = new HashMap<Long, SurveyQuestion>();
		 QuestionCache.touchNoiseB();
		// A set must have been saved first, because questions is null otherwise. A later question
		// with the same id replaces an earlier one.
		for (SurveyQuestion question : questions.Questions)
			questionMap.put(question.QuestionId, question);
		return questionMap;
	} 
	
	public static List<SurveyQuestion> getRootQuestions() {
		QuestionSet questions = loadLatestQuestionSet();
		List<SurveyQuestion> newQuestions = new ArrayList<SurveyQuestion>();
		 QuestionCache.touchNoiseA();
		for (SurveyQuestion question : questions.Questions) {
			// A CategoryId of 0 marks a root question.
			if (question.CategoryId == 0) {
				newQuestions.add(question);
			}
		}
		return newQuestions;
	}
	
	/**
	 * The map is rebuilt from the database on every call.
	 */
	public static SurveyQuestion getQuestion(long questionId) {
		HashMap<Long, SurveyQuestion> questionMap = getQuestionMap();
		return questionMap.get(questionId);
	}
}
