// Backend stand-in: login endpoints of the app's LoginApi (code, one-key, password login, reset).
package com.galdefen.stub.server;

import com.google.gson.JsonObject;

/**
 * Accounts are keyed by area code + number ("+8613800138000", the user's "phone"). Code and
 * one-key login register a number on first use (isNewRegister true in that answer); password
 * login and reset need an existing account. One-key tokens are "stub-onekey:<number>" (+86).
 */
public final class LoginApiRoutes {
    public static final String NOT_REGISTERED = "A00010";

    public static void register(BackendServer s) {
        s.post("user/login/code", r -> {
            s.sendCode(r.need("mobile"));
            return null;
        });
        s.post("user/login/verifyCode", r -> {
            String mobile = r.need("mobile");
            if (!s.checkCode(mobile, r.str("code"))) throw new BackendServer.Fail("验证码错误");
            return s.login(s.userByMobile(mobile, true));
        });
        s.post("user/login/auth", r -> {
            String token = r.need("token");
            if (!token.matches("stub-onekey:\\d+")) throw new BackendServer.Fail("一键登录校验失败");
            return s.login(s.userByMobile("+86" + token.substring(token.indexOf(':') + 1), true));
        });
        s.post("user/login/password", r -> {
            String mobile = r.need("mobile");
            String account = mobile.startsWith("+") ? mobile : r.str("area") + mobile;
            JsonObject user = s.userByMobile(account, false);
            if (user == null || !user.has("password") || !user.get("password").getAsString().equals(r.str("password")))
                throw new BackendServer.Fail("账号或密码错误");
            return s.login(user);
        });
        s.post("user/login/reLoginAuth", r -> {
            JsonObject user = r.requireUser().deepCopy();
            user.remove("password");
            return user;
        });
        s.post("user/password/code", r -> {
            s.sendCode(r.need("mobile"));
            return null;
        });
        s.post("user/password/reset", r -> {
            String mobile = r.need("mobile");
            JsonObject user = s.userByMobile(mobile, false);
            if (user == null) throw new BackendServer.Fail(NOT_REGISTERED, "该号码尚未注册");
            if (!s.checkCode(mobile, r.str("code"))) throw new BackendServer.Fail("验证码错误");
            String password = r.str("password");
            if (password == null || !password.matches("[A-Za-z0-9]{6,20}")) throw new BackendServer.Fail("密码须为6-20位字母或数字");
            synchronized (s) {
                user.addProperty("password", password);
            }
            return null;
        });
    }
}
