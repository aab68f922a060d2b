/*
 * Declares the contract of an event-tracking client: setup and start, device and user identity,
 * sessions, several ways to track events, view and activity auto-tracking, headers and properties,
 * listeners and interceptors, and config lookup. It holds no state and no logic. What it fixes for
 * every implementation is the parameter types, the nullability, the threading annotations and the
 * checked exceptions that callers depend on.
 */
package unnamed;

import android.accounts.Account;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.AnyThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;

import com.bytedance.applog.oneid.IDBindCallback;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public interface TrackerApi {
    boolean isEncrypted();

    /**
     * Marked deprecated, together with setLogEnabled and getOldDid, but still part of the
     * contract, so every implementation must provide it.
     */
    @Deprecated
    boolean isMultiProcess();

    void setRetryPolicy(int retryCount, RetryPolicy retryPolicy);

    String requestDeviceId(Context context, String did, boolean immediately, DeviceIdCallback callback);

    void requestWithHeaders(Context context, Map<String, String> extraHeaders, boolean immediately, DeviceIdCallback callback);

    void addEventDispatcher(EventDispatcher dispatcher);

    EventDispatcher getEventDispatcher();

    void registerListener(EventListener listener, EventFilter filter);

    void addEventListenerWithFilter(EventListener listener, EventFilter filter);

    void setEventCallback(EventCallback callback);

    void addEventListener(EventListener listener);

    void removeEventListener(EventListener listener);

    /**
     * Nullable, so callers must handle a missing callback.
     */
    @Nullable
    EventCallback getListener();

    /**
     * Declared non-null, so callers can read the device info without a null check.
     */
    @NonNull
    JSONObject getDeviceInfo();

    @NonNull
    String getAppId();

    boolean isFirstLaunch();

    int getAppVersionCode();

    boolean isInitialized();

    @NonNull
    String getDid();

    @NonNull
    String getSdkVersion();

    @NonNull
    String getUdid();

    Encryptor getEncryptor();

    Storage getStorage();

    Identity getIdentity();

    void setEncryptor(Encryptor encryptor);

    @Deprecated
    void setLogEnabled(boolean enabled);

    void setSensitiveKeys(String[] keys);

    void setUserUniqueId(String userUniqueId);

    @WorkerThread
    void flushBlocking();

    @WorkerThread
    void flush();

    Session getSession();

    @AnyThread
    void setEventInterceptor(@Nullable EventInterceptor interceptor);

    void flushSync();

    /**
     * Takes the same interceptor type as setEventInterceptor and also accepts null.
     */
    void setEventFilter(@Nullable EventInterceptor filter);

    void setDeviceUniqueId(String did);

    /**
     * The event name must be non-null, but params may be null; the track* methods below repeat
     * this pattern.
     */
    void onEventV3(@NonNull String eventName, @Nullable JSONObject params);

    void start();

    void clearSession();

    void resetSession();

    void enableAutoTrack(@NonNull Context context);

    void bindViewTracking(View view);

    void unbindViewTracking(View view);

    void attachViewProperties(View view, JSONObject params);

    void bindObjectProperties(Object target, JSONObject properties);

    void setViewProperties(View view, JSONObject params);

    void setViewTag(@NonNull View view, @NonNull String tag);

    JSONObject getViewProperties(View view);

    void bindDialog(Dialog dialog, String params);

    void setViewName(View view, String name);

    void setViewPath(@NonNull View view, @NonNull String path);

    void reportActivityStart(@NonNull Activity activity, int diff);

    boolean isViewTracked(View view);

    /**
     * Varargs, so zero or more activity classes can be passed in one call; whitelistActivities
     * below works the same way.
     */
    void ignoreActivities(Class<?>... ignoredActivities);

    void whitelistActivities(Class<?>... whitelistedActivities);

    boolean isActivityIgnored(Class<?> activityClass);

    void setDataSetting(boolean enabled, String pagePath);

    void setInitCallback(InitCallback callback);

    void setLogLevel(int logLevel);

    void setupContext(@NonNull Context context);

    void onActivityResumed(Activity activity);

    void setActivityProperties(Activity activity, JSONObject properties);

    void setAutoTrackEnabled(boolean enabled);

    void mergeHeader(JSONObject header);

    void updateHeader(JSONObject header);

    void setHeaderValue(String key, Object value);

    /**
     * Same shape as onEventV3 plus an integer priority. trackBundleEvent takes a Bundle in place
     * of the JSON object.
     */
    void trackEventWithPriority(@NonNull String eventName, @Nullable JSONObject params, int priority);

    void trackBundleEvent(@NonNull String eventName, @Nullable Bundle params, int priority);

    void setExtraParams(HashMap<String, Object> extraParams);

    void setSessionInterval(long interval);

    void trackCustomEvent(String eventName, JSONObject params);

    void trackPageEvent(@NonNull String eventName, @Nullable JSONObject params);

    void trackLocation(float la, float lg, String source);

    void trackBundle(@NonNull String eventName, @Nullable Bundle bundle);

    void sendEventWithCallback(JSONObject event, SendCallback callback);

    void initWithConfig(@NonNull Context context, @NonNull AppConfig config);

    /**
     * Declares four reflection checked exceptions and JSONException, so every caller must catch or
     * propagate all five.
     */
    void handleDeepLink(Uri uri) throws IllegalAccessException, InstantiationException, NoSuchMethodException,
            InvocationTargetException, JSONException;

    String getInstallUrl();

    @Nullable
    PageListener getPageTracker();

    void setReferrer(String referrer);

    void stopSession();

    void setUtmParams(@Nullable String utmSource, @Nullable String utmMedium);

    boolean isDebugMode();

    void setDebugMode(boolean enable);

    void initAppLog(@NonNull Context appContext);

    void setAccount(Account account);

    void setPlugin(Plugin plugin);

    EventPlugin getEventPlugin(@NonNull String name);

    void setTrackerCallback(HeaderCallback callback);

    void setSessionListener(Session session);

    void setAbTestVersions(String abVersions);

    @NonNull
    String getAbVersion();

    /**
     * Like getSettings and getConfig below, this may return null, so callers must check before
     * use.
     */
    @Nullable
    ConfigProvider getConfigProvider();

    void trackRawEvent(JSONObject json);

    void setPageListener(@NonNull PageListener pageListener);

    @Nullable
    Settings getSettings();

    @Nullable
    AppConfig getConfig();

    boolean isRunning();

    void setSendEnabled(boolean enabled);

    /**
     * Context and config must be non-null, while the activity parameter carries no nullability
     * annotation.
     */
    void startWithActivity(@NonNull Context context, @NonNull AppConfig config, Activity activity);

    Context getContext();

    void setKeyValue(@NonNull String key, @NonNull String value);

    void setAppName(@NonNull String appName);

    void setRegion(@NonNull String region);

    void setChannel(@NonNull String channel);

    void setLanguage(@NonNull String language);

    void setConfigListener(ConfigProvider configProvider);

    boolean isStarted();

    @NonNull
    String getServerUrl();

    boolean isPrivacyAllowed();

    @Nullable
    String getDeviceToken();

    @NonNull
    String getInstallId();

    String getUserId();

    void setHeaderCallback(HeaderCallback hc);

    @NonNull
    String getSessionId();

    @NonNull
    String getRegion();

    Map<String, String> getCustomHeader();

    void setExtraHeaders(Map<String, String> extraHeaders);

    void setJsBridge(Object jsBridge);

    void setSdkName(@NonNull String sdkName);

    void setCarrier(@Nullable String carrier);

    @Nullable
    JSONObject getHeader();

    void sendHeaderWithCallback(JSONObject jsonObject, SendCallback callback);

    /**
     * Takes a boxed Long, so null can be passed.
     */
    void setLocalTimeOffset(Long offset);

    @Deprecated
    String getOldDid();

    @NonNull
    String getLaunchUrl();

    void setUserId(@NonNull String userId);

    void setUserProperty(Object value, String key);

    @NonNull
    UserProfile getUserProfile();

    @NonNull
    String getUserUniqueId();

    void setInstallProperties(JSONObject properties);

    void setGlobalProperties(JSONObject globalProperties);

    void bindIdentity(Map<String, String> identities, IDBindCallback callback);

    void mergeHeaderInfo(JSONObject headerInfo);

    void setHeaderKeys(List<String> headerKeys, boolean useHeaderKeys);

    boolean isAutoTrackEnabled();

    void addHeaderListener(HeaderListener listener);

    void removeHeaderListener(HeaderListener listener);

    void setTrackHost(String trackHost);

    /**
     * getValue is nullable and returns the caller's type T. getConfigValue also takes a Class
     * token for T.
     */
    @Nullable
    <T> T getValue(String key, T defaultValue);

    <T> T getConfigValue(String key, T defaultValue, Class<T> clazz);
}
