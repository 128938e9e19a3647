/*
 * Stand-in for the credit-slip (SSBT) deposit API that deposit.rest.DepositApi calls:
 * POST ssbt/creditslip/deposit/barcode {barcode, channel} and POST ssbt/creditslip/deposit/pin
 * {pin, controlNumber, channel}, answered {success, message} as deposit.model.DepositResponse reads it.
 * The credit slips and the daily limit come from stubs/data/creditslips.txt. A known unused slip
 * credits its amount once to the balance of the account whose session the request carries (Accounts);
 * a used or unknown slip answers ...failed.invalidticket, a slip that would take the account's deposits
 * of the day past the limit answers ...failed.dailylimits (the slip stays unused), a body without the
 * fields answers ...failed, a request without a session is refused (401).
 */
package standin;

import com.google.gson.JsonObject;

import java.io.IOException;
import java.math.BigDecimal;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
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

    /** The slips of creditslips.txt and what each account deposited today; read again after reset(). */
    private static final class Slips {
        final List<Slip> all = new ArrayList<>();
        BigDecimal dailyLimit = BigDecimal.ZERO;
        final Map<String, BigDecimal> depositedToday = new HashMap<>();
        LocalDate today = LocalDate.now();

        /** Lines: "limit <amount>" and "slip <barcode> <ticket id> <control number> <amount>". */
        Slips(StandInServer server) {
            for (String line : server.read("creditslips.txt").split("\n")) {
                String[] f = line.trim().split("\\s+");
                if (f[0].equals("limit")) dailyLimit = new BigDecimal(f[1]);
                if (f[0].equals("slip")) all.add(new Slip(f[1], f[2], f[3], new BigDecimal(f[4])));
            }
        }
    }

    private final StandInServer server;

    public DepositRoute(StandInServer server) {
        this.server = server;
    }

    @Override
    public String prefix() {
        return "/client/api/v3_14_0/ssbt/creditslip/deposit/";
    }

    @Override
    public boolean handle(StandInServer.Exchange exchange) throws IOException {
        if (!exchange.method.equals("POST")) return false;
        Predicate<Slip> match;
        if (exchange.path.equals("barcode")) {
            String barcode = field(exchange.body, "barcode");
            if (barcode == null) return answer(exchange, FAILED);
            match = s -> s.barcode.equals(barcode);
        } else if (exchange.path.equals("pin")) {
            String pin = field(exchange.body, "pin");
            String controlNumber = field(exchange.body, "controlNumber");
            if (pin == null || controlNumber == null) return answer(exchange, FAILED);
            match = s -> s.ticketId.equals(pin) && s.controlNumber.equals(controlNumber);
        } else {
            return false;
        }
        Accounts accounts = Accounts.of(server);
        JsonObject user = accounts.of(exchange);
        if (user == null) {
            exchange.json(401, "{\"success\":false,\"message\":\"" + FAILED + "\"}");
            return true;
        }
        return answer(exchange, deposit(accounts, user, match));
    }

    private String deposit(Accounts accounts, JsonObject user, Predicate<Slip> match) {
        Slips slips = server.state("creditslips", () -> new Slips(server));
        synchronized (slips) {
            Slip slip = slips.all.stream().filter(match).findFirst().orElse(null);
            if (slip == null || slip.used) return INVALID_TICKET;
            if (!LocalDate.now().equals(slips.today)) {
                slips.today = LocalDate.now();
                slips.depositedToday.clear();
            }
            String account = user.get("username").getAsString();
            BigDecimal day = slips.depositedToday.getOrDefault(account, BigDecimal.ZERO).add(slip.amount);
            if (day.compareTo(slips.dailyLimit) > 0) return DAILY_LIMITS;
            slip.used = true;
            slips.depositedToday.put(account, day);
            accounts.credit(user, slip.amount.doubleValue());
            return null;
        }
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
