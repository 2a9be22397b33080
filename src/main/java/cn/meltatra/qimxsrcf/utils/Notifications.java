/*
 * Posts status-bar notifications that open HomeActivity with routing extras, and keeps per-kind
 * counters in Cache. Three methods build the notification with the deprecated Notification
 * constructor and setLatestEventInfo, and three use NotificationCompat.Builder. Each order, stock
 * or detail pair puts the same kind of extras on the intent and touches the same Cache counter.
 * Each send method stores the NotificationManager it fetched in its own static field, which only
 * the matching ClearNotification method reads. So a clear call only logs until its send method has
 * run once, and ClearCache resets the counters without touching any notification.
 */
package cn.meltatra.qimxsrcf.utils;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import cn.meltatra.qimxsrcf.domain.Cache;

import veldalor.f.cn.HomeActivity;
import veldalor.f.cn.R;

public class Notifications {
/**
 * Filled by the send method of the same index (manager by OrderNotification, manager1 by
 * StockNotification, and so on up to manager5 by DetailNotifications) and null until that method
 * has run.
 */
public static NotificationManager manager;
public static NotificationManager manager1;
public static NotificationManager manager2;
public static NotificationManager manager3;
public static NotificationManager manager4;
public static NotificationManager manager5;
	/**
	 * Uses the deprecated constructor, hence the suppressed warning: launcher icon, title as
	 * ticker text and the current time as timestamp. Tapping opens HomeActivity carrying fCode,
	 * tCode, mCode, iCode and mTitle.
	 */
	@SuppressWarnings("deprecation")
	public static void OrderNotification(Context context,String info,String title,int notificationId,int fcode,int tcode,int mcode,int icode) {
		// 生成Notification  
		manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.ic_launcher, title, System.currentTimeMillis());
		Intent intent = new Intent(context, HomeActivity.class);	//跳转类
		 intent.putExtra("fCode", fcode);
		 intent.putExtra("tCode", tcode);
		 intent.putExtra("mCode", mcode);
		 intent.putExtra("iCode", icode);
		 intent.putExtra("mTitle", title);
		// notificationId doubles as the PendingIntent request code, so different ids get separate
		// PendingIntents; with flags 0, an existing PendingIntent for the same id and the same
		// target is returned as is, keeping the extras it was first made with.
		PendingIntent pendIntent = PendingIntent.getActivity(context, notificationId, intent, 0);
		notification.setLatestEventInfo(context, title, info, pendIntent);  
		// FLAG_AUTO_CANCEL removes the notification once tapped; the |= keeps flags already set,
		// and DEFAULT_SOUND below is added to the defaults the same way.
		notification.flags |=Notification.FLAG_AUTO_CANCEL;
		
		notification.defaults |= Notification.DEFAULT_SOUND;	
		
