package keystore.wrapper;

/**
 * Maps symbolic key names into android keystore aliases.
 */
interface KeyNameMapper {

    /**
     * Converts symbolic key name into android keystore alias.
     *
     * @param keyName name of the key
     * @return key alias under which the key is stored in android keystore
     */
    String getAlias(String keyName);

}
