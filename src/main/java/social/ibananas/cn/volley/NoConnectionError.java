package social.ibananas.cn.volley;

/** Indicates that there was a network error when performing a Volley request. */
@SuppressWarnings("serial")
public class NoConnectionError extends NetworkError {
    public NoConnectionError() {
        super();
    }

    /**
     * Passes the failure cause up to NetworkError.
     */
    public NoConnectionError(Throwable reason) {
        super(reason);
    }
}