		// Posting again with an id already on screen replaces that notification instead of adding
		// another.
		manager.notify(notificationId, notification);//发送提示
	// Counts up once per order notification; ClearCache sets it back to 0.
	Cache.myOrderCode ++;
	}
	/**
	 * Same steps as OrderNotification, but the intent carries fCode, the string scode under cCode
	 * and mTitle, and Cache.myStockCode is incremented.
	 */
	@SuppressWarnings("deprecation")
	public static void StockNotification(Context context,String info,String title,int notificationId,int fcode,String scode) {
		// 生成Notification  
		manager1 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.ic_launcher, title, System.currentTimeMillis());
		Intent intent = new Intent(context, HomeActivity.class);
		intent.putExtra("fCode", fcode);
		intent.putExtra("cCode", scode);
		intent.putExtra("mTitle", title);
		PendingIntent pendIntent = PendingIntent.getActivity(context, notificationId, intent, 0);
		notification.setLatestEventInfo(context, title, info, pendIntent);  
		notification.flags |=Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		manager1.notify(notificationId, notification);//发送提示
	Cache.myStockCode ++;
	}
	/**
	 * Detail variant: the intent carries fCode and the url under mURL, with no mTitle, and
	 * Cache.myDetailCode counts down rather than up from the -1 that ClearCache sets.
	 */
	@SuppressWarnings("deprecation")
	public static void DetailNotification(Context context,String info,String title,int notificationId,int fcode,String url) {
		// 生成Notification  
		manager2 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification = new Notification(R.drawable.ic_launcher, title, System.currentTimeMillis());
		Intent intent = new Intent(context, HomeActivity.class);
		intent.putExtra("fCode", fcode);
		intent.putExtra("mURL", url);
		PendingIntent pendIntent = PendingIntent.getActivity(context, notificationId, intent, 0);
		notification.setLatestEventInfo(context, title, info, pendIntent);  
		notification.flags |=Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		manager2.notify(notificationId, notification);//发送提示
	Cache.myDetailCode --;
	}
	/**
	 * Builder-based twin of OrderNotification with the same extras and counter, but with the
	 * notice_pic small icon and no ticker text; setAutoCancel(true) matches FLAG_AUTO_CANCEL, and
	 * getNotification is the older name of build.
	 */
	public static void OrderNotifications(Context context,String info,String title,int notificationId,int fcode,int tcode,int mcode,int icode) {
		// 生成Notification  
		manager3 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(context, HomeActivity.class);	//跳转类
		 intent.putExtra("fCode", fcode);
		 intent.putExtra("tCode", tcode);
		 intent.putExtra("mCode", mcode);
		 intent.putExtra("iCode", icode);
		 intent.putExtra("mTitle", title);
		PendingIntent pendIntent = PendingIntent.getActivity(context, notificationId, intent, 0);
		Notification notification  = new NotificationCompat.Builder(context)
		.setSmallIcon(R.drawable.notice_pic)
         .setContentTitle(title)
         .setContentText(info)
         .setContentIntent(pendIntent)
         .setAutoCancel(true)
         .setDefaults(Notification.DEFAULT_SOUND)
         .getNotification();
		
		manager3.notify(notificationId, notification);//发送提示
	Cache.myOrderCode ++;
	}
	/**
	 * Builder-based twin of StockNotification, with the same cCode extra and the same counter.
	 */
	public static void StockNotifications(Context context,String info,String title,int notificationId,int fcode,String scode) {
		// 生成Notification  
		manager4 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(context, HomeActivity.class);
		intent.putExtra("fCode", fcode);
		intent.putExtra("cCode", scode);
		intent.putExtra("mTitle", title);
		PendingIntent pendIntent = PendingIntent.getActivity(context, notificationId, intent, 0);
		Notification notification  = new NotificationCompat.Builder(context)
		.setSmallIcon(R.drawable.notice_pic)
         .setContentTitle(title)
         .setContentText(info)
         .setContentIntent(pendIntent)
         .setAutoCancel(true)
         .setDefaults(Notification.DEFAULT_SOUND)
         .getNotification();
		manager4.notify(notificationId, notification);//发送提示
	Cache.myStockCode ++;
	}
	/**
	 * Builder-based twin of DetailNotification; unlike that method, this one also puts mTitle on
	 * the intent.
	 */
	public static void DetailNotifications(Context context,String info,String title,int notificationId,int fcode,String url) {
		// 生成Notification  
		manager5 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Intent intent = new Intent(context, HomeActivity.class);
		intent.putExtra("fCode", fcode);
		intent.putExtra("mTitle", title);
		intent.putExtra("mURL", url);
		PendingIntent pendIntent = PendingIntent.getActivity(context, notificationId, intent, 0);
		Notification notification  = new NotificationCompat.Builder(context)
		.setSmallIcon(R.drawable.notice_pic)
         .setContentTitle(title)
         .setContentText(info)
         .setContentIntent(pendIntent)
         .setAutoCancel(true)
         .setDefaults(Notification.DEFAULT_SOUND)
         .getNotification();
		manager5.notify(notificationId, notification);//发送提示
	Cache.myDetailCode --;
	}
	/**
	 * 清理通知  
	 */
	public static void ClearNotification(){
		// cancelAll clears every notification this app has posted, not only those from
		// OrderNotification. If manager is still null, the call throws NullPointerException, which
		// the catch turns into a log line.
		try{
	        manager.cancelAll();//取消所有的通知显示
		}catch(Exception e){
			Log.i("YUNCUNCHU", "0处理没有通知时候的空指针");
		}
	}
	/**
	 * Same pattern for manager1 through manager5 in the methods below: once its field is set, any
	 * of them clears all of the app's notifications.
	 */
	public static void ClearNotification1(){
		try{
	        manager1.cancelAll();//取消所有的通知显示
		}catch(Exception e){
			Log.i("YUNCUNCHU", "1处理没有通知时候的空指针");
		}
	}
	public static void ClearNotification2(){
		try{
	        manager2.cancelAll();//取消所有的通知显示
		}catch(Exception e){
			Log.i("YUNCUNCHU", "2处理没有通知时候的空指针");
		}
	}
	public static void ClearNotification3(){
		try{
	        manager3.cancelAll();//取消所有的通知显示
		}catch(Exception e){
			Log.i("YUNCUNCHU", "3处理没有通知时候的空指针");
		}
	}
	public static void ClearNotification4(){
		try{
	        manager4.cancelAll();//取消所有的通知显示
		}catch(Exception e){
			Log.i("YUNCUNCHU", "4处理没有通知时候的空指针");
		}
	}
	public static void ClearNotification5(){
		try{
	        manager5.cancelAll();//取消所有的通知显示
		}catch(Exception e){
			Log.i("YUNCUNCHU", "5处理没有通知时候的空指针");
		}
	}
	/**
	 * 清理计数
	 */
	public static void ClearCache(){
		// Restores the starting values: 0 for order and stock, and -1 for detail, which the detail
		// send methods count down from.
		Cache.myOrderCode = 0;
		Cache.myStockCode = 0;
		Cache.myDetailCode = -1;
	}
}
