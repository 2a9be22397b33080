package veldalor.f.cn;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host stand-in: Robolectric cannot launch the child activities of a TabActivity (its
 * ActivityThread has no system context for them), so this runs each tab's activity through an
 * ActivityController with the TabActivity as its parent, as the platform's LocalActivityManager does.
 * The nested shadows put back the platform's own TabActivity, TabHost and TabSpec code over
 * Robolectric's simplified ones, which never start a tab's content.
 */
@Implements(LocalActivityManager.class)
public class ShadowTabChildren {
	private Activity parent;
	private final Map<String, ActivityController<? extends Activity>> children = new LinkedHashMap<String, ActivityController<? extends Activity>>();
	private ActivityController<? extends Activity> current;

	@Implementation
	protected void __constructor__(Activity parent, boolean singleMode) {
		this.parent = parent;
	}

	@Implementation
	protected void dispatchCreate(Bundle state) {
	}

	@Implementation
	@SuppressWarnings("unchecked")
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		ActivityController<? extends Activity> child = children.get(id);
		if (current != null && current != child) {
			current.pause();
		}
		if (child == null) {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			child = Robolectric.buildActivity(type, intent);
			shadowOf(child.get()).setParent(parent);
			child.create().start().postCreate(null);
			children.put(id, child);
		}
		if (current != child) {
			child.resume();
		}
		current = child;
		return child.get().getWindow();
	}

	@Implementation
	protected Activity getActivity(String id) {
		return children.containsKey(id) ? children.get(id).get() : null;
	}

	@Implementation
	protected Activity getCurrentActivity() {
		return current == null ? null : current.get();
	}

	@Implementation
	protected void dispatchResume() {
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
	}

	@Implementation
	protected void dispatchStop() {
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		for (ActivityController<? extends Activity> child : children.values()) {
			if (child == current) {
				child.pause();
			}
			child.stop().destroy();
		}
		children.clear();
	}

	@Implements(ActivityGroup.class)
	public static class PlatformActivityGroup extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class PlatformTabActivity extends PlatformActivityGroup {
	}

	@Implements(TabHost.class)
	public static class PlatformTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class PlatformTabSpec {
	}
}
