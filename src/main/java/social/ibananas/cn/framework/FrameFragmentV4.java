/*
 * Base class for support-library fragments that drives view creation through subclass hooks.
 * onCreateView gets the view from inflaterView, hands it to InjectUtil.initBindView, calls
 * getInstanceState only when restoring, then runs initData and initWidget. Views fetched with
 * findViewById(view, id, true) get this fragment as click listener, so their clicks reach onClick
 * and then widgetClick. Lifecycle callbacks log the class name through BananasLoger before calling
 * super.
 */
package social.ibananas.cn.framework;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import social.ibananas.cn.utils.BananasLoger;
import social.ibananas.cn.widget.ToastView;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public abstract class FrameFragmentV4 extends Fragment implements
        View.OnClickListener {
    protected abstract View inflaterView(LayoutInflater inflater,
                                         ViewGroup container, Bundle savedInstanceState);

    protected void initWidget(View parentView) {
    }

    protected void initData() {
    }

    protected void getInstanceState() {
    }

    protected void widgetClick(View v) {
    }

    @Override
    public void onClick(View v) {
        widgetClick(v);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The hooks run in a fixed order: binding first, then restore, then initData, then
        // initWidget, so initWidget can rely on whatever the earlier steps set up.
        View view = inflaterView(inflater, container, savedInstanceState);
        InjectUtil.initBindView(this, view);
        // getInstanceState receives no Bundle; it is only a signal that the fragment is being
        // re-created from saved state.
        if (savedInstanceState != null) {
            getInstanceState();
        }
        initData();
        initWidget(view);

        return view;
    }

    /**
     * Builds the fragment reflectively; any failure, such as no accessible no-argument
     * constructor, is printed and null is returned, so callers must check for null.
     */
    public static <T extends FrameFragmentV4> T newInstance(Class<T> cls) {
        T t = null;
        try {
            t = cls.newInstance();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return t;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        BananasLoger.state(getClass().getName(), "---------onCreateView ");
    }


    @Override
    public void onResume() {
        BananasLoger.state(getClass().getName(), "---------onResume ");
        super.onResume();
    }

    @Override
    public void onPause() {
        BananasLoger.state(getClass().getName(), "---------onPause ");
        super.onPause();
    }

    @Override
    public void onStop() {
        BananasLoger.state(getClass().getName(), "---------onStop ");
        super.onStop();
    }

    @Override
    public void onDestroyView() {
        BananasLoger.state(getClass().getName(), "---------onDestroy ");
        super.onDestroyView();
    }


    public void showToast(String msg) {
        // Null or empty messages are dropped without showing anything.
        if (!TextUtils.isEmpty(msg))
            ToastView.showToast(msg, getActivity());
    }

    protected <T extends View> T findViewById(View view, int id,
                                              boolean clickAble) {
        // The cast is unchecked, so a wrong T fails at the caller's assignment; with clickAble
        // true, an id missing from view gives null and setOnClickListener throws.
        T views = (T) view.findViewById(id);
        if (clickAble) {
            views.setOnClickListener(this);
        }
        return views;
    }
}
