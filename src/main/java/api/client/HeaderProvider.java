package api.client;

import java.util.Map;

/**
 * Supplies base headers; per-request headers replace entries with the same name.
 */
public interface HeaderProvider {
    Map<String, String> getHeaders();
}
