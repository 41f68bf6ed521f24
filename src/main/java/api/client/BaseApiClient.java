package api.client;

import api.ApiResult;
import api.DefaultRequestBuilder;
import api.RequestBody;
import api.RequestBuilder;
import api.RequestException;
import api.response.ApiException;
import api.response.ApiException2;
import api.response.ApiResponse;
import api.response.JsonRequest;
import app.network.ssl.HttpConfig;
import app.network.ssl.HttpMethod;
import app.security2.SdkUtils;
import Outcomes.Either;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.SSLContext;

import org.json.JSONException;

public abstract class BaseApiClient {
    /**
     * Static, so every client instance shares it. It is taken from the X-SESSIONID response header
     * and sent with every later request.
     */
    private static String sessionId;
    private final String tenantId;

    private HeaderProvider headerProvider = new DefaultHeaderProvider();

    private final RequestBuilder client;

    protected BaseApiClient(String baseUrl, String tenantId, SSLContext sslContext, HttpConfig httpConfig) {
        this.tenantId = tenantId;

        String url = resolveUrl(baseUrl);
        String normalizedUrl = SdkUtils.stripTrailingSlash(url);

        client = new DefaultRequestBuilder(normalizedUrl);
        if (sslContext != null) {
            client.withSslContext(sslContext);
        }

        client.withHttpConfig(httpConfig);
    }

    private String resolveUrl(String baseUrl) {
        return baseUrl;
    }

    /**
     * Always throws. A nonzero result code gives ApiErrorException. Code 0 with a failing HTTP
     * status gives -6663. An unparseable body gives ApiException with the HTTP code and raw
     * content.
     */
    private void throwFailure(int httpCode, String content) throws ApiException2 {
        ApiResponse response = parseResponse(httpCode, content);
        if (response != null) {
            if (response.getCode() != 0) {
                throw new ApiErrorException(response);
            } else {
                throw new ApiException2(-6663, "Invalid combination of HTTP code and ‘result.code’");
            }
        } else {
            throw new ApiException(httpCode, content);
        }
    }

    /**
     * A successful HTTP status can still carry a nonzero result code, which is thrown. Code 0 or
     * an unparseable body passes.
     */
    private void throwIfError(int httpCode, String content) throws ApiException2 {
        ApiResponse response = parseResponse(httpCode, content);
        if (response != null && response.getCode() != 0) {
            throw new ApiErrorException(response);
        }
    }

    protected String post(JsonRequest request, String endPoint, Map<String, String> headers) throws ApiException2 {
        // A null request means a GET with no body; otherwise the request is a POST.
        HttpMethod method = request == null ? HttpMethod.Get.INSTANCE : HttpMethod.Post.INSTANCE;
        return execute(request, endPoint, headers, method);
    }

    /**
     * Writes session, tenant and content headers into the caller's map, so that map must be
     * mutable.
     */
    protected String execute(JsonRequest request, String endPoint, Map<String, String> headers, HttpMethod method) throws ApiException2 {
        try {
            if (sessionId != null) {
                headers.put("X-SESSIONID", sessionId);
            }

            if (tenantId != null) {
                headers.put("X-TENANT-ID", tenantId);
            }

            headers.put("Content-Type", "application/json");
            headers.put("Accept", "application/json");

            if (request != null) {
                String body = request.toJson().toString();
                // The body is encoded as UTF-8, matching how responses are read.
                client.withBody(new RequestBody.Data(body.getBytes(StandardCharsets.UTF_8)));
            }

            // Headers from the provider come first; entries in the request map replace those with
            // the same name.
            Map<String, String> allHeaders = new HashMap<String, String>(headerProvider.getHeaders());

            allHeaders.putAll(headers);
            client.withHeaders(allHeaders);

            Either<RequestException, ApiResult> response = client.execute(endPoint, method);

            if (response.isRight()) {
                ApiResult apiResult = ((Either.Right<ApiResult>) (Either<?, ?>) response).getR();
                // A response without a body reads as empty content.
                byte[] data = apiResult.getData().getData();
                String content = data == null ? "" : new String(data, StandardCharsets.UTF_8);

                if (!apiResult.isSuccess()) {
                    throwFailure(apiResult.getHttpCode(), content);
                } else {
                    throwIfError(apiResult.getHttpCode(), content);
                }

                // Runs only after the error checks pass, so a failed call keeps the previous
                // session. A response without the header leaves no session.
                clearSession();

                // Header names are case-insensitive, and the JVM's HttpURLConnection keeps them as
                // the server sent them.
                List<String> sessionHeaders = null;
                for (Map.Entry<String, List<String>> header : apiResult.getResponseHeaders().entrySet()) {
                    if ("X-SESSIONID".equalsIgnoreCase(header.getKey())) {
                        sessionHeaders = header.getValue();
                    }
                }
                if (sessionHeaders != null && !sessionHeaders.isEmpty()) {
                    // If the header is repeated, only its first value is kept.
                    sessionId = sessionHeaders.get(0);
                }
                return content;
            } else {
                RequestException exception = ((Either.Left<RequestException>) (Either<?, ?>) response).getL();
                throw exception;
            }
        } catch (RequestException exception) {
            // Transport failures become code -6662 and keep the original exception as the cause.
            throw new ApiException2(-6662, exception.getMessage(), exception);
        }
    }

    public static void clearSession() {
        sessionId = null;
    }

    protected abstract ApiResponse parseResponse(int httpCode, String content);

    protected Map<String, String> getDefaultHeaders() {
        return new HashMap<String, String>();
    }

    /**
     * Uses the same -6663 code as the code-0 failure case in throwFailure.
     */
    protected ApiException2 parseError(JSONException exception) {
        return new ApiException2(-6663, "JSON processing failed.", exception);
    }
}
