/*
 * A view that draws a centered row of page dots, one per page, with the current page shown using
 * the focused bitmap. Icon size and both bitmaps come from XML attributes. setTotalPage and
 * setCurrentPage keep the current index inside the page count before onDraw lays out the row.
 */
package social.ibananas.cn.widget.autoscrollviewpager;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import social.ibananas.cn.R;
import social.ibananas.cn.utils.string.DensityUtils;

public class PageIndicatorView extends View {

    /**
     * -1 means no dot is highlighted until a valid page is set.
     */
    private int mCurrentPage= -1;
    private int mTotalPage = 0;
    private int icon_size;
    private int icon_focused;
    private int icon_normal;

    public PageIndicatorView(Context context) {
        super(context);
    }

    public PageIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray typedArray = context.obtainStyledAttributes(attrs,
                R.styleable.PageIndicatorView);
        // Attributes are read by index: size in dp (default 2), then the focused and normal
        // drawables.
        icon_size = typedArray.getInteger(0, 2);
        icon_focused = typedArray.getResourceId(1, R.mipmap.dot_selected);
        icon_normal = typedArray.getResourceId(2, R.mipmap.dot_unselected);
        typedArray.recycle();
    }

    public void setTotalPage(int nPageNum){
        mTotalPage = nPageNum;
        // Shrinking the count pulls the current index back to the last page. A count of 0 makes it
        // -1. No redraw is requested here.
        if(mCurrentPage >= mTotalPage){
            mCurrentPage = mTotalPage -1;
        }
    }

    public int getCurrentPage(){
        return mCurrentPage;
    }

    public void setCurrentPage(int nPageIndex){
        // Out-of-range indexes and the page already shown are ignored, so invalidate runs only on
        // a real change.
        if((0 <= nPageIndex) && (nPageIndex < mTotalPage) && (mCurrentPage != nPageIndex) ){
            mCurrentPage = nPageIndex;
            invalidate();
        }
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        p.setStyle(Paint.Style.FILL);
        p.setColor(Color.BLACK);

        Rect rcLimit = new Rect();
        getDrawingRect(rcLimit);
        int iconWidth = DensityUtils.dp2px(icon_size,getContext());
        int iconHeight = DensityUtils.dp2px(icon_size,getContext());
        // For example, a 200px-wide view with 3 dots of 6px and a 36px gap gives a row of
        // 3*6+2*36=90px, so the first dot starts at (200-90)/2=55.
        int padding = DensityUtils.dp2px(12,getContext());

        // 所有圆点水平居中排列
        int left = (rcLimit.width()-(mTotalPage * iconWidth + (mTotalPage -1) * padding ) )/2;
        int top = (rcLimit.height() - iconHeight) / 2;
        for( int i=0 ; i < mTotalPage ; i++ ) {
            int nRes = icon_normal;
            if(i == mCurrentPage){
                nRes = icon_focused;
            }

            Rect rect = new Rect();
            rect.left = left;
            rect.top = top;
            rect.right = left+iconWidth;
            rect.bottom = top+iconHeight;

            // The bitmap is decoded again for each dot on every draw and scaled into the
            // icon-sized rect.
            Bitmap bmp = BitmapFactory.decodeResource(getResources(), nRes);
            canvas.drawBitmap(bmp,null,rect,p);
            left += iconWidth + padding;
        }
    }
}
