package app.auth

import androidx.lifecycle.LiveData

/**
 * An event for observers. clear() posts Unit (never null), so it is meant for SingleLiveEvent<Unit>.
 */
class SingleLiveEvent<T> : LiveData<T>() {
    @Suppress("UNCHECKED_CAST")
    fun clear() {
        postValue(Unit as T)
    }
}
