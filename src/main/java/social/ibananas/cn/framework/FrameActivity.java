/*
 * Base activity that pairs screen setup with a small Volley client. Each request helper picks a
 * method, optional form params and files, and a Reply, either simple() for one bean or
 * getTwoData's inline reply for a list; send() then queues the Call on a queue created on first
 * use. Call builds a form or multipart body, decodes the reply as UTF-8 and passes the parsed
 * JSON, whatever its code, to Reply.json, while transport errors and non-JSON text both go to
 * Reply.error. The queue and the progress dialog belong to the activity and are released in
 * onDestroy.
 */
package social.ibananas.cn.framework;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.Volley;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.entity.Status;
import social.ibananas.cn.utils.FastJSONParser;
import social.ibananas.cn.utils.sp.SavePreference;
import social.ibananas.cn.widget.FrameProgressDialog;
import social.ibananas.cn.widget.FrameRightSlideDialog;
import social.ibananas.cn.widget.ToastView;

/**
 * Activity基类：setTheme → setRootView → 右滑关闭布局 → 绑定控件 → initData → initWidget；
 * 网络请求的回调都在主线程：code为1000时successResponse，其他code时failResponse(原始返回)，
 * 网络或解析出错时endResponse。
 */
public abstract class FrameActivity extends FragmentActivity implements Y_FrameActivity, View.OnClickListener {

    /**
     * Compared as a string with optString("code"), so a numeric 1000 in the reply matches too,
     * since optString turns it into "1000".
     */
    private static final String SUCCESS = "1000";

