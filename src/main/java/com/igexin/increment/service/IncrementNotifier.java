/*
 * Listens for download changes and turns each download's status into a notification: progress at
 * 192, an install prompt at 200, removal when the user pauses at 193, and failure for any other
 * status. Start times go into pendingTimes, and the first processed change starts a Timer that
 * runs ExpiredDownloadTask every 5 s. That task reads pendingTimes, expiredIds and timeoutMillis
 * and calls findDownload and cancelNotification on this object. Full passes are limited to one per
 * 5 s unless some download has reached 200. The last notification posted per id is kept and passed
 * back to the builders on the next pass.
 */
package com.igexin.increment.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.igexin.download.DownloadController;
import com.igexin.download.DownloadInfo;
import com.igexin.download.DownloadListener;
import com.igexin.download.DownloadNotifications;
import com.igexin.increment.dao.DownloadRecordDao;
import com.igexin.increment.data.Consts;
import com.igexin.increment.data.NotificationInfo;
import com.igexin.increment.util.IncrementUtil;
import com.igexin.increment.view.IncrementDialogView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.concurrent.ConcurrentHashMap;

public class IncrementNotifier  implements DownloadListener
{
	/**
	 * Null until the first processed change; ExpiredDownloadTask cancels it and sets it back to
	 * null when pendingTimes empties, so a later change starts a new one.
	 */
	Timer timer = null;
	/**
	 * Static, so it is shared by every instance; it maps a download id to the last Notification
	 * posted for it.
	 */
	public static Map notifications = new HashMap();
	/**
	 * The elapsed time since a pendingTimes stamp after which ExpiredDownloadTask expires the
	 * download.
	 */
	long timeoutMillis = 300000;  // 5分钟
	/**
	 * The last non-empty collection passed to onDownloadsChanged; findDownload searches it.
	 */
	private Collection downloads = null;
	private Context context ;
	/**
	 * The time of the last full pass, used by the 5 s limit.
	 */
	private long lastUpdateTime = 0;
	/**
	 * Maps a download id to a start time in millis. An entry is removed at status 200, on failure,
	 * or when the timer task expires it. The timer thread iterates it while downloads change it.
	 */
	Map pendingTimes = new ConcurrentHashMap();
	/**
	 * A scratch list that ExpiredDownloadTask fills and clears within one run.
	 */
	List expiredIds = new ArrayList();
	/**
	 * The SD card state from the previous call, so the unavailable toast shows only when the card
	 * goes from available to unavailable.
	 */
	private boolean sdCardAvailable = true;
	
	public IncrementNotifier(Context c)
	{
		this.context = c;
	}
	
	/**
	 * Marks the download as final so the default branch won't handle it again, removes it from
	 * DownloadController and cancels its current notification. It returns the failure
	 * notification, which the caller must post.
	 */
	Notification cancelNotification(NotificationManager notificationManager, DownloadInfo downloadInfo)
	{
		downloadInfo.finalNotified = true;
		Notification notification = DownloadNotifications.buildFailedNotification(context, downloadInfo.title);
		DownloadController.getInstance(context).removeDownload(downloadInfo.id);
		notificationManager.cancel(DownloadNotifications.notificationId(downloadInfo.id));
		
		return notification;
	}
	
	/**
	 * Returns null once finalNotified is set, so the install notification is built at most once
	 * per DownloadInfo and the caller then posts nothing.
	 */
	private Notification createInstallNotification(DownloadInfo download, NotificationManager notificationManager, Notification notification)
	{
		Notification notification2 = null;
		
		if (!download.finalNotified)
		{
			String pendingAction = "install";							
			download.finalNotified = true;
			Intent intent = new Intent("com.igexin.increment");
			intent.putExtra("action", pendingAction);
			intent.putExtra("filepath", download.filePath);
			intent.putExtra("downloadId", download.id);
			intent.putExtra("verifyCode", Consts.verifyCode);
			
			// 安装时刷新IncrementDialogView中的进度条状态
			IncrementDialogView.updateProcessBarStatus(download.id, 100, download.filePath);
			
			notification2 = IncrementUtil.buildInstallNotification(this.context, download, intent, notification);					
		}
		
		return notification2;
	}
	
	/**
	 * Linear search by id; returns null when nothing is stored or no entry matches.
	 */
	DownloadInfo findDownload(int downloadId)
	{
		if (this.downloads != null)
		{
			Iterator it = this.downloads.iterator();
			
			while (it.hasNext())
			{
				DownloadInfo download = (DownloadInfo)it.next();
				if (download.id == downloadId)
				{
					return download;
				}
			}
		}
		
		return null;
	}

