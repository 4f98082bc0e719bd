/*
 * Part of the loan server stand-in (see LoanServer): bank cards and the trade password. The bank
 * list (URL018), binding a card with an SMS code to its reserved mobile (URL019, URL020, URL021),
 * the card list and unbinding (URL022, URL023), setting and checking the trade password (URL008,
 * URL014) and recovering it through the bound card (URL009, URL010, URL010_01, URL010_1).
 */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class CardApi {

    /** A bank the server accepts cards of. */
    public static class Bank {
        public final String bankNo;
        public final String bankName;
        final String firstCharacter;
        final String hotBank;
        final String sortNo;

        Bank(String bankNo, String bankName, String firstCharacter, String hotBank, String sortNo) {
            this.bankNo = bankNo;
            this.bankName = bankName;
            this.firstCharacter = firstCharacter;
            this.hotBank = hotBank;
            this.sortNo = sortNo;
        }

        public String smallLogo() {
            return "bank_" + bankNo + "_small.png";
        }

        public String bigLogo() {
            return "bank_" + bankNo + "_big.png";
        }
    }

    /** A bound (or, while its SMS code is awaited, pending) card. */
    public static class Card {
        public String accountNo;
        public String accountType = "DC";
        public String accountName;
        public String certNo;
        /** The mobile reserved with the bank: where the SMS codes go. */
        public String mobile;
        public String bankNo;

        public Bank bank() {
            return BANKS.get(bankNo);
        }
    }

    /** The banks by bankNo, in list order. */
    public static final Map<String, Bank> BANKS = new LinkedHashMap<>();

    static {
        bank("ICBC", "中国工商银行", "G", "1");
        bank("ABC", "中国农业银行", "N", "1");
        bank("BOC", "中国银行", "Z", "1");
        bank("CCB", "中国建设银行", "J", "1");
        bank("BCM", "交通银行", "J", "0");
        bank("CMB", "招商银行", "Z", "1");
        bank("CEB", "中国光大银行", "G", "0");
        bank("CIB", "兴业银行", "X", "0");
    }

    /** Bound cards by userNo, in binding order. */
    public static final Map<String, List<Card>> cards = new HashMap<>();
    /** The card each user is binding, and the SMS code sent for it. */
    static final Map<String, Card> pending = new HashMap<>();
    static final Map<String, String> bindCodes = new HashMap<>();
    /** Users whose trade password was just checked (URL014): used up by {@link #takePwdCheck}. */
    static final Set<String> pwdChecked = new HashSet<>();
    /** Trade password recovery: the card checked (URL010) and the SMS code sent for it, by userNo. */
    static final Map<String, String> recoverCard = new HashMap<>();
    static final Map<String, String> recoverCodes = new HashMap<>();
    /** Users who passed the recovery SMS step and may set a new trade password once. */
    static final Set<String> mayReset = new HashSet<>();
    private static final Random random = new Random();

    static void register(LoanServer s) {
        s.on("loan/bindCard/getBankList.do", c -> {
            List<Map<String, String>> list = new ArrayList<>();
            for (Bank b : BANKS.values()) {
                list.add(bankInfo(b));
            }
            return LoanServer.ok("bankList", list);
        });
        s.on("loan/bindCard/getMobileCodeForBind.do", c -> {
            LoanServer.User u = c.user();
            String name = c.param("accountName"), certNo = c.param("certNo");
            String accountNo = c.param("accountNo").replace(" ", ""), mobile = c.param("mobile");
            if (name.isEmpty()) {
                return LoanServer.fail("请输入持卡人姓名");
            }
            if (!certNo.matches("\\d{15}|\\d{17}[0-9Xx]")) {
                return LoanServer.fail("身份证号码格式不正确");
            }
            if (u.personName != null && !u.personName.isEmpty()
                    && (!u.personName.equals(name) || !sameCertNo(u.certNo, certNo))) {
                return LoanServer.fail("持卡人须为本人");
            }
            if (!BANKS.containsKey(c.param("bankNo"))) {
                return LoanServer.fail("暂不支持该银行");
            }
            if (!accountNo.matches("\\d{12,19}")) {
                return LoanServer.fail("银行卡号格式不正确");
            }
            if (!mobile.matches("^[1][3,4,5,7,8][0-9]{9}$")) {
                return LoanServer.fail("请输入正确的预留手机号");
            }
            if (boundBy(accountNo) != null) {
                return LoanServer.fail("该银行卡已绑定");
            }
            Card card = new Card();
            card.accountNo = accountNo;
            card.accountType = c.param("accountType").isEmpty() ? "DC" : c.param("accountType");
            card.accountName = name;
            card.certNo = certNo;
            card.mobile = mobile;
            card.bankNo = c.param("bankNo");
            pending.put(u.userNo, card);
            bindCodes.put(u.userNo, sendCode(s, mobile));
            return LoanServer.ok("mobileCodeSendFlag", "1", "businessPwdStatus", pwdStatus(u));
        });
        s.on("loan/bindCard/getMobileCodeForBindAgain.do", c -> {
            LoanServer.User u = c.user();
            Card card = pending.get(u.userNo);
            if (card == null) {
                return LoanServer.fail("请先填写银行卡信息");
            }
            bindCodes.put(u.userNo, sendCode(s, card.mobile));
            return LoanServer.ok();
        });
        s.on("loan/bindCard/toBind.do", c -> {
            LoanServer.User u = c.user();
            Card card = pending.get(u.userNo);
            if (card == null) {
                return LoanServer.fail("请先填写银行卡信息");
            }
            String code = bindCodes.get(u.userNo);
            if (code == null || !code.equals(c.param("mobileCode"))) {
                return LoanServer.fail("验证码错误");
            }
            pending.remove(u.userNo);
            bindCodes.remove(u.userNo);
            if (boundBy(card.accountNo) != null) {
                return LoanServer.fail("该银行卡已绑定");
            }
            mine(u.userNo).add(card);
            return LoanServer.ok("mobileCodeSendFlag", "1", "businessPwdStatus", pwdStatus(u));
        });
        s.on("loan/bindCard/getAccountList.do", c -> {
            LoanServer.User u = c.user();
            List<Map<String, String>> list = new ArrayList<>();
            for (Card card : cards(u.userNo)) {
                Map<String, String> m = new LinkedHashMap<>();
                m.put("accountNo", card.accountNo);
                m.put("accountType", card.accountType);
                m.put("bankName", card.bank().bankName);
                m.put("bankSmallLogo", card.bank().smallLogo());
                list.add(m);
            }
            return LoanServer.ok("accountList", list);
        });
        s.on("loan/bindCard/toUnbind.do", c -> {
            LoanServer.User u = c.user();
            Card card = card(u.userNo, c.param("accountNo"));
            if (card == null) {
                return LoanServer.fail("银行卡不存在");
            }
            if (!takePwdCheck(u.userNo)) {
                return LoanServer.fail("请先验证交易密码");
            }
            for (BillApi.Loan loan : BillApi.loans(u.userNo)) {
                if (!loan.cleared() && card.accountNo.equals(loan.accountNo)) {
                    return LoanServer.fail("该卡有未还清的借款，暂不能解绑");
                }
            }
            mine(u.userNo).remove(card);
            return LoanServer.ok();
        });
        s.on("loan/password/savePassword.do", c -> {
            LoanServer.User u = c.user();
            String pwd = c.param("businessPassword");
            if (cards(u.userNo).isEmpty()) {
                return LoanServer.fail("请先绑定银行卡");
            }
            if (!isPayPassword(pwd)) {
                return LoanServer.fail("密码必须是6位，纯数字，非连续");
            }
            if (u.businessPwd != null && !mayReset.remove(u.userNo)) {
                return LoanServer.fail("请先通过短信验证");
            }
            u.businessPwd = pwd;
            return LoanServer.ok();
        });
        s.on("loan/password/checkBussinessPwd.do", c -> {
            LoanServer.User u = c.user();
            if (u.businessPwd == null) {
                return LoanServer.fail("请先设置交易密码");
            }
            if (!u.businessPwd.equals(c.param("bussinessPassword"))) {
                return LoanServer.fail("交易密码错误，请重新输入");
            }
            pwdChecked.add(u.userNo);
            return LoanServer.ok();
        });
        s.on("loan/account/showBasicAccount.do", c -> {
            LoanServer.User u = c.user();
            List<Card> mine = cards(u.userNo);
            if (mine.isEmpty()) {
                return LoanServer.fail("请先绑定银行卡");
            }
            Card card = mine.get(0);
            Map<String, String> m = new LinkedHashMap<>();
            m.put("mobile", card.mobile);
            m.put("accountNo", card.accountNo.substring(0, 6) + "," + card.accountNo.substring(card.accountNo.length() - 4));
            m.put("accountName", card.accountName);
            m.put("bankName", card.bank().bankName);
            m.put("bankSmallLogo", card.bank().smallLogo());
            return LoanServer.ok("accountResult", m);
        });
        s.on("loan/account/chackAccount.do", c -> {
            LoanServer.User u = c.user();
            Card card = card(u.userNo, c.param("accountNo"));
            if (card == null) {
                return LoanServer.fail("银行卡号不正确");
            }
            if (!sameCertNo(card.certNo, c.param("certNo"))) {
                return LoanServer.fail("身份证号码不正确");
            }
            recoverCard.put(u.userNo, card.accountNo);
            recoverCodes.put(u.userNo, sendCode(s, card.mobile));
            return LoanServer.ok();
        });
        s.on("loan/account/sendMessage.do", c -> {
            LoanServer.User u = c.user();
            Card card = card(u.userNo, c.param("accountNo"));
            if (card == null || !card.accountNo.equals(recoverCard.get(u.userNo))) {
                return LoanServer.fail("请先验证银行卡信息");
            }
            recoverCodes.put(u.userNo, sendCode(s, card.mobile));
            return LoanServer.ok();
        });
        s.on("loan/account/chackMessageCode.do", c -> {
            LoanServer.User u = c.user();
            String accountNo = c.param("accountNo");
            if (accountNo.isEmpty() || !accountNo.equals(recoverCard.get(u.userNo))) {
                return LoanServer.fail("请先验证银行卡信息");
            }
            String code = recoverCodes.get(u.userNo);
            if (code == null || !code.equals(c.param("messageCode"))) {
                return LoanServer.fail("验证码错误");
            }
            recoverCard.remove(u.userNo);
            recoverCodes.remove(u.userNo);
            mayReset.add(u.userNo);
            return LoanServer.ok();
        });
    }

    static void reset() {
        cards.clear();
        pending.clear();
        bindCodes.clear();
        pwdChecked.clear();
        recoverCard.clear();
        recoverCodes.clear();
        mayReset.clear();
    }

    // ---------------------------------------------------------------- for the other parts and the back office

    /** The user's bound cards, in binding order (empty if none). */
    public static List<Card> cards(String userNo) {
        List<Card> list = cards.get(userNo);
        return list == null ? Collections.<Card>emptyList() : Collections.unmodifiableList(list);
    }

    /** The user's bound card with that number, or null. */
    public static Card card(String userNo, String accountNo) {
        for (Card card : cards(userNo)) {
            if (card.accountNo.equals(accountNo)) {
                return card;
            }
        }
        return null;
    }

    public static boolean has(String userNo, String accountNo) {
        return card(userNo, accountNo) != null;
    }

    /** Whether the user's trade password was checked (URL014) since last asked; asking uses it up. */
    public static boolean takePwdCheck(String userNo) {
        return pwdChecked.remove(userNo);
    }

    /** Back office: binds a card for the user at once, without the SMS step, in the user's name. */
    public static Card bind(LoanServer.User u, String accountNo, String bankNo, String mobile) {
        if (!BANKS.containsKey(bankNo)) {
            throw new IllegalArgumentException("unknown bank " + bankNo);
        }
        Card card = new Card();
        card.accountNo = accountNo;
        card.accountName = u.personName;
        card.certNo = u.certNo;
        card.mobile = mobile;
        card.bankNo = bankNo;
        mine(u.userNo).add(card);
        return card;
    }

    // ---------------------------------------------------------------- helpers

    private static void bank(String no, String name, String first, String hot) {
        BANKS.put(no, new Bank(no, name, first, hot, String.valueOf(BANKS.size() + 1)));
    }

    private static Map<String, String> bankInfo(Bank b) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("bankNo", b.bankNo);
        m.put("bankName", b.bankName);
        m.put("bankBigLogo", b.bigLogo());
        m.put("bankSmallLogo", b.smallLogo());
        m.put("firstCharacter", b.firstCharacter);
        m.put("hotBank", b.hotBank);
        m.put("directPay", "1");
        m.put("payCardType", "DC");
        m.put("cardCheck", "1");
        m.put("receive", "1");
        m.put("refund", "1");
        m.put("sortNo", b.sortNo);
        return m;
    }

    private static List<Card> mine(String userNo) {
        List<Card> list = cards.get(userNo);
        if (list == null) {
            list = new ArrayList<>();
            cards.put(userNo, list);
        }
        return list;
    }

    /** The userNo the card is bound to, or null. */
    private static String boundBy(String accountNo) {
        for (Map.Entry<String, List<Card>> e : cards.entrySet()) {
            for (Card card : e.getValue()) {
                if (card.accountNo.equals(accountNo)) {
                    return e.getKey();
                }
            }
        }
        return null;
    }

    private static boolean sameCertNo(String a, String b) {
        return a != null && b != null && !b.isEmpty() && a.equalsIgnoreCase(b);
    }

    private static String pwdStatus(LoanServer.User u) {
        return u.businessPwd == null ? "0" : "1";
    }

    /** The app's rule (MatchesTool.isPayPassword): six digits, not all one digit, not an ascending run. */
    static boolean isPayPassword(String pwd) {
        return pwd.matches("[0-9]{6}") && !pwd.matches("(\\d)\\1{5}") && !"0123456789".contains(pwd);
    }

    /** Sends a six-digit code to the mobile and returns it. */
    private static String sendCode(LoanServer s, String mobile) {
        StringBuilder b = new StringBuilder();
        for (int i = 0; i < 6; i++) {
            b.append(random.nextInt(10));
        }
        s.sms(mobile, "您的验证码是" + b + "，请勿告知他人。");
        return b.toString();
    }
}
