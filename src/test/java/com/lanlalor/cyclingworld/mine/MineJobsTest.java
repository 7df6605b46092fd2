package com.lanlalor.cyclingworld.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.lanlalor.cyclingworld.CyclingWorldApplication;
import com.lanlalor.cyclingworld.R;
import com.lanlalor.cyclingworld.activity.LoginActivity;
import com.lanlalor.cyclingworld.activity.MainActivity;
import com.lanlalor.cyclingworld.host.Host;
import com.lanlalor.cyclingworld.server.BackendServer;
import com.lanlalor.cyclingworld.server.BackendServer.Member;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.math.BigDecimal;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class MineJobsTest {
	private Host host;
	private Member me;

	@After
	public void stop() {
		if (host != null)
			host.stop();
	}

	@Test
	public void mineTabShowsTheSummaryAndTheQrCodeAndOpensEachRow() throws Exception {
		CyclingWorldApplication.setUserData("FIRST_INTO", "1");
		host = Host.start();
		me = host.server.addMember("13800000001", "骑友甲", "secret1");
		Member other = host.server.addMember("13800000002", "骑友乙", "secret2");
		me.info.put("sex", "2");
		host.server.walletEntry(me, "RECHARGE", new BigDecimal("12.5"), "微信充值");
		host.server.follows.add(new String[] { me.id, other.id });
		host.server.follows.add(new String[] { other.id, me.id });
		host.server.mine.message(me.id, "标题", "内容", "", "");
		signIn();

		Activity tab = host.current(MainActivity.class);
		assertEquals("骑友甲|1|1|0|¥12.50", text(tab, R.id.memberName_text) + "|" + text(tab, R.id.attenCount_text) + "|"
				+ text(tab, R.id.beAttenCount_text) + "|" + text(tab, R.id.activityCount_text) + "|" + text(tab, R.id.wallet_num_text));
		assertEquals(View.VISIBLE, tab.findViewById(R.id.read_text).getVisibility());
		assertEquals(R.mipmap.gender_woman, shadowOf(tab.findViewById(R.id.sex_text).getBackground()).getCreatedFromResId());

		click(tab, R.id.twoDimImageUrl_text);
		PopupWindow popup = shadowOf(host.app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ImageView image = (ImageView) popup.getContentView().findViewById(R.id.image);
		host.await(() -> image.getDrawable() != null, 10000);
		BufferedImage png = ImageIO.read(new ByteArrayInputStream(host.server.files.get("qrcode_" + me.info.getString("twoDimCode").replace(':', '_') + ".png")));
		int[] pixels = png.getRGB(0, 0, png.getWidth(), png.getHeight(), null, 0, png.getWidth());
		assertEquals(me.info.getString("twoDimCode"), new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(png.getWidth(), png.getHeight(), pixels)))).getText());
		popup.dismiss();

		int[] rows = { R.id.attention_ll, R.id.fans_ll, R.id.my_publish_ll, R.id.user_head_img, R.id.setting_rl, R.id.my_activity_layout,
				R.id.my_roads_rl, R.id.my_message_rl, R.id.my_wallet_rl, R.id.my_cyclings_rl, R.id.ranking_rl };
		Class<?>[] screens = { MyAttentionActivity.class, MyFansActivity.class, MyPublishActivity.class, MyInfoActivity.class,
				SettingActivity.class, MyActivitiesActivity.class, MyRoadsActivity.class, MyMessageActivity.class, MyWalletActivity.class,
				MyCyclingLinesActivity.class, RankingActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(host.current(MainActivity.class), rows[i]);
			host.settle();
			assertEquals(screens[i], host.current().getClass());
			host.back();
		}
		host.settle();
		assertEquals(View.GONE, host.current(MainActivity.class).findViewById(R.id.read_text).getVisibility()); // the messages were read
	}

	private void signIn() {
		click(host.current(MainActivity.class), R.id.tab5_btn);
		LoginActivity login = host.current(LoginActivity.class);
		((EditText) login.findViewById(R.id.user_edittext)).setText(me.mobile);
		((EditText) login.findViewById(R.id.password_edittext)).setText(me.password);
		click(login, R.id.login_button);
		host.settle();
		click(host.current(MainActivity.class), R.id.tab5_btn);
		host.settle();
	}

	private void click(Activity a, int id) {
		a.findViewById(id).performClick();
		host.idle();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}
}
