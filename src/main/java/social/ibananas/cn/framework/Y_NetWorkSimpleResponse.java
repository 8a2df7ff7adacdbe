/*
 * Single-result variant: success receives one parsed value of type T rather than a list.
 */
package social.ibananas.cn.framework;

import org.json.JSONObject;

public interface Y_NetWorkSimpleResponse<T> {
	public abstract void successResponse(T data);

	public abstract void failResponse(JSONObject rawData);

	public abstract void endResponse();
}
