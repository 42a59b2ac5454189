/*
 * An unchecked exception that wraps an APIError, so failed HTTP responses can be thrown inside Rx
 * chains and read back later as a code and message. checkResponse is the usual entry point: it
 * lets null and successful responses pass and turns any other response into a thrown ApiException.
 */
package cc.dorrario.net;

import retrofit2.Response;

/**
 * Api 异常
 * 包含错误代码和可读的错误信息
 */
public class ApiException extends RuntimeException {
    public APIError error;

    private ApiException(APIError error) {
        this.error = error;
    }

    public static ApiException fromResponse(Response<?> response) {
        return fromError(ApiClient.parseError(response));
    }

    public static ApiException fromError(APIError error) {
        return new ApiException(error);
    }

    public static String messageOf(Throwable throwable) {
        if (throwable instanceof ApiException) {
            ApiException exception = (ApiException) throwable;
            // Returns the locally mapped text when the code is in APIError's table, and the
            // server's message otherwise.
            return exception.error.getMessage();
        }
        return null;
    }

    /**
     * Any throwable other than an ApiException gives -1, which is the same value as INVALID_CODE.
     */
    public static int codeOf(Throwable throwable) {
        if (throwable instanceof ApiException) {
            ApiException exception = (ApiException) throwable;
            return exception.error.getCode();
        }
        return -1;
    }

    public static void throwError(APIError error) {
        throw new ApiException(error);
    }

    public static void throwResponse(Response<?> response) {
        throwError(ApiClient.parseError(response));
    }

    public static void checkResponse(Response<?> response) {
        if (response != null && !response.isSuccess()) {
            // OkHttp answers an only-if-cached request that has no cached copy with a 504, which
            // happens offline under CacheInterceptor. That case gets INVALID_CODE with an empty
            // message instead of a parsed body.
            if (response.code() == 504) {
                throwError(new APIError(APIError.INVALID_CODE, ""));
            } else {
                throwResponse(response);
            }
        }
    }

    @Override
    public String toString() {
        return "ApiException{" +
                "error=" + error +
                '}';
    }
}
