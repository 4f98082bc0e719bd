/*
 * Part of the loan server stand-in (see LoanServer): the calls made at start-up. URL000 (parameters
 * by class code: the update versions and size), the APK download (UpdateUrl), URL033 (user info)
 * and URL037 (the device's location).
 */
package stubserver;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class StartApi {

    /** The installed app's version (the manifest's versionName): offered as latest by default. */
    static final String APP_VERSION = "1.0";

    /** Parameter lists by class code, each a list of {code, value}. */
    static final Map<String, List<Map<String, String>>> parameters = new LinkedHashMap<>();
    /** The reported locations: "userNo longitude,latitude". */
    public static final List<String> locations = new ArrayList<>();
    private static byte[] apk;

    static void register(LoanServer s) {
        reset(s);
        s.on("loan/common/getParameters.do", c -> {
            Map<String, Object> reply = LoanServer.ok();
            for (String code : c.param("classCodes").split(",")) {
                if (parameters.containsKey(code.trim())) {
                    reply.put(code.trim(), parameters.get(code.trim()));
                }
            }
            return reply;
        });
        s.on("app/cashLoan.apk", c -> new LoanServer.Raw("application/vnd.android.package-archive", apk()));
        s.on("loan/userInfo/getUserInfo.do", c -> userInfo(c.user()));
        s.on("loan/location/collectLocation.do", c -> {
            locations.add(c.param("userNo") + " " + c.param("longitude") + "," + c.param("latitude"));
            return LoanServer.ok();
        });
    }

    static void reset(LoanServer s) {
        parameters.clear();
        locations.clear();
        apk = null;
        versions(APP_VERSION, "0");
    }

    /** Back office: publishes a new latest version and the highest version that must update to it. */
    public static void versions(String latest, String force) {
        List<Map<String, String>> list = new ArrayList<>();
        list.add(param("latest_version", latest));
        list.add(param("force_update_version", force));
        try {
            list.add(param("size", String.valueOf(apk().length)));
        } catch (IOException e) {
            list.add(param("size", "0"));
        }
        parameters.put("ANDROID_CASH_VERSION", list);
    }

    /** Back office: serves other bytes as the APK (by default the app's own package, target/resources.ap_). */
    public static void apk(byte[] bytes) {
        apk = bytes;
    }

    static byte[] apk() throws IOException {
        if (apk == null) {
            apk = Files.readAllBytes(Paths.get(System.getProperty("cashloan.apk", "target/resources.ap_")));
        }
        return apk;
    }

    static Map<String, String> param(String code, String value) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("value", value);
        return m;
    }

    /** The user's info in UserInfo's field names. */
    static Map<String, Object> userInfo(LoanServer.User u) {
        return LoanServer.ok("userNo", u.userNo, "mobile", u.mobile, "personName", u.personName,
                "certNo", u.certNo, "score", u.score, "businessPwd", u.businessPwd == null ? "0" : "1",
                "sourceOrganizationNo", "O20160901100000",
                "accountTotal", String.valueOf(CardApi.cards(u.userNo).size()));
    }
}
