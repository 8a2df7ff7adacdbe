/*
 * Lists nearby users, showing each one's avatar, nickname, description, distance and a sex icon.
 * The constructor builds one click listener that every row shares. It sends logged-out users to
 * the login screen and otherwise opens the tapped user's home page. It finds that user through the
 * position getView stores in the tag of the row's name view. The list can be appended to with
 * addItem or replaced with setItem, and each is followed by a refresh.
 */
package social.ibananas.cn.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;
import java.util.List;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.activity.FriendHomeActivity;
import social.ibananas.cn.activity.LoginActivity;
import social.ibananas.cn.entity.NearbyPeople;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.utils.PicLoadingUtils;
import social.ibananas.cn.utils.string.DensityUtils;

public class PeopleNearbyAdapter extends BaseAdapter {
    private Context context;
    private View.OnClickListener openFriendHomeClick;
    private List<NearbyPeople> peopleNearby;
    private int headImgSize;

    public PeopleNearbyAdapter(Context context, List<NearbyPeople> peopleNearby) {
        this.context = context;
        // A null list becomes an empty one, so getCount and getView work before any data arrives.
        if (peopleNearby != null) {
            this.peopleNearby = peopleNearby;
        } else {
            this.peopleNearby = new ArrayList<>();
        }
        headImgSize = DensityUtils.dp2px(45.0F, context);
        openFriendHomeClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any login state other than 1 counts as logged out and goes to the login screen.
                if (BaseApplication.islogin != 1) {
                    ((FrameActivity) context).startAct(LoginActivity.class);
                } else {
                    // The listener is on the row root, so it searches down for the name view whose
                    // tag holds the row's position.
                    int position = (Integer) v.findViewById(R.id.userName).getTag();
                    Bundle bundle = new Bundle();
                    bundle.putString("OthersUserId", "" + PeopleNearbyAdapter.this.peopleNearby.get(position).getUserId());
                    ((FrameActivity) context).startAct(FriendHomeActivity.class, bundle);
                }
            }
        };
    }

    @Override
    public int getCount() {
        return peopleNearby.size();
    }

    @Override
    public NearbyPeople getItem(int position) {
        return peopleNearby.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        NearbyPeople nearbyPeople = peopleNearby.get(position);
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_people_nearby_layout, parent, false);
            viewHolder.userHeadImg = (RoundedImageView) convertView.findViewById(R.id.userHeadImg);
            viewHolder.userName = (TextView) convertView.findViewById(R.id.userName);
            viewHolder.userBrief = (TextView) convertView.findViewById(R.id.userBrief);
            viewHolder.userDistance = (TextView) convertView.findViewById(R.id.userDistance);
            viewHolder.userSexImage = (ImageView) convertView.findViewById(R.id.userSexImage);
            // Attached only at inflation; recycled rows keep the same shared listener and rely on
            // the rewritten tag to point at the right person.
            convertView.setOnClickListener(openFriendHomeClick);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.userName.setText(nearbyPeople.getNickName());
        viewHolder.userBrief.setText(nearbyPeople.getDescription());
        // Distances over 1000 are divided by 1000 and shown with a km suffix. Exactly 1000 and
        // anything below stay in metres, so 1000 shows as 1000m.
        if (nearbyPeople.getDistance() > 1000) {
            viewHolder.userDistance.setText((nearbyPeople.getDistance() / 1000) + "km");
        } else {
            viewHolder.userDistance.setText(nearbyPeople.getDistance() + "m");
        }
        // Only the values 0 and 1 set an icon; any other value sets no image on this bind.
        switch (nearbyPeople.getSex()) {
            case 0:
                viewHolder.userSexImage.setImageResource(R.mipmap.sex_male);
                break;
            case 1:
                viewHolder.userSexImage.setImageResource(R.mipmap.sex_female);
                break;
        }
        PicLoadingUtils.initImageLoader(nearbyPeople.getHeadUrl(), viewHolder.userHeadImg);
        // Rewritten on each bind so the click handler resolves the person now shown in a recycled
        // row.
        viewHolder.userName.setTag(position);
        return convertView;
    }

    /**
     * Appends to whatever list the adapter holds, which is the caller's own list when one was
     * passed to the constructor.
     */
    public void addItem(List<NearbyPeople> peopleNearby) {
        this.peopleNearby.addAll(peopleNearby);
        notifyDataSetChanged();
    }

    /**
     * Replaces the held list outright with no null substitution, unlike the constructor, so the
     * argument must not be null.
     */
    public void setItem(List<NearbyPeople> peopleNearby) {
        this.peopleNearby = peopleNearby;
        notifyDataSetChanged();
    }


    private class ViewHolder {
        private RoundedImageView userHeadImg;
        private TextView userName;
        private TextView userDistance;
        private TextView userBrief;
        private ImageView userSexImage;
    }

}
