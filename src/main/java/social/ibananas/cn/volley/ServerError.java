package social.ibananas.cn.volley;

/**
 * Indicates that the server responded with an error response. This represents most HTTP 4xx and
 * 5xx error codes to use.
 */
@SuppressWarnings("serial")
public class ServerError extends VolleyError {
    /**
     * Use this when a response exists; it is passed to VolleyError.
     */
    public ServerError(NetworkResponse response) {
        super(response);
    }

    public ServerError() {
        super();
    }
}
