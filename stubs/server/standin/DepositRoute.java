/*
 * Stand-in for the credit-slip (SSBT) deposit API that deposit.rest.DepositApi calls:
 * POST ssbt/creditslip/deposit/barcode {barcode, channel} and POST ssbt/creditslip/deposit/pin
 * {pin, controlNumber, channel}, answered {success, message} as deposit.model.DepositResponse reads it.
 * The credit slips and the daily limit come from stubs/data/creditslips.txt. A known unused slip
 * credits its amount to the account of the request's session once; a used or unknown slip answers
 * ...failed.invalidticket, a slip that would take the account's deposits of the day past the limit
 * answers ...failed.dailylimits (the slip stays unused), a body without the fields answers ...failed.
 */
package standin;

import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class DepositRoute implements StandInServer.Route {

    static final String FAILED = "ssbt.creditslip.deposit.failed";
    static final String INVALID_TICKET = FAILED + ".invalidticket";
    static final String DAILY_LIMITS = FAILED + ".dailylimits";

    private static final class Slip {
        final String barcode, ticketId, controlNumber;
        final BigDecimal amount;
        boolean used;

        Slip(String barcode, String ticketId, String controlNumber, BigDecimal amount) {
            this.barcode = barcode;
            this.ticketId = ticketId;
            this.controlNumber = controlNumber;
            this.amount = amount;
        }
    }

    private final List<Slip> slips = new ArrayList<>();
    private BigDecimal dailyLimit = BigDecimal.ZERO;
    private final Map<String, BigDecimal> balances = new HashMap<>();
    private final Map<String, BigDecimal> depositedToday = new HashMap<>();
    private LocalDate today = LocalDate.now();

    /** Lines: "limit <amount>" and "slip <barcode> <ticket id> <control number> <amount>". */
    public DepositRoute(StandInServer server) throws IOException {
        for (String line : server.read("creditslips.txt").split("\n")) {
            String[] f = line.trim().split("\\s+");
            if (f[0].equals("limit")) dailyLimit = new BigDecimal(f[1]);
            if (f[0].equals("slip")) slips.add(new Slip(f[1], f[2], f[3], new BigDecimal(f[4])));
        }
    }

    @Override
    public String prefix() {
        return "/deposit/api/v3_14_0/ssbt/creditslip/deposit/";
    }

    @Override
    public boolean handle(StandInServer.Exchange exchange) throws IOException {
        if (!exchange.method.equals("POST")) return false;
        String account = account(exchange);
        Slip slip;
        if (exchange.path.equals("barcode")) {
            String barcode = field(exchange.body, "barcode");
            if (barcode == null) return answer(exchange, FAILED);
            slip = find(s -> s.barcode.equals(barcode));
        } else if (exchange.path.equals("pin")) {
            String pin = field(exchange.body, "pin");
            String controlNumber = field(exchange.body, "controlNumber");
            if (pin == null || controlNumber == null) return answer(exchange, FAILED);
            slip = find(s -> s.ticketId.equalsIgnoreCase(pin) && s.controlNumber.equals(controlNumber));
        } else {
            return false;
        }
        return answer(exchange, deposit(account, slip));
    }

    /** The account's balance: what its deposits have credited. */
    public synchronized BigDecimal balance(String account) {
        return balances.getOrDefault(account, BigDecimal.ZERO);
    }

    /** The account a deposit credits: the session the request carries. */
    static String account(StandInServer.Exchange exchange) {
        String cookie = exchange.header("Cookie");
        return cookie == null ? "" : cookie;
    }

    private synchronized String deposit(String account, Slip slip) {
        if (slip == null || slip.used) return INVALID_TICKET;
        if (!LocalDate.now().equals(today)) {
            today = LocalDate.now();
            depositedToday.clear();
        }
        BigDecimal day = depositedToday.getOrDefault(account, BigDecimal.ZERO).add(slip.amount);
        if (day.compareTo(dailyLimit) > 0) return DAILY_LIMITS;
        slip.used = true;
        depositedToday.put(account, day);
        balances.put(account, balance(account).add(slip.amount));
        return null;
    }

    private synchronized Slip find(java.util.function.Predicate<Slip> match) {
        for (Slip s : slips) if (match.test(s)) return s;
        return null;
    }

    private static boolean answer(StandInServer.Exchange exchange, String error) throws IOException {
        exchange.json(200, error == null ? "{\"success\":true}" : "{\"success\":false,\"message\":\"" + error + "\"}");
        return true;
    }

    private static String field(String json, String name) {
        Matcher m = Pattern.compile("\"" + name + "\"\\s*:\\s*\"([^\"]*)\"").matcher(json);
        return m.find() && !m.group(1).isEmpty() ? m.group(1) : null;
    }
}
