package app.settings;

import android.content.Context;

import java.util.ArrayList;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide holder of the config JSON and its change listeners. The only way to get one is
 * getInstance, so every caller shares one instance.
 */
public class SettingsStore
{
    public static String settingsKey = "TTVideoSettingsStoreKey";
    
    // Singleton setup
    private static SettingsStore instance;

    
    // connect to android context
    private Context context;
    
    // control read / write access to the config json
    private final ReentrantReadWriteLock configLock = new ReentrantReadWriteLock();
    // control read / write access to the listeners list
    private final ReentrantReadWriteLock listenerLock = new ReentrantReadWriteLock();
    
    // The current config json
    public JSONObject configJson;

    // The default config json
    public JSONObject defaultJson;

    // the registered listeners
    private ArrayList<SettingsListener> listeners = new ArrayList<SettingsListener>();
    
    // whether the config json changes should be persisted in the storage
    private boolean shouldPersist = false;
    
    /**
     * Loading from storage is switched off below, so both JSON fields stay unset here. configJson
     * is first assigned by updateConfig.
     */
    private SettingsStore(Context appContext) throws JSONException
    {
        this.context = appContext;

        // loading the settings from storage is disabled
        boolean shouldLoadCachedSettings = false;
        if (shouldLoadCachedSettings) 
        {
            String cachedConfigJson = SettingsStorage.load(this.context, SettingsStore.settingsKey);
            // use the cached config json when there is one
            if (cachedConfigJson != null && !cachedConfigJson.isEmpty())
            {
                // The string is parsed twice so the two fields are separate objects, and edits to
                // configJson never reach defaultJson.
                this.configJson = new JSONObject(cachedConfigJson);
                this.defaultJson = new JSONObject(cachedConfigJson);
            }
            else
            {
                // start with an empty config json
                this.configJson = new JSONObject();
                this.defaultJson = new JSONObject();
            }
        }
    }

    /**
     * There is no duplicate check, so a listener added twice is notified twice. The write lock
     * keeps the list from changing while notifyListeners iterates it.
     */
    public void addListener(SettingsListener listener) {
        // register the settings listeners
        listenerLock.writeLock().lock();
        listeners.add(listener);
        listenerLock.writeLock().unlock();
    }
    
    /** Get or create the singleton of SettingsStore
     * */
    public static synchronized SettingsStore getInstance(Context appContext) throws JSONException
    {
        // Only the first call creates the instance. Contexts passed to later calls are ignored.
        if (instance == null)
            instance = new SettingsStore(appContext.getApplicationContext());
        
        return instance;
    }
    
    /** Set whether the config changes should be persisted
     * */
    public void setShouldPersist(boolean shouldPersist)
    {
        this.shouldPersist = shouldPersist;
    }
    
    /** Update the config JSON. Persist the changes if persistence is allowed. Notify the users.
     * @param config the new config json
     * */
    public void updateConfig(JSONObject config)
    {
        // get write lock to the cofig json
        configLock.writeLock().lock();
        // The reference itself is stored, so later changes the caller makes to the same object
        // show up in configJson.
        this.configJson = config;
        // Saving under the write lock keeps the stored string matching the config just set.
        if (shouldPersist)
            SettingsStorage.save(this.context, SettingsStore.settingsKey, config.toString());
        configLock.writeLock().unlock();
        // Listeners run after the config lock is released, and always receive code 0.
        notifyListeners(0);
    }
    
    /**
     * Notify the library users of the changes in the config
     */
    public void notifyListeners(int code)
    {
        // Several notifications may run at once, but addListener waits until iteration finishes.
        listenerLock.readLock().lock();
        for (SettingsListener listener : this.listeners)
            listener.oNotify(code);
        listenerLock.readLock().unlock();
    }
}
