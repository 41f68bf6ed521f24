/*
 * A concrete BaseStorage with no keys of its own, giving typed access to any SharedPreferences.
 */
package storage;

import android.content.SharedPreferences;

public class PrefsStorage extends BaseStorage {

    public PrefsStorage(SharedPreferences prefs){
        super(prefs);
    }
}
