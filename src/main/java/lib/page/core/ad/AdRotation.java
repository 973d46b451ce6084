/*
 * Keeps the ordered list of ad network names that banners rotate through, plus a map from network
 * name to key, in a process-wide singleton. start first fills both from bundled resources, then
 * schedules a repeating server fetch whose valid responses rebuild the list, overwrite keys and
 * are cached in CacheDatabase. Callers walk the list with reset, current and next; every rebuild
 * of the list also moves the cursor back to the first entry. Keys are only added or overwritten,
 * never cleared, so a name dropped from the list keeps the key it last had.
 */
package lib.page.core.ad;

import android.content.Context;
import android.text.TextUtils;

import com.androidnetworking.AndroidNetworking;
import com.androidnetworking.error.ANError;
import com.androidnetworking.interfaces.JSONObjectRequestListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import lib.page.core.BaseApplication2;
import lib.page.core.R;
import lib.page.core.cache.CacheDatabase;
import lib.page.core.url.ClassListUrl;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 광고 네트워크 rolling list 와 네트워크별 key 를 관리한다.
 */

public class AdRotation {
    /**
     * Network name to key, filled by storeKeys from server values or resource defaults.
     */
    private Map<String, String> keys;
    /**
     * loadLocalList and parseRollingList clear and refill this same instance, so the list either
     * returns is the live rotation, not a copy.
     */
    private List<String> rollingList;
    private static Context context;
    private static AdRotation instance;
    /**
     * Cursor into rollingList; next keeps it within 0..size-1 and each list rebuild sets it back
     * to 0.
     */
    private int rollingIndex = 0;
    /**
     * Passed to ClassListUrl.buildUrl to choose between its two endpoints; false selects the app
     * endpoint.
     */
    private boolean useAdCms = false;
    private Timer timer;

    private final String adField = "ad";
    private final String keysetField = "keyset";
    private final String houseField = "house";

    private AdRotation() {
        context = BaseApplication2.getAppContext();

        keys = new HashMap<>();
        rollingList = new ArrayList<>();
        timer = new Timer();
    }

    /**
     * Created on first call; that call also captures the application context used for every
     * resource lookup.
     */
    public static AdRotation getInstance() {
        if (instance == null) {
            instance = new AdRotation();
        }
        return instance;
    }

    /**
     * Each call adds another repeating fetch task to the shared Timer, so every call multiplies
     * the periodic requests.
     */
    public void start(String apiKeyString) {
        // load local before register
        loadLocalRolling();
        scheduleFetch(apiKeyString);
    }

    /**
     * Returns an empty string, never null, for a name with no stored key, such as a list entry
     * with no resource default.
     */
    public String getKey(String adName) {
        String key = keys.get(adName);
        if (TextUtils.isEmpty(key)) key = "";
        return key;
    }

    /**
     * Each timer run starts a new thread that builds the URL and issues an asynchronous GET; a
     * valid JSON body is applied and then stored under ClassListUrl.appInfoUri with the long
     * default expiry of CacheDatabase.putJson.
     */
    private void scheduleFetch(final String key) {
        TimerTask fetchTask = new TimerTask() {
            public void run() {
                new Thread(
                        new Runnable() {
                            public void run() {
                                ClassListUrl classListUrl = new ClassListUrl(key);
                                String url = classListUrl.buildUrl(useAdCms);
                                AndroidNetworking.get(url)
                                        .build()
                                        .getAsJSONObject(
                                                new JSONObjectRequestListener() {
                                                    @Override
                                                    public void onResponse(JSONObject response) {
                                                        // Invalid responses are ignored, leaving the current
                                                        // list and keys in place. The cache write follows
                                                        // applyServerConfig and happens even if that method
                                                        // caught a JSONException.
                                                        if (isValid(response)) {
                                                            applyServerConfig(response);
                                                            CacheDatabase db =
                                                                    CacheDatabase.getInstance(context);
                                                            db.putJson(ClassListUrl.appInfoUri, response);
                                                        }
                                                    }

                                                    @Override
                                                    public void onError(ANError anError) {
                                                        anError.printStackTrace();
                                                    }
                                                });
                            }
                        }).start();
            }
        };

        // 300ms 뒤 시작, 이후 30분 간격으로 반복
        timer.schedule(fetchTask, 300, 30 * 60 * 1000);
    }

    /**
     * optString yields an empty string for a missing field, so this requires both fields present
     * and non-empty; it does not check that keyset is a JSON object, which applyServerConfig then
     * requires.
     */
    private boolean isValid(JSONObject response) {
        if (response != null) {
            String adString = response.optString(adField);
            String keyString = response.optString(keysetField);
            return adString != null && adString.length() > 0 && keyString != null && keyString.length() > 0;
        }
        return false;
    }

    private void loadLocalRolling() {
        final List<String> list = loadLocalList();

        storeKeys(list, null);
    }

