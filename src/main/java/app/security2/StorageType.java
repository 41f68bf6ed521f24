package app.security2;

/**
 * Kind of storage: temporary or persistent.
 */
public enum StorageType {
    Temporary,
    Persistent
}
