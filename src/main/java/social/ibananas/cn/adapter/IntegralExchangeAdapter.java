/*
 * Lists exchangeable goods, binding each IntegralExchange to a recycled row whose ViewHolder is
 * kept in the row's tag. Two shared click listeners serve all rows and find their item through the
 * position tag that getView writes on each bind. Tapping the row or its shopping text opens the
 * product page. The exchange text runs checks on ban, login, stock, balance and daily limit before
 * opening the exchange screen. setItemIsExchange updates the shared list after an exchange, so
 * later checks see the new state.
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

import java.util.List;

import social.ibananas.cn.BaseApplication;
import social.ibananas.cn.R;
import social.ibananas.cn.activity.GiftExChangeActivity;
import social.ibananas.cn.activity.LoginActivity;
import social.ibananas.cn.activity.PointsRuleActivity;
import social.ibananas.cn.activity.WebUrlActivity;
import social.ibananas.cn.entity.IntegralExchange;
import social.ibananas.cn.framework.FrameActivity;
import social.ibananas.cn.utils.PicLoadingUtils;
import social.ibananas.cn.utils.string.DensityUtils;
import social.ibananas.cn.widget.OneBtnDialogView;
import social.ibananas.cn.widget.ToastView;

public class IntegralExchangeAdapter extends BaseAdapter {

	/** 兑换商品列表数据 */
	private List<IntegralExchange> integralExchanges;

	/** 上下文 */
	private Context context;

	/** 商品图片大小 */
	private int groupImgSize;

	public IntegralExchangeAdapter(Context context,
			List<IntegralExchange> integralExchanges) {
		this.context = context;
		this.integralExchanges = integralExchanges;
		groupImgSize = DensityUtils.dp2px(100, context);
	}

	@Override
	public int getCount() {
		return integralExchanges.size();
	}

	@Override
	public IntegralExchange getItem(int position) {
		return integralExchanges.get(position);
	}

	/**
	 * Every entry gets the same isExchange flag, and each entry's own balance drops by the price
	 * of the item at position; that price never changes in the loop, so the same amount is taken
	 * each pass. For example, a price of 300 turns balances of 1000 into 700.
	 */
	public void setItemIsExchange(int type, int position) {
		for (int j = 0; j < integralExchanges.size(); j++) {
			integralExchanges.get(j).setIsExchange(type);
		}
		for (int j = 0; j < integralExchanges.size(); j++) {
			integralExchanges
					.get(j)
					.setMyBananaCount(
							integralExchanges.get(j).getMyBananaCount()
							- integralExchanges.get(position)
									.getBananaCount());
		}
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		IntegralExchange integralExchange = integralExchanges.get(position);
		ViewHolder viewHolder;
		// Listeners and child lookups are attached only when a row is first inflated; recycled
		// views keep them and only the data below is rebound.
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_integralexchange_layout, parent, false);
			viewHolder.bananaCount = (TextView) convertView
					.findViewById(R.id.bananaCount);
			viewHolder.goodsName = (TextView) convertView
					.findViewById(R.id.goodsName);
			viewHolder.integralExchangeText = (TextView) convertView
					.findViewById(R.id.integralExchangeText);
			viewHolder.goodsPrice = (TextView) convertView
					.findViewById(R.id.goodsPrice);
			viewHolder.ShoppingText = (TextView) convertView
					.findViewById(R.id.ShoppingText);
			viewHolder.goodsImage = (ImageView) convertView
					.findViewById(R.id.goodsImage);
			viewHolder.integralExchangeError = (ImageView) convertView
					.findViewById(R.id.integralExchangeError);
			viewHolder.ShoppingText.setOnClickListener(ShoppingClick);
			viewHolder.integralExchangeText.setOnClickListener(IntegralExchangeClick);
			convertView.setOnClickListener(ShoppingClick);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}

		// 判断IsOver
		if (integralExchange.getIsOver() == 0) {
			viewHolder.integralExchangeError.setVisibility(View.GONE);
		} else {
			viewHolder.integralExchangeError.setVisibility(View.VISIBLE);
		}
		// Rewriting the position tags on every bind lets the shared listeners find the current
		// item after a view is recycled.
		viewHolder.ShoppingText.setTag(position);
		viewHolder.integralExchangeText.setTag(position);
		viewHolder.bananaCount.setText(integralExchange.getBananaCount() + "");
		viewHolder.goodsName.setText(integralExchange.getProductName());
		viewHolder.goodsPrice.setText("￥" + integralExchange.getPrice());

		PicLoadingUtils.initImageLoader(integralExchange.getProductImg(),
				viewHolder.goodsImage);
		return convertView;
	}

	private View.OnClickListener ShoppingClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int position;
			// A click on the row itself arrives with the root view, so the index is read from the
			// ShoppingText inside it.
			if (v.getId() == R.id.ShoppingText) {
				position = (Integer) v.getTag();
			} else {
				position = (Integer) v.findViewById(R.id.ShoppingText).getTag();
			}
			Bundle bundle = new Bundle();
			bundle.putString("webUrl", integralExchanges.get(position).getProductUrl());
			((FrameActivity)context).startAct(WebUrlActivity.class, bundle);
		}
	};

	private View.OnClickListener IntegralExchangeClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A flag of 1 blocks every exchange with a toast before login or the item is checked.
			if (BaseApplication.isReport == 1) {
				ToastView.showToast("您已被封号24小时,不能进行任何操作！", context);
			} else {
				final int position = (Integer) v.getTag();
				final OneBtnDialogView oneBtnDialogView = new OneBtnDialogView(
						context);
				// Only the first failing check is reported, in this order: not logged in opens
				// login, then sold out, then a price above the balance, then the daily limit.
				if (BaseApplication.islogin != 1) {
					((FrameActivity)context).startAct(LoginActivity.class);
				} else if (integralExchanges.get(position).getIsOver() == 1) {
					oneBtnDialogView.setOneBtnDialogView("客服提醒", "陛下,该商品被抢光了啊!",
							"朕已阅", new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									oneBtnDialogView.dismiss();
								}
							});
					oneBtnDialogView.show();
				} else if (integralExchanges.get(position).getBananaCount() > integralExchanges
						.get(position).getMyBananaCount()) {
					oneBtnDialogView.setOneBtnDialogView("客服提醒", "陛下,你的积分不足哦!",
							"去赚积分", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									oneBtnDialogView.dismiss();
									((FrameActivity)context).startAct(PointsRuleActivity.class);
								}
							});
					oneBtnDialogView.show();
				} else if (integralExchanges.get(position).getIsExchange() == 1) {
					oneBtnDialogView.setOneBtnDialogView("客服提醒", "陛下,你今天的兑换限额已经满了哦!", "关闭",
							new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									oneBtnDialogView.dismiss();
								}
							});
					oneBtnDialogView.show();
				} else {
					// With all checks passed, the exchange screen gets the row index and the
					// item's id, image, name and price.
					Bundle bundle = new Bundle();
					bundle.putInt("position", position);
					bundle.putInt("goodsId", integralExchanges.get(position)
							.getId());
					bundle.putString("goodsImg", integralExchanges
							.get(position).getProductImg());
					bundle.putString("goodsName", integralExchanges
							.get(position).getProductName());
					bundle.putString("goodsPrice", integralExchanges
							.get(position).getPrice());
					((FrameActivity)context).startAct(GiftExChangeActivity.class, bundle);
				}
			}
		}
	};

	private class ViewHolder {
		private TextView bananaCount, goodsName, integralExchangeText,
				goodsPrice, ShoppingText;
		private ImageView goodsImage, integralExchangeError;
	}
}
