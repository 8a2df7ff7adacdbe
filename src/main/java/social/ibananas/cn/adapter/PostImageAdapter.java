/*
 * Builds one ImageView per picture for a post's picture grid, sized by how many pictures the post
 * has, and opens a zoomable browser when one is tapped. The constructor works out the sizes once
 * from the screen width. getView uses a full-width, 150dp-high cell with the big image when the
 * list has fewer than two pictures; otherwise it uses square cells with the small image. Each view
 * is tagged with its position, and the shared click listener reads that tag to choose the starting
 * index among the big-image URLs.
 */
package social.ibananas.cn.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import java.util.List;

import social.ibananas.cn.activity.ImageBrowserActivity;
import social.ibananas.cn.entity.PictureList;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.utils.PicLoadingUtils;
import social.ibananas.cn.utils.string.DensityUtils;

/** 查看图片的gridview适配器 */
public class PostImageAdapter extends BaseAdapter {
	private Context context;
	private List<PictureList> pictureLists;
	private int onePicWidth; //当为一张图时为屏幕的宽度
	private int onePicHeight; //当为一张图时的高度
	private int width; //正方形
	private View.OnClickListener LookMaxPicClick;
	
	public PostImageAdapter(Context context, List<PictureList> pictureLists,final int postId,int image_margin) {
		this.context = context;
		this.pictureLists = pictureLists;
		onePicWidth = DensityUtils.getScreenW(context);
		onePicHeight = DensityUtils.dp2px(150f, context); //为了统一尺寸多一张图片只是按150高
		// A third of the screen width minus the margin gives the side of each square cell. For
		// example, a 1080 px screen with a margin that converts to 33 px gives 360 - 33 = 327 px.
		width = DensityUtils.getScreenW(context) / 3;
		width -= DensityUtils.dp2px(image_margin, context);
		// A single listener serves every cell. The context must be a FrameActivity, or the cast
		// when the listener runs fails with a ClassCastException.
		LookMaxPicClick = new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				int position = (Integer) v.getTag();
				// The array is built from the list at click time, so the browser gets every
				// picture, including any past the ninth that getCount leaves out.
				String[] bigImgUrls = new String[PostImageAdapter.this.pictureLists.size()];
				for (int i = 0; i < PostImageAdapter.this.pictureLists.size(); i++) {
					bigImgUrls[i] = PostImageAdapter.this.pictureLists.get(i).getBigImgUrl();
				}
				Bundle bundle = new Bundle();
				bundle.putStringArray("imageList", bigImgUrls);
				bundle.putInt("imageIndex", position);
				bundle.putInt("imageId", postId);
				((FrameActivity) PostImageAdapter.this.context).startZoom(ImageBrowserActivity.class,bundle);
			}
		};
	}

	@Override
	public int getCount() {
		int i = 0;
		// The grid shows at most nine cells; with 12 pictures only positions 0 to 8 are drawn.
		if (pictureLists != null && pictureLists.size() > 8) {
			i = 9;
		} else {
			assert pictureLists != null;
			i = pictureLists.size();
		}
		return i;
	}
	
	/**
	 * This does not notify the grid, so the caller must refresh the adapter afterwards for the new
	 * list to show.
	 */
	public void setData(List<PictureList> pictureLists){
		this.pictureLists = pictureLists;
	}

	@Override
	public PictureList getItem(int position) {
		return pictureLists.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new view is made on every call and convertView is ignored, so no stale size or image
		// carries over between cells.
		ImageView imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

		imageView.setOnClickListener(LookMaxPicClick);
		if (pictureLists.size() < 2) {
			imageView.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, onePicHeight));
		} else {
			imageView.setLayoutParams(new AbsListView.LayoutParams(width, width));
		}

		imageView.setTag(position);
		if (pictureLists.size() > 1) { //当为多张图片时获取小图
			PicLoadingUtils.initImageLoader(pictureLists.get(position).getSmallImgUrl() , imageView);
		} else { //当为一张图时获取大图
			PicLoadingUtils.initImageLoader(pictureLists.get(position).getBigImgUrl(), imageView);
		}
		return imageView;
	}
}
