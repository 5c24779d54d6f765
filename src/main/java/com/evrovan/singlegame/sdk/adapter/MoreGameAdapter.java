/*
 * Binds a list of games to rows that each show an icon, name, description, download count and
 * size, plus one action button and a progress ring. The constructor registers a listener with the
 * shared DownloadManager, whose callbacks store the latest task list and post a redraw. Each
 * getView bind picks the button label from the game type, whether the APK file exists and the task
 * status. A click may open a web page, launch the installed app, install the APK, or pause or
 * resume the download. The owner must call removeDownloadProgressListener when the screen closes,
 * or the manager keeps notifying this adapter.
 */
package com.evrovan.singlegame.sdk.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.evrovan.singlegame.sdk.Constant.Constants;
import com.evrovan.singlegame.sdk.activity.BaseActivity;
import com.evrovan.singlegame.sdk.activity.SogouWebViewActivity;
import com.evrovan.singlegame.sdk.bean.GameBean;
import com.evrovan.singlegame.sdk.download.DownloadManager;
import com.evrovan.singlegame.sdk.download.DownloadTask;
import com.evrovan.singlegame.sdk.util.GameUtil;
import com.evrovan.singlegame.sdk.util.Statistics;
import com.evrovan.singlegame.sdk.view.ProgressWheel;
import com.evrovan.wan.common.NetworkImageView;

import java.util.ArrayList;
import java.util.List;

public class MoreGameAdapter extends BaseAdapter {
    private String TAG = MoreGameAdapter.class.getSimpleName();
    private List<GameBean> list;
	private Context mContext;
	private Handler mHandler;
	/**
	 * Holds the task list from the most recent progress callback. It stays null until the first
	 * callback, so no ring is shown before then, and each callback replaces the whole list.
	 */
	private List<DownloadTask> taskList;
	private DownloadManager.DownloadProgressListener mListener;
	/**
	 * Synchronized because download callbacks replace the list, possibly from a thread other than
	 * the one that draws rows.
	 */
	private synchronized void setTaskList(List<DownloadTask> list) {
		taskList = list;
	}
	
    public MoreGameAdapter(Context context, List<GameBean> list) {
        mContext = context;
        // A Handler created with no Looper binds to the constructing thread, so refresh() redraws
        // on that thread and the adapter must be built on the UI thread.
        mHandler = new Handler();
        this.list = list;
        // Every progress or status callback from the download manager redraws the whole list,
        // until the owner calls removeDownloadProgressListener.
        mListener = new DownloadManager.DownloadProgressListener() {
			@Override
			public void progress(List<DownloadTask> list) {
				setTaskList(list);
				refresh();
			}
			@Override
			public void statusChanged(DownloadTask task, int status) {
				refresh();
			}
		};
        // From here the singleton manager holds the listener, and through it this adapter, until
        // removeDownloadProgressListener is called.
        DownloadManager.getInstance().addDownloadProgressListener(mListener);
    }