    /** 右滑关闭；不需要的页面 setEnableGesture(false) */
    protected SwipeBackLayout swipeBackLayout;
    private FrameProgressDialog progressDialog;
    private RequestQueue requestQueue;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTheme();
        // The layout must exist before the swipe layout is attached and before binding, which
        // looks views up in the decor view; initData runs before initWidget, so widget setup can
        // use loaded data.
        setRootView();
        swipeBackLayout = new SwipeBackLayout(this);
        swipeBackLayout.attach();
        InjectUtil.initBindView(this, getWindow().getDecorView());
        initData();
        initWidget();
    }

    @Override
    public void setTheme() {
    }

    @Override
    public void initData() {
    }

    @Override
    public void initWidget() {
    }

    @Override
    public void widgetClick(View v) {
    }

    @Override
    public void onClick(View v) {
        // Any view whose listener is this activity ends up in widgetClick, which does nothing
        // unless overridden.
        widgetClick(v);
    }

    @Override
    protected void onDestroy() {
        // Dismisses the dialog before the window goes, and stops the queue so its dispatcher
        // threads do not outlive the activity; a null queue means no request was ever sent.
        dismissProgressDialog();
        if (requestQueue != null) {
            requestQueue.stop();
        }
        super.onDestroy();
    }

    public void startAct(Class<?> cls) {
        startActivity(new Intent(this, cls));
    }

    public void startAct(Class<?> cls, Bundle bundle) {
        startActivity(new Intent(this, cls).putExtras(bundle));
    }

    /** 放大进入（看大图） */
    public void startZoom(Class<?> cls, Bundle bundle) {
        startAct(cls, bundle);
        // Must follow startActivity to replace that launch's transition; 0 gives this screen no
        // exit animation.
        overridePendingTransition(R.anim.zoom_in, 0);
    }

    public void showToast(String msg) {
        // Null or empty messages are dropped, so callers can pass an optional failMsg straight
        // through.
        if (!TextUtils.isEmpty(msg)) {
            ToastView.showToast(msg, this);
        }
    }

    public void showProgressDialog() {
        if (progressDialog == null) {
            progressDialog = new FrameProgressDialog(this);
        }
        // One dialog is reused per activity; it is not shown twice, nor once the activity is
        // finishing.
        if (!progressDialog.isShowing() && !isFinishing()) {
            progressDialog.show();
        }
    }

    /** 带文字、点外面不消失的加载框 */
    public void showProDialogCloseTouch(String msg) {
        // showProgressDialog runs first so the dialog exists before it is configured; the settings
        // stay on the reused dialog for later plain calls as well.
        showProgressDialog();
        progressDialog.setMessage(msg);
        progressDialog.setCanceledOnTouchOutside(false);
    }

    public void dismissProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    /** 右滑返回的提示，只提示一次 */
    public void showRightSlideDialog() {
        // Shows the hint on every call; it only records, in memory and in saved preferences, that
        // the hint was shown, so callers must check that flag for the hint to appear once.
        new FrameRightSlideDialog(this).show();
        BaseApplication.isFirst_RightHint = true;
        SavePreference.save(this, "isFirst_RightHint", true);
    }

    /** GET，返回 json[key] 解析为 c */
    public <T> void getData(String url, String key, Y_NetWorkSimpleResponse<T> response, Class<T> c) {
        // Example: key "userInfo", c UserInfo and reply {"code":"1000","userInfo":{"userId":5}}
        // give the bean parsed from {"userId":5}; a missing key or another code goes to
        // failResponse.
        send(new Call(Request.Method.GET, url, null, simple(key, c, null, null, response)));
    }

    /** GET，返回整个json */
    public void getData(String url, Y_NetWorkSimpleResponse<JSONObject> response) {
        // A null key makes simple() pass the whole JSONObject as the bean, so any reply with code
        // 1000 succeeds.
        send(new Call(Request.Method.GET, url, null, simple(null, JSONObject.class, null, null, response)));
    }

    /** GET列表：json[listKey][itemKey]；rawData 为 json[listKey] */
    public <T> void getTwoData(String url, final String listKey, final String itemKey,
                               final Y_NetWorkResponse<T> response, final Class<T> c) {
        send(new Call(Request.Method.GET, url, null, new Reply() {
            @Override
            public void json(JSONObject json) {
                // Any code other than 1000, or a listKey value that is missing or not an object,
                // goes to failResponse with the raw JSON.
                JSONObject list = json.optJSONObject(listKey);
                if (!SUCCESS.equals(json.optString("code")) || list == null) {
                    response.failResponse(json);
                    return;
                }
                Object items = list.opt(itemKey);
                // The item may be an array, a single object or absent: a single object is wrapped
                // into an array of one and anything else yields an empty array, so
                // {"topicList":{"topic":{...}}} gives one item and {"topicList":{}} gives none.
                JSONArray array = items instanceof JSONArray ? (JSONArray) items : new JSONArray();
                if (items instanceof JSONObject) {
                    array.put(items);
                }
                List<T> datas = FastJSONParser.getBeanList(array.toString(), c);
                // A null list from the parser becomes an empty one; rawData is the list object's
                // text, so callers can read fields that sit beside the items.
                response.successResponse(datas == null ? new ArrayList<T>() : datas, list.toString());
            }

            @Override
            public void error() {
                response.endResponse();
            }
        }));
    }

    /** POST表单，返回 json[key] 解析为 c */
    public <T> void postData(String url, String key, Class<T> c, Map<String, String> params,
                             Y_NetWorkSimpleResponse<T> response) {
        send(new Call(Request.Method.POST, url, params, simple(key, c, null, null, response)));
    }

    /** POST表单，只关心成败；失败时提示 failMsg */
    public void postData(String url, String failMsg, Map<String, String> params,
                         Y_NetWorkSimpleResponse<Status> response) {
        // A new Status is the fallback, so a code 1000 reply without a status key still succeeds;
        // other codes fail and show failMsg.
        send(new Call(Request.Method.POST, url, params, simple("status", Status.class, new Status(), failMsg, response)));
    }

    /** POST表单，返回 json[key]；失败时提示 failMsg */
    public <T> void postData(String url, String failMsg, String key, Class<T> c, Map<String, String> params,
                             Y_NetWorkSimpleResponse<T> response) {
        send(new Call(Request.Method.POST, url, params, simple(key, c, null, failMsg, response)));
    }

    /** 上传一个文件，partName 为表单字段名 */
    public <T> void postFileData(String url, String partName, File file, String key, Class<T> c,
                                 Map<String, String> params, Y_NetWorkSimpleResponse<T> response) {
        Call call = new Call(Request.Method.POST, url, params, simple(key, c, null, null, response));
        // A non-empty files map switches Call to a multipart body; params are written as text
        // parts before the file.
        call.files.put(partName, file);
        send(call);
    }

    /** 上传两个文件（大图、小图），partNames 依次为它们的字段名 */
    public <T> void postFileData(String url, String[] partNames, String key, File file1, File file2,
                                 Map<String, String> params, Y_NetWorkSimpleResponse<T> response, Class<T> c) {
        Call call = new Call(Request.Method.POST, url, params, simple(key, c, null, null, response));
        // partNames needs at least two entries; if both names are equal the second file replaces
        // the first in the map and only one part is sent.
        call.files.put(partNames[0], file1);
        call.files.put(partNames[1], file2);
        send(call);
    }

    private void send(Call call) {
        if (requestQueue == null) {
            // Built from the application context, so the queue does not hold on to this activity.
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }
        // Caching is off for every request, so each call reaches the network rather than Volley's
        // cache.
        call.setShouldCache(false);
        requestQueue.add(call);
    }

    /**
     * 单个对象的回调：key为null时交出整个json；json里没有key时用 empty（为null则算失败）
     */
    private <T> Reply simple(final String key, final Class<T> c, final T empty, final String failMsg,
                             final Y_NetWorkSimpleResponse<T> response) {
        return new Reply() {
            @SuppressWarnings("unchecked")
            @Override
            public void json(JSONObject json) {
                T bean = null;
                if (SUCCESS.equals(json.optString("code"))) {
                    if (key == null) {
                        // Unchecked cast, correct only when c is JSONObject, as in the key-less
                        // getData.
                        bean = (T) json;
                    } else {
                        // The null fallback tells a missing key from a present one: when missing,
                        // empty is used, and a null empty counts as failure; a present value is
                        // parsed into c, and a null parse result fails as well.
                        String value = json.optString(key, null);
                        bean = value == null ? empty : FastJSONParser.getBean(value, c);
                    }
                }
                if (bean == null) {
                    showToast(failMsg);
                    response.failResponse(json);
                } else {
                    response.successResponse(bean);
                }
            }

            @Override
            public void error() {
                // Network failure or a body that is not JSON: the toast shows, then endResponse,
                // with no raw reply since none was parsed.
                showToast(failMsg);
                response.endResponse();
            }
        };
    }

    private interface Reply {
        void json(JSONObject json);

        void error();
    }

    /** 一次请求：表单参数，或带文件时的 multipart */
    private static class Call extends Request<String> {
        /**
         * Fixed once when the class loads and shared by every multipart request in the process.
         */
        private static final String BOUNDARY = "----bananas" + System.currentTimeMillis();
        private final Map<String, String> params;
        private final Map<String, File> files = new LinkedHashMap<String, File>();
        private final Reply reply;

        Call(int method, String url, Map<String, String> params, final Reply reply) {
            super(method, url, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    reply.error();
                }
            });
            this.params = params;
            this.reply = reply;
        }

        @Override
        protected Map<String, String> getParams() {
            return params;
        }

        @Override
        public String getBodyContentType() {
            // Without files, Volley's default form type and its encoding of getParams apply; with
            // files, the type must name the same boundary that getBody writes.
            return files.isEmpty() ? super.getBodyContentType() : "multipart/form-data; boundary=" + BOUNDARY;
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            if (files.isEmpty()) {
                return super.getBody();
            }
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                if (params != null) {
                    for (Map.Entry<String, String> e : params.entrySet()) {
                        // Each param becomes its own part: boundary line, name header, blank line,
                        // value, CRLF; a null params map writes no text parts.
                        out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                                + "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
                    }
                }
                for (Map.Entry<String, File> e : files.entrySet()) {
                    out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
                            + "\"; filename=\"" + e.getValue().getName()
                            + "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
                    // The whole file is read into memory and copied into the body; a read failure
                    // ends in the exception below.
                    out.write(Files.readAllBytes(e.getValue().toPath()));
                    out.write("\r\n".getBytes("UTF-8"));
                }
                out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
                return out.toByteArray();
            } catch (IOException e) {
                // getBody may only throw AuthFailureError, so IO errors are rethrown unchecked.
                throw new RuntimeException(e);
            }
        }

        @Override
        protected Response<String> parseNetworkResponse(NetworkResponse response) {
            try {
                return Response.success(new String(response.data, "UTF-8"),
                        HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException e) {
                return Response.error(new VolleyError(e));
            }
        }

        @Override
        protected void deliverResponse(String text) {
            JSONObject json;
            try {
                // Text that is not JSON, such as an HTML error page, goes to reply.error rather
                // than to the success path.
                json = new JSONObject(text);
            } catch (JSONException e) {
                reply.error();
                return;
            }
            reply.json(json);
        }
    }
}
