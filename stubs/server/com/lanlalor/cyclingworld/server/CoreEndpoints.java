// Stand-in for the app's backend: its core endpoints (sign-up and SMS codes, sign-in tokens, passwords, mobile,
// upload tokens, and the static answers: version, user agreement, about page, feedback, server time).
package com.lanlalor.cyclingworld.server;

import com.lanlalor.cyclingworld.server.BackendServer.Endpoint;
import com.lanlalor.cyclingworld.server.BackendServer.Member;

import java.util.Map;

import static com.lanlalor.cyclingworld.server.BackendServer.fail;
import static com.lanlalor.cyclingworld.server.BackendServer.json;

final class CoreEndpoints {
	static void register(final BackendServer s) {
		Map<String, Endpoint> e = s.endpoints;
		String v1 = "api/v1/", v2 = "api/v2/";

		e.put(v1 + "register/getvalidcode.do", r -> {
			String mobile = r.need("mobile");
			if (s.byMobile(mobile) != null)
				throw fail("该手机号已注册");
			s.sendSms("register", mobile);
			r.msg = "验证码已发送";
			return null;
		});
		e.put(v1 + "bikemem/register.do", r -> {
			String mobile = r.need("mobile"), password = r.need("password"), name = r.need("memberName");
			if (s.byMobile(mobile) != null)
				throw fail("该手机号已注册");
			if (s.byName(name) != null)
				throw fail("该用户名已被使用");
			s.useSms("register", mobile, r.p("validCode"));
			r.msg = "注册成功";
			return s.signIn(s.addMember(mobile, name, password));
		});
		e.put(v1 + "bikemem/login.do", r -> {
			Member m = s.byMobile(r.p("loginName"));
			if (m == null)
				m = s.byName(r.p("loginName"));
			if (m == null || !m.password.equals(r.p("password")))
				throw fail("用户名或密码错误");
			r.msg = "登录成功";
			return s.signIn(m);
		});
		e.put(v1 + "refresh/token.do", r -> s.refresh(r.p("refresh_token")));
		e.put(v1 + "member/logout.do", r -> {
			s.logout(r.p("access_token"));
			r.msg = "退出成功";
			return null;
		});
		e.put(v1 + "bikemem/gerepwd_sms.do", r -> {
			String mobile = r.need("mobile");
			if (s.byMobile(mobile) == null)
				throw fail("该手机号未注册");
			s.sendSms("resetpwd", mobile);
			r.msg = "验证码已发送";
			return null;
		});
		e.put(v1 + "bikemem/resetpwd.do", r -> {
			Member m = s.byMobile(r.need("mobile"));
			if (m == null)
				throw fail("该手机号未注册");
			String password = r.need("password");
			s.useSms("resetpwd", m.mobile, r.p("validCode"));
			m.password = password;
			r.msg = "密码重置成功";
			return null;
		});
		e.put(v1 + "bikemem/updatepwd.do", r -> {
			Member m = r.member();
			if (!m.password.equals(r.p("old_pwd")))
				throw fail("原密码错误");
			m.password = r.need("new_pwd");
			r.msg = "密码修改成功";
			return null;
		});
		e.put(v2 + "member/send_newsmscode.do", r -> {
			Member m = r.member();
			String mobile = r.need("mobile");
			if (s.byMobile(mobile) != null)
				throw fail("该手机号已被绑定");
			s.sendSms("mobile" + m.id, mobile);
			r.msg = "验证码已发送";
			return null;
		});
		e.put(v2 + "member/updateMobile.do", r -> {
			Member m = r.member();
			String mobile = r.need("mobile");
			if (s.byMobile(mobile) != null)
				throw fail("该手机号已被绑定");
			s.useSms("mobile" + m.id, mobile, r.p("validCode"));
			m.mobile = mobile;
			r.msg = "手机号修改成功";
			return json("mobile", mobile);
		});
		e.put(v1 + "qiniu/get_uploadtoken.do", r -> json("upload_token", s.uploadToken(r.member())));

		e.put(v1 + "version/last_version.do", r -> json("version", s.data.getJSONObject("version")));
		e.put(v1 + "register/getprotocol.do", r -> json("protocol", s.data.getJSONObject("protocol")));
		e.put(v1 + "member/getAbout.do", r -> json("about", s.data.getJSONObject("about")));
		e.put(v1 + "member/addSuggesTion.do", r -> {
			Member m = r.member();
			s.suggestions.add(new String[] { m.id, r.need("content"), s.time() });
			return null;
		});
		e.put(v1 + "bike/time.do", r -> json("systemTime", s.time()));
	}
}
