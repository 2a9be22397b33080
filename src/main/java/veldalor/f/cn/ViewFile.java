/*
 * Shows the text of the file named by the "path" extra, read whole by FileUtil.ReadFile into a
 * TextView; if reading throws, a toast appears and the view stays empty, and the cancel view
 * closes the screen.
 */
package veldalor.f.cn;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import cn.meltatra.qimxsrcf.utils.FileUtil;

//查看下载的文本文件:显示extra "path"所指的文件
public class ViewFile extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.filebrowser);
		TextView contents = (TextView) findViewById(R.id.view_contents);
		try {
			contents.setText(FileUtil.ReadFile(getIntent().getStringExtra("path")));
		} catch (Exception e) {
			Toast.makeText(this, "文件打开失败", Toast.LENGTH_SHORT).show();
		}
		findViewById(R.id.txt_cancle).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
