// Stand-in server: login, sign-up with a printed SMS code, passwords, nicknames and the update check.
package stubserver;

import java.security.SecureRandom;
import java.util.Random;
import java.util.UUID;

import org.json.JSONObject;

import stubserver.StubServer.Req;
import stubserver.Store.Code;
import stubserver.Store.User;

class Accounts {

	private static final Random random = new SecureRandom();
	private static final String[] FIRST = {"快乐的", "安静的", "勇敢的", "好奇的", "温柔的", "机智的"};
	private static final String[] LAST = {"小熊", "海豚", "松鼠", "企鹅", "狐狸", "白鸽"};
	private static Store s;

	static void register() {
		s = StubServer.store();

		StubServer.on("login.do", r -> {
			String mobile = r.s("mobile") != null ? r.s("mobile") : r.s("loginName");
			User u = mobile == null ? null : s.byMobile(mobile.trim());
			if (u == null || !u.password.equals(r.s("password"))) {
				return StubServer.no("手机号或密码错误");
			}
			return StubServer.ok().put("user", user(u));
		});

		StubServer.on("randNickname.do", r -> {
			String name;
			do {
				name = FIRST[random.nextInt(FIRST.length)] + LAST[random.nextInt(LAST.length)] + (10 + random.nextInt(90));
			} while (taken(name));
			return StubServer.ok().put("nickname", name);
		});

		// state 1: the number is free and a code was sent
		StubServer.on("checkMobile.do", r -> {
			String mobile = mobile(r);
			if (mobile == null) {
				return StubServer.no("手机号格式不正确");
			}
			if (s.byMobile(mobile) != null) {
				return StubServer.no("此号码已注册");
			}
			return StubServer.ok().put("sessionId", send(mobile, r.session));
		});

		StubServer.on("userRegister.do", r -> {
			String mobile = mobile(r), password = r.s("password"), name = r.s("username");
			if (mobile == null || s.byMobile(mobile) != null) {
				return StubServer.no(mobile == null ? "手机号格式不正确" : "此号码已注册");
			}
			if (!checkCode(r, mobile)) {
				return StubServer.no("验证码不正确");
			}
			if (password == null || password.isEmpty() || name == null || name.trim().isEmpty()) {
				return StubServer.no("请填写密码和昵称");
			}
			User u = s.addUser(mobile, password, name.trim(), 0);
			return StubServer.ok().put("mobile", mobile).put("user", user(u));
		});

		StubServer.on("modifyPassword.do", r -> {
			User me = r.me();
			String password = r.s("password");
			if (me == null || !me.password.equals(r.s("oldPassword"))) {
				return StubServer.no(me == null ? "请先登录" : "原密码错误");
			}
			if (password == null || password.isEmpty()) {
				return StubServer.no("请填写新密码");
			}
			me.password = password;
			return StubServer.ok();
		});

		// forgotten password: code for a registered number
		StubServer.on("getCode.do", r -> {
			String mobile = mobile(r);
			if (mobile == null || s.byMobile(mobile) == null) {
				return StubServer.no("此号码未注册");
			}
			return StubServer.ok().put("sessionId", send(mobile, r.session));
		});

		StubServer.on("modifyPwd.do", r -> {
			String mobile = mobile(r), password = r.s("password");
			User u = mobile == null ? null : s.byMobile(mobile);
			String refusal = u == null ? "此号码未注册" : !checkCode(r, mobile) ? "验证码不正确"
					: password == null || password.isEmpty() ? "请填写新密码" : null;
			if (refusal != null) {
				return StubServer.no(refusal);
			}
			u.password = password;
			return StubServer.ok().put("info", "密码重置成功");
		});

		// url: the apk's path on downloads.example (UpdateService adds the host)
		StubServer.on("checkVersion.do", r -> StubServer.ok().put("versionCode", s.versionCode).put("versionName", s.versionName)
				.put("url", s.apk));
	}

	static JSONObject user(User u) throws Exception {
		return new JSONObject().put("userId", u.id).put("username", u.username).put("mobile", u.mobile).put("faceUrl", u.face)
				.put("gender", u.gender).put("remark1", u.remark1);
	}

	private static boolean taken(String name) {
		return s.users.values().stream().anyMatch(u -> u.username.equals(name));
	}

	private static String mobile(Req r) {
		String m = r.s("mobile");
		return m != null && m.trim().matches("1\\d{10}") ? m.trim() : null;
	}

	/** Makes a code for mobile, remembers it by session and by mobile, and prints it (there is no SMS). */
	private static String send(String mobile, String session) {
		Code c = new Code();
		c.mobile = mobile;
		c.code = String.format("%04d", random.nextInt(10000));
		String id = session != null ? session : UUID.randomUUID().toString().replace("-", "");
		s.codes.put(id, c);
		s.codes.put(mobile, c);
		System.out.println("SMS code for " + mobile + ": " + c.code);
		return id;
	}

	/** The code sent for this session or for this mobile; used up when it matches. */
	private static boolean checkCode(Req r, String mobile) {
		String code = r.s("code");
		Code c = r.session != null && s.codes.containsKey(r.session) ? s.codes.get(r.session) : s.codes.get(mobile);
		if (c == null || !c.mobile.equals(mobile) || !c.code.equals(code == null ? null : code.trim())) {
			return false;
		}
		s.codes.values().removeIf(x -> x == c);
		return true;
	}
}
