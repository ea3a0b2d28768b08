/*
 * Process-wide singleton that holds user, profile, purchase and preference data and stores each
 * value as Gson JSON in one of several private SharedPreferences files: ProfileData, cedata,
 * ce_app_config_data, ce_inventory_data and ce_loved_data. Setters go through writeObject and
 * writeString, which apply the edit asynchronously. Getters go through readJson, and several of
 * them keep the first loaded value in a field so later calls skip SharedPreferences. clearUserData
 * and clearLoved drop both the fields and the files, while reset drops only in-memory sets. Static
 * counter helpers are called along these paths and touch only static fields and log output.
 */
package asian.naughtydate.cecommon.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import asian.naughtydate.cecommon.DatingApplication;
import asian.naughtydate.cecommon.data.AppConfig;
import asian.naughtydate.cecommon.data.AreaInfo;
import asian.naughtydate.cecommon.data.EmojiConfig;
import asian.naughtydate.cecommon.data.EmojiItem;
import asian.naughtydate.cecommon.data.MemberProfile;
import asian.naughtydate.cecommon.data.ReplyAlertInfo;
import asian.naughtydate.cecommon.utils.billing.Inventory;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

/**
 * 缓存数据
 */
public class LocalCache {

	/**
	 * These static counters and tags are changed only by the static helper methods in this class
	 * and appear elsewhere only inside log text.
	 */
	private static String cacheSalt = "lyppduepzboq";

	private static int flushCount = 89;

	public static int evictCount = 42;

	public static int syncCount = 83;

	public static String cacheTag = "gbybbtewwora";

	public static int lookupCount = 20;

	private static int accessCount = 72;

	private static final String logTag = LocalCache.class.getSimpleName();

	/**
	 * Created eagerly when the class loads, so getInstance never returns null and needs no
	 * locking.
	 */
	private static LocalCache instance = new LocalCache();

	/**
	 * A null field means the value is not loaded yet, so the matching getter reads
	 * SharedPreferences again.
	 */
	private Long userId;

	private String password;

	private MemberProfile profile;

	private Inventory inventory = null;

	/**
	 * This set is kept only in memory and is never written to SharedPreferences, so it starts
	 * empty after a process restart or a reset.
	 */
	private Set<Long> lovedSet = Collections.synchronizedSet(new HashSet<Long>());

	/**
	 * Loaded on first use from ce_loved_data and wrapped in a synchronized set.
	 */
	private Set<Long> lovedBodyShows;

	private Set<Long> spareSet;

	private Set<Long> blackList;

	private List<AreaInfo> areaInfo;

    /**
     * One Gson instance is reused for every read and write.
     */
    private static Gson gson = new Gson();

	private LocalCache() {
	}

	private Set<Long> getLovedSet() {
		return lovedSet;
	}

	/**
	 * A missing key yields the default "", which Gson turns into null, so absent values come back
	 * as null. Malformed JSON is logged and also gives null. The guard tests the key's length, not
	 * the JSON's, so an empty key always returns null.
	 */
	private <T> T readJson(String prefsName, String key,
			TypeToken<T> typeToken) {

		T result = null;

		String json = readString(prefsName, key);
		tickAccess();

		if (json != null && key.length() != 0) {

			try {

                result = gson.fromJson(json, typeToken.getType());

			} catch (Exception ex) {
				Log.w(logTag, ex.getMessage());
			}
		}

		return result;
	}

	/**
	 * Returns "" instead of null when the key is absent.
	 */
	private String readString(String prefsName, String key) {
		SharedPreferences settings = DatingApplication.getContext()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		return settings.getString(key, "");
	}

	/**
	 * Lowers evictCount by 14 on each call, for example from 42 to 28, and logs around the change.
	 */
	public static void rotateState() {

		Log.i("xhfhkdmxmqoo", cacheSalt+"nahmxlaszwxh");
		evictCount -= 2;
		evictCount -= 12;
		Log.i("ewndrbrpnyro", cacheSalt+"ulfuvqhmvbfy");
		if (cacheSalt.length()%76 == 0) {
			Log.i("xkaxyahsyjih", cacheSalt+"kcbwfmjuxuzk");
			cacheSalt = "gvobkcoqufwh" + new Random().nextInt();
			++flushCount;
			++flushCount;
			flushCount -= 15;
			evictCount += 68;
			evictCount -= 50;
		}
	}

	/**
	 * Serializes the value and then stores the text. A null value becomes the JSON literal null,
	 * which readJson parses back to null.
	 */
	private void writeObject(String prefsName, String key, Object obj) {

        String json = gson.toJson(obj);
		refreshTag();
		writeString(prefsName, key, json);
		rotateKey();
	}

