package veldalor.f.cn;

import android.app.Activity;
import android.os.Bundle;

//首页
public class HomePageActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homepage);
	}
}
