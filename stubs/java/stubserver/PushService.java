/*
 * Stand-in for the push service, a host not available here. The real service binds the phone
 * and hands the app its device id, delivers messages, and reports when the user opens a
 * notification it showed itself; all three reach the app as broadcasts to PushMessageReceiver.
 * This stand-in sends exactly those broadcasts from the given Context.
 */
package stubserver;

import android.content.Context;
import android.content.Intent;

import veldalor.f.cn.PushMessageReceiver;

public class PushService {
	public static void bind(Context context, String deviceId) {
		context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_BIND).putExtra("deviceid", deviceId));
	}

	public static void send(Context context, String message) {
		context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_MESSAGE).putExtra("message", message));
	}

	public static void open(Context context, String message) {
		context.sendBroadcast(new Intent(PushMessageReceiver.ACTION_CLICK).putExtra("message", message));
	}
}
