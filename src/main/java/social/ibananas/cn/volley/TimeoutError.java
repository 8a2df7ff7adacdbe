package social.ibananas.cn.volley;

/**
 *  Indicates that the request timed out.
 */
@SuppressWarnings("serial")
public class TimeoutError extends VolleyError {
}
