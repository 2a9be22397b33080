/*
 * Checks the JsonUtil readers for cache files, which hold lists of Order and Collect beans written
 * by a Jackson ObjectMapper. It also checks header counting in RefreshListView and the day labels
 * from TimeUtil.DateCompare. Each parser test writes beans with the mapper and feeds the text
 * straight back, so a property name that differs between writer and reader fails here. Beans left
 * mostly unset show the defaults the readers supply.
 */
package veldalor.f.cn;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.codehaus.jackson.map.ObjectMapper;
import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.view.View;

import cn.meltatra.qimxsrcf.domain.Collect;
import cn.meltatra.qimxsrcf.domain.Order;
import cn.meltatra.qimxsrcf.utils.JsonUtil;
import cn.meltatra.qimxsrcf.utils.RefreshListView;
import cn.meltatra.qimxsrcf.utils.TimeUtil;

/** The cache files are Jackson-written beans that JsonUtil's "2" parsers read back; lists count two headers. */
@RunWith(RobolectricTestRunner.class)
public class DomainRulesTest {
	/**
	 * Jackson's ObjectMapper writes each bean property it finds through a getter, which gives the
	 * same file shape the readers face.
	 */
	private final ObjectMapper mapper = new ObjectMapper();

	@Test
	public void anArticleListReadsBackWhatWasWrittenEvenWithoutOptionalFields() throws Exception {
		Order full = new Order();
		full.setId("1001");
		full.setModeId(2);
		full.setTypeId(4);
		full.setTitle("宏观周报");
		full.setAbstracTxt("摘要");
		full.setAuthorID("A11");
		full.setPropert(new String[] { "宏观研究所", "王宏观" });
		Order bare = new Order();
		bare.setId("1002");
		// parseOrdersData2 takes a JSONArray, and the bare bean has only its id set.
		List<Order> back = JsonUtil.parseOrdersData2(new JSONArray(mapper.writeValueAsString(Arrays.asList(full, bare))));
		assertEquals(2, back.size());
		assertEquals("1001", back.get(0).getId());
		assertEquals(2, back.get(0).getModeId());
		assertEquals(4, back.get(0).getTypeId());
		assertEquals("宏观周报", back.get(0).getTitle());
		assertEquals("摘要", back.get(0).getAbstracTxt());
		assertEquals("A11", back.get(0).getAuthorID());
		assertArrayEquals(new String[] { "宏观研究所", "王宏观" }, back.get(0).getPropert());
		// An unset propert reads back as an empty array, not null.
		assertEquals(0, back.get(1).getPropert().length);
	}

	@Test
	public void aSubscriptionListReadsBackItsCountsAndMarks() throws Exception {
		Order row = new Order();
		row.setItemName("银行行业");
		row.setItemId(12);
		row.setNoReadNum("5");
		row.setTypeId(4);
		row.setModeId(2);
		row.setAlert(1);
		row.setMarkCheck(true);
		Order bare = new Order();
		// parseOrderData2 takes the raw JSON string rather than a JSONArray.
		List<Order> back = JsonUtil.parseOrderData2(mapper.writeValueAsString(Arrays.asList(row, bare)));
		assertEquals("银行行业", back.get(0).getItemName());
		assertEquals(12, back.get(0).getItemId());
		assertEquals("5", back.get(0).getNoReadNum());
		assertEquals(2, back.get(0).getModeId());
		assertEquals(1, back.get(0).getAlert());
		assertEquals(true, back.get(0).isMarkCheck());
		// An unset unread count reads back as "0".
		assertEquals("0", back.get(1).getNoReadNum());
	}

	@Test
	public void aFolderListReadsBackItsNamesAndCounts() throws Exception {
		Collect folder = new Collect();
		folder.setFolderId(3);
		folder.setFolderName("研报收藏");
		folder.setNoReadCount(2);
		folder.setTypeId(3);
		// parseCollectData2 takes a JSONArray, like parseOrdersData2.
		List<Collect> back = JsonUtil.parseCollectData2(new JSONArray(mapper.writeValueAsString(Arrays.asList(folder))));
		assertEquals("研报收藏", back.get(0).getFolderName());
		assertEquals(2, back.get(0).getNoReadCount());
		assertEquals(3, back.get(0).getTypeId());
	}

	@Test
	public void aRefreshListWithOneAddedHeaderStartsItsRowsAtPositionTwo() {
		// The view is built with a null attribute set. One added header gives a count of 2, so the
		// view holds a header of its own and rows start at position 2.
		RefreshListView list = new RefreshListView(Robolectric.buildActivity(android.app.Activity.class).get(), null);
		list.addHeaderView(new View(RuntimeEnvironment.getApplication()));
		assertEquals(2, list.getHeaderViewsCount());
	}

	@Test
	public void lateYesterdayIsYesterdayEarlyToday() throws Exception {
		// The strings put two spaces between date and time. A time late on the previous day gives
		// 昨天 even though it is under an hour earlier; a time earlier on the same day gives 今天.
		assertEquals("昨天", TimeUtil.DateCompare("2026-12-12  23:30:00", "2026-12-13  00:10:00"));
		assertEquals("今天", TimeUtil.DateCompare("2026-12-13  00:10:00", "2026-12-13  23:30:00"));
	}
}
