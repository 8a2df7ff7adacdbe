/*
 * Binds a growing list of weekly activity entries to rows that show a banner image, a head image,
 * a title and a creation time. Pixel sizes for image loading are worked out once in the
 * constructor and passed to PicLoadingUtils for each row. addItem appends a further batch to the
 * same list and refreshes the view. Each row's participation text view carries its WeekActivities
 * entry as a tag, so a click handler can tell which entry was tapped.
 */
package social.ibananas.cn.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.List;

import social.ibananas.cn.R;
import social.ibananas.cn.entity.WeekActivities;
import social.ibananas.cn.utils.PicLoadingUtils;
import social.ibananas.cn.utils.string.DensityUtils;

public class WeekActivitiesAdapter extends BaseAdapter {
    private List<WeekActivities> weekActivitiesList;
    private Context context;
    private int headImgSize;
    private int picHeight;
    private int picWidth;
    private View.OnClickListener InvolvedOnClick;

    public WeekActivitiesAdapter(Context context, List<WeekActivities> weekActivitiesList) {
        this.weekActivitiesList = weekActivitiesList;
        this.context = context;
        // The head image is requested as a square of 40 dp converted to pixels for this device,
        // computed here once rather than on every bind.
        headImgSize = DensityUtils.dp2px(40, context);
        picHeight = DensityUtils.dp2px(200, context);
        // The banner target is the full screen width by 200 dp, so banners are loaded at the size
        // of a full-width row.
        picWidth = DensityUtils.getScreenW(context);
        InvolvedOnClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        };
    }

    /**
     * The batch is appended to the list object given to the constructor, so the caller's list
     * grows as well. A null batch makes addAll throw, and an empty one only triggers a redraw.
     */
    public void addItem(List<WeekActivities> weekActivitiesList) {
        this.weekActivitiesList.addAll(weekActivitiesList);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return weekActivitiesList.size();
    }

    @Override
    public WeekActivities getItem(int position) {
        return weekActivitiesList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        WeekActivities weekActivities = weekActivitiesList.get(position);
        if (null == convertView) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_weekactivities_layout, parent, false);
            viewHolder.ActivitiesBanner = (RoundedImageView) convertView.findViewById(R.id.ActivitiesBanner);
            // Only the two top corners get a 5 dp radius. This is set once at inflation because it
            // stays on the view when the row is reused.
            viewHolder.ActivitiesBanner.setCornerRadius(DensityUtils.dp2px(5, context), DensityUtils.dp2px(5, context), 0, 0);
            viewHolder.ActivitiesHead = (RoundedImageView) convertView.findViewById(R.id.ActivitiesHead);
            viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
            viewHolder.ActivitiesTime = (TextView) convertView.findViewById(R.id.ActivitiesTime);
            viewHolder.InvolvedTextView = (TextView) convertView.findViewById(R.id.InvolvedTextView);
            viewHolder.InvolvedTextView.setOnClickListener(InvolvedOnClick);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.titleTextView.setText(weekActivities.getTitle());
        viewHolder.ActivitiesTime.setText(weekActivities.getCreatetime());
        // A null or empty head URL falls back to the default head image. Without this branch a
        // reused row would keep the previous entry's picture.
        if (!TextUtils.isEmpty(weekActivities.getHeadUrl())) {
            PicLoadingUtils.initPicasso(context, weekActivities.getHeadUrl(), headImgSize, headImgSize, viewHolder.ActivitiesHead);
        } else {
            viewHolder.ActivitiesHead.setImageResource(R.mipmap.default_head);
        }
        // The banner is loaded with no empty check, unlike the head image.
        PicLoadingUtils.initPicasso(context, weekActivities.getImgUrl(), picWidth, picHeight, viewHolder.ActivitiesBanner);
        // The tag is set on every bind so that a recycled row points to the entry it now shows.
        viewHolder.InvolvedTextView.setTag(weekActivities);
        return convertView;
    }

    public class ViewHolder {
        private TextView InvolvedTextView;
        private RoundedImageView ActivitiesHead;
        private TextView titleTextView;
        private TextView ActivitiesTime;
        private RoundedImageView ActivitiesBanner;
    }
}
