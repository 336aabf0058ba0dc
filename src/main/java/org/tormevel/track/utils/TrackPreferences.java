package org.tormevel.track.utils;

import android.content.Context;
import android.content.SharedPreferences;

import org.tormevel.base.BaseApplication;

/**
 * Lazily created singleton bound to the application context. Every value lives in the private
 * "track" preferences file.
 */
public class TrackPreferences {

	/** Handle to the application context. */
	private Context m_Context;

	/** Preferences filename */
	private static final String PREFERENCE_NAME = "track";

	/** The single TrackPreferences instance */
	private static TrackPreferences m_stInstance = null;

	/** Get the single instance of this class */
	public static synchronized TrackPreferences getInstance() {

		// getInstance is synchronized, so concurrent first calls still create only one instance.
		if (m_stInstance == null) {
			m_stInstance = new TrackPreferences(BaseApplication.getApplication());
		}
		return m_stInstance;
	}

	/** Private constructor */
	private TrackPreferences(Context context) {
		m_Context = context;
	}

	private SharedPreferences mPrefs;

	/**
	 * Gets the <code>SharedPreferences</code> that is used to store
	 * preferences.
	 * 
	 * @return SharedPreferences
	 */
	public SharedPreferences getmPrefs() {
		// Not synchronized. Concurrent first calls may both assign it, but Android hands back the
		// same object for one file name.
		if (mPrefs == null) {
			mPrefs = m_Context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
		}
		return mPrefs;
	}

	/**
	 * Removes a preference value with the given <code>key</code>.
	 * 
	 * @param key
	 *            The name of the preference to remove.
	 */
	public void remove(String key) {
		SharedPreferences.Editor editor = getmPrefs().edit();
		editor.remove(key);
		// commit writes to disk synchronously on the calling thread, and its result is ignored.
		// The same holds for every setter below.
		editor.commit();
	}

	/**
	 * Sets a preference value with the given <code>key</code>.
	 * 
	 * @param key
	 *            The name of the preference to set.
	 * @param value
	 *            The value of the preference property to set.
	 */
	public void setPreference(String key, int value) {
		SharedPreferences.Editor editor = getmPrefs().edit();
		editor.putInt(key, value);
		editor.commit();
	}

	public int getPreference(String key, int def) {
		// A key stored under another type throws ClassCastException. The same holds for every
		// getter.
		return getmPrefs().getInt(key, def);
	}

	/**
	 * Sets a preference value with the given <code>key</code>.
	 * 
	 * @param key
	 *            The name of the preference to set.
	 * @param value
	 *            The value of the preference property to set.
	 */
	public void setPreference(String key, long value) {
		SharedPreferences.Editor editor = getmPrefs().edit();
		editor.putLong(key, value);
		editor.commit();
	}

	public long getPreference(String key, long def) {
		return getmPrefs().getLong(key, def);
	}

	/**
	 * Sets a preference value with the given <code>key</code>.
	 * 
	 * @param key
	 *            The name of the preference to set.
	 * @param value
	 *            The value of the preference property to set.
	 */
	public void setPreference(String key, Float value) {
		SharedPreferences.Editor editor = getmPrefs().edit();
		// A null value throws NullPointerException when it is unboxed.
		editor.putFloat(key, value);
		editor.commit();
	}

	public Float getPreference(String key, Float def) {
		// A null def throws NullPointerException when it is unboxed.
		return getmPrefs().getFloat(key, def);
	}

	/**
	 * Sets a preference value with the given <code>key</code>.
	 * 
	 * @param key
	 *            The name of the preference to set.
	 * @param value
	 *            The value of the preference property to set.
	 */
	public void setPreference(String key, boolean value) {
		SharedPreferences.Editor editor = getmPrefs().edit();
		editor.putBoolean(key, value);
		editor.commit();
	}

	/**
	 * Get a preference value based on the given <code>key</code>.
	 * 
	 * @param key
	 *            The name of the preference to retrieve.
	 * @param def
	 *            The default value of the preference to retrieve.
	 * @return boolean
	 */
	public boolean getPreference(String key, boolean def) {
		return getmPrefs().getBoolean(key, def);
	}

	/**
	 * Sets a preference value with the given <code>key</code>.
	 * 
	 * @param key
	 *            The name of the preference to set.
	 * @param value
	 *            The value of the preference property to set.
	 */
	public void setPreference(String key, String value) {
		SharedPreferences.Editor editor = getmPrefs().edit();
		editor.putString(key, value);
		editor.commit();
	}

	public String getPreference(String key, String def) {
		return getmPrefs().getString(key, def);
	}

}