    @Override
    public void onDownloadsChanged(Collection downloads)
    {       
    	// An empty collection returns at once and leaves the stored downloads unchanged.
    	if (downloads != null && downloads.size() == 0)
    	{
    		return;
    	}
    	
    	
    	boolean currentSdCardAvailable = IncrementUtil.isSdCardAvailable();
    	
    	// 当前SD卡不可用，并且上次也是不可用,则直接返回
    	if (!currentSdCardAvailable && !this.sdCardAvailable)
    	{
    		return;
    	}
    	
    	// When the card has just become unavailable, the toast shows and processing still goes on.
    	if (!currentSdCardAvailable)
    	{
    		 android.widget.Toast.makeText(this.context, "当前SD卡不可用，请检查设置。", android.widget.Toast.LENGTH_SHORT).show();
    		 this.sdCardAvailable = false;
    	}
    	else {
			this.sdCardAvailable = true;
		}
    	
    	this.downloads = downloads;
    	
    	// 至少5秒钟才会更新一次，以免频繁更新    	
    	if ((System.currentTimeMillis() - this.lastUpdateTime  < 5000))
    	{
    		boolean flag = false;
    		System.out.println("mDownloads size = " + this.downloads.size());
    		Iterator it = this.downloads.iterator();
    		while (it.hasNext())
    		{
    			DownloadInfo download = (DownloadInfo)it.next();
    			if (download.status == 200)
    			{
    				flag = true;
    				break;
    			}
    		}
    		
    		if (!flag)
    		{
    			return;
    		}
    		
    	}
    	
    	this.lastUpdateTime = System.currentTimeMillis();
    	NotificationManager mNotificationManager = (NotificationManager)context.getSystemService("notification");
    	
    	Iterator it2 = downloads.iterator();
    	while (it2.hasNext())
    	{	
    		DownloadInfo download = (DownloadInfo)it2.next();
    		
    		download.refresh();
    		
    		// 已经准备好,则删除
    		if (download.status == 200)
    		{
    			this.pendingTimes.remove(download.id);
    		}
    		else
    		{
    			// 首次
    			if (this.pendingTimes.get(download.id) == null)
    			{
    				// The first sighting of an id records its start time.
    				this.pendingTimes.put(download.id, System.currentTimeMillis());	    			
    			}		
    			// A nonzero pauseReason restamps the entry on every pass, so the timeout counts
    			// from the last pass that saw the download paused.
    			if (download.pauseReason != 0)
    			{
    				this.pendingTimes.put(download.id, System.currentTimeMillis());
    			}
  
    		}
    		
    		// 开启超时下载处理线程
    		if (timer == null)
    		{			
    			timer = new Timer();			
    			// Runs the first check after 100 ms and then every 5000 ms; the null check means
    			// only one timer is created.
    			timer.schedule(new ExpiredDownloadTask(this, mNotificationManager), 100, 5000);
    		}
    		
    		// Null the first time an id is seen; the builders receive it so they can update the
    		// earlier notification.
    		Notification notification = (Notification)this.notifications.get(download.id);
    		
    		Notification notification2 = null;
    		
    		switch (download.status)
    		{
    			case 192: // 下载中
    				notification2 = IncrementUtil.buildProgressNotification(this.context, notification, download);							
    				break;
    			case 200: // 下载完成、增量包已经准备好了
    				
    				// This can be null if the install notification was already built, and then
    				// nothing is reposted.
    				notification2 = createInstallNotification(download, mNotificationManager, notification);
    				
    				// 增量包下载完成， Notification 实例不删除。
    				DownloadController.getInstance(this.context).removeDownload(download.id);
    				
    				
    				//记录下载完成之后删除下载数据
    				new DownloadRecordDao(IncrementService.basicDataHelper).deleteRecord(download.id);
    				
    				// Success is reported only when the report info is present and not empty.
    				Object notificationInfo = IncrementService.notificationInfoMap.get(download.id);
    				if (notificationInfo != null)
    				{
    					if (((NotificationInfo)notificationInfo).getReportInfo() != null && !((NotificationInfo)notificationInfo).getReportInfo().equals("") )
    					{
    						//上报升级信息
    						IncrementService.notifyDownloadSuccess(((NotificationInfo)notificationInfo).getReportInfo());
    					}
    				}
    				
    				break;
    				
    			case 193: // 暂停中
    				// 用户暂停，不显示
    				if (download.control == 1)
    				{
    					mNotificationManager.cancel(DownloadNotifications.notificationId(download.id));
    					this.notifications.remove(download.id);
    					download.pauseHandled = true;
    					notification2 = null;
    				}
    				break;
    				
    			// Any status other than 192, 200 and 193 is handled as a failure, and only once
    			// per download because of finalNotified.
    			default: // 增量包不可用
    				if (!download.finalNotified)
    				{
    					notification2 = cancelNotification(mNotificationManager, download);
    					
    					this.pendingTimes.remove(download.id);    					
    				}
    		}
    		
    		// 出现新的消息或者原消息发生变化
    		if (notification2 != null)
    		{
    			// Stored so the next pass hands this notification back to the builders.
    			this.notifications.put(download.id, notification2);
    			mNotificationManager.notify(IncrementUtil.notificationId(download.id), notification2);
    		}    		
    		
    	}
    	
    	
    	
    }
    

    
   
	
}
