package app.settings;

/** Told by SettingsStore when its config changes. */
public interface SettingsListener
{
    void oNotify(int code);
}
