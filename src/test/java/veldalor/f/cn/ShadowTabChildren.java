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

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Host stand-in: Robolectric cannot launch the child activities of a TabActivity (its
 * ActivityThread has no system context for them), so this runs each tab's activity through an
 * ActivityController with the TabActivity as its parent, as the platform's LocalActivityManager does:
 * the shown tab is resumed, paused and stopped with the TabActivity, and a tab's finish() finishes it.
 * The nested shadows put back the platform's own TabActivity, TabHost and TabSpec code over
 * Robolectric's simplified ones, which never start a tab's content.
 */
@Implements(LocalActivityManager.class)
public class ShadowTabChildren {
	/**
	 * The order matters, because moveTo compares states: a lower value is further from the
	 * foreground.
	 */
	private static final int CREATED = 1, STARTED = 2, RESUMED = 3;
	private Activity parent;
	/**
	 * Insertion order is kept, so stop and destroy reach the tabs in the order they were created.
	 */
	private final Map<String, ActivityController<? extends Activity>> children = new LinkedHashMap<String, ActivityController<? extends Activity>>();
	/**
	 * The state each tab was last moved to.
	 */
	private final Map<ActivityController<? extends Activity>, Integer> states = new HashMap<ActivityController<? extends Activity>, Integer>();
	private ActivityController<? extends Activity> current;
	/** The state the TabActivity has reached; the current tab follows it. */
	private int state;

	@Implementation
	protected void __constructor__(Activity parent, boolean singleMode) {
		this.parent = parent;
	}

	@Implementation
	protected void dispatchCreate(Bundle state) {
		this.state = CREATED;
	}

	/** Shows a tab: the one shown before is paused, this one follows the TabActivity's state (a new one starts). */
	@Implementation
	@SuppressWarnings("unchecked")
	protected Window startActivity(String id, Intent intent) throws ClassNotFoundException {
		ActivityController<? extends Activity> child = children.get(id);
		// Only a resumed host can have a resumed tab, so the old tab is paused only then.
		if (current != null && current != child && state == RESUMED) {
			moveTo(current, STARTED);
		}
		if (child == null) {
			Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			child = Robolectric.buildActivity(type, intent);
			shadowOf(child.get()).setParent(parent);
			// A new tab is created and started, as a launch does, then resumed only if the host
			// already is.
			child.create().start().postCreate(null);
			children.put(id, child);
			states.put(child, STARTED);
			if (state == RESUMED) {
				moveTo(child, RESUMED);
			}
		} else {
			// A tab shown again catches up to the host, e.g. it is restarted and resumed after a
			// stop.
			moveTo(child, state);
		}
		current = child;
		// The TabHost places this window's view as the tab's content.
		return child.get().getWindow();
	}

	/**
	 * Steps through every state in between: CREATED to RESUMED runs restart and then resume, and
	 * RESUMED to CREATED runs pause and then stop. An equal target does nothing.
	 */
	private void moveTo(ActivityController<? extends Activity> child, int target) {
		int now = states.get(child);
		if (now == CREATED && target > CREATED) {
			child.restart();
		}
		if (now < RESUMED && target == RESUMED) {
			child.resume();
		}
		if (now == RESUMED && target < RESUMED) {
			child.pause();
		}
		if (now > CREATED && target == CREATED) {
			child.stop();
		}
		states.put(child, target);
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
		state = RESUMED;
		if (current != null) {
			moveTo(current, RESUMED);
		}
	}

	@Implementation
	protected void dispatchPause(boolean finishing) {
		state = STARTED;
		if (current != null) {
			moveTo(current, STARTED);
		}
	}

	@Implementation
	protected void dispatchStop() {
		state = CREATED;
		// Every tab is stopped, not just the shown one; the others are already paused.
		for (ActivityController<? extends Activity> child : children.values()) {
			moveTo(child, CREATED);
		}
	}

	@Implementation
	protected void dispatchDestroy(boolean finishing) {
		for (ActivityController<? extends Activity> child : children.values()) {
			// Each tab is paused and stopped before it is destroyed, in the order the controller
			// expects.
			moveTo(child, CREATED);
			child.destroy();
		}
		children.clear();
		states.clear();
	}

	/** A tab activity's finish() finishes its TabActivity, as Activity.finish() does for a child. */
	@Implements(Activity.class)
	public static class PlatformChildActivity extends ShadowActivity {
		@RealObject
		private Activity child;

		@Implementation
		protected void finish() {
			// The finish is routed to finishFromChild on the parent, so a tab closing closes the
			// TabActivity.
			if (getParent() != null) {
				getParent().finishFromChild(child);
			} else {
				super.finish();
			}
		}
	}

	/**
	 * These shadows inherit the finish override; a group with no parent falls through to the
	 * ordinary finish.
	 */
	@Implements(ActivityGroup.class)
	public static class PlatformActivityGroup extends PlatformChildActivity {
	}

	@Implements(TabActivity.class)
	public static class PlatformTabActivity extends PlatformActivityGroup {
	}

	/**
	 * Declares no implementations, so the platform's own TabHost code runs.
	 */
	@Implements(TabHost.class)
	public static class PlatformTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class PlatformTabSpec {
	}
}
