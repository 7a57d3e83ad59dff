/*
 * Covers the request (approval) flow: posting a new request from Gz_request_new, the open, done
 * and own request lists, and the detail Gz_request_look where the approver approves and the
 * creator deletes. It reuses TaskFlowTest's helpers: login writes the current user, task seeds
 * backend rows, listed and tap open screens, and next follows each started activity. Results are
 * checked in the backend tables through Stub.rows and in the local cache through local.
 */
package com.zennefen.gz;

import static com.zennefen.gz.TaskFlowTest.LI;
import static com.zennefen.gz.TaskFlowTest.ZHANG;
import static com.zennefen.gz.TaskFlowTest.confirm;
import static com.zennefen.gz.TaskFlowTest.listed;
import static com.zennefen.gz.TaskFlowTest.local;
import static com.zennefen.gz.TaskFlowTest.login;
import static com.zennefen.gz.TaskFlowTest.next;
import static com.zennefen.gz.TaskFlowTest.rowText;
import static com.zennefen.gz.TaskFlowTest.rows;
import static com.zennefen.gz.TaskFlowTest.tap;
import static com.zennefen.gz.TaskFlowTest.task;
import static com.zennefen.gz.TaskFlowTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import com.google.zennefen.client.android.R;
import com.zennefen.login.support.Stub;
import java.util.Map;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** A new request, the request lists, and approving or deleting one. */
@RunWith(RobolectricTestRunner.class)
public class RequestFlowTest {

	@Before
	public void setUp() {
		Stub.start();
	}

	@Test
	public void newRequestPostsWithItsCategoryAndOpensMyRequests() {
		login(ZHANG, "张三");
		// Set before the activity is built, so its setup copies the chosen approver into the
		// doperson field.
		Gz_request_new.dopersontext = "李四";
		Gz_request_new a = Robolectric.buildActivity(Gz_request_new.class).setup().get();
		assertEquals("李四", text(a, R.id.doperson));
		// The first submit has no content, so it is refused with a toast and nothing is posted.
		a.findViewById(R.id.request_up).performClick();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		// The first category button gives the category that the posted row shows below.
		a.findViewById(R.id.request_leibie1).performClick();
		((EditText) a.findViewById(R.id.renwu_content)).setText("申请调休一天");
		a.findViewById(R.id.request_up).performClick();
		// next waits until the screen starts the own-request list, which happens only after the
		// post succeeds.
		Gz_request_my my = next(a, Gz_request_my.class);
		Map<String, Object> row = Stub.rows("select * from request").get(0);
		assertEquals("申请调休一天|张三|李四|请假申请", row.get("content") + "|" + row.get("user") + "|" + row.get("doperson")
				+ "|" + row.get("leibie"));
		// A request is not cached as a task, so the local renwu table stays empty.
		assertEquals(null, local("select id from renwu"));
		ListView lstv = (ListView) my.findViewById(R.id.lstv);
		Stub.waitFor(() -> rows(lstv) == 1);
		assertEquals("申请调休一天", rowText(lstv, 1, R.id.text));
		assertEquals("请假申请", rowText(lstv, 1, R.id.request_leibie));
		// The cached request stores the backend id as its serverid, which links the two copies.
		assertEquals(row.get("id") + "", local("select serverid from request where content='申请调休一天'"));
	}

	@Test
	public void newRequestTheServerRefusesStaysOnTheForm() {
		login("", "张三"); // the stand-in refuses a request without a phone (success 0)
		Gz_request_new.dopersontext = "李四";
		Gz_request_new a = Robolectric.buildActivity(Gz_request_new.class).setup().get();
		((EditText) a.findViewById(R.id.renwu_content)).setText("申请调休一天");
		a.findViewById(R.id.request_up).performClick();
		// A refused post ends with this toast; no list is started and nothing is cached.
		Stub.waitFor(() -> "连接超时".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		assertEquals(null, local("select id from request"));
	}

	@Test
	public void requestTappedWhileTheListRefreshesOpensOnceAndTheListRefreshes() throws Exception {
		// One request exists before the list loads and a second is added afterwards, so only a
		// refresh can show two rows.
		task("request", "申请用车", "0", "2024-05-01 08:00:00");
		login(LI, "李四");
		Gz_request_nodone list = listed(Gz_request_nodone.class);
		task("request", "申请调休", "0", "2024-05-02 08:00:00");
		TaskFlowTest.tapWhileItRefreshes(list, Gz_request_look.class, 2);
	}

	@Test
	public void detailRecreatedWithoutItsRecordShowsEmptyAndRefuses() {
		login(LI, "李四");
		// With an array of nulls every detail field is missing, as it is when the screen is
		// rebuilt without its static record.
		Gz_request_look.request_array_look = new String[8]; // the static record is gone after the process was killed
		Gz_request_look look = Robolectric.buildActivity(Gz_request_look.class).setup().get();
		assertEquals("", text(look, R.id.text_content));
		look.findViewById(R.id.request_do).performClick();
		// With no record, the approver check fails, so the user gets the approver refusal.
		assertEquals("需要审批人确认", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void approverApprovesAndCreatorDeletesOthersAreRefused() {
		// A request from the creator (ZHANG) to the executor (LI), still open.
		long id = task("request", "申请用车", "0", "2024-05-01 08:00:00");
		login(LI, "李四");
		Gz_request_look look = tap(listed(Gz_request_nodone.class), 1, Gz_request_look.class);
		// The category is the one that task() always writes; the date is the seeded creation time.
		assertEquals("张三|申请用车|李四|其它|2024-05-01 08:00:00", text(look, R.id.text_person) + "|"
				+ text(look, R.id.text_content) + "|" + text(look, R.id.text_doperson) + "|" + text(look, R.id.text_leibie)
				+ "|" + text(look, R.id.text_creattime));
		// The executor is not the creator, so deleting is refused.
		look.findViewById(R.id.request_del).performClick();
		assertEquals("只有发布人能删除", ShadowToast.getTextOfLatestToast());
		look.findViewById(R.id.request_do).performClick();
		// Approving asks for confirmation first, and nothing is sent until the positive button is
		// pressed.
		confirm();
		Stub.waitFor(() -> text(look, R.id.text_do).equals("审批已完成"));
		assertEquals("1", Stub.rows("select do from request where id=?", id).get(0).get("do"));
		ListView done = (ListView) listed(Gz_request_hasdone.class).findViewById(R.id.lstv);
		assertEquals("申请用车", rowText(done, 1, R.id.text));

		// Switching user only rewrites preferences; the lists and the detail below are built anew,
		// so they read the new user.
		login(ZHANG, "张三");
		Gz_request_look mine = tap(listed(Gz_request_my.class), 1, Gz_request_look.class);
		// The creator is not the approver, so approving is refused.
		mine.findViewById(R.id.request_do).performClick();
		assertEquals("需要审批人确认", ShadowToast.getTextOfLatestToast());
		mine.findViewById(R.id.request_del).performClick();
		confirm();
		// The detail closes itself once the backend confirms the delete.
		Stub.waitFor(() -> mine.isFinishing());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertTrue(Stub.rows("select id from request").isEmpty());
		// The delete also removes the cached copy that had this backend id as its serverid.
		assertEquals(null, local("select id from request where serverid='" + id + "'"));
	}
}
