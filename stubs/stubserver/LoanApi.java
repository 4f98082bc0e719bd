/*
 * Part of the loan server stand-in (see LoanServer): a loan application's life. The application
 * (URL016 add, URL016_1 update, URL017_1 its receiving card), the identity (URL017), the
 * authentication items (URL011 and URL012 lists, URL011_2 carrier / JD with an SMS code, URL011_3
 * and URL011_4 credit authorisation through a page served here, URL011_5 contacts), the
 * submission (URL011_1), the status (URL025), the agreement and the signed contract as PDFs
 * (URL031_1, URL031) and the signature (URL026). A back office makes one (submitted) and moves it
 * on: approve, reject, sign, disburse (the bill plan is BillApi's), disburseFailed and clear.
 *
 * Statuses (the app's ProcessStatus): 10 none, 20 CERTIFICATIONING, 30 CHECK_ING, 40 CHECK_FAIL,
 * 50 CHECK_SUCCESS, 60 LOAN_ING, 70 LOAN_FAIL, 80 LOAN_SUCCESS, 99 LOAN_CLEAR. Amounts are in yuan.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class LoanApi {

    public static final String LOAN_NO = "10";
    public static final String CERTIFICATIONING = "20";
    public static final String CHECK_ING = "30";
    public static final String CHECK_FAIL = "40";
    public static final String CHECK_SUCCESS = "50";
    public static final String LOAN_ING = "60";
    public static final String LOAN_FAIL = "70";
    public static final String LOAN_SUCCESS = "80";
    public static final String LOAN_CLEAR = "99";

    /** Days a rejected user waits before applying again. */
    public static int reapplyDays = 30;

    /** The authentication items by type, and those a submission needs. */
    static final Map<String, String> AUTH_NAMES = new LinkedHashMap<>();
    static final List<String> REQUIRED = Arrays.asList("01", "31");

    static {
        AUTH_NAMES.put("01", "运营商认证");
        AUTH_NAMES.put("11", "京东认证");
        AUTH_NAMES.put("21", "芝麻信用");
        AUTH_NAMES.put("31", "通讯录认证");
    }

    /** A loan application, with the product terms it was made on. */
    public static class Application {
        public String applyNo;
        public String userNo;
        public long amount;
        public String productType;
        public String purpose;
        public String periodType;
        public int periodValue;
        public String interestRate;
        public String feeType;
        public String feeRate;
        public String payMode;
        public String accountNo;
        public String status;
        /** The amount approved; 0 until then. */
        public long authAmount;
        public String contractId;
        public LocalDateTime createTime;
        public LocalDateTime submitTime;
        public LocalDateTime checkTime;
        public LocalDateTime signTime;
        public LocalDateTime loanTime;
        public LocalDateTime clearTime;
    }

    /** Every application, oldest first; a user's latest one is the current one. */
    public static final List<Application> applications = new ArrayList<>();
    /** Authentication items done, by userNo; they carry over from one application to the next. */
    public static final Map<String, Set<String>> authDone = new HashMap<>();
    /** The contacts each user sent (URL011_5), by userNo. */
    public static final Map<String, List<Map<String, String>>> contacts = new HashMap<>();
    /** The code texted at URL011_2's first step, by "userNo authType": {code, account}. */
    static final Map<String, String[]> pendingCodes = new HashMap<>();
    /** Credit authorisation tokens → userNo, and the latest token given to each user. */
    static final Map<String, String> creditTokens = new HashMap<>();
    static final Map<String, String> latestToken = new HashMap<>();

    private static final Random random = new Random();
    private static final Gson gson = new Gson();
    private static int nextApply = 1;
    private static LoanServer server;

    static void register(LoanServer s) {
        server = s;
        s.on("loan/loanApply/addLoanApply.do", c -> {
            LoanServer.User u = c.user();
            Application cur = current(u.userNo);
            String st = status(u.userNo);
            if (CHECK_FAIL.equals(st)) {
                return LoanServer.fail("审核未通过，请" + waitDays(cur) + "天后再来申请");
            }
            if (LOAN_SUCCESS.equals(st)) {
                return LoanServer.fail("您有未结清的借款，请结清后再申请");
            }
            if (!LOAN_NO.equals(st) && !LOAN_CLEAR.equals(st)) {
                return LoanServer.fail("您有一笔借款申请正在进行中");
            }
            Object terms = terms(c);
            if (terms instanceof String) {
                return LoanServer.fail((String) terms);
            }
            Application a = newApplication(u.userNo, Long.parseLong(c.param("applyAmount")), c.param("purpose"), (Map<?, ?>) terms);
            return LoanServer.ok("applyNo", a.applyNo);
        });
        s.on("loan/loanApply/updateLoanApply.do", c -> {
            LoanServer.User u = c.user();
            Application a = current(u.userNo);
            if (a == null || !a.applyNo.equals(c.param("applyNo"))) {
                return LoanServer.fail("借款申请不存在");
            }
            if (!CERTIFICATIONING.equals(a.status)) {
                return LoanServer.fail("借款申请已提交，不能修改");
            }
            Object terms = terms(c);
            if (terms instanceof String) {
                return LoanServer.fail((String) terms);
            }
            setTerms(a, Long.parseLong(c.param("applyAmount")), c.param("purpose"), (Map<?, ?>) terms);
            return LoanServer.ok("applyNo", a.applyNo);
        });
        s.on("loan/authenticate/authCertInfo.do", c -> {
            LoanServer.User u = c.user();
            String name = c.param("personName");
            String certNo = c.param("certNo").toUpperCase();
            if (name.isEmpty()) {
                return LoanServer.fail("请输入真实姓名");
            }
            if (!idNumber(certNo)) {
                return LoanServer.fail("请输入正确的身份证号码");
            }
            for (LoanServer.User o : s.users.values()) {
                if (o != u && certNo.equals(o.certNo)) {
                    return LoanServer.fail("该身份证号已被其他用户认证");
                }
            }
            if (u.certNo != null && !u.certNo.isEmpty() && !u.certNo.equals(certNo)) {
                return LoanServer.fail("您已完成实名认证，不能更换身份证号");
            }
            u.personName = name;
            u.certNo = certNo;
            return LoanServer.ok();
        });
        s.on("loan/authenticate/authBankCardInfo.do", c -> {
            LoanServer.User u = c.user();
            Application a = current(u.userNo);
            if (a == null || !a.applyNo.equals(c.param("applyNo"))) {
                return LoanServer.fail("借款申请不存在");
            }
            if (!CERTIFICATIONING.equals(a.status)) {
                return LoanServer.fail("借款申请已提交，不能更换收款银行卡");
            }
            if (!CardApi.has(u.userNo, c.param("accountNo"))) {
                return LoanServer.fail("请选择已绑定的银行卡");
            }
            a.accountNo = c.param("accountNo");
            return LoanServer.ok();
        });
        s.on("loan/authentication/getAuthenticationItems.do", c -> {
            LoanServer.User u = c.user();
            return LoanServer.ok("authGroupList", Arrays.asList(
                    group(u, "必选认证", "01", "31"), group(u, "可选认证", "11", "21")));
        });
        s.on("loan/authentication/advancedAuthenticationItems.do", c -> {
            LoanServer.User u = c.user();
            return LoanServer.ok("authGroupList", Arrays.asList(group(u, "提升钱包分", "01", "11", "21", "31")));
        });
        s.on("loan/authentication/authentication.do", c -> authenticate(c.user(), c));
        s.on("loan/authentication/getZmxyAuthUrl.do", c -> {
            LoanServer.User u = c.user();
            if (u.personName == null || u.personName.isEmpty()) {
                return LoanServer.fail("请先完成实名认证");
            }
            String token = "ZM" + Long.toHexString(random.nextLong() & Long.MAX_VALUE);
            creditTokens.put(token, u.userNo);
            latestToken.put(u.userNo, token);
            return LoanServer.ok("url", s.url() + "/loan/authentication/zmxyAuthPage.do?token=" + token, "token", token);
        });
        s.on("loan/authentication/zmxyAuthPage.do", c -> new LoanServer.Raw("text/html;charset=UTF-8",
                creditPage(c.param("token")).getBytes(StandardCharsets.UTF_8)));
        s.on("loan/authenticate/zmxyCallBack.do", c -> {
            LoanServer.User u = c.user();
            String token = c.param("token").isEmpty() ? latestToken.get(u.userNo) : c.param("token");
            if (token == null || !u.userNo.equals(creditTokens.get(token))) {
                return LoanServer.fail("芝麻信用授权已失效，请重新授权");
            }
            creditTokens.remove(token);
            latestToken.remove(u.userNo);
            done(u.userNo).add("21");
            return LoanServer.ok();
        });
        s.on("loan/authentication/authPhoneContact.do", c -> {
            LoanServer.User u = c.user();
            List<Map<String, String>> list;
            try {
                list = gson.fromJson(c.param("contacts"), new TypeToken<List<Map<String, String>>>() {
                }.getType());
            } catch (JsonParseException e) {
                return LoanServer.fail("通讯录格式错误");
            }
            if (list == null || list.isEmpty()) {
                return LoanServer.fail("未读取到通讯录联系人");
            }
            contacts.put(u.userNo, list);
            done(u.userNo).add("31");
            return LoanServer.ok();
        });
        s.on("loan/loanApply/submitData.do", c -> {
            LoanServer.User u = c.user();
            Application a = current(u.userNo);
            String applyNo = c.param("applyNo");
            if (a == null || (!applyNo.isEmpty() && !applyNo.equals(a.applyNo))) {
                return LoanServer.fail("借款申请不存在");
            }
            String st = status(u.userNo);
            if (LOAN_NO.equals(st) || LOAN_CLEAR.equals(st) || CHECK_FAIL.equals(st)) {
                return LoanServer.fail("请先申请借款");
            }
            if (!CERTIFICATIONING.equals(st)) {
                return LoanServer.fail("借款申请已提交，请勿重复提交");
            }
            if (u.personName == null || u.personName.isEmpty()) {
                return LoanServer.fail("请先完成实名认证");
            }
            if (a.accountNo == null || !CardApi.has(u.userNo, a.accountNo)) {
                return LoanServer.fail("请先绑定收款银行卡");
            }
            for (String type : REQUIRED) {
                if (!done(u.userNo).contains(type)) {
                    return LoanServer.fail("请先完成" + AUTH_NAMES.get(type));
                }
            }
            a.status = CHECK_ING;
            a.submitTime = LocalDateTime.now();
            return LoanServer.ok("applyNo", a.applyNo);
        });
        s.on("loan/process/control.do", c -> {
            LoanServer.User u = c.user();
            Application a = current(u.userNo);
            String st = status(u.userNo);
            Map<String, Object> reply = LoanServer.ok("status", st,
                    "betweenDay", CHECK_FAIL.equals(st) ? waitDays(a) + "天" : "");
            if (!LOAN_NO.equals(st) && !LOAN_CLEAR.equals(st)) {
                reply.put("loanApply", loanApply(u, a));
            }
            if (LOAN_SUCCESS.equals(st)) {
                reply.put("topPlan", topPlan(a));
            }
            return reply;
        });
        s.on("loan/loanContract/loanAgreement.do", c -> {
            LoanServer.User u = c.user();
            Application a = find(u.userNo, c.param("applyNo"), null);
            if (a == null) {
                return LoanServer.fail("借款申请不存在");
            }
            return LoanServer.ok("agreement", Base64.getEncoder().encodeToString(pdf(agreement(u, a))));
        });
        s.on("loan/loanContract/showLoanContract.do", c -> {
            LoanServer.User u = c.user();
            Application a = find(u.userNo, null, c.param("contractId"));
            if (a == null) {
                return LoanServer.fail("合同不存在");
            }
            List<List<String>> pages = agreement(u, a);
            pages.add(signatureRecord(u, a));
            return LoanServer.ok("contractImage", Base64.getEncoder().encodeToString(pdf(pages)));
        });
        s.on("loan/sign/signature.do", c -> {
            LoanServer.User u = c.user();
            Application a = current(u.userNo);
            if (a == null || !a.applyNo.equals(c.param("applyNo"))) {
                return LoanServer.fail("借款申请不存在");
            }
            if (!CHECK_SUCCESS.equals(a.status)) {
                return LoanServer.fail("当前借款申请不能签约");
            }
            if (!CardApi.takePwdCheck(u.userNo)) {
                return LoanServer.fail("请先验证交易密码");
            }
            return LoanServer.ok("contractId", sign(u.userNo).contractId);
        });
    }

    static void reset() {
        applications.clear();
        authDone.clear();
        contacts.clear();
        pendingCodes.clear();
        creditTokens.clear();
        latestToken.clear();
        nextApply = 1;
        reapplyDays = 30;
    }

    // ---------------------------------------------------------------- back office

    /** The user's current (latest) application, or null. */
    public static Application current(String userNo) {
        for (int i = applications.size() - 1; i >= 0; i--) {
            if (applications.get(i).userNo.equals(userNo)) {
                return applications.get(i);
            }
        }
        return null;
    }

    /** The user's loan status as the app sees it: "10" with no application, or once a rejection's wait is over. */
    public static String status(String userNo) {
        Application a = current(userNo);
        if (a == null || (CHECK_FAIL.equals(a.status) && waitDays(a) <= 0)) {
            return LOAN_NO;
        }
        return a.status;
    }

    /**
     * Back office: an application as applying and submitting make it (at 30), for amount yuan on
     * HomeApi.products()'s product at that index, paid to the user's first bound card.
     */
    public static Application submitted(String userNo, long amount, int product) {
        Application a = newApplication(userNo, amount, "", HomeApi.products().get(product));
        List<CardApi.Card> cards = CardApi.cards(userNo);
        a.accountNo = cards.isEmpty() ? null : cards.get(0).accountNo;
        a.status = CHECK_ING;
        a.submitTime = LocalDateTime.now();
        return a;
    }

    /** Back office: approves the application under review for authAmount yuan (30 → 50). */
    public static Application approve(String userNo, long authAmount) {
        Application a = at(userNo, CHECK_ING);
        if (authAmount <= 0) {
            throw new IllegalArgumentException("authAmount must be positive");
        }
        a.authAmount = authAmount;
        a.status = CHECK_SUCCESS;
        a.checkTime = LocalDateTime.now();
        return a;
    }

    /** Back office: rejects the application under review (30 → 40); the user waits reapplyDays. */
    public static Application reject(String userNo) {
        Application a = at(userNo, CHECK_ING);
        a.status = CHECK_FAIL;
        a.checkTime = LocalDateTime.now();
        return a;
    }

    /** Back office (and URL026 once the trade password is checked): the approved application is signed (50 → 60). */
    public static Application sign(String userNo) {
        Application a = at(userNo, CHECK_SUCCESS);
        a.contractId = "HT" + a.applyNo.substring(2);
        a.status = LOAN_ING;
        a.signTime = LocalDateTime.now();
        return a;
    }

    /** Back office: pays the signed loan out (60 or 70 → 80) and makes its bill plan. */
    public static BillApi.Loan disburse(String userNo) {
        Application a = at(userNo, LOAN_ING, LOAN_FAIL);
        BillApi.Loan loan = BillApi.createPlan(userNo, a.applyNo, a.authAmount, a.periodType, a.periodValue, a.interestRate);
        loan.contractId = a.contractId;
        loan.accountNo = a.accountNo;
        loan.instalments.get(0).handlingFee = fee(a);
        a.status = LOAN_SUCCESS;
        a.loanTime = LocalDateTime.now();
        return loan;
    }

    /** Back office: the payment out failed (60 → 70). */
    public static Application disburseFailed(String userNo) {
        Application a = at(userNo, LOAN_ING);
        a.status = LOAN_FAIL;
        return a;
    }

    /** Back office (and BillApi on the last payment): the loan is paid off (80 → 99). */
    public static Application clear(String userNo) {
        Application a = at(userNo, LOAN_SUCCESS);
        BillApi.Loan loan = BillApi.loan(userNo, a.applyNo);
        if (loan != null && !loan.cleared()) {
            throw new IllegalStateException("the loan of " + userNo + " is not paid off");
        }
        a.status = LOAN_CLEAR;
        a.clearTime = LocalDateTime.now();
        return a;
    }

    private static Application at(String userNo, String... statuses) {
        Application a = current(userNo);
        if (a == null || !Arrays.asList(statuses).contains(a.status)) {
            throw new IllegalStateException("no application of " + userNo + " at " + Arrays.toString(statuses)
                    + " (status " + status(userNo) + ")");
        }
        return a;
    }

    // ---------------------------------------------------------------- the application

    /** The product the call's terms name (a Map), or the refusal (a String). */
    private static Object terms(LoanServer.Call c) {
        Map<String, Object> product = null;
        for (Map<String, Object> p : HomeApi.products()) {
            if (p.get("productType").equals(c.param("productType")) && p.get("periodType").equals(c.param("periodType"))
                    && String.valueOf(p.get("periodValue")).equals(c.param("periodValue"))) {
                product = p;
            }
        }
        if (product == null) {
            return "请选择借款期限";
        }
        long amount;
        try {
            amount = Long.parseLong(c.param("applyAmount"));
        } catch (NumberFormatException e) {
            return "请输入借款金额";
        }
        long min = parameter("INDEX_START"), max = parameter("INDEX_END"), step = parameter("INDEX_STEP");
        if (amount < min) {
            return "单笔借款最低" + min + "元";
        }
        if (amount % step != 0) {
            return "借款需为" + step + "元整数倍";
        }
        if (amount > max) {
            return "不能超过最大可借金额";
        }
        return product;
    }

    /** A new application (at 20) of the user's on the product's terms. */
    private static Application newApplication(String userNo, long amount, String purpose, Map<?, ?> product) {
        Application a = new Application();
        a.applyNo = "LA" + LocalDate.now().format(DateTimeFormatter.BASIC_ISO_DATE) + String.format("%06d", nextApply++);
        a.userNo = userNo;
        a.status = CERTIFICATIONING;
        a.createTime = LocalDateTime.now();
        setTerms(a, amount, purpose, product);
        applications.add(a);
        return a;
    }

    private static void setTerms(Application a, long amount, String purpose, Map<?, ?> p) {
        a.amount = amount;
        a.purpose = purpose;
        a.productType = (String) p.get("productType");
        a.periodType = (String) p.get("periodType");
        a.periodValue = (Integer) p.get("periodValue");
        a.interestRate = (String) p.get("interestRate");
        a.feeType = (String) p.get("feeType");
        a.feeRate = (String) p.get("feeRate");
        a.payMode = (String) p.get("payMode");
    }

    private static long parameter(String code) {
        for (Map<String, String> p : HomeApi.parameters()) {
            if (p.get("code").equals(code)) {
                return Long.parseLong(p.get("value"));
            }
        }
        throw new IllegalStateException("no parameter " + code);
    }

    /** Days left before a rejected user may apply again. */
    static long waitDays(Application a) {
        LocalDate from = a.checkTime == null ? LocalDate.now() : a.checkTime.toLocalDate();
        return Math.max(0, reapplyDays - ChronoUnit.DAYS.between(from, LocalDate.now()));
    }

    /** The user's application with that applyNo or that contractId. */
    private static Application find(String userNo, String applyNo, String contractId) {
        for (Application a : applications) {
            if (a.userNo.equals(userNo) && (applyNo != null ? applyNo.equals(a.applyNo) : contractId.equals(a.contractId))) {
                return a;
            }
        }
        return null;
    }

    /** The application in LoanApplyInfo's field names. */
    private static Map<String, String> loanApply(LoanServer.User u, Application a) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("applyNo", a.applyNo);
        m.put("accountName", u.personName != null && !u.personName.isEmpty() ? u.personName : u.mobile);
        m.put("applyAmount", String.valueOf(a.amount));
        m.put("authAmount", a.authAmount > 0 ? String.valueOf(a.authAmount) : "");
        m.put("authPeriodType", a.periodType);
        m.put("authPeriodValue", String.valueOf(a.periodValue));
        m.put("productType", a.productType);
        return m;
    }

    /** The current instalment of the application's loan (BillApi's) in BillInfo's field names, or null. */
    private static Map<String, String> topPlan(Application a) {
        BillApi.Loan loan = BillApi.loan(a.userNo, a.applyNo);
        if (loan == null) {
            return null;
        }
        BillApi.Instalment i = loan.current() != null ? loan.current() : loan.instalments.get(loan.instalments.size() - 1);
        Map<String, String> m = new LinkedHashMap<>();
        m.put("perdNo", i.perdNo);
        m.put("dueDate", i.dueDate);
        m.put("dueAmount", BillApi.money(i.dueAmount()));
        m.put("principal", BillApi.money(i.principal));
        m.put("interest", BillApi.money(i.interest));
        m.put("handlingFee", BillApi.money(i.handlingFee));
        m.put("lateFee", BillApi.money(i.lateFee));
        m.put("damages", BillApi.money(i.damages));
        m.put("repaymentStatus", i.repaymentStatus);
        m.put("overdueDate", i.overdueDate);
        return m;
    }

    /** The product's service fee for the loan: feeType "2" a percentage of it, else a fixed sum. */
    static BigDecimal fee(Application a) {
        BigDecimal rate = new BigDecimal(a.feeRate);
        if ("2".equals(a.feeType)) {
            return BigDecimal.valueOf(loanAmount(a)).multiply(rate).divide(BigDecimal.valueOf(100), 2, RoundingMode.HALF_UP);
        }
        return rate.setScale(2, RoundingMode.HALF_UP);
    }

    private static long loanAmount(Application a) {
        return a.authAmount > 0 ? a.authAmount : a.amount;
    }

    static String money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }

    // ---------------------------------------------------------------- identity and authentication

    /** An 18-character ID number whose last character is its ISO 7064 MOD 11-2 check character. */
    static boolean idNumber(String id) {
        if (!id.matches("\\d{17}[0-9X]")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * ((1 << (17 - i)) % 11);
        }
        return "10X98765432".charAt(sum % 11) == id.charAt(17);
    }

    static Set<String> done(String userNo) {
        Set<String> set = authDone.get(userNo);
        if (set == null) {
            set = new LinkedHashSet<>();
            authDone.put(userNo, set);
        }
        return set;
    }

    private static Map<String, Object> group(LoanServer.User u, String name, String... types) {
        List<Map<String, String>> items = new ArrayList<>();
        for (String type : types) {
            Map<String, String> item = new LinkedHashMap<>();
            item.put("authName", AUTH_NAMES.get(type));
            item.put("authType", type);
            item.put("authStatus", done(u.userNo).contains(type) ? "02" : "01");
            items.add(item);
        }
        Map<String, Object> g = new LinkedHashMap<>();
        g.put("pname", name);
        g.put("authItemList", items);
        return g;
    }

    /**
     * URL011_2, carrier ("01": mobile, mobilePW) or JD ("11": accountNo, accountPW): a first call
     * checks the account and texts a code, answered with a refusal carrying processCode "0001"
     * (the app then asks for the code); a second call with validateCode finishes it ("0008").
     */
    private static Map<String, Object> authenticate(LoanServer.User u, LoanServer.Call c) {
        String type = c.param("authType");
        String account, mobile;
        if ("01".equals(type)) {
            account = c.param("mobile");
            mobile = account;
            if (!account.matches("1\\d{10}")) {
                return LoanServer.fail("请输入正确的手机号码");
            }
            if (c.param("mobilePW").length() < 6) {
                return LoanServer.fail("服务密码错误");
            }
        } else if ("11".equals(type)) {
            account = c.param("accountNo");
            mobile = u.mobile;
            if (account.isEmpty()) {
                return LoanServer.fail("请输入京东账号");
            }
            if (c.param("accountPW").isEmpty()) {
                return LoanServer.fail("请输入京东密码");
            }
        } else {
            return LoanServer.fail("不支持的认证类型");
        }
        String key = u.userNo + " " + type;
        String code = c.param("validateCode");
        if (code.isEmpty()) {
            StringBuilder sent = new StringBuilder();
            for (int i = 0; i < 6; i++) {
                sent.append(random.nextInt(10));
            }
            pendingCodes.put(key, new String[] {sent.toString(), account});
            server.sms(mobile, "您正在进行" + AUTH_NAMES.get(type) + "，验证码是" + sent + "，请勿告知他人。");
            Map<String, Object> reply = LoanServer.fail("验证码已发送至您的手机");
            reply.put("processCode", "0001");
            return reply;
        }
        String[] pending = pendingCodes.remove(key);
        if (pending == null || !pending[0].equals(code) || !pending[1].equals(account)) {
            return LoanServer.fail("验证码错误，请重新认证");
        }
        done(u.userNo).add(type);
        return LoanServer.ok("processCode", "0008");
    }

    /** The credit authorisation page; its link back to the app (app:requestAuthList) closes it. */
    private static String creditPage(String token) {
        String userNo = creditTokens.get(token);
        LoanServer.User u = null;
        for (LoanServer.User o : server.users.values()) {
            if (o.userNo.equals(userNo)) {
                u = o;
            }
        }
        StringBuilder b = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"UTF-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width\"><title>芝麻信用授权</title></head><body>");
        if (u == null) {
            b.append("<p>授权链接已失效，请返回重新授权。</p>");
        } else {
            String cert = u.certNo == null || u.certNo.length() < 8 ? "" : "，身份证号 " + u.certNo.substring(0, 4)
                    + "**********" + u.certNo.substring(u.certNo.length() - 4);
            b.append("<h3>芝麻信用授权</h3><p>").append(html(u.personName.substring(0, 1) + "**" + cert))
                    .append("</p><p>授权本平台查询您的芝麻信用分，用于借款审核。</p>")
                    .append("<p><a id=\"agree\" href=\"app:requestAuthList?token=").append(html(token))
                    .append("\">同意授权</a></p>");
        }
        return b.append("</body></html>").toString();
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---------------------------------------------------------------- agreement and contract (PDF)

    private static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    /** The agreement's three pages: terms, repayment schedule, clauses. Each page: a title, then lines. */
    private static List<List<String>> agreement(LoanServer.User u, Application a) {
        long amount = loanAmount(a);
        boolean days = "D".equals(a.periodType);
        String name = u.personName != null && !u.personName.isEmpty() ? u.personName : u.mobile;
        List<List<String>> pages = new ArrayList<>();

        List<String> terms = new ArrayList<>();
        terms.add("LOAN AGREEMENT");
        terms.add("Agreement No.: " + a.applyNo);
        terms.add("Date of application: " + a.createTime.format(DAY));
        terms.add("");
        terms.add("Lender: the lending institution of the platform (organization O20160901100000)");
        terms.add("Borrower: " + name);
        terms.add("ID number: " + (u.certNo == null ? "-" : u.certNo));
        terms.add("Mobile: " + u.mobile);
        terms.add("");
        terms.add("1. Principal: CNY " + amount + ".00" + (a.authAmount > 0 && a.authAmount != a.amount
                ? " (applied for CNY " + a.amount + ".00)" : ""));
        terms.add("2. Term: " + a.periodValue + (days ? " days" : " months"));
        terms.add("3. Interest rate: " + a.interestRate + "% per " + (days ? "day" : "month"));
        terms.add("4. Repayment: " + ("11".equals(a.payMode) ? "principal and interest in one payment at the end of the term"
                : "equal instalments of principal and interest, one each month"));
        terms.add("5. Service fee: CNY " + money(fee(a)) + ("2".equals(a.feeType) ? " (" + a.feeRate + "% of the principal)" : " (fixed)")
                + ", due with instalment 1");
        terms.add("6. Receiving bank card: " + (a.accountNo == null ? "-" : "**** " + a.accountNo.substring(Math.max(0, a.accountNo.length() - 4))));
        terms.add("7. Purpose: " + (a.purpose == null || a.purpose.isEmpty() ? "personal consumption" : a.purpose));
        terms.add("");
        terms.add("The repayment schedule (page 2) and the terms and conditions (page 3) are part of this agreement.");
        pages.add(terms);

        List<String> plan = new ArrayList<>();
        plan.add("REPAYMENT SCHEDULE");
        plan.add("Agreement No.: " + a.applyNo + "    Principal: CNY " + amount + ".00");
        plan.add(a.loanTime != null ? "Paid out on " + a.loanTime.format(DAY)
                : "Due dates count from the day of payment out; shown as if paid out today, " + LocalDate.now().format(DAY));
        plan.add("");
        plan.add(String.format("%-6s %-12s %12s %12s %12s %12s", "No.", "Due date", "Principal", "Interest", "Fee", "Amount"));
        BigDecimal total = BigDecimal.ZERO;
        for (String[] row : schedule(a)) {
            plan.add(String.format("%-6s %-12s %12s %12s %12s %12s", (Object[]) row));
            total = total.add(new BigDecimal(row[5]));
        }
        plan.add("");
        plan.add("Total to repay: CNY " + money(total));
        plan.add("A late instalment bears a late fee and damages from the day after its due date.");
        pages.add(plan);

        List<String> clauses = new ArrayList<>();
        clauses.add("TERMS AND CONDITIONS");
        clauses.add("1. The Lender pays the principal to the Borrower's receiving bank card after the Borrower signs.");
        clauses.add("2. The Borrower repays each instalment in full on or before its due date, from a bank card bound to the account.");
        clauses.add("3. The Borrower may repay early; interest is charged up to the day of repayment.");
        clauses.add("4. An instalment not paid by its due date is overdue; the Borrower then owes a late fee and damages as published on the platform, and the overdue record may be reported.");
        clauses.add("5. The Borrower confirms that the identity, bank card, contacts and authorisations given are true and the Borrower's own.");
        clauses.add("6. The Borrower authorises the Lender to verify the information given and to query the Borrower's credit for this loan.");
        clauses.add("7. The Lender keeps the Borrower's information confidential and uses it only for this loan, except as the law requires.");
        clauses.add("8. This agreement is signed electronically: the Borrower signs by confirming it with the trade password, and the electronic signature has the effect of a handwritten one.");
        clauses.add("9. This agreement takes effect when signed and ends when the loan is paid off.");
        clauses.add("10. Disputes are settled by negotiation, failing which at the court where the Lender is located.");
        clauses.add("");
        clauses.add("Borrower: " + name + "    Lender: the lending institution of the platform");
        pages.add(clauses);
        return pages;
    }

    /** The contract's fourth page: the record of the signature. */
    private static List<String> signatureRecord(LoanServer.User u, Application a) {
        List<String> page = new ArrayList<>();
        page.add("SIGNATURE RECORD");
        page.add("Contract No.: " + a.contractId);
        page.add("Agreement No.: " + a.applyNo);
        page.add("Borrower: " + (u.personName != null && !u.personName.isEmpty() ? u.personName : u.mobile));
        page.add("ID number: " + (u.certNo == null ? "-" : u.certNo));
        page.add("Mobile: " + u.mobile);
        page.add("Principal: CNY " + loanAmount(a) + ".00");
        page.add("Signed at: " + (a.signTime == null ? "-" : a.signTime.format(TIME)));
        page.add("Signed by: the Borrower, confirmed with the trade password");
        page.add("Paid out at: " + (a.loanTime == null ? "not yet" : a.loanTime.format(TIME)));
        page.add("Status: " + a.status);
        return page;
    }

    /**
     * The instalments of the loan: {no, due date, principal, interest, fee, amount}: the bill plan
     * once paid out, before that the plan BillApi.createPlan will make (same arithmetic), from today.
     */
    private static List<String[]> schedule(Application a) {
        List<String[]> rows = new ArrayList<>();
        BillApi.Loan loan = BillApi.loan(a.userNo, a.applyNo);
        if (loan != null) {
            for (BillApi.Instalment i : loan.instalments) {
                rows.add(row(i.perdNo, i.dueDate, i.principal, i.interest, i.handlingFee));
            }
            return rows;
        }
        BigDecimal principal = BigDecimal.valueOf(loanAmount(a)).setScale(2, RoundingMode.HALF_UP);
        BigDecimal rate = new BigDecimal(a.interestRate).movePointLeft(2);
        LocalDate start = LocalDate.now();
        BigDecimal fee = fee(a);
        if ("D".equals(a.periodType)) {
            BigDecimal interest = principal.multiply(rate).multiply(BigDecimal.valueOf(a.periodValue)).setScale(2, RoundingMode.HALF_UP);
            rows.add(row("1", start.plusDays(a.periodValue).toString(), principal, interest, fee));
            return rows;
        }
        int n = a.periodValue;
        BigDecimal grow = BigDecimal.ONE.add(rate).pow(n, MathContext.DECIMAL64);
        BigDecimal payment = rate.signum() == 0
                ? principal.divide(BigDecimal.valueOf(n), 2, RoundingMode.HALF_UP)
                : principal.multiply(rate).multiply(grow).divide(grow.subtract(BigDecimal.ONE), 2, RoundingMode.HALF_UP);
        BigDecimal left = principal;
        for (int i = 1; i <= n; i++) {
            BigDecimal interest = left.multiply(rate).setScale(2, RoundingMode.HALF_UP);
            BigDecimal part = i == n ? left : payment.subtract(interest);
            rows.add(row(String.valueOf(i), start.plusMonths(i).toString(), part, interest, i == 1 ? fee : BigDecimal.ZERO));
            left = left.subtract(part);
        }
        return rows;
    }

    private static String[] row(String no, String due, BigDecimal principal, BigDecimal interest, BigDecimal fee) {
        return new String[] {no, due, money(principal), money(interest), money(fee),
                money(principal.add(interest).add(fee))};
    }

    /**
     * A minimal PDF: one page per list (its first line the title), ASCII text in Helvetica, any
     * other character written as U+XXXX.
     */
    static byte[] pdf(List<List<String>> pages) {
        List<String> objects = new ArrayList<>();
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pages.size(); i++) {
            kids.append(i == 0 ? "" : " ").append(4 + 2 * i).append(" 0 R");
        }
        objects.add("<< /Type /Catalog /Pages 2 0 R >>");
        objects.add("<< /Type /Pages /Kids [" + kids + "] /Count " + pages.size() + " >>");
        objects.add("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>");
        for (int i = 0; i < pages.size(); i++) {
            List<String> lines = pages.get(i);
            StringBuilder text = new StringBuilder("BT\n/F1 16 Tf\n50 790 Td\n(" + pdfText(lines.get(0)) + ") Tj\n/F1 10 Tf\n14 TL\nT*\nT*\n");
            for (String line : lines.subList(1, lines.size())) {
                for (String part : wrap(ascii(line), 95)) {
                    text.append('(').append(pdfText(part)).append(") Tj T*\n");
                }
            }
            text.append("ET\nBT\n/F1 8 Tf\n50 40 Td\n(Page ").append(i + 1).append(" of ").append(pages.size()).append(") Tj\nET\n");
            objects.add("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 3 0 R >> >> /Contents "
                    + (5 + 2 * i) + " 0 R >>");
            objects.add("<< /Length " + text.length() + " >>\nstream\n" + text + "endstream");
        }
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.size()];
        for (int i = 0; i < objects.size(); i++) {
            offsets[i] = out.length();
            out.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        int xref = out.length();
        out.append("xref\n0 ").append(objects.size() + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            out.append(String.format("%010d 00000 n \n", offset));
        }
        out.append("trailer\n<< /Size ").append(objects.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.US_ASCII);
    }

    /** ASCII as it is; any other character as U+XXXX, a space between two of them. */
    static String ascii(String s) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char ch = s.charAt(i);
            if (ch >= 32 && ch < 127) {
                b.append(ch);
            } else {
                b.append(String.format("U+%04X", (int) ch));
                if (i + 1 < s.length() && (s.charAt(i + 1) < 32 || s.charAt(i + 1) >= 127)) {
                    b.append(' ');
                }
            }
        }
        return b.toString();
    }

    private static String pdfText(String s) {
        return s.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
    }

    private static List<String> wrap(String line, int width) {
        List<String> parts = new ArrayList<>();
        while (line.length() > width) {
            int cut = line.lastIndexOf(' ', width);
            if (cut <= 0) {
                cut = width;
            }
            parts.add(line.substring(0, cut));
            line = "    " + line.substring(cut).trim();
        }
        parts.add(line);
        return parts;
    }
}
