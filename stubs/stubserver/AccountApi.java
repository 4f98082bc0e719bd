/*
 * Part of the loan server stand-in (see LoanServer): accounts. The image code (URL002, a PNG drawn
 * with the code kept for the mobile), SMS codes (URL003, URL005_1: to the outbox), registration
 * (URL004), login by password or SMS code (URL001), the login password reset (URL005) and logout
 * (URL032).
 */
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import javax.imageio.ImageIO;

public class AccountApi {

    /** The image code shown to each mobile, and the SMS code last sent to it. */
    public static final Map<String, String> imageCodes = new HashMap<>();
    public static final Map<String, String> smsCodes = new HashMap<>();
    private static final Random random = new Random();

    static void register(LoanServer s) {
        s.on("loan/sms/getImageCode.do", c -> {
            String code = digits(4);
            imageCodes.put(c.param("mobile"), code);
            return new LoanServer.Raw("image/png", draw(code));
        });
        s.on("loan/sms/getMobileMessage.do", c -> {
            if (!imageCodeMatches(c)) {
                return LoanServer.fail("图形验证码错误");
            }
            return sendCode(s, c.param("mobile"));
        });
        s.on("loan/sms/getMobileIsExistMessage.do", c -> {
            if (!imageCodeMatches(c)) {
                return LoanServer.fail("图形验证码错误");
            }
            if (!s.users.containsKey(c.param("mobile"))) {
                return LoanServer.fail("该手机号未注册");
            }
            return sendCode(s, c.param("mobile"));
        });
        s.on("loan/register/registerUser.do", c -> {
            String mobile = c.param("mobile");
            if (s.users.containsKey(mobile)) {
                return LoanServer.fail("该手机号已注册");
            }
            if (!smsCodeMatches(mobile, c.param("messageCode"))) {
                return LoanServer.fail("短信验证码错误");
            }
            s.addUser(mobile, c.param("password"));
            return LoanServer.ok();
        });
        s.on("loan/login.do", c -> {
            LoanServer.User u = s.users.get(c.param("mobile"));
            boolean bySms = "02".equals(c.param("normal"));
            if (u == null || (bySms ? !smsCodeMatches(u.mobile, c.param("password")) : !u.password.equals(c.param("password")))) {
                return LoanServer.fail(bySms ? "验证码错误" : "用户名或密码错误");
            }
            c.login(u);
            return LoanServer.ok();
        });
        s.on("loan/password/forgetLoginPassword.do", c -> {
            LoanServer.User u = s.users.get(c.param("mobile"));
            if (u == null) {
                return LoanServer.fail("该手机号未注册");
            }
            if (!smsCodeMatches(u.mobile, c.param("messageCode"))) {
                return LoanServer.fail("短信验证码错误");
            }
            u.password = c.param("password");
            return LoanServer.ok();
        });
        s.on("loan/logout.do", c -> {
            try {
                c.user();
            } catch (LoanServer.SessionExpired e) {
                return LoanServer.reply("90000001", "您已退出登录");
            }
            c.logout();
            return LoanServer.ok();
        });
    }

    static void reset() {
        imageCodes.clear();
        smsCodes.clear();
    }

    private static boolean imageCodeMatches(LoanServer.Call c) {
        String code = imageCodes.get(c.param("mobile"));
        return code != null && code.equalsIgnoreCase(c.param("imageCode"));
    }

    /** A code is good once: a match uses it up. */
    private static boolean smsCodeMatches(String mobile, String code) {
        if (code.isEmpty() || !code.equals(smsCodes.get(mobile))) {
            return false;
        }
        smsCodes.remove(mobile);
        return true;
    }

    static Map<String, Object> sendCode(LoanServer s, String mobile) {
        String code = digits(6);
        smsCodes.put(mobile, code);
        s.sms(mobile, "您的验证码是" + code + "，请勿告知他人。");
        return LoanServer.ok();
    }

    private static String digits(int n) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < n; i++) {
            b.append(random.nextInt(10));
        }
        return b.toString();
    }

    /** Seven-segment digits, so no font is needed. */
    private static final int[] SEGMENTS = {0x3F, 0x06, 0x5B, 0x4F, 0x66, 0x6D, 0x7D, 0x07, 0x7F, 0x6F};

    static byte[] draw(String code) throws Exception {
        BufferedImage img = new BufferedImage(24 * code.length() + 8, 40, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.setColor(new Color(0x1F3F8F));
        for (int i = 0; i < code.length(); i++) {
            int x = 8 + 24 * i, on = SEGMENTS[code.charAt(i) - '0'];
            int[][] bars = {{x, 4, 14, 3}, {x + 13, 4, 3, 16}, {x + 13, 19, 3, 16}, {x, 33, 14, 3},
                    {x, 19, 3, 16}, {x, 4, 3, 16}, {x, 18, 14, 3}};
            for (int b = 0; b < 7; b++) {
                if ((on >> b & 1) != 0) {
                    g.fillRect(bars[b][0], bars[b][1], bars[b][2], bars[b][3]);
                }
            }
        }
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
