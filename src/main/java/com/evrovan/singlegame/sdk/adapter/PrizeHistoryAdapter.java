/*
 * Lists past lottery prizes, each row with a name, a detail line and one action button. For
 * product type 1, the detail is the prize value and the button copies it to the clipboard. For
 * type 2, the detail is the saved phone number or a placeholder, and the button shows only while
 * no phone is saved. Its click copies the history fields into product and item beans and opens the
 * result dialog. Its save callback writes the phone back into the history bean and the visible
 * row.
 */
package com.evrovan.singlegame.sdk.adapter;

import android.content.ClipData;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.evrovan.singlegame.sdk.bean.LotteryHistoryBean;
import com.evrovan.singlegame.sdk.bean.LotteryItemBean;
import com.evrovan.singlegame.sdk.bean.LotteryProductBean;
import com.evrovan.singlegame.sdk.dialog.CommonDialog;
import com.evrovan.singlegame.sdk.dialog.PrizeThingDialog;
import com.evrovan.singlegame.sdk.util.GameUtil;

import java.util.List;

public class PrizeHistoryAdapter extends BaseAdapter {
    private List<LotteryHistoryBean> mList;
    private Context mContext;

    public PrizeHistoryAdapter(Context context, List<LotteryHistoryBean> list) {
        mContext = context;
        mList = list;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int i) {
        return mList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Row ids are positions, not history ids.
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        final LotteryHistoryBean bean = mList.get(i);
        ViewHolder vh;
        // A new row is inflated and its views are cached in the ViewHolder tag, so recycled rows
        // reuse them.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(GameUtil.getLayoutIdByName(
                    mContext, "sogou_game_sdk_item_prize_history"), null);
            vh.nameTv = (TextView) convertView.findViewById(GameUtil.getResIdByName(
                    mContext, "sogou_game_sdk_tv_product_name"));
            vh.descTv = (TextView) convertView.findViewById(GameUtil.getResIdByName(
                    mContext, "sogou_game_sdk_tv_product_desc"));
            vh.actionBtn = (Button) convertView.findViewById(GameUtil.getResIdByName(
                    mContext, "sogou_game_sdk_action_btn"));

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        vh.nameTv.setText(bean.productName);

        // Only types 1 and 2 set the detail text and button here.
        switch (bean.productType) {
            case 1:
                vh.descTv.setText(bean.itemValue);
                vh.actionBtn.setText("复制激活码");
                vh.actionBtn.setVisibility(View.VISIBLE);
                break;
            case 2:
                vh.descTv.setText(GameUtil.isEmpty(bean.phone) ? "未填写手机号码" : bean.phone);
                vh.actionBtn.setText("填写手机号码");
                // For type 2, the button shows only while no phone is saved, so a saved number
                // hides the way to edit it.
                vh.actionBtn.setVisibility(GameUtil.isEmpty(bean.phone) ? View.VISIBLE : View.INVISIBLE);
                break;
        }
        final ViewHolder finalVh = vh;
        vh.actionBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(bean.productType == 1){
	        		// Devices below API 11 (Honeycomb) only have the older text clipboard; newer
	        		// ones take a plain-text ClipData with a null label.
	        		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
	        			android.text.ClipboardManager c = (android.text.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);  
	        			c.setText(bean.itemValue);
	                } else {
	                	android.content.ClipboardManager c = (android.content.ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);  
	                	c.setPrimaryClip(ClipData.newPlainText(null, bean.itemValue));	
	                }  
	        		Toast.makeText(mContext, "已复制", Toast.LENGTH_SHORT).show();
	        	}else if(bean.productType == 2){
	        		// Index 0 holds the product bean and index 1 the item bean, matching the casts
	        		// in the dialog call below.
	        		Object[] objectArray = prepareLotteryResultDialogInfo(bean);
    				PrizeThingDialog.LotteryContactSaveListener listener = new PrizeThingDialog.LotteryContactSaveListener() {
						@Override
						public void success(int historyId, String phone) {
							// The bean keeps the phone, so a redrawn row shows it too.
							if(bean.historyId == historyId){	//正常情况应该都相等
								bean.phone = phone;
								// finalVh is the holder bound when the button was clicked; the
								// historyId check keeps another prize's result from changing this
								// row.
								finalVh.descTv.setText(phone);
								finalVh.actionBtn.setVisibility(View.INVISIBLE);
							}
						}
					};
                     // The history id is passed as a string, for example 57 becomes "57".
                     CommonDialog.showLotteryResultDialog(mContext, null,  (LotteryProductBean)objectArray[0],  (LotteryItemBean)objectArray[1],bean.historyId + "",  null, listener);
	        	}
            }
        });
        
        return convertView;
    }
    
    /**
     * Builds new beans and copies fields across, so the dialog never edits the history bean
     * directly. The element order in the returned array is part of the contract with the caller.
     */
    private Object[] prepareLotteryResultDialogInfo(LotteryHistoryBean  historyBean){
    	Object[] objectArray = new Object[2];
		LotteryProductBean productBean = new LotteryProductBean();
		LotteryItemBean itemBean = new LotteryItemBean();
		
		productBean.productId = historyBean.productId;
		productBean.productType = historyBean.productType;
		productBean.productName = historyBean.productName;
		
		itemBean.itemid = historyBean.itemid;
		itemBean.itemValue = historyBean.itemValue;
		itemBean.productId = historyBean.productId;
		itemBean.historyId = historyBean.historyId;
		itemBean.code = historyBean.code;
		
		itemBean.phone = historyBean.phone;
		
		objectArray[0] = productBean;
		objectArray[1] = itemBean;
		return  objectArray;
    }

    class ViewHolder {
        TextView nameTv;
        TextView descTv;
        Button actionBtn;
    }
}
