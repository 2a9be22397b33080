package veldalor.f.cn;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import cn.meltatra.qimxsrcf.domain.Cache;
import cn.meltatra.qimxsrcf.utils.Notifications;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 推送消息接收
 * The push service reports three things as broadcasts: the device id it bound this phone to, a
 * message, and the opening of a notification it showed itself. A message is JSON with f (1 订阅,
 * 2 股票, 3 内部网站), title and info, plus t/m/i (typeId/modeId/itemId) for 1, c (stock code) for 2
 * and u (url) for 3.
 */
public class PushMessageReceiver extends BroadcastReceiver {
	public static final String ACTION_BIND = "veldalor.f.cn.push.BIND";
	public static final String ACTION_MESSAGE = "veldalor.f.cn.push.MESSAGE";
	public static final String ACTION_CLICK = "veldalor.f.cn.push.CLICK";
	/** Stock notifications count from here, apart from the subscription ones that count from 0. */
	public static final int STOCK_IDS = 100000;

	@Override
	public void onReceive(Context context, Intent intent) {
		// Return early so a bind broadcast, which carries no "message" extra, never reaches the
		// JSON parsing. commit() writes synchronously, so the id is stored before the receiver
		// returns.
		if (ACTION_BIND.equals(intent.getAction())) {
			// 设备UUID 登录时作为deviceid发送
			SharedPreferences.Editor editor = context.getSharedPreferences("UserUUID", Context.MODE_PRIVATE).edit();
			editor.putString("UUIDS", intent.getStringExtra("deviceid"));
			editor.commit();
			return;
		}
		String message = intent.getStringExtra("message");
		try {
			JSONObject jsonObject = new JSONObject(message);
			int fState = new Integer(jsonObject.getString("f"));
			String title = jsonObject.getString("title");
			// A click payload needs only f and title. The info field is read below, after the
			// click branch has returned.
			if (ACTION_CLICK.equals(intent.getAction())) {
				// 点击订阅通知 打开条目列表
				if (fState == 1) {
					Intent intent_other = new Intent(context, OtherActivity.class);
					intent_other.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent_other.putExtra("message", message);
					context.startActivity(intent_other);
				}
				return;
			}
			String info = jsonObject.getString("info");
			switch (fState) {
			case 1:	//订阅消息
				Notifications.OrderNotifications(context, info, title, Cache.myOrderCode, fState,
						new Integer(jsonObject.getString("t")), new Integer(jsonObject.getString("m")),
						new Integer(jsonObject.getString("i")));
				// This broadcast, with action "1", is sent only after a subscription notification.
				context.sendBroadcast(new Intent("1"));
				break;
			case 2:	//股票消息
				// The 100000 offset keeps stock notification ids apart from subscription ones; for
				// example myStockCode 3 gives id 100003.
				Notifications.StockNotifications(context, info, title, STOCK_IDS + Cache.myStockCode, fState, jsonObject.getString("c"));
				break;
			case 3:	//内部网站
				Notifications.DetailNotifications(context, info, title, Cache.myDetailCode, fState, jsonObject.getString("u"));
				break;
			// An unknown f is dropped without a notification.
			default:
				break;
			}
		} catch (JSONException e) {
			Log.i("YUNCUNCHU", "推送消息解析失败" + message);
		}
	}
}
