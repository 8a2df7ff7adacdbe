/*
 * Request callback: success gets parsed items and raw text, failure a JSON object.
 */
package social.ibananas.cn.framework;

import java.util.List;

import org.json.JSONObject;

public interface Y_NetWorkResponse<T> {
	public abstract void successResponse(List<T> data, String rawData);

	public abstract void failResponse(JSONObject rawData);

	public abstract void endResponse();
}
