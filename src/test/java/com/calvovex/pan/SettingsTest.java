package com.calvovex.pan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.preference.PreferenceManager;

import com.torriza.tongbupan.ui.common.activity.SortSettingActivity;
import com.torriza.tongbupan.ui.setting.activity.FeedBackActivity;
import com.torriza.tongbupan.ui.setting.activity.SettingActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** Settings screen jobs: feedback (J27) and the sort setting (J16). */
public class SettingsTest extends AppTestBase {

	@Test
	public void feedbackSendsTheTypedTextAndReportsSuccess() {
		login(ANN);
		host.menu("home");
		host.click("设置");
		host.clickRow("意见反馈");
		host.current(FeedBackActivity.class);
		host.type("feedback_content", "上传很快");
		host.click("send");
		assertEquals(Arrays.asList("上传很快"), server.getFeedbacks());
		assertEquals("发送成功", host.lastToast());
		host.current(SettingActivity.class);
	}

	@Test
	public void emptyFeedbackIsRefused() {
		login(ANN);
		host.menu("home");
		host.click("设置");
		host.clickRow("意见反馈");
		host.click("send");
		assertEquals("请输入反馈意见", host.lastToast());
		assertTrue(server.getFeedbacks().isEmpty());
		host.current(FeedBackActivity.class);
	}

	@Test
	public void sortSettingStoresTheTappedOrderAndShowsItCheckedAgain() {
		login(ANN);
		host.menu("更多");
		host.click("排序方式");
		host.current(SortSettingActivity.class);
		host.click("rb_size_desc");
		assertEquals(5, PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
				.getInt("sort", 0));
		host.menu("更多");
		host.click("排序方式");
		assertTrue(host.describe(), ((android.widget.RadioButton) host.view("rb_size_desc")).isChecked());
	}
}
