/*
 * Sets a static reference to itself in onCreate and builds one DownloadManager there, so other
 * code can reach both and show short toasts.
 */
package veldalor.f.cn;

import android.app.Application;
import android.widget.Toast;

import cn.meltatra.qimxsrcf.download.utils.DownloadManager;

public class MyApplication extends Application {
    public static final String TAG = "GAE";
    private static MyApplication instance;
    private DownloadManager mDownloadManager;

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        instance = this;
        mDownloadManager = new DownloadManager(this);
    }

    public DownloadManager getDownloadManager(){
        return mDownloadManager;
    }

    public static MyApplication getInstance(){
        return instance;
    }

    public void showMessage(CharSequence text) {
        Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
    }
}
