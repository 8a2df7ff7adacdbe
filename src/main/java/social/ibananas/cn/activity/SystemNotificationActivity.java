/*
 * Lists system notifications one page at a time in a load-more list and filters the loaded ones by
 * a search term. initData resets to page 1 and fetches. onLoadMore raises pageIndex before
 * fetching, and the callbacks either create the adapter for page 1 or append to it, and lower
 * pageIndex again on failure. Each successful page is also added to notifyOfSystem, the list that
 * the search button filters by title or content.
 */
package social.ibananas.cn.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import social.ibananas.cn.R;
import social.ibananas.cn.adapter.SystemNotificationAdapter;
import social.ibananas.cn.db.InjectView;
import social.ibananas.cn.entity.NotifyOfSystem;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.framework.Y_NetWorkResponse;
import social.ibananas.cn.utils.PathParameterUtils;
import social.ibananas.cn.utils.keyboard.KeyBoardUtils;
import social.ibananas.cn.utils.sp.SavePreference;
import social.ibananas.cn.widget.LoadListView.LoadListView;

public class SystemNotificationActivity extends FrameActivity{
	@InjectView(id = R.id.loadListView)
    private LoadListView loadListView;
	
	@InjectView(click = true, id = R.id.searchNotification)
	private ImageView searchNotification;
	
	@InjectView(id = R.id.editSearchNotification)
	private EditText editSearchNotification;
	/**系统消息列表*/
	private List<NotifyOfSystem> notifyOfSystem;
	/**系统消息适配器*/
	private SystemNotificationAdapter systemNotificationAdapter;
	
	/**获取数据的分页*/
	private int pageIndex;
	
	@Override
	public void setRootView() {
		setContentView(R.layout.activity_system_notification);
	}

	@Override
    public void initData() {
		super.initData();
		KeyBoardUtils.closeKeyBoard(this);
		
		// Load-more stays off until the first page returns a full page of 20 items.
		loadListView.setPullLoadEnable(false);
		
		notifyOfSystem = new ArrayList<NotifyOfSystem>();
    	
    	pageIndex = 1;
    	getSystemNotificationData();
    }
	
	@Override
    public void initWidget() {
		super.initWidget();
		loadListView.setXListViewListener(new LoadListView.IXListViewListener() {

            @Override
            public void onLoadMore() {
                // Raised before the request; failResponse and endResponse lower it again so that a
                // failed page is retried on the next load-more.
                pageIndex++;
                getSystemNotificationData();
            }

        });
		
	}
	
	private void getSystemNotificationData() {
		// Only the first page shows the blocking dialog; later pages rely on the list's own
		// load-more footer.
		if(pageIndex == 1){
			showProgressDialog();
		}
		String url = "https://interface3.0.0.1.shop-demo.example/api/user/getnotityofsystem.json";
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("PageIndex", pageIndex);
		// Page size 20 matches the size check that enables load-more after page 1.
		map.put("PageSize", 20);
		url = PathParameterUtils.parameter(this, url, map, true);
		
		 getTwoData(url, "notifyOfSystemList", "notifyOfSystem", new Y_NetWorkResponse<NotifyOfSystem>() {

				@Override
				public void successResponse(List<NotifyOfSystem> datas, String result) {
					loadListView.stopLoadMore();
					if(pageIndex == 1){
						// Saves the id of the first item on page 1 under SNotifyId.
						SavePreference.save(SystemNotificationActivity.this, "SNotifyId",datas.get(0).getId());
						systemNotificationAdapter = new SystemNotificationAdapter(SystemNotificationActivity.this, datas);
					    loadListView.setAdapter(systemNotificationAdapter);
					    
					    // For example, a first page of 20 items enables load-more, while a page of
					    // 12 leaves it off.
					    if(datas.size() >= 20){
	 		  					loadListView.setPullLoadEnable(true);
	 		  			}
					}else{
						systemNotificationAdapter.addData(datas);
					}
					notifyOfSystem.addAll(datas);
					dismissProgressDialog();
				}

			    @Override
			    public void failResponse(JSONObject result) {
			    	dismissProgressDialog();
			    	loadListView.loadMoreOver();
			    	// For example, if page 3 fails, pageIndex drops back to 2, so the next
			    	// load-more asks for page 3 again; page 1 is never lowered.
			    	if(pageIndex != 1){
    	 					pageIndex--;
    	 				}
			    }
			    
			    @Override
			    public void endResponse() {
			    	dismissProgressDialog();
			    	loadListView.loadMoreOver();
			    	if(pageIndex != 1){
    	 					pageIndex--;
    	 				}
			    }

			}, NotifyOfSystem.class);
		
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		
		case R.id.searchNotification:
			List<NotifyOfSystem> notifyOfSystemTemp = new ArrayList<NotifyOfSystem>();
			for (int i = 0; i < notifyOfSystem.size(); i++) {
				// String.contains gives a case-sensitive substring match on title or content;
				// empty search text matches every loaded item.
				if(notifyOfSystem.get(i).getTitle().contains(editSearchNotification.getText().toString()) || notifyOfSystem.get(i).getContent().contains(editSearchNotification.getText().toString())){
					notifyOfSystemTemp.add(notifyOfSystem.get(i));
				}
			}
			// When nothing matches, or no adapter exists yet, a toast is shown and the list is
			// unchanged. Matches replace only the adapter's data, so notifyOfSystem still holds
			// all loaded items for later searches.
			if(systemNotificationAdapter != null && notifyOfSystemTemp.size() > 0 ){
				systemNotificationAdapter.setData(notifyOfSystemTemp);
			}else{
				showToast("没有找到相关通知！");
			}
			break;
		}
		
	}

}
