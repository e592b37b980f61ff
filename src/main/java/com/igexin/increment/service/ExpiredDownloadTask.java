/*
 * Expires downloads that have stayed pending too long, running on a timer that the owning
 * IncrementNotifier creates. On each run it cancels and drops the owner's timer if the owner's
 * pendingTimes map is empty. Otherwise it puts every id whose start time is older than the owner's
 * timeoutMillis into the owner's expiredIds list. It then removes those ids from pendingTimes and,
 * for each one still in the owner's download collection, posts the failure notification built by
 * cancelNotification. All state lives in the owner.
 */
package com.igexin.increment.service;

import android.app.Notification;
import android.app.NotificationManager;

import com.igexin.download.DownloadInfo;
import com.igexin.download.DownloadNotifications;

import java.util.Iterator;
import java.util.Map;
import java.util.TimerTask;

class ExpiredDownloadTask extends TimerTask
{
	final NotificationManager notificationManager;
	
	@Override
	public void run() {

		if (this.owner.pendingTimes.size() == 0)
		{
			// Cancelling and nulling the timer lets onDownloadsChanged, which checks for a null
			// timer, start a fresh one on the next change.
			this.owner.timer.cancel();
			this.owner.timer = null;
		}
		else
		{
			Iterator it3 = this.owner.pendingTimes.entrySet().iterator();
			
			while (it3.hasNext())
			{
				Map.Entry<Integer, Long> mapEntry = (Map.Entry<Integer, Long>)it3.next();
				int downloadId = mapEntry.getKey();
				long time = mapEntry.getValue();
				
				// 超过指定时间，则进入过期列表
				if (System.currentTimeMillis() - time > this.owner.timeoutMillis)
				{
					// Ids are only collected here and removed in a second loop.
					this.owner.expiredIds.add(downloadId);
				}
			}
			
			if (this.owner.expiredIds.size() > 0)
			{							
				Iterator it4 = this.owner.expiredIds.iterator();
				
				while (it4.hasNext())
				{
					
					int downloadId = (Integer)it4.next();
					
					this.owner.pendingTimes.remove(downloadId);
					
					DownloadInfo download = this.owner.findDownload(downloadId);
					if (download != null)
					{
						Notification notification = this.owner.cancelNotification(this.notificationManager, download);
						// cancelNotification has just cancelled the old notification under this
						// same id, so the failure notification replaces it.
						this.notificationManager.notify(DownloadNotifications.notificationId(downloadId), notification);
					}
						
				}
				
				// 将过期ID列表清空
				this.owner.expiredIds.clear();
			}
		}
	}

	ExpiredDownloadTask(IncrementNotifier owner, NotificationManager notificationManager) {
		this.owner = owner;
		this.notificationManager = notificationManager;
	}

	final IncrementNotifier owner;
}
