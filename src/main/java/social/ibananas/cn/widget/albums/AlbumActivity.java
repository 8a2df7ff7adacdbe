/*
 * Lists every image file from MediaStore, newest first, in a grid of cells cellSize pixels tall. A
 * tap toggles a path in selected, up to maxLength. When only one is allowed, the first tap
 * finishes right away. done turns the picType extra into a LoginPopCameraType, posts it with the
 * selected list on the default EventBus and closes the screen. The adapter reads paths and
 * selected live, so notifyDataSetChanged after each change recolours the check marks.
 */
package social.ibananas.cn.widget.albums;

import android.database.Cursor;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import de.greenrobot.event.EventBus;
import social.ibananas.cn.R;
import social.ibananas.cn.appenum.LoginPopCameraType;
import social.ibananas.cn.db.InjectView;
import social.ibananas.cn.event.EventBusEntity;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.utils.PicLoadingUtils;
import social.ibananas.cn.utils.string.DensityUtils;

/**
 * 相册选图: extras MAX_Length (最多选几张), picType (LoginPopCameraType 的名字, 如 postcreate、medata)。
 * 选好后把图片路径以 EventBusEntity(picType, 路径) 发给订阅者并关闭; 只能选一张时点一下就返回。
 */
public class AlbumActivity extends FrameActivity {

    @InjectView(id = R.id.albumBack, click = true)
    private ImageView albumBack;

    @InjectView(id = R.id.albumDone, click = true)
    private TextView albumDone;

    @InjectView(id = R.id.albumGridView)
    private GridView albumGridView;

    private int maxLength;
    //手机里的图片路径, 新的在前
    private List<String> paths = new ArrayList<>();
    //已选的图片路径
    private List<String> selected = new ArrayList<>();
    private AlbumAdapter albumAdapter;
    private int cellSize;

    @Override
    public void setRootView() {
        setContentView(R.layout.activity_album);
    }

    @Override
    public void initData() {
        // A missing extra means one picture, so the screen switches to single-tap mode.
        maxLength = getIntent().getIntExtra("MAX_Length", 1);
        // Integer division of the width left after 4dp, split three ways. For example, 1080px at
        // density 3: (1080 - 12) / 3 = 356px.
        cellSize = (DensityUtils.getScreenW(this) - DensityUtils.dp2px(4, this)) / 3;
        loadImages();
        albumAdapter = new AlbumAdapter();
        albumGridView.setAdapter(albumAdapter);
        // Shows "完成(0/N)" before any tap.
        showCount();
    }

    @Override
    public void initWidget() {
        albumGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid has no header, so position indexes paths directly.
                select(paths.get(position));
            }
        });
    }

    @Override
    public void widgetClick(View v) {
        switch (v.getId()) {
            case R.id.albumBack:
                finish();
                break;
            case R.id.albumDone:
                done();
                break;
            default:
                break;
        }
    }

    /**
     * 读取手机中的图片
     */
    private void loadImages() {
        // The projection holds only the DATA column, so getString(0) reads the file path.
        // DATE_ADDED DESC puts the newest first.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // A null cursor leaves paths empty, and the grid shows no cells.
        if (cursor == null) {
            return;
        }
        while (cursor.moveToNext()) {
            paths.add(cursor.getString(0));
        }
        // The cursor is closed once all rows are copied into paths.
        cursor.close();
    }

    private void select(String path) {
        // Deselecting is checked first, so a picked image can always be removed, even at the
        // limit.
        if (selected.contains(path)) {
            selected.remove(path);
        } else if (maxLength == 1) {
            selected.add(path);
            // The screen is finishing, so there is no refresh or count update.
            done();
            return;
        } else if (selected.size() >= maxLength) {
            // For example, with maxLength 3 and three picked, a fourth new tap shows this toast
            // and changes nothing.
            showToast("最多只能选择" + maxLength + "张图片");
            return;
        } else {
            selected.add(path);
        }
        albumAdapter.notifyDataSetChanged();
        showCount();
    }

    private void showCount() {
        albumDone.setText("完成(" + selected.size() + "/" + maxLength + ")");
    }

    /**
     * 把选中的图片交给打开相册的页面
     */
    private void done() {
        // valueOf needs the exact constant name. A missing extra throws NullPointerException and
        // an unknown name throws IllegalArgumentException.
        LoginPopCameraType type = LoginPopCameraType.valueOf(getIntent().getStringExtra("picType"));
        // With more than one allowed, Done also posts an empty list when nothing is picked.
        EventBus.getDefault().post(new EventBusEntity(type, selected));
        finish();
    }

    private class AlbumAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public String getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                convertView = View.inflate(AlbumActivity.this, R.layout.item_album_layout, null);
                // The row height is fixed to cellSize so every grid row is the same height.
                convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, cellSize));
                holder = new ViewHolder();
                holder.albumImage = (ImageView) convertView.findViewById(R.id.albumImage);
                holder.albumCheck = (TextView) convertView.findViewById(R.id.albumCheck);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            String path = paths.get(position);
            PicLoadingUtils.initPicasso(AlbumActivity.this, "file://" + path, cellSize, cellSize, holder.albumImage);
            // Both colours are set on every bind, so a recycled cell never keeps a stale mark:
            // yellow when picked, translucent black otherwise.
            holder.albumCheck.setBackgroundColor(selected.contains(path) ? Color.parseColor("#ffcc00") : Color.parseColor("#66000000"));
            return convertView;
        }
    }

    static class ViewHolder {
        ImageView albumImage;
        TextView albumCheck;
    }
}
