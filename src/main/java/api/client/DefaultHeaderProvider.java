package api.client;

import app.core.CmsdkCore;

import java.util.Map;

public class DefaultHeaderProvider implements HeaderProvider {
    @Override
    public Map<String, String> getHeaders() {
        // Read on every request, so configuration changes apply to the next call.
        return CmsdkCore.getConfig().getConstantHeaders();
    }
}