    /**
     * parseRollingList rebuilds the live list before the keyset is read, so if keyset is not an
     * object the exception leaves the new list in place alongside the old keys.
     */
    private void applyServerConfig(JSONObject response) {
        try {
            String rawAd = response.getString(adField);
            List<String> list = parseRollingList(rawAd);
            JSONObject keyObject = response.getJSONObject(keysetField);
            Map<String, String> serverKeys = buildKeyMap(list, keyObject);

            storeKeys(list, serverKeys);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Names absent from the keyset are logged and left out, so storeKeys falls back to the
     * resource default for them.
     */
    private Map<String, String> buildKeyMap(List<String> list, JSONObject keySetObject) {
        Map<String, String> serverKeys = new HashMap<>();
        for (String adName : list) {
            try {
                String key = keySetObject.getString(adName);
                serverKeys.put(adName, key);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return serverKeys;
    }

    /**
     * 광고 네트워크별 key 를 저장한다.
     *
     * @param list     : rolling list
     * @param serverKeys : null == 로컬 모드, not null == 라이브 모드
     */
    private void storeKeys(List<String> list, Map<String, String> serverKeys) {
        // A server key wins when present; otherwise a known name gets its bundled resource key,
        // and any other name, such as "off", gets no entry at all.
        for (String adName : list) {
            String serverKey = null;
            if (serverKeys != null) {
                serverKey = serverKeys.get(adName);
            }
            if (serverKey != null) {
                keys.put(adName, serverKey);
            } else {
                // 전달된 key 가 없으면 리소스에 있는 기본 key 를 사용한다.
                String defaultKey;
                switch (adName) {
                    case "inmobi":
                        defaultKey = context.getResources().getString(R.string.inmobi_banner_key);
                        break;
                    case "cauly":
                        defaultKey = context.getResources().getString(R.string.cauly_app_code);
                        break;
                    case "man":
                        defaultKey = context.getResources().getString(R.string.man_ad_key);
                        break;
                    case "admob":
                        defaultKey = context.getResources().getString(R.string.admob_banner_key);
                        break;
                    case "adpopcorn":
                        defaultKey = context.getResources().getString(R.string.adpopcorn_banner_key);
                        break;
                    case "facebook":
                        defaultKey = context.getResources().getString(R.string.facebook_banner_key);
                        break;
                    case "tnk":
                        defaultKey = context.getResources().getString(R.string.tnkad_placement_id);
                        break;
                    case "tad":
                        defaultKey = context.getResources().getString(R.string.ad_key_tad);
                        break;
                    case "misadex":
                        defaultKey = context.getResources().getString(R.string.misadex_api_key);
                        break;
                    case "pubnative":
                        defaultKey = context.getResources().getString(R.string.pubnative_zone_id);
                        break;
                    case "aps":
                        defaultKey = context.getResources().getString(R.string.aps_uuid);
                        break;
                    case "pangle":
                        defaultKey = context.getResources().getString(R.string.pangle_placement_id);
                        break;
                    default:
                        defaultKey = null;
                        break;
                }
                if (defaultKey != null) {
                    keys.put(adName, defaultKey);
                }
            }
        }
    }

    /**
     * Splits the bundled comma-separated list as written, without dropping empty entries, and
     * makes it the live rotation.
     */
    private List<String> loadLocalList() {
        String rawRolling = context.getString(R.string.rolling_list_local);
        rollingList.clear();
        for (String name : rawRolling.split(",")) {
            rollingList.add(name);
        }
        rollingIndex = 0;
        return rollingList;
    }

    /**
     * The bundled rolling_list is a template: each "SERVER" entry is replaced in place by the
     * server's comma-separated names, skipping empty ones, and other entries are kept as written.
     * For example, template "a,SERVER,off" with server value "x,,y" gives [a, x, y, off].
     */
    private List<String> parseRollingList(String rawAd) {
        String localRolls = context.getString(R.string.rolling_list);
        rollingList.clear();
        for (String name : localRolls.split(",")) {
            if (name.contentEquals("SERVER")) {
                for (String serverName : rawAd.split(",")) {
                    if (!TextUtils.isEmpty(serverName)) {
                        rollingList.add(serverName);
                    }
                }
            } else {
                rollingList.add(name);
            }
        }
        rollingIndex = 0;
        return rollingList;
    }

    public void reset() {
        rollingIndex = 0;
    }

    /**
     * Requires a non-empty list; on an empty one ArrayList.get(0) throws
     * IndexOutOfBoundsException.
     */
    public String current() {
        return rollingList.get(rollingIndex);
    }

    /**
     * Wraps to the start: with three entries the index goes 0, 1, 2, 0.
     */
    public void next() {
        if (rollingIndex + 1 >= rollingList.size()) {
            rollingIndex = 0;
        } else {
            rollingIndex++;
        }
    }

    /**
     * False for an empty list; otherwise an exact, case-sensitive match against the current
     * rotation.
     */
    public boolean contains(String network) {
        return size() > 0 ? rollingList.contains(network) : false;
    }

    public int size() {
        return rollingList.size();
    }
}
