/*
 * Part of the loan server stand-in (see LoanServer): what the home tabs read. URL034 (products and
 * their parameters), URL036 (adverts, with their images under file/images.do), URL035 / URL035_1
 * (messages, paged, and marking them read). The loan status (URL025) is LoanApi's.
 */
package stubserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.imageio.ImageIO;

public class HomeApi {

    /** A message: for one user (userNo) or for everyone (userNo null). */
    public static class Msg {
        public String messageNo;
        public String userNo;
        public String title;
        public String content;
        /** "01" text, "02" a web page (content is its URL). */
        public String contentType;
        /** yyyyMMddHHmmss, the time it was sent. */
        public String effectiveTime;
        /** Deleted: still listed, with read status "2". */
        public boolean deleted;
        final Set<String> readBy = new HashSet<>();
    }

    public static final List<Msg> messages = new ArrayList<>();

    static void register(LoanServer s) {
        s.on("loan/loanApply/getProductInfos.do", c -> LoanServer.ok(
                "productList", products(), "parameterList", parameters()));
        s.on("loan/advert/getPositionInfo.do", c -> {
            List<Map<String, String>> contents = new ArrayList<>();
            contents.add(advert("新用户专享", s.url() + "/file/images.do?name=banner1.png", "04",
                    s.url() + "/cash_loan/views/about.html"));
            contents.add(advert("信用当钱花", s.url() + "/file/images.do?name=banner2.png", "01", ""));
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("contentList", contents);
            return LoanServer.ok("positionInfo", info);
        });
        s.on("file/images.do", c -> new LoanServer.Raw("image/png", image(c.param("name"))));
        s.on("loan/message/userMsgs.do", c -> {
            String userNo = c.param("userNo");
            int page = Math.max(1, Integer.parseInt(c.param("page").isEmpty() ? "1" : c.param("page")));
            int limit = Math.max(1, Integer.parseInt(c.param("limit").isEmpty() ? "20" : c.param("limit")));
            List<Map<String, String>> mine = new ArrayList<>();
            for (int i = messages.size() - 1; i >= 0; i--) {
                Msg m = messages.get(i);
                if (m.userNo == null || m.userNo.equals(userNo)) {
                    mine.add(item(m, userNo));
                }
            }
            int from = Math.min(mine.size(), (page - 1) * limit);
            int to = Math.min(mine.size(), from + limit);
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("items", mine.subList(from, to));
            result.put("lastPage", to >= mine.size());
            return LoanServer.ok("result", result);
        });
        s.on("loan/message/read.do", c -> {
            for (String no : c.param("messageNos").split(",")) {
                for (Msg m : messages) {
                    if (m.messageNo.equals(no.trim())) {
                        m.readBy.add(c.param("userNo"));
                    }
                }
            }
            return LoanServer.ok();
        });
    }

    static void reset() {
        messages.clear();
    }

    /** The loan products (LoanInfoDic's field names); LoanApi takes an application's terms from them. */
    public static List<Map<String, Object>> products() {
        return Arrays.asList(
                product("D", 14, "0.05", "1", "30"),
                product("M", 3, "1.5", "2", "1"));
    }

    /** The amount limits in yuan (INDEX_START the least, INDEX_END the most, INDEX_STEP the step). */
    public static List<Map<String, String>> parameters() {
        return Arrays.asList(
                StartApi.param("INDEX_START", "1000"), StartApi.param("INDEX_END", "20000"),
                StartApi.param("INDEX_STEP", "500"), StartApi.param("AMOUNT_DEFAULT", "2000"));
    }

    /** Back office: sends a message to a user (or to everyone with userNo null). */
    public static Msg message(String userNo, String title, String content, String contentType) {
        Msg m = new Msg();
        m.messageNo = String.format("M%06d", messages.size() + 1);
        m.userNo = userNo;
        m.title = title;
        m.content = content;
        m.contentType = contentType;
        m.effectiveTime = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyyMMddHHmmss"));
        messages.add(m);
        return m;
    }

    /** Whether the user has read the message. */
    public static boolean read(Msg m, String userNo) {
        return m.readBy.contains(userNo);
    }

    private static Map<String, String> item(Msg m, String userNo) {
        Map<String, String> i = new LinkedHashMap<>();
        i.put("messageNo", m.messageNo);
        i.put("type", "02");
        i.put("title", m.title);
        i.put("content", m.content);
        i.put("contentType", m.contentType);
        i.put("effectiveTime", m.effectiveTime);
        i.put("readStatus", m.deleted ? "2" : m.readBy.contains(userNo) ? "1" : "0");
        return i;
    }

    private static Map<String, Object> product(String periodType, int periods, String rate, String feeType, String feeRate) {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("productType", "11");
        p.put("periodType", periodType);
        p.put("periodValue", periods);
        p.put("interestRate", rate);
        p.put("feeType", feeType);
        p.put("feeRate", feeRate);
        p.put("payMode", "D".equals(periodType) ? "11" : "21");
        p.put("coreProductNo", "P" + periodType + periods);
        p.put("sortNo", "1");
        return p;
    }

    private static Map<String, String> advert(String name, String image, String linkType, String content) {
        Map<String, String> a = new LinkedHashMap<>();
        a.put("contentName", name);
        a.put("imageUrl", image);
        a.put("linkType", linkType);
        a.put("content", content);
        return a;
    }

    /** A plain placeholder picture: one colour, from the name. */
    static byte[] image(String name) throws Exception {
        BufferedImage img = new BufferedImage(64, 32, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x3070C0 + (name.hashCode() & 0x7F7F3F)));
        g.fillRect(0, 0, 64, 32);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }
}
