/*
 * Part of the loan server stand-in (see LoanServer): the html pages the app shows in its web view
 * (HttpUrl's FOUND, PROBLEMS, ABOUT, REGISTRATION_AGREEMENT, CREDIT_AGREEMENT, LOAN_CONTRACT),
 * under cash_loan/views/. The feedback page takes a posted message, from the user whose session
 * cookie the web view sends, and keeps it. And the web resources zip (app/web.zip) that the
 * mobilebase updater (com.zl.mb.start.UpdateManager) downloads and unpacks, built in memory.
 */
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class WebApi {

    /** The feedback posted on the feedback page: "mobile: text" (mobile "-" without a login). */
    public static final List<String> feedback = new ArrayList<>();

    /** The version of the web resources in app/web.zip (in its index.html). */
    public static final String WEB_VERSION = "2";

    static void register(LoanServer s) {
        s.on("cash_loan/views/found.html", c -> page("常见问题",
                "<h3>如何借款？</h3><p>登录后在“贷款”页选择金额，完成认证并提交申请。</p>"
                        + "<h3>多久放款？</h3><p>审核通过并签约后，款项打入您绑定的银行卡。</p>"
                        + "<p><a href=\"problems.html\">问题反馈</a></p>"));
        s.on("cash_loan/views/problems.html", c -> {
            if ("POST".equals(c.exchange.getRequestMethod()) && !c.param("content").isEmpty()) {
                feedback.add(mobile(c) + ": " + c.param("content"));
                return page("问题反馈", "<p>感谢您的反馈！</p><p><a href=\"found.html\">常见问题</a></p>");
            }
            return page("问题反馈", "<form method=\"post\"><textarea name=\"content\"></textarea>"
                    + "<button type=\"submit\">提交</button></form><p><a href=\"found.html\">常见问题</a></p>");
        });
        s.on("cash_loan/views/about.html", c -> page("关于钱包贷",
                "<p>钱包贷：凭手机号注册，信用认证后即可申请现金借款。</p>"
                        + "<p><a href=\"registration_agreement.html\">注册协议</a></p>"));
        s.on("cash_loan/views/registration_agreement.html", c -> page("注册协议",
                "<p>用户以手机号注册钱包贷账户，应提供真实信息并妥善保管密码。</p>"));
        s.on("cash_loan/views/credit_agreement.html", c -> page("信用认证协议",
                "<p>授权人：" + escape(c.param("name")) + "，身份证号：" + escape(c.param("card")) + "</p>"
                        + "<p>授权人同意钱包贷查询、使用其信用信息，用于借款审核。</p>"));
        s.on("cash_loan/views/borrowing_pages.html", c -> page("借款协议",
                "<p>借款人按借款申请的金额、期限与费率借款，并按还款计划按期还款。</p>"));
        s.on("app/web.zip", c -> new LoanServer.Raw("application/zip", webZip()));
    }

    /** The web resources: index.html (naming WEB_VERSION) and css/app.css. */
    static byte[] webZip() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write(("<!DOCTYPE html><html><head><meta charset=\"UTF-8\"><link rel=\"stylesheet\" href=\"css/app.css\">"
                    + "<title>钱包贷</title></head><body>web " + WEB_VERSION + "</body></html>").getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("css/"));
            zip.putNextEntry(new ZipEntry("css/app.css"));
            zip.write("body{margin:0}".getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    static void reset() {
        feedback.clear();
    }

    private static String mobile(LoanServer.Call c) {
        try {
            return c.user().mobile;
        } catch (LoanServer.SessionExpired e) {
            return "-";
        }
    }

    private static LoanServer.Raw page(String title, String body) {
        return new LoanServer.Raw("text/html;charset=UTF-8", ("<!DOCTYPE html><html><head><meta charset=\"UTF-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>" + title + "</title></head><body>"
                + "<h2>" + title + "</h2>" + body + "</body></html>").getBytes(StandardCharsets.UTF_8));
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