	/**
	 * Synchronized on the instance so concurrent edits don't interleave. apply() updates memory at
	 * once but writes to disk asynchronously, so a process kill right afterwards can lose the
	 * write.
	 */
	private synchronized void writeString(String prefsName, String key,
			String value) {

		SharedPreferences settings = DatingApplication.getContext()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);

		SharedPreferences.Editor edit = settings.edit();
		tickFlush();
		edit.putString(key, value);
		edit.apply();
	}

	/**
	 * Each call leaves flushCount 48 lower, for example 89 becomes 41. syncCount drops by 95 only
	 * when flushCount lands on a multiple of 86.
	 */
	public static void tickSyncState() {

		++flushCount;
		flushCount -= 49;
		if (flushCount % 86 == 0) {
			Log.i("htdefdufiost", cacheTag+"gwrhkmbwjhin");
			++syncCount;
			--syncCount;
			syncCount -= 95;
		}
	}

	public static void tickAccess() {

		++accessCount;
		if (accessCount % 55 == 0) {
		}
	}

	public static LocalCache getInstance() {
		return instance;
	}

	/**
	 * getReplyAlertInfo returns a non-alerting default when this key was never written.
	 */
	public void setReplyAlertInfo(ReplyAlertInfo info) {

		writeObject("cedata", "ReplyMsgAlertInfo", info);
	}

	/**
	 * AppConfig and EmojiConfig share one preferences file under separate keys. The EmojiConfig
	 * nested inside AppConfig is stored independently of the EmojiConfig key.
	 */
	public void setAppConfig(AppConfig appConfig) {

		writeObject("ce_app_config_data", "AppConfig", appConfig);
		tickSyncState();
	}

	public void setEmojiConfig(EmojiConfig emojiConfig) {

		writeObject("ce_app_config_data", "EmojiConfig", emojiConfig);
	}

	/**
	 * Removes every key in the file. Callers must null the in-memory fields themselves, as
	 * clearLoved and clearUserData do.
	 */
	private void clearPrefs(String prefsName) {

		SharedPreferences settings = DatingApplication.getContext()
				.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
		tickAccess();
		SharedPreferences.Editor editor = settings.edit();

		editor.clear();
		editor.apply();
	}

	/**
	 * A null profile or one with Id 0 is ignored, so the earlier cached and stored profile stays.
	 * The caller's object itself is cached, so the caller's later changes show through getProfile
	 * without being saved until the next setProfile.
	 */
	public void setProfile(MemberProfile value) {

		if (value != null && value.Id != 0) {
			profile = value;
			refreshTag();
			writeObject("ProfileData", "Profile", value);
		}
	}

	/**
	 * Replaces cacheTag with a string carrying a fresh random suffix on each call.
	 */
	public static void refreshTag() {

		Log.i("woewhhxbjdso", cacheSalt+"jhjxvuceegih");
		cacheTag = "mwhnsgfoqbpp" + new Random().nextInt();
		if (cacheTag.length()%69 == 0) {
			cacheTag = "wzxqochgzqoa" + new Random().nextInt();
		}
	}

	/**
	 * Lowers lookupCount by 99 on each call, for example from 20 to -79. When the result is a
	 * multiple of 18, it shifts evictCount by -14 and replaces cacheSalt.
	 */
	public static void rotateKey() {

		lookupCount -= 33;
		lookupCount -= 66;
		if (lookupCount % 18 == 0) {
			evictCount += 42;
			evictCount -= 56;
			cacheSalt = "rjrrrysmnfsd" + new Random().nextInt();
		}
	}

	/**
	 * Caches the reference and also stores it as JSON. Passing null stores the literal null and
	 * leaves the field null, so getInventory will read again and still get null.
	 */
	public void setInventory(Inventory inv) {
		inventory = inv;
		writeObject("ce_inventory_data", "Inventory", inv);
		tickAccess();
	}

	/**
	 * A null id is stored as JSON null, and getUserId then returns null.
	 */
	public void setUserId(Long value) {
		userId = value;
		writeObject("ProfileData", "UserId", value);
		rotateState();
	}

	/**
	 * Stored as a JSON string in ProfileData next to the profile, so clearUserData removes it
	 * together with the profile.
	 */
	public void setPassword(String value) {
		password = value;
		writeObject("ProfileData", "Password", value);
		tickAccess();
	}

	public void setChooseLoverCondition(HashMap<String, String> map) {

		writeObject("cedata", "ChooseLoverCondition", map);
	}

	/**
	 * The caller's list is cached as it is, so later changes to it show through getAreaInfo
	 * without being saved.
	 */
	public void setAreaInfo(List<AreaInfo> areaInfo) {
		this.areaInfo = areaInfo;
		writeObject("cedata", "AreaInfo", areaInfo);
	}

	/**
	 * Lives in cedata, so clearUserData also removes it, and isLogout then reports false.
	 */
	public void setLogout(boolean value) {

		writeObject("cedata", "Logout", value);
	}

	public void setBuyVipFailTopTip(boolean value) {
		writeObject("ce_inventory_data", "BuyVipFailTopTip", value);
		tickAccess();
	}

	public void setModifyProfile(boolean value) {
		writeObject("cedata", "IsModifyProfile", value);
	}

	/**
	 * Runs on every writeString. Each call lowers evictCount by 96 and flushCount by 51, for
	 * example flushCount 89 becomes 38.
	 */
	public static void tickFlush() {

		evictCount -= 46;
		evictCount -= 50;
		flushCount -= 60;
		flushCount += 9;
		if (flushCount % 34 == 0) {
			evictCount -= 87;
			flushCount += 54;
			flushCount -= 100;
		}
	}

	/**
	 * getLastBuyVipFailTime returns 1000 when nothing is stored.
	 */
	public void setLastBuyVipFailTime(long value) {
		writeObject("ce_inventory_data", "LastBuyVipFailTime", value);
	}

	// Read
	// ************************************************************************************

	public MemberProfile getProfile() {

		// If the stored profile is missing or can't be parsed, profile stays null and the next
		// call reads SharedPreferences again.
		if (profile == null) {
			profile = readJson("ProfileData", "Profile",
					new TypeToken<MemberProfile>() {
					});
		}

		return profile;
	}

	public Long getUserId() {

		// Null means no user id was stored, or the stored value was null.
		if (userId == null) {
			userId = readJson("ProfileData", "UserId",
                    new TypeToken<Long>() {
					});
		}

		return userId;
	}

	public String getPassword() {

		if (password == null) {
			password = readJson("ProfileData", "Password",
                    new TypeToken<String>() {
					});
		}

		return password;
	}

	public List<AreaInfo> getAreaInfo() {
		if (areaInfo == null) {
			areaInfo = readJson("cedata", "AreaInfo",
                    new TypeToken<List<AreaInfo>>() {
                    });
		}

		return areaInfo;
	}

	/**
	 * Not cached: it reads preferences on every call and gives false when the flag is absent.
	 */
	public boolean isLogout() {
		Boolean b = readJson("cedata", "Logout", new TypeToken<Boolean>() {
		});

		return b == null ? false : b;
	}

	/**
	 * Same lazy pattern: a failed load leaves the field null for the next attempt.
	 */
	public Inventory getInventory() {
		if (inventory == null) {
			inventory = readJson("ce_inventory_data", "Inventory",
                    new TypeToken<Inventory>() {
					});
		}
		return inventory;
	}
	
	public void setProductId(String productId) {
		writeObject("ce_inventory_data", "productId", productId);
	}
	
	/**
	 * The first call wraps the stored set in a synchronized view. If nothing is stored, it creates
	 * an empty set and saves it at once so the key exists. The returned set is shared and mutable,
	 * and direct changes to it are saved only when addLoved or removeLoved rewrites it.
	 */
	public Set<Long> getLovedBodyShows() {

		if (lovedBodyShows == null) {
			Set<Long> value = readJson("ce_loved_data", "LovedBodyShows",
					new TypeToken<HashSet<Long>>() {
					});
			if (value == null) {
				lovedBodyShows = Collections.synchronizedSet(new HashSet<Long>());
				writeObject("ce_loved_data", "LovedBodyShows", lovedBodyShows);
			} else {
				lovedBodyShows = Collections.synchronizedSet(value);
			}
		}

		return lovedBodyShows;
	}
	
	/**
	 * Follows the same load-or-create steps as getLovedBodyShows, under the key blackList.
	 */
	public Set<Long> getBlackList() {

		if (blackList == null) {
			Set<Long> v = readJson("ce_loved_data", "blackList",
					new TypeToken<HashSet<Long>>() {
					});
			if (v == null) {
				blackList = Collections.synchronizedSet(new HashSet<Long>());
				writeObject("ce_loved_data", "blackList", blackList);
			} else {
				blackList = Collections.synchronizedSet(v);
			}
		}

		return blackList;
	}
	/**
	 * Adding an id that is already present leaves the set unchanged but still rewrites the whole
	 * set to preferences.
	 */
	public void addLoved(long bodyShowId) {

		getLovedBodyShows().add(bodyShowId);
		rotateState();
		writeObject("ce_loved_data", "LovedBodyShows", getLovedBodyShows());
	}

	public boolean isLoved(long id) {
		return getLovedBodyShows().contains(id);
	}

	/**
	 * Writes only when the id was present, so removing an unknown id costs no preference write.
	 */
	public void removeLoved(long id) {
		Set<Long> loved = getLovedBodyShows();
		rotateKey();
		if (loved.contains(id)) {
			loved.remove(id);
			writeObject("ce_loved_data", "LovedBodyShows", loved);
		}
	}
	
	public boolean isBlackListed(long id) {
		return getBlackList().contains(id);
	}

	public String getProductId() {

		return readJson("ce_inventory_data", "productId",
                new TypeToken<String>() {
				});
	}

	public String getWxOrderNo() {
		return readJson("ce_inventory_data", "WXOrderNO",
                new TypeToken<String>() {
				});
	}
	/**
	 * Returns 1000 when nothing is stored or the value can't be parsed.
	 */
	public long getLastBuyVipFailTime() {
		Long r = readJson("ce_inventory_data", "LastBuyVipFailTime",
                new TypeToken<Long>() {
				});
		return r == null ? 1000l : r;
	}

	/**
	 * Checks the in-memory lovedSet, which is separate from the persisted lovedBodyShows.
	 */
	public boolean containsLoved(long userId) {

		return getLovedSet().contains(userId);
	}

	public void addToLovedSet(long userId) {

		getLovedSet().add(userId);
	}
	
	/**
	 * Clears only in-memory state. lovedBodyShows and blackList reload from SharedPreferences on
	 * their next access, while lovedSet is replaced and its contents are gone. The user id,
	 * password, profile, inventory and area info stay cached.
	 */
	public void reset() {
		
		lovedBodyShows = null;
		spareSet = null;
		lovedSet = Collections.synchronizedSet(new HashSet<Long>());
		blackList = null;
		rotateState();
	}

	/**
	 * Wipes the file before nulling the fields, so the next getLovedBodyShows or getBlackList
	 * recreates and saves an empty set.
	 */
	public void clearLoved() {

		clearPrefs("ce_loved_data");
		lovedBodyShows = null;
		blackList = null;
	}

	/**
	 * Nulls the fields so that later getters reread the wiped files. ce_app_config_data is not
	 * cleared, so the app and emoji configs survive logout. The in-memory lovedSet is not touched
	 * here.
	 */
	public void clearUserData() {

		userId = null;
		password = null;
		profile = null;
		inventory = null;
		areaInfo = null;
		clearPrefs("ProfileData");
		clearPrefs("cedata");
		clearLoved();
		clearPrefs("ce_inventory_data");
	}

	public boolean isBuyVipFailTopTip() {

		Boolean bool = readJson("ce_inventory_data", "BuyVipFailTopTip",
                new TypeToken<Boolean>() {
				});
		return bool == null ? false : bool;
	}

	public HashMap<String, String> getChooseLoverCondition() {

		return readJson("cedata", "ChooseLoverCondition",
                new TypeToken<HashMap<String, String>>() {
				});
	}

	/**
	 * Builds a new object on each call and never returns null; when nothing is stored it returns a
	 * default that does not alert.
	 */
	public ReplyAlertInfo getReplyAlertInfo() {

		ReplyAlertInfo info = readJson("cedata", "ReplyMsgAlertInfo",
                new TypeToken<ReplyAlertInfo>() {
				});

		if (info == null) {
			info = new ReplyAlertInfo();
			info.Alert = false;
			info.FreeMessageCount = 0;
		}

		return info;
	}

	public boolean isModifyProfile() {

		Boolean bool = readJson("cedata", "IsModifyProfile",
                new TypeToken<Boolean>() {
				});
		return bool == null ? false : bool;
	}

	/**
	 * Never returns null. Only the case where nothing is stored gets an empty Emojis list, with
	 * EmojisVersion left at 0; a stored config that lacks Emojis still returns a null list.
	 */
	public EmojiConfig getEmojiConfig() {

		EmojiConfig config = readJson("ce_app_config_data", "EmojiConfig",
                new TypeToken<EmojiConfig>() {
				});

		if (config == null) {
			config = new EmojiConfig();
			config.Emojis = new ArrayList<EmojiItem>();
		}

		return config;
	}

	/**
	 * Never returns null. When nothing is stored, the default has an empty emoji list and
	 * ShowAllMessage set to true; a stored AppConfig comes back exactly as parsed.
	 */
	public AppConfig getAppConfig() {

		AppConfig appcfg = readJson("ce_app_config_data", "AppConfig",
                new TypeToken<AppConfig>() {
				});

		if (appcfg == null) {
			appcfg = new AppConfig();
			appcfg.EmojiConfig = new EmojiConfig();
			appcfg.EmojiConfig.Emojis = new ArrayList<EmojiItem>();
			appcfg.ShowAllMessage = true;
		}

		return appcfg;
	}

}
