/*
 * Base for popup windows inflated from a layout resource and bound to a list of T items or a
 * single one. Every constructor inflates the layout, stores the activity and data, sets a
 * transparent background, then calls initData and initWidget in that order. Subclasses therefore
 * build their views during construction, before their own constructor body runs. showBottom
 * reveals a caller's view, and dismiss hides that view again.
 */
package social.ibananas.cn.widget;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import java.util.List;

import social.ibananas.cn.R;

public abstract class AbsPopView<T> extends PopupWindow implements View.OnClickListener{
    public T bean;//当前选中的Bean
    public List<T> beans;//Bean列表
    public Activity mActivity;
    private View contentView;

    private View view;

    public AbsPopView(Activity activity,int layoutResID,int width,int height,List<T> list){
        super(View.inflate(activity,layoutResID,null),width,height,true);
        this.contentView = this.getContentView();
        this.mActivity = activity;
        setBackgroundDrawable(new ColorDrawable(0));
        this.beans = list;
        // A null or empty list leaves bean null; otherwise the first item is preselected.
        if((null != beans) && (beans.size() > 0)){
            this.bean = beans.get(0);
        }
        this.initData();
        this.initWidget();
    }

    public AbsPopView(Activity activity,int layoutResID,int width,int height,T b){
        super(View.inflate(activity,layoutResID,null),width,height,true);
        this.contentView = this.getContentView();
        this.mActivity = activity;
        setBackgroundDrawable(new ColorDrawable(0));
        this.bean = b;
        this.initData();
        this.initWidget();
    }

    public AbsPopView(Activity activity,int layoutResID,int width,int height){
        super(View.inflate(activity,layoutResID,null),width,height,true);
        this.contentView = this.getContentView();
        this.mActivity = activity;
        setBackgroundDrawable(new ColorDrawable(0));
        this.initData();
        this.initWidget();
    }


    /**
     * Casts the view found in the inflated content to the caller's view type; with setclick true,
     * clicks on it go to this popup's onClick.
     */
    protected <T extends View> T findViewById(int id,boolean setclick){

        T views = (T) this.contentView.findViewById(id);
        if(setclick){
            views.setOnClickListener(this);
        }
        return views;
    }

    protected abstract void initData();
    protected abstract void initWidget();

    public void showToast(String str){
        ToastView.showToast(str, mActivity);
    }
    public void showBottom(View v){
        this.setAnimationStyle(R.style.Popup_Animation_UpDown);
        showAtLocation(contentView, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
        this.view = v;
        view.setVisibility(View.VISIBLE);
        update();
    }
    @Override
    public void dismiss() {
        super.dismiss();
        // Restores the activity window to full opacity, then hides the view recorded by
        // showBottom, so showBottom must have run before dismiss.
        WindowManager.LayoutParams lp = mActivity.getWindow().getAttributes();
        lp.alpha = 1.0f;
        mActivity.getWindow().setAttributes(lp);
        view.setVisibility(View.INVISIBLE);
    }
}
