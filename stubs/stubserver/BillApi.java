/*
 * Part of the loan server stand-in (see LoanServer): bills. A disbursed loan gets its repayment
 * plan here (createPlan, called by LoanApi); the app lists the loans (URL027), shows one loan's plan
 * (URL029) and repays the current instalment (loan/repayment/repay.do). The back office marks an
 * instalment overdue (markOverdue).
 */
package stubserver;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillApi {

    /** Instalment and loan states (BillStatus). */
    public static final String NORMAL = "10", PASSED = "20", CLEAR = "30";

    public static class Instalment {
        public String perdNo;
        /** yyyy-MM-dd */
        public String dueDate;
        public BigDecimal principal;
        public BigDecimal interest;
        public BigDecimal handlingFee = BigDecimal.ZERO;
        public BigDecimal lateFee = BigDecimal.ZERO;
        public BigDecimal damages = BigDecimal.ZERO;
        public String repaymentStatus = NORMAL;
        /** yyyy-MM-dd, once overdue. */
        public String overdueDate;

        /** What is owed for this instalment: principal, interest, fees. */
        public BigDecimal dueAmount() {
            return principal.add(interest).add(handlingFee).add(lateFee).add(damages);
        }
    }

    public static class Loan {
        public String loanNo;
        public String userNo;
        public String contractId;
        /** The card the loan was paid to and is repaid from. */
        public String accountNo;
        /** yyyy-MM-dd */
        public String loanTime;
        public BigDecimal amount;
        public final List<Instalment> instalments = new ArrayList<>();

        /** The first instalment not paid, or null once all are. */
        public Instalment current() {
            for (Instalment i : instalments) {
                if (!CLEAR.equals(i.repaymentStatus)) {
                    return i;
                }
            }
            return null;
        }

        public boolean cleared() {
            return current() == null;
        }

        /** BillStatus: "30" all paid, "20" any overdue, else "10". */
        public String status() {
            if (cleared()) {
                return CLEAR;
            }
            for (Instalment i : instalments) {
                if (PASSED.equals(i.repaymentStatus)) {
                    return PASSED;
                }
            }
            return NORMAL;
        }
    }

    /** Every loan, in the order made. */
    public static final List<Loan> loans = new ArrayList<>();

    static void register(LoanServer s) {
        s.on("loan/plan/getLoanApplys.do", c -> {
            LoanServer.User u = c.user();
            List<Map<String, String>> list = new ArrayList<>();
            List<Loan> mine = loans(u.userNo);
            for (int i = mine.size() - 1; i >= 0; i--) {
                Loan loan = mine.get(i);
                Map<String, String> m = new LinkedHashMap<>();
                m.put("loanNo", loan.loanNo);
                m.put("loanTime", loan.loanTime);
                m.put("amount", money(loan.amount));
                m.put("status", loan.status());
                list.add(m);
            }
            return LoanServer.ok("effectiveLoanList", list);
        });
        s.on("loan/plan/getLoanApplyDetail.do", c -> {
            LoanServer.User u = c.user();
            Loan loan = c.param("loanNo").isEmpty() ? currentLoan(u.userNo) : loan(u.userNo, c.param("loanNo"));
            if (loan == null) {
                return LoanServer.fail(c.param("loanNo").isEmpty() ? "暂无待还账单" : "借款不存在");
            }
            CardApi.Card card = CardApi.card(u.userNo, loan.accountNo);
            CardApi.Bank bank = card == null ? null : card.bank();
            List<Map<String, String>> plan = new ArrayList<>();
            for (Instalment i : loan.instalments) {
                plan.add(bill(i));
            }
            Instalment top = loan.current() != null ? loan.current() : loan.instalments.get(loan.instalments.size() - 1);
            return LoanServer.ok("contractId", loan.contractId,
                    "accountName", card != null ? card.accountName : u.personName,
                    "accountNo", loan.accountNo,
                    "bankNo", bank == null ? "" : bank.bankNo,
                    "bankName", bank == null ? "" : bank.bankName,
                    "bankLogo", bank == null ? "" : bank.smallLogo(),
                    "topPlan", bill(top),
                    "repaymentPlanList", plan);
        });
        s.on("loan/repayment/repay.do", c -> {
            LoanServer.User u = c.user();
            String no = !c.param("applyNo").isEmpty() ? c.param("applyNo") : c.param("loanNo");
            Loan loan = no.isEmpty() ? currentLoan(u.userNo) : loan(u.userNo, no);
            if (loan == null) {
                return LoanServer.fail(no.isEmpty() ? "暂无待还账单" : "借款不存在");
            }
            Instalment due = loan.current();
            if (due == null) {
                return LoanServer.fail("该笔借款已还清");
            }
            if (!c.param("perdNo").isEmpty() && !c.param("perdNo").equals(due.perdNo)) {
                return LoanServer.fail("请先还第" + due.perdNo + "期");
            }
            BigDecimal paid = due.dueAmount();
            due.repaymentStatus = CLEAR;
            LoanApi.Application a = LoanApi.current(u.userNo);
            if (loan.cleared() && a != null && loan.loanNo.equals(a.applyNo) && LoanApi.LOAN_SUCCESS.equals(a.status)) {
                LoanApi.clear(u.userNo);
            }
            return LoanServer.ok("loanNo", loan.loanNo, "perdNo", due.perdNo, "repayAmount", money(paid),
                    "status", loan.status());
        });
    }

    static void reset() {
        loans.clear();
    }

    // ---------------------------------------------------------------- for the other parts and the back office

    /**
     * Makes the repayment plan of a disbursed loan, starting today. "M": equal monthly instalments
     * (annuity formula at interestRate % a month, the last one takes the rounding); "D": one
     * repayment after the days, principal × (1 + interestRate/100 × days).
     */
    public static Loan createPlan(String userNo, String applyNo, double amount, String periodType, int periods,
                                  String interestRate) {
        Loan loan = new Loan();
        loan.loanNo = applyNo;
        loan.userNo = userNo;
        loan.contractId = applyNo;
        List<CardApi.Card> cards = CardApi.cards(userNo);
        loan.accountNo = cards.isEmpty() ? null : cards.get(0).accountNo;
        LocalDate today = LocalDate.now();
        loan.loanTime = today.toString();
        loan.amount = BigDecimal.valueOf(amount).setScale(2, RoundingMode.HALF_UP);
        BigDecimal rate = new BigDecimal(interestRate).divide(BigDecimal.valueOf(100));
        if ("D".equals(periodType)) {
            Instalment i = new Instalment();
            i.perdNo = "1";
            i.dueDate = today.plusDays(periods).toString();
            i.principal = loan.amount;
            i.interest = loan.amount.multiply(rate).multiply(BigDecimal.valueOf(periods)).setScale(2, RoundingMode.HALF_UP);
            loan.instalments.add(i);
        } else if ("M".equals(periodType)) {
            MathContext mc = MathContext.DECIMAL64;
            BigDecimal grow = BigDecimal.ONE.add(rate).pow(periods, mc);
            BigDecimal pay = rate.signum() == 0
                    ? loan.amount.divide(BigDecimal.valueOf(periods), 2, RoundingMode.HALF_UP)
                    : loan.amount.multiply(rate).multiply(grow).divide(grow.subtract(BigDecimal.ONE), 2, RoundingMode.HALF_UP);
            BigDecimal left = loan.amount;
            for (int n = 1; n <= periods; n++) {
                Instalment i = new Instalment();
                i.perdNo = String.valueOf(n);
                i.dueDate = today.plusMonths(n).toString();
                i.interest = left.multiply(rate).setScale(2, RoundingMode.HALF_UP);
                i.principal = n == periods ? left : pay.subtract(i.interest);
                left = left.subtract(i.principal);
                loan.instalments.add(i);
            }
        } else {
            throw new IllegalArgumentException("period type " + periodType);
        }
        loans.add(loan);
        return loan;
    }

    /** The user's loans, in the order made. */
    public static List<Loan> loans(String userNo) {
        List<Loan> mine = new ArrayList<>();
        for (Loan loan : loans) {
            if (loan.userNo.equals(userNo)) {
                mine.add(loan);
            }
        }
        return Collections.unmodifiableList(mine);
    }

    /** The user's loan with that number, or null. */
    public static Loan loan(String userNo, String loanNo) {
        for (Loan loan : loans(userNo)) {
            if (loan.loanNo.equals(loanNo)) {
                return loan;
            }
        }
        return null;
    }

    /** The user's latest loan not yet paid off, or null. */
    public static Loan currentLoan(String userNo) {
        List<Loan> mine = loans(userNo);
        for (int i = mine.size() - 1; i >= 0; i--) {
            if (!mine.get(i).cleared()) {
                return mine.get(i);
            }
        }
        return null;
    }

    /**
     * Back office: the current instalment of the user's current loan is overdue from today, with a
     * late fee of 5% of its principal and interest. Returns it, or null if nothing is owed.
     */
    public static Instalment markOverdue(String userNo) {
        Loan loan = currentLoan(userNo);
        if (loan == null) {
            return null;
        }
        Instalment i = loan.current();
        if (!PASSED.equals(i.repaymentStatus)) {
            i.repaymentStatus = PASSED;
            i.lateFee = i.principal.add(i.interest).multiply(new BigDecimal("0.05")).setScale(2, RoundingMode.HALF_UP);
            i.overdueDate = LocalDate.now().toString();
        }
        return i;
    }

    // ---------------------------------------------------------------- helpers

    /** An instalment in BillInfo's field names. */
    private static Map<String, String> bill(Instalment i) {
        Map<String, String> m = new LinkedHashMap<>();
        m.put("perdNo", i.perdNo);
        m.put("dueDate", i.dueDate);
        m.put("dueAmount", money(i.dueAmount()));
        m.put("principal", money(i.principal));
        m.put("interest", money(i.interest));
        m.put("handlingFee", money(i.handlingFee));
        m.put("lateFee", money(i.lateFee));
        m.put("damages", money(i.damages));
        m.put("repaymentStatus", i.repaymentStatus);
        m.put("overdueDate", i.overdueDate);
        return m;
    }

    /** Two decimals; zero as "0", which the app takes as "nothing to show". */
    static String money(BigDecimal v) {
        return v.signum() == 0 ? "0" : v.setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
