package veldalor.f.cn;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.ViewTreeObserver;
import android.view.WindowManager;

import cn.meltatra.qimxsrcf.utils.MyImageView;

/**
 * 图片查看Activity
 */
public class ImageShowActivity extends Activity {

	private MyImageView myImageView;// 自定义ImageView
	private int statusBarHeight;// 状态栏的高度
	private int window_width, window_height;// 窗口的宽高
	private ViewTreeObserver viewTreeObserver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.myimage);

		WindowManager manager = this.getWindowManager();
		window_width = manager.getDefaultDisplay().getWidth();// 获取窗口宽度
		window_height = manager.getDefaultDisplay().getHeight();// 获取窗口高度

		myImageView = (MyImageView) findViewById(R.id.div_main);

		Bitmap bmp = BitmapFactory.decodeFile(getIntent().getStringExtra("path"));
		myImageView.setImageBitmap(bmp);
		myImageView.setmActivity(this);

		viewTreeObserver = myImageView.getViewTreeObserver();

		viewTreeObserver
				.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

					@Override
					public void onGlobalLayout() {

						// statusBarHeight is 0 only until the first layout, so the screen size is set
						// once. The usable height is the window height minus the top of the
						// visible frame, which is the status bar. For example, 1280 - 50 gives
						// 1230.
						if (statusBarHeight == 0) {
							// 获取状况栏高度
							Rect frame = new Rect();
							getWindow().getDecorView()
									.getWindowVisibleDisplayFrame(frame);
							statusBarHeight = frame.top;
							myImageView.setScreen_H(window_height
									- statusBarHeight);
							myImageView.setScreen_W(window_width);
						}
					}
				});
	}
}
