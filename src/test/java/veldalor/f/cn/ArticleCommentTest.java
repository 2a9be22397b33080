/*
 * Drives the comments screen of an article through Robolectric. The comments() helper logs in,
 * opens article 1001, taps the comments button and builds CommentsActivity from the intent that
 * DetailActivity started. It then waits until the header text is filled, so the later assertions
 * run after the asynchronous load has ended. Other tests post a comment through
 * AddCommentActivity, check the refusal toast for an account without permission, call the header
 * parsers directly, and point Cache.mainPath at a closed local port to exercise the failure paths
 * of both the list load and the post.
 */
package veldalor.f.cn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import cn.meltatra.qimxsrcf.domain.Cache;

public class ArticleCommentTest extends ArticleTestBase {

	/**
	 * An empty result means the comment load has not finished yet, which is why comments() polls
	 * this text.
	 */
	private static String header(CommentsActivity c) {
		return ((TextView) c.findViewById(R.id.comments_head_title)).getText().toString();
	}

	/** The comment rows (the list's first item is the header). */
	private static String row(CommentsActivity c, int i, int id) {
		ListView list = (ListView) c.findViewById(R.id.comments_listview);
		// Position i + 1 skips the header item, so i = 0 is the first comment. Passing a null
		// convertView makes the adapter build a fresh row from its data, whether or not that row
		// is on screen.
		View row = list.getAdapter().getView(i + 1, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	private ActivityController<CommentsActivity> comments(String user, String password) throws Exception {
		login(user, password);
		DetailActivity d = open("1001");
		click(d, R.id.detail_make_comments);
		Intent intent = next(d);
		// Checking the target class here makes a wrong button fail with a clear message, not later
		// with a cast error.
		assertEquals(CommentsActivity.class.getName(), intent.getComponent().getClassName());
		// setup() runs create, start and resume, and one of these begins the comment fetch that
		// the next line waits for.
		ActivityController<CommentsActivity> controller = Robolectric.buildActivity(CommentsActivity.class, intent).setup();
		final CommentsActivity c = controller.get();
		waitFor(() -> header(c).length() > 0);
		return controller;
	}

	@Test
	public void commentsListTheArticlesCommentsUnderTheHeader() throws Exception {
		CommentsActivity c = comments("zhangsan", "123456").get();
		// The header quotes the category name and the count 2. The adapter count of 3 is those 2
		// comments plus the header item.
		assertEquals("有关\"宏观研究\"行业的评论2条", header(c));
		assertEquals(3, ((ListView) c.findViewById(R.id.comments_listview)).getAdapter().getCount());
		assertEquals("lisi", row(c, 0, R.id.comment_nickname));
		assertEquals("数据很详实。", row(c, 0, R.id.comment_detail));
		assertEquals("2026-12-01 10:20:00", row(c, 0, R.id.comment_date));
	}

	@Test
	public void addCommentRefusesAnEmptyOneAndTheListThenHoldsTheNewOne() throws Exception {
		ActivityController<CommentsActivity> controller = comments("zhangsan", "123456");
		final CommentsActivity c = controller.get();
		click(c, R.id.comments_footer_replay_box);
		final AddCommentActivity add = Robolectric.buildActivity(AddCommentActivity.class, next(c)).setup().get();
		// Sending with no text must only toast; the activity stays open so the user can type.
		click(add, R.id.comments_footer_send_comment);
		waitFor(() -> "评论内容不能为空".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(add.isFinishing());
		type(add, R.id.comments_edittext, "观点很清楚");
		click(add, R.id.comments_footer_send_comment);
		waitFor(() -> add.isFinishing());
		assertEquals("评论成功", ShadowToast.getTextOfLatestToast());
		// Taking the screen through pause, stop, restart and resume brings it back to the
		// foreground, which loads the list again. The count rising from 2 to 3 shows that the new
		// comment came back from the server.
		controller.pause().stop().restart().resume();
		waitFor(() -> header(c).endsWith("3条"));
		// The new comment is in row 0, so the newest comment is listed first.
		assertEquals("zhangsan", row(c, 0, R.id.comment_nickname));
		assertEquals("观点很清楚", row(c, 0, R.id.comment_detail));
		// Position 1 here is the same first comment row, because getView positions include the
		// header item.
		assertTrue(shown(((ListView) c.findViewById(R.id.comments_listview)).getAdapter()
				.getView(1, null, null).findViewById(R.id.comment_V)));
	}

	@Test
	public void withoutCommentPermissionTheToastSaysSo() throws Exception {
		// This account is set up without comment permission, so the reply box only toasts and
		// starts no activity.
		CommentsActivity c = comments("lisi", "abc123").get();
		click(c, R.id.comments_footer_replay_box);
		assertEquals("您暂时没有发表评论的权限!", ShadowToast.getTextOfLatestToast());
		assertNull(next(c));
	}

	@Test
	public void headerNameAndNumberAreReadFromTheInfo() {
		// Building the activity without setup() runs no lifecycle, which is enough to call its
		// string parsers.
		CommentsActivity c = Robolectric.buildActivity(CommentsActivity.class).get();
		// getName returns the text between the quotes; getNum returns the digits before 条, so
		// "…共12条" gives "12".
		assertEquals("宏观研究", c.getName("有关“宏观研究”行业的评论共12条"));
		assertEquals("12", c.getNum("有关“宏观研究”行业的评论共12条"));
		// Spaces around the number do not stop getNum: "评论 3 条" gives "3".
		assertEquals("3", c.getNum("评论 3 条"));
		// With no quotes and no number, both parsers return an empty string rather than failing.
		assertEquals("", c.getName("有关宏观研究行业的评论"));
		assertEquals("", c.getNum("有关宏观研究行业的评论"));
	}

	@Test
	public void anUnreachableServerEndsTheSpinnersWithANotice() throws Exception {
		// Port 1 on the local host refuses connections, so every request fails quickly instead of
		// timing out.
		Cache.mainPath = "http://127.0.0.1:1/";
		// These are the extras the detail screen passes. CommentEnable set to true lets the reply
		// box open AddCommentActivity.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CommentsActivity.class)
				.putExtra("modeId", 1).putExtra("ID", "1001").putExtra("CommentEnable", true);
		CommentsActivity c = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
		waitFor(() -> "无可用网络连接".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(shown(c.findViewById(R.id.comments_list_fprogressbar)));
		// Clearing the load's toast makes the next wait match only the toast from the failed post.
		ShadowToast.reset();
		click(c, R.id.comments_footer_replay_box);
		AddCommentActivity add = Robolectric.buildActivity(AddCommentActivity.class, next(c)).setup().get();
		type(add, R.id.comments_edittext, "观点很清楚");
		click(add, R.id.comments_footer_send_comment);
		waitFor(() -> "无可用网络连接".equals(ShadowToast.getTextOfLatestToast()));
		// After the failed post the send button is shown again and the spinner is hidden, so the
		// user can retry.
		assertTrue(shown(add.findViewById(R.id.comments_footer_send_comment)));
		assertFalse(shown(add.findViewById(R.id.addcomment_top_progressBar)));
	}
}
