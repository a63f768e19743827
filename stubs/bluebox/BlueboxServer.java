// Stand-in for the locker back-end, which can't be had here: a small HTTP server on loopback that keeps
// accounts, machines, parcels and notices in memory (seeded from the tables below) and answers the
// commands that BlueboxManagerLogic posts, in the reply formats of the README. JDK only:
//   java stubs/bluebox/BlueboxServer.java [port]      (port 8380 unless given)
package bluebox;

import com.sun.net.httpserver.HttpServer;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.UUID;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public class BlueboxServer {
    // account, password, level, account id
    static final String ACCOUNTS = """
            admin    admin10    10  1
            staff    staff5      5  2
            manager  manager1    1  3
            notices  notices6    6  4
            guest    guest0      0  5
            """;
    // uuid, storage hours, cubes, manager number, screen code (- for none), owner account id, name
    static final String MACHINES = """
            6f1c2a10-0000-4000-8000-000000000001  72  24  0911000001  1234  3  Riverside Tower
            6f1c2a10-0000-4000-8000-000000000002  48  16  0911000002  -     3  Hillview Court
            6f1c2a10-0000-4000-8000-000000000003  72  30  0911000003  -     1  Harbour Plaza
            """;
    // id, machine (last digit of its uuid), status (1 stored, 0 taken), notify phone, carrier, size,
    // stored (days ago, time), taken (days ago, time; - while stored), pickup code, cube
    static final String PARCELS = """
            1001  1  1  0912345678  DHL      S  0  09:10  -  -      482913  3
            1002  1  1  0912345678  UPS      M  1  11:30  -  -      118274  7
            1003  1  0  0922555111  DHL      L  2  08:05  1  18:40  640021  1
            1004  1  1  0933000222  FedEx    S  2  14:20  -  -      907355  12
            1005  1  0  0922555111  UPS      S  4  10:00  3  09:15  310588  5
            1006  2  1  0955123456  DHL      M  0  16:45  -  -      275160  2
            1007  2  0  0955123456  PostNL   L  3  12:00  2  20:10  884402  9
            1008  2  1  0966777888  UPS      S  5  07:50  -  -      593017  4
            1009  2  0  0912345678  DHL      S  6  13:25  5  08:30  162745  6
            1010  3  1  0977000333  FedEx    L  1  09:55  -  -      739508  11
            1011  3  1  0988111444  PostNL   M  3  15:05  -  -      406219  8
            1012  3  0  0977000333  DHL      M  8  10:40  7  17:00  851036  10
            """;
    // id, machine (last digit of its uuid), text
    static final String NOTICES = """
            1  1  Lift maintenance on Monday
            2  3  Parcels are kept for three days
            """;

    static class Account { long id; String name, password; int level; }
    static class Machine { String uuid, name, managerNumber, screenCode; int hours, cubes; long owner; }
    static class Parcel { long id; String machine, phone, carrier, size, stored, taken, code; int status, cube; }
    static class Notice { long id; String machine, text; }

    final List<Account> accounts = new ArrayList<>();
    final List<Machine> machines = new ArrayList<>();
    final List<Parcel> parcels = new ArrayList<>();
    final List<Notice> notices = new ArrayList<>();
    final Map<String, Account> tokens = new HashMap<>();
    final Random random = new Random();
    HttpServer http;

    public static void main(String[] args) throws Exception {
        BlueboxServer server = new BlueboxServer().start(args.length > 0 ? Integer.parseInt(args[0]) : 8380);
        System.out.println("Bluebox back-end stand-in on http://127.0.0.1:" + server.port() + "/");
    }

    static List<String[]> rows(String table, int columns) {
        return table.lines().map(line -> line.trim().split("\\s+", columns)).collect(Collectors.toList());
    }

    static String machineUuid(String lastDigit) {
        return "6f1c2a10-0000-4000-8000-00000000000" + lastDigit;
    }

    static String day(String daysAgo) {
        return LocalDate.now().minusDays(Long.parseLong(daysAgo)).toString();
    }

    public BlueboxServer() {
        for (String[] r : rows(ACCOUNTS, 4)) {
            Account a = new Account();
            a.name = r[0]; a.password = r[1]; a.level = Integer.parseInt(r[2]); a.id = Long.parseLong(r[3]);
            accounts.add(a);
        }
        for (String[] r : rows(MACHINES, 7)) {
            Machine m = new Machine();
            m.uuid = r[0]; m.hours = Integer.parseInt(r[1]); m.cubes = Integer.parseInt(r[2]); m.managerNumber = r[3];
            m.screenCode = r[4].equals("-") ? "" : r[4]; m.owner = Long.parseLong(r[5]); m.name = r[6];
            machines.add(m);
        }
        for (String[] r : rows(PARCELS, 12)) {
            Parcel p = new Parcel();
            p.id = Long.parseLong(r[0]); p.machine = machineUuid(r[1]); p.status = Integer.parseInt(r[2]);
            p.phone = r[3]; p.carrier = r[4]; p.size = r[5]; p.stored = day(r[6]) + " " + r[7];
            p.taken = r[8].equals("-") ? "" : day(r[8]) + " " + r[9]; p.code = r[10]; p.cube = Integer.parseInt(r[11]);
            parcels.add(p);
        }
        for (String[] r : rows(NOTICES, 3)) {
            Notice n = new Notice();
            n.id = Long.parseLong(r[0]); n.machine = machineUuid(r[1]); n.text = r[2];
            notices.add(n);
        }
    }

    public BlueboxServer start(int port) throws Exception {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", exchange -> {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            byte[] reply;
            synchronized (this) {
                reply = answer(body).getBytes(StandardCharsets.UTF_8);
            }
            exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(200, reply.length == 0 ? -1 : reply.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(reply);
            }
        });
        http.start();
        return this;
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
    }

    /** The request's fields: 'key' : 'text', 'key' : "JSON string" or 'key' : number, as BlueboxManagerLogic writes them. */
    static Map<String, String> fields(String json) {
        Map<String, String> fields = new HashMap<>();
        Matcher m = Pattern.compile("'(\\w+)'\\s*:\\s*(?:'([^']*)'|\"((?:[^\"\\\\]|\\\\.)*)\"|([-0-9.]+))").matcher(json);
        while (m.find()) {
            fields.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3) != null ? unescape(m.group(3)) : m.group(4));
        }
        return fields;
    }

    /** A JSON string's text with its backslash escapes undone: n, t, r, b, f, u and four hex digits, else the character itself. */
    static String unescape(String s) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c == '\\') {
                c = s.charAt(++i);
                if (c == 'u') {
                    c = (char) Integer.parseInt(s.substring(i + 1, i + 5), 16);
                    i += 4;
                } else {
                    int at = "ntrbf".indexOf(c);
                    if (at >= 0) c = "\n\t\r\b\f".charAt(at);
                }
            }
            out.append(c);
        }
        return out.toString();
    }

    /** Answers "command,json"; "" for a bad token or an unknown parcel, machine or notice. */
    String answer(String request) {
        int comma = request.indexOf(',');
        if (comma < 0) return "";
        String cmd = request.substring(0, comma).trim();
        Map<String, String> f = fields(request.substring(comma + 1));
        if (cmd.equals("8002")) {
            for (Account a : accounts) {
                if (a.name.equals(f.get("u")) && a.password.equals(f.get("p"))) {
                    String token = UUID.randomUUID().toString();
                    tokens.put(token, a);
                    return json("a", a.id, "t", token, "l", a.level);
                }
            }
            return json("a", 0);
        }
        Account user = tokens.get(f.getOrDefault("t", ""));
        if (cmd.equals("50049")) return user != null ? "1" : "0";
        if (user == null) return "";
        String machineId = f.getOrDefault("m", "0");
        switch (cmd) {
            case "8013": {
                if (!user.name.equals(f.get("u")) || !user.password.equals(f.get("po"))) return "0";
                user.password = f.get("pn");
                return "1";
            }
            case "50004": case "50005": case "50006": case "50007": case "50008": {
                List<Machine> list = machines.stream()
                        .filter(m -> cmd.equals("50005") || cmd.equals("50007") || (cmd.equals("50008")
                                ? m.uuid.equals(f.get("u")) : String.valueOf(m.owner).equals(f.get("a"))))
                        .collect(Collectors.toList());
                return array(list, m -> cmd.compareTo("50006") < 0
                        ? json("m", m.uuid, "n", m.name, "s", count(p -> p.machine.equals(m.uuid) && p.status == 1),
                                "t", count(p -> p.machine.equals(m.uuid) && p.status == 0))
                        : json("m", m.uuid, "n", m.name, "c", m.cubes,
                                "u", count(p -> p.machine.equals(m.uuid) && p.status == 1)));
            }
            case "50001": {
                String status = f.get("s");
                return array(parcels.stream()
                        .filter(p -> inMachine(p, f.get("id")) && String.valueOf(p.status).equals(status))
                        .skip(Long.parseLong(f.getOrDefault("p", "0"))).limit(Long.parseLong(f.getOrDefault("n", "10")))
                        .collect(Collectors.toList()), BlueboxServer::parcelJson);
            }
            case "50010":
                return array(parcelsWhere(p -> inMachine(p, f.get("b")) && p.phone.contains(f.get("p"))),
                        BlueboxServer::parcelJson);
            case "50014":
                return array(parcelsWhere(p -> inMachine(p, f.get("b")) && p.carrier.equalsIgnoreCase(f.get("c"))),
                        BlueboxServer::parcelJson);
            case "50013": {
                boolean byTaken = "0".equals(f.get("s"));
                return array(parcelsWhere(p -> inMachine(p, machineId)
                        && between(byTaken ? p.taken : p.stored, f.get("b"), f.get("e"))), BlueboxServer::parcelJson);
            }
            case "50002": case "8048": case "50025": {
                Parcel p = parcel(f.getOrDefault("pid", f.get("id")));
                if (p == null) return "";
                if (cmd.equals("50002")) return json("id", p.id, "in", p.stored, "out", p.taken);
                if (cmd.equals("8048")) p.code = String.format("%06d", random.nextInt(1000000));
                else p.phone = f.get("n");
                return parcelJson(p);
            }
            case "50009": {
                int days = Integer.parseInt(f.getOrDefault("d", "7"));
                List<String> counts = new ArrayList<>();
                for (int i = days - 1; i >= 0; i--) {
                    String date = day(String.valueOf(i));
                    counts.add(json("d", date, "n", count(p -> inMachine(p, machineId) && p.stored.startsWith(date))));
                }
                return "[" + String.join(",", counts) + "]";
            }
            case "50011": case "50012": {
                String key = cmd.equals("50011") ? "c" : "z";
                Map<String, Long> groups = parcelsWhere(p -> inMachine(p, machineId)).stream().collect(Collectors
                        .groupingBy(p -> cmd.equals("50011") ? p.carrier : p.size, TreeMap::new, Collectors.counting()));
                return array(new ArrayList<>(groups.entrySet()), e -> json(key, e.getKey(), "n", e.getValue()));
            }
            case "8012":
                return array(machines.stream().skip(Long.parseLong(f.getOrDefault("m", "0")))
                        .limit(Long.parseLong(f.getOrDefault("n", "10"))).collect(Collectors.toList()),
                        BlueboxServer::machineJson);
            case "50023": {
                long users = parcelsWhere(p -> p.machine.equals(machineId) && between(p.taken, f.get("b"), f.get("e")))
                        .stream().map(p -> p.phone).distinct().count();
                return json("m", machineId, "b", f.get("b"), "e", f.get("e"), "n", users);
            }
            case "50021": case "8050": case "50022": case "50039": {
                Machine m = machines.stream().filter(x -> x.uuid.equals(machineId)).findFirst().orElse(null);
                if (m == null) return "";
                if (cmd.equals("8050")) m.screenCode = "1".equals(f.get("s")) ? f.get("c") : "";
                if (cmd.equals("50022")) m.managerNumber = f.get("bmb");
                if (cmd.equals("50039")) m.hours = Integer.parseInt(f.get("ag"));
                return machineJson(m);
            }
            case "50024":
                return array(notices.stream().filter(n -> n.machine.equals(machineId)).collect(Collectors.toList()),
                        BlueboxServer::noticeJson);
            case "50026": {
                if (machines.stream().noneMatch(x -> x.uuid.equals(machineId))) return "";
                Notice n = new Notice();
                n.id = notices.stream().mapToLong(x -> x.id).max().orElse(0) + 1; n.machine = machineId; n.text = "";
                notices.add(n);
                return noticeJson(n);
            }
            case "50027": {
                Notice n = notices.stream().filter(x -> String.valueOf(x.id).equals(f.get("id"))).findFirst().orElse(null);
                if (n == null) return "";
                n.text = f.get("c");
                return noticeJson(n);
            }
            default:
                return "";
        }
    }

    static boolean inMachine(Parcel p, String machine) {
        return machine == null || machine.isEmpty() || machine.equals("0") || p.machine.equals(machine);
    }

    /** A time "yyyy-MM-dd HH:mm" whose day lies from begin to end, both days included. */
    static boolean between(String time, String begin, String end) {
        if (time.isEmpty() || begin == null || end == null) return false;
        String date = time.substring(0, 10);
        return date.compareTo(begin) >= 0 && date.compareTo(end) <= 0;
    }

    Parcel parcel(String id) {
        return parcels.stream().filter(p -> String.valueOf(p.id).equals(id)).findFirst().orElse(null);
    }

    List<Parcel> parcelsWhere(Predicate<Parcel> test) {
        return parcels.stream().filter(test).collect(Collectors.toList());
    }

    long count(Predicate<Parcel> test) {
        return parcels.stream().filter(test).count();
    }

    static String parcelJson(Parcel p) {
        return json("id", p.id, "m", p.machine, "s", p.status, "p", p.phone, "c", p.carrier, "z", p.size,
                "code", p.code, "in", p.stored, "out", p.taken, "cube", p.cube);
    }

    static String machineJson(Machine m) {
        return json("m", m.uuid, "n", m.name, "c", m.cubes, "ag", m.hours, "mb", m.managerNumber, "sc", m.screenCode);
    }

    static String noticeJson(Notice n) {
        return json("id", n.id, "m", n.machine, "c", n.text);
    }

    static <T> String array(List<T> items, Function<T, String> toJson) {
        return items.stream().map(toJson).collect(Collectors.joining(",", "[", "]"));
    }

    /** A JSON object of key, value pairs; numbers as they are, anything else as a string. */
    static String json(Object... keyValues) {
        StringBuilder out = new StringBuilder("{");
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            out.append(i > 0 ? "," : "").append('"').append(keyValues[i]).append("\":");
            if (v instanceof Number) out.append(v);
            else out.append('"').append(String.valueOf(v).replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n").replace("\r", "\\r")).append('"');
        }
        return out.append('}').toString();
    }
}