    /**
     * 所在界面关闭时调用，从下载管理器移除本适配器的监听
     */
    public void removeDownloadProgressListener() {
        DownloadManager.getInstance().removeDownloadProgressListener(mListener);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are plain positions, so an id changes when the list is reordered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row is inflated and its views are cached in a ViewHolder, so recycled rows skip
        // the findViewById lookups.
        if (convertView == null) {
            holder = new ViewHolder();
            LayoutInflater inflater = LayoutInflater.from(mContext);
            convertView = inflater.inflate(BaseActivity.getResIdByName(mContext, "layout",
                            "sogou_game_sdk_item_more_game"), null);
            // View ids are looked up by resource name at runtime, so renaming a layout id in XML
            // breaks these casts with a null view.
            holder.appIconIv = (NetworkImageView) convertView.findViewById(BaseActivity.getResIdByName(mContext,"sogou_game_sdk_recomgame_icon_iv"));
            holder.appNameTv = (TextView) convertView.findViewById(BaseActivity.getResIdByName(mContext,"sogou_game_sdk_recomgame_app_name_tv"));
            holder.appSizeTv = (TextView) convertView.findViewById(BaseActivity.getResIdByName(mContext,"sogou_game_sdk_recomgame_app_size_tv"));
            holder.appDesTv = (TextView) convertView.findViewById(BaseActivity.getResIdByName(mContext,"sogou_game_sdk_recomgame_app_des_tv"));
            holder.downLoadBtn = (Button) convertView.findViewById(BaseActivity.getResIdByName(mContext,"sogou_game_sdk_recomgame_btn"));
            holder.wheel = (ProgressWheel) convertView.findViewById(GameUtil.getResIdByName(mContext, "sogou_game_sdk_progresswheel"));
            
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        final GameBean gameBean = list.get(position);
        holder.appIconIv.setImageUrl(gameBean.icon);
        holder.appNameTv.setText(gameBean.name);
        holder.appDesTv.setText(GameUtil.isEmpty(gameBean.recommend)?"暂无简介":gameBean.recommend);
        // For example, downloadTimes 10 and size "5M" give "10次下载  5M".
        holder.appSizeTv.setText(gameBean.downloadTimes + "次下载" + "  " + gameBean.size);
		
        // For an appId of 42 this is SAVE_APK + "42.apk", the same path checked on every bind.
        final String savePath =  Constants.SAVE_APK+gameBean.appId + ".apk";
        // Captured once per bind; the click listener below uses this value, so the file check is
        // only repeated when the row is rebound.
        final boolean exist = GameUtil.isFileExists(savePath);
        GameUtil.isApkDownloadUnfinished(mContext, gameBean);
        // Web games always show the open label. For APK games, a file with no task means a
        // finished earlier download (open), and a task maps its status to open, pause or continue.
        if(gameBean.type == GameBean.GAME_TYPE_H5){//网页广告
        	holder.downLoadBtn.setText("打开");
        }else{
        	if(exist) {
    			DownloadTask task = DownloadManager.getInstance().getTaskByAppId(gameBean.appId);
        		if(task != null) {
        			if(task.status == DownloadTask.STATUS_DOWNLOADED) {
                		holder.downLoadBtn.setText("打开");
                	}else if(task.status == DownloadTask.STATUS_DOWNLOAD_WAITING || task.status == DownloadTask.STATUS_DOWNLOADING) {
        				holder.downLoadBtn.setText("暂停");
        			}else if(task.status == DownloadTask.STATUS_DOWNLOAD_PAUSED || task.status == DownloadTask.STATUS_DOWNLOAD_FAILED) {
        				holder.downLoadBtn.setText("继续");
        			}
        		}else {
        			holder.downLoadBtn.setText("打开");
        		}
        	}else {
        		holder.downLoadBtn.setText("下载");
        	}
        }
		
        holder.downLoadBtn.setOnClickListener(new View.OnClickListener() {
		
			@Override
			public void onClick(View v) {
				if(gameBean.type == GameBean.GAME_TYPE_H5){//网页广告
					SogouWebViewActivity.actionActivity(mContext, gameBean.url, null, "MoreGame");
				}else{	
					// An installed package is checked first, so a click launches the app whatever
					// label the button shows.
					if(GameUtil.checkApkExist(mContext,gameBean.packageName)){
					    //安装过就打开
	                    try{
	                        Intent i = mContext.
	                           getPackageManager().getLaunchIntentForPackage(gameBean.packageName);
	                        mContext.startActivity(i);
	                    }
	                    catch(Exception e){
	                             e.printStackTrace();
	                    }	
					}else{
		        		// These branches mirror the label rules above, so each click does what the
		        		// button says: install, pause, resume, or start a new download.
		        		if(exist) {//安装包下载过了
		        			DownloadTask task = DownloadManager.getInstance().getTaskByAppId(gameBean.appId);
			        		if(task != null) {
			        			if(task.status == DownloadTask.STATUS_DOWNLOADED) {
			        				GameUtil.installApk(mContext, gameBean);
			        				Statistics.getInstance().statisticsAdsLog(gameBean.appId, gameBean.gid,gameBean.packageName,gameBean.type, "install", "MoreGame");
			        			}else if(task.status == DownloadTask.STATUS_DOWNLOAD_WAITING || task.status == DownloadTask.STATUS_DOWNLOADING) {
			        				DownloadManager.getInstance().pause(gameBean);
			        			}else if(task.status == DownloadTask.STATUS_DOWNLOAD_PAUSED || task.status == DownloadTask.STATUS_DOWNLOAD_FAILED) {
			        				DownloadManager.getInstance().addTask(gameBean, false);
			        			}
			        		} else {
			        			DownloadManager.getInstance().addTask(gameBean, false);
			        		}
		        		}else {
		        			DownloadManager.getInstance().addTask(gameBean, false);
		        		}
					}
				}
        		// Runs after every branch, so every click is logged once; an install click also
        		// logs "install" first.
        		Statistics.getInstance().statisticsAdsLog(gameBean.appId, gameBean.gid,gameBean.packageName,gameBean.type, "click", "MoreGame");
			}
		});
        // The ring is hidden first because recycled rows keep the visibility of the game they
        // showed before.
        holder.wheel.setVisibility(View.GONE);
        if(taskList != null){
        	for(DownloadTask task : taskList) {
				if(TextUtils.equals(gameBean.appId, task.mGameBean.appId)) {
					if(task.status == DownloadTask.STATUS_DOWNLOAD_WAITING || task.status == DownloadTask.STATUS_DOWNLOADING) {
						if(task.progress != 100) {
							// Percent is mapped to degrees for the ring; for example, 25 percent
							// gives 90 and 50 percent gives 180.
							holder.wheel.setProgress((int) ((task.progress / 100f) * 360f));//圆环
							holder.wheel.setVisibility(View.VISIBLE);
						}else {
							holder.wheel.setVisibility(View.GONE);
						}
						// The search stops at the first waiting or downloading task for this app;
						// tasks in other states are skipped.
						break;
					}
				}
			}
        }
        
        // A show event is logged on every bind, so each scroll or refresh of a row logs it again.
        List<GameBean> gameList = new ArrayList<GameBean>();
        gameList.add(gameBean);
        Statistics.getInstance().statisticsAdsShowLog(gameList,"MoreGame");
        return convertView;
    }
    
    /**
     * Download callbacks redraw through the Handler, so notifyDataSetChanged runs on the thread
     * that built the adapter.
     */
    private void refresh() {
    	mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				notifyDataSetChanged();
			}
		});
    }

    /**
     * Caches one row's views and is stored as the row's tag.
     */
    class ViewHolder {
        private NetworkImageView appIconIv;
        private TextView appNameTv;
        private TextView appSizeTv;
        private TextView appDesTv;
        private Button downLoadBtn;
        private ProgressWheel wheel;
    }
}
