/*
 * Stand-in for the product's REST backend, which can't be had here. It serves, on 127.0.0.1, the
 * endpoints that the app's Retrofit services call (under /m/api/v1/), keeps per-user state in
 * memory and computes every reply from that state and from the seed data file /backend.json
 * (stubs/data/backend.json). A purchase never happens here: subjects stay unpaid unless test code
 * calls setPaid. A subject's quests run unit by unit: the current unit is the one holding the first
 * quest not passed. Past the end of the seeded content, the last quest of the last unit stays
 * active, to be taken again, so the plan always has an active quest.
 */
package ru.soltador.stub;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.MonthDay;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Backend {

    static final DateTimeFormatter DAY = DateTimeFormatter.ofPattern("dd.MM.yyyy");

    /** One account's state; public so that test code can look at it. */
    public static class User {
        public int id;
        public String email;
        public String password;
        public String vkId;
        public String gender = "m";
        public String userType;
        public int introSubject;
        public int target;
        public int forecast = -99;
        public boolean introFinished;
        public final Set<Integer> paid = new HashSet<>();
        public final Map<Integer, Plan> plans = new HashMap<>();
        public final Map<String, Session> sessions = new HashMap<>();
        public final Map<String, Object> lastResults = new HashMap<>();
        /** Task id -> whether the user's last finished try of it was right. */
        public final Map<Long, Boolean> answers = new HashMap<>();
        /** Theme id -> tasks tried while the subject was unpaid. */
        public final Map<Integer, Set<Long>> trialUsed = new HashMap<>();
        public int questsPassed;
        public final List<JsonObject> newBadges = new ArrayList<>();
        public final Set<String> closedNotifications = new HashSet<>();
        public boolean assistantOff;
        public boolean controlTutorShowed;
        public boolean reviewAnswered;
        public final List<String> log = new ArrayList<>();
        public String pushToken;
        /** Friend -> the subjects of their last order with this user's referral code. */
        public final Map<User, List<Integer>> referrals = new HashMap<>();
        public final List<Map<String, Object>> orders = new ArrayList<>();
        public final Map<String, String> receipt = new HashMap<>();
        /** Test code only: this account's requests to these paths get this error status. */
        public final Map<String, Integer> failing = new ConcurrentHashMap<>();
    }

    public static class Plan {
        public int target;
        public LocalDate start = LocalDate.now();
        public LocalDate exam;
        public final Set<Integer> passed = new HashSet<>();
        public final Map<Integer, Integer> highScores = new HashMap<>();
        public final Map<Integer, Integer> tries = new HashMap<>();
    }

    /** A quiz in progress: the entrance test, a quest or a theme. */
    public static class Session {
        String type;
        int subjectId;
        JsonObject source;
        List<JsonObject> tasks = new ArrayList<>();
        int step;
        int[] triesLeft;
        boolean[] done, correct;
    }

    static class HttpError extends RuntimeException {
        final int code;

        HttpError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private final HttpServer server;
    private final JsonObject data;
    private final Gson gson = new Gson();
    private final Map<String, User> users = new HashMap<>();
    private final Map<String, User> tokens = new HashMap<>();
    private int nextId = 1000;

    private Backend(HttpServer server, JsonObject data) {
        this.server = server;
        this.data = data;
    }

    /** Starts the stand-in on 127.0.0.1 (port 0 takes a free port) with the data from the class path. */
    public static Backend start(int port) throws IOException {
        JsonObject data = JsonParser.parseReader(new InputStreamReader(
                Backend.class.getResourceAsStream("/backend.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        Backend b = new Backend(server, data);
        server.createContext("/m/api/v1/", b::handle);
        server.start();
        return b;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/m/api/v1/";
    }

    public void stop() {
        server.stop(0);
    }

    /** The account registered under this e-mail, or null. */
    public synchronized User user(String email) {
        return users.get(email);
    }

    /** Test code only: marks the subject paid for the account (a purchase never happens here). */
    public synchronized void setPaid(String email, int subjectId) {
        user(email).paid.add(subjectId);
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        int code = 200;
        Object reply;
        try {
            String path = ex.getRequestURI().getPath().substring("/m/api/v1/".length());
            Map<String, String> form = parseForm(ex.getRequestURI().getRawQuery());
            if ("POST".equals(ex.getRequestMethod())) {
                ByteArrayOutputStream body = new ByteArrayOutputStream();
                byte[] buf = new byte[4096];
                for (int n; (n = ex.getRequestBody().read(buf)) > 0; ) body.write(buf, 0, n);
                form.putAll(parseForm(new String(body.toByteArray(), StandardCharsets.UTF_8)));
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            synchronized (this) {
                reply = route(ex.getRequestMethod(), path, form,
                        auth != null && auth.startsWith("Bearer ") ? tokens.get(auth.substring(7)) : null);
            }
        } catch (HttpError e) {
            code = e.code;
            reply = obj("message", e.getMessage());
        } catch (RuntimeException e) {
            code = 500;
            reply = obj("message", String.valueOf(e));
        }
        byte[] body = (reply == null ? "" : gson.toJson(reply)).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    private static Map<String, String> parseForm(String s) throws IOException {
        Map<String, String> m = new HashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
        return m;
    }

    private Object route(String method, String path, Map<String, String> f, User u) {
        boolean post = method.equals("POST");
        if (post && (path.equals("register") || path.equals("login"))) {
            String email = f.getOrDefault("_email", "").trim(), password = f.getOrDefault("_password", "");
            if (email.isEmpty() || password.isEmpty()) throw new HttpError(400, "Заполни e-mail и пароль");
            return path.equals("register") ? register(email, password) : login(email, password);
        }
        if (post && path.equals("register/vk")) return registerVk(f);
        if (u == null) throw new HttpError(401, "Требуется вход");
        if (u.failing.containsKey(path)) throw new HttpError(u.failing.get(path), "Сервис недоступен");
        Matcher m;
        if (!post && path.equals("general")) return obj("profile", obj("user", user(u)), "intro", intro(u));
        if (!post && path.equals("subjects")) {
            List<Object> l = new ArrayList<>();
            for (JsonElement s : data.getAsJsonArray("subjects")) l.add(subject(s.getAsJsonObject()));
            return l;
        }
        if (!post && path.equals("intro/overview")) return intro(u);
        if (post && (m = match("intro/subjects/(\\d+)", path)) != null) {
            subjectData(id(m));
            u.introSubject = id(m);
            return intro(u);
        }
        if (post && path.equals("intro/usertype")) {
            u.userType = required(f, "user_type");
            return intro(u);
        }
        if (post && path.equals("intro/target")) {
            if (u.introSubject == 0) throw new HttpError(400, "Сначала выбери предмет");
            u.target = Integer.parseInt(required(f, "_target"));
            plan(u, u.introSubject).target = u.target;
            return intro(u);
        }
        if (post && path.equals("intro/finish")) {
            if (u.forecast == -99) throw new HttpError(400, "Вступительный тест не пройден");
            u.introFinished = true;
            return intro(u);
        }
        if (((m = match("ut/(quiz|theme)/(\\d+)/(task|starttime|answer|show_hint|next|result)", path)) != null
                || (m = match("ut/(theme)/(\\d+)/(clear)", path)) != null) && post != m.group(3).equals("task")) {
            return quiz(u, m.group(1).equals("quiz"), Integer.parseInt(m.group(2)), m.group(3), f);
        }
        if ((m = match("profile/subjects/(\\d+)/plan", path)) != null) {
            return post ? rebuild(u, id(m), f) : overview(u, id(m));
        }
        if (!post && (m = match("profile/subjects/(\\d+)/themes", path)) != null) return themes(u, id(m));
        if (!post && (m = match("subjects/(\\d+)/theories", path)) != null) {
            List<Object> l = new ArrayList<>();
            for (JsonElement t : subjectData(id(m)).getAsJsonArray("themes")) {
                JsonObject th = t.getAsJsonObject();
                if (th.has("theory")) l.add(obj("id", th.get("id").getAsInt(), "title", str(th, "name")));
            }
            return obj("themes", l);
        }
        if (!post && (m = match("subjects/(\\d+)/theories/(\\d+)", path)) != null) {
            JsonObject th = theme(Integer.parseInt(m.group(2)));
            if (th == null || !th.has("theory")) throw new HttpError(404, "Теории нет");
            return obj("title", str(th, "name"), "theory", str(th, "theory"));
        }
        if (!post && (m = match("subjects/(\\d+)/variants", path)) != null) {
            return obj("paid", u.paid.contains(id(m)), "variants", subjectData(id(m)).get("variants"));
        }
        if (post && path.equals("user/receipt")) {
            u.receipt.put(required(f, "field"), required(f, "value"));
            return logged(u, path, f);
        }
        if (path.startsWith("payment/")) return payment(u, method, path.substring(8), f);
        if (!post && path.equals("reviews/list")) return obj("reviews", data.get("reviews"));
        if (post && path.equals("poll/review/log")) {
            if ("1".equals(f.get("step"))) u.reviewAnswered = true;
            return logged(u, path, f);
        }
        if (post && path.equals("badges/notify")) {
            u.newBadges.clear();
            return logged(u, path, f);
        }
        if (post && path.equals("notification/close")) {
            u.closedNotifications.add(f.get("name"));
            if ("disable".equals(f.get("type"))) u.assistantOff = true;
            return logged(u, path, f);
        }
        if (post && path.equals("push/token/update")) {
            u.pushToken = required(f, "token");
            return logged(u, path, f);
        }
        if (post && path.equals("push/token/delete")) {
            u.pushToken = null;
            return logged(u, path, f);
        }
        if (post && (path.equals("push/log") || path.equals("poll/review/show"))) return logged(u, path, f);
        throw new HttpError(404, "Нет такого адреса: " + method + " " + path);
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static int id(Matcher m) {
        return Integer.parseInt(m.group(1));
    }

    private static String required(Map<String, String> f, String key) {
        String v = f.get(key);
        if (v == null || v.trim().isEmpty()) throw new HttpError(400, "Заполни поле " + key);
        return v.trim();
    }

    /** Records a logging post in the user's log ("path key=value ..."), the sign left out. */
    private static Object logged(User u, String path, Map<String, String> f) {
        Map<String, String> sorted = new TreeMap<>(f);
        sorted.remove("sign");
        u.log.add(path + (sorted.isEmpty() ? "" : " " + sorted));
        return null;
    }

    // ---- accounts ----

    private Object register(String email, String password) {
        if (users.containsKey(email)) throw new HttpError(409, "Этот e-mail уже занят");
        User u = new User();
        u.id = nextId++;
        u.email = email;
        u.password = password;
        users.put(email, u);
        return token(u);
    }

    private Object login(String email, String password) {
        User u = users.get(email);
        if (u == null || !password.equals(u.password)) throw new HttpError(403, "Неверный e-mail или пароль");
        return token(u);
    }

    private Object registerVk(Map<String, String> f) {
        String vkId = required(f, "user_id");
        required(f, "access_token");
        for (User u : users.values()) {
            if (vkId.equals(u.vkId)) return token(u);
        }
        String email = f.get("email") == null || f.get("email").isEmpty() ? "vk" + vkId + "@vk.com" : f.get("email");
        User u = users.get(email);
        if (u == null) {
            u = new User();
            u.id = nextId++;
            u.email = email;
            users.put(email, u);
        }
        u.vkId = vkId;
        return token(u);
    }

    private Object token(User u) {
        String t = UUID.randomUUID().toString().replace("-", "");
        tokens.put(t, u);
        return obj("token", t);
    }

    // ---- building replies ----

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) m.put((String) kv[i], kv[i + 1]);
        return m;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    private static int num(JsonObject o, String key, int dflt) {
        return o.has(key) ? o.get(key).getAsInt() : dflt;
    }

    private Object user(User u) {
        return obj("id", u.id, "username", u.email.split("@")[0], "email", u.email, "gender", u.gender, "user_type", u.userType);
    }

    private JsonObject subjectData(int id) {
        for (JsonElement s : data.getAsJsonArray("subjects")) {
            if (s.getAsJsonObject().get("id").getAsInt() == id) return s.getAsJsonObject();
        }
        throw new HttpError(404, "Нет предмета " + id);
    }

    private Object subject(JsonObject s) {
        return obj("id", s.get("id").getAsInt(), "sort", s.get("sort").getAsInt(), "theme", subjectTheme(s));
    }

    private Object subjectTheme(JsonObject s) {
        return obj("id", s.get("id").getAsInt(), "name", str(s, "name"), "alias", str(s, "alias"), "ege", s.get("ege").getAsBoolean());
    }

    private Object intro(User u) {
        int step = u.introSubject == 0 ? 1 : u.target == 0 ? 2 : 3;
        return obj("step", step, "finished", u.introFinished,
                "subject", u.introSubject == 0 ? null : subject(subjectData(u.introSubject)),
                "target", u.target, "forecast", u.forecast, "user", user(u));
    }

    private LocalDate nextExam() {
        LocalDate d = MonthDay.parse("--" + str(data, "exam_day")).atYear(LocalDate.now().getYear());
        return d.isAfter(LocalDate.now()) ? d : d.plusYears(1);
    }

    private Plan plan(User u, int subjectId) {
        subjectData(subjectId);
        Plan p = u.plans.get(subjectId);
        if (p == null) {
            p = new Plan();
            p.target = subjectId == u.introSubject && u.target > 0 ? u.target : 70;
            p.exam = nextExam();
            u.plans.put(subjectId, p);
        }
        return p;
    }

    private JsonObject theme(int themeId) {
        for (JsonElement s : data.getAsJsonArray("subjects")) {
            for (JsonElement t : s.getAsJsonObject().getAsJsonArray("themes")) {
                if (t.getAsJsonObject().get("id").getAsInt() == themeId) {
                    JsonObject th = t.getAsJsonObject().deepCopy();
                    th.addProperty("subject", s.getAsJsonObject().get("id").getAsInt());
                    return th;
                }
            }
        }
        return null;
    }

    private JsonObject task(long id) {
        for (JsonElement t : data.getAsJsonArray("tasks")) {
            if (t.getAsJsonObject().get("id").getAsLong() == id) return t.getAsJsonObject();
        }
        throw new IllegalStateException("no task " + id);
    }

    private List<JsonObject> themeTasks(int themeId) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement t : data.getAsJsonArray("tasks")) {
            if (t.getAsJsonObject().get("theme").getAsInt() == themeId) l.add(t.getAsJsonObject());
        }
        return l;
    }

    private Object payment(User u, int subjectId) {
        boolean paid = u.paid.contains(subjectId);
        return obj("paid", paid, "trial", false, "expired", paid ? plan(u, subjectId).exam.format(DAY) : null,
                "subject", subject(subjectData(subjectId)));
    }

    // ---- plan ----

    /** The quests of one unit, or of every unit when unit is null, in order. */
    private List<JsonObject> questData(int subjectId, JsonObject unit) {
        List<JsonObject> l = new ArrayList<>();
        for (JsonElement un : subjectData(subjectId).getAsJsonArray("units")) {
            if (unit != null && un != unit) continue;
            for (JsonElement q : un.getAsJsonObject().getAsJsonArray("quests")) l.add(q.getAsJsonObject());
        }
        return l;
    }

    /** The first quest not passed in unit order; once all are passed, the last one. */
    private JsonObject activeQuest(User u, int subjectId) {
        Set<Integer> passed = plan(u, subjectId).passed;
        List<JsonObject> all = questData(subjectId, null);
        for (JsonObject q : all) if (!passed.contains(q.get("id").getAsInt())) return q;
        return all.get(all.size() - 1);
    }

    /** The unit that holds the active quest. */
    private JsonObject currentUnit(User u, int subjectId) {
        JsonObject active = activeQuest(u, subjectId);
        for (JsonElement un : subjectData(subjectId).getAsJsonArray("units")) {
            if (un.getAsJsonObject().getAsJsonArray("quests").contains(active)) return un.getAsJsonObject();
        }
        throw new IllegalStateException("no unit holds quest " + active);
    }

    /** The quests of a unit (all when null): those before the active one passed, the rest locked. */
    private List<Map<String, Object>> quests(User u, int subjectId, JsonObject unit) {
        Plan p = plan(u, subjectId);
        JsonObject active = activeQuest(u, subjectId);
        List<Map<String, Object>> l = new ArrayList<>();
        for (JsonObject q : questData(subjectId, unit)) {
            int id = q.get("id").getAsInt();
            String status = q == active ? "active" : p.passed.contains(id) ? "passed" : "locked";
            JsonObject th = theme(id);
            l.add(obj("id", id, "name", str(q, "name"), "status", status, "pass_score", q.get("pass_score").getAsInt(),
                    "high_score", p.highScores.getOrDefault(id, 0), "try_count", p.tries.getOrDefault(id, 0),
                    "has_theory", th != null && th.has("theory")));
        }
        return l;
    }

    /** Dated items: the entrance test, one per quest of every unit spread evenly up to the exam date, then the exam. */
    private List<Object> planItems(User u, int subjectId) {
        Plan p = plan(u, subjectId);
        List<Map<String, Object>> quests = quests(u, subjectId, null);
        List<Object> items = new ArrayList<>();
        items.add(obj("type_id", 1, "title", "Вступительный тест", "status",
                subjectId != u.introSubject || u.forecast != -99 ? "passed" : "active"));
        long days = Math.max(ChronoUnit.DAYS.between(p.start, p.exam), quests.size() + 1);
        List<JsonObject> qd = questData(subjectId, null);
        for (int i = 0; i < quests.size(); i++) {
            Map<String, Object> q = quests.get(i);
            boolean control = qd.get(i).has("control");
            items.add(obj("type_id", control ? 6 : 2, "title", q.get("name"),
                    "due_date", p.start.plusDays(days * (i + 1) / (quests.size() + 1)).format(DAY), "status", q.get("status")));
        }
        items.add(obj("type_id", 7, "title", subjectData(subjectId).get("ege").getAsBoolean() ? "ЕГЭ" : "ОГЭ",
                "due_date", p.exam.format(DAY), "status", "locked"));
        return items;
    }

    private Object overview(User u, int subjectId) {
        JsonObject s = subjectData(subjectId);
        Plan p = plan(u, subjectId);
        JsonObject unit = currentUnit(u, subjectId);
        List<Map<String, Object>> quests = quests(u, subjectId, unit);
        int passed = 0;
        for (Map<String, Object> q : quests) if (q.get("status").equals("passed")) passed++;
        boolean paid = u.paid.contains(subjectId);
        List<Object> notes = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("notifications")) {
            JsonObject n = e.getAsJsonObject();
            String show = str(n, "show");
            boolean due = show.equals("unpaid") ? !paid : show.equals("passed") && p.passed.size() > 0;
            if (due && !u.assistantOff && !u.closedNotifications.contains(str(n, "name"))) {
                Map<String, Object> m = new LinkedHashMap<>();
                for (String k : n.keySet()) if (!k.equals("show")) m.put(k, str(n, k));
                notes.add(m);
            }
        }
        List<Object> newBadges = new ArrayList<>(u.newBadges);
        return obj("theme", subjectTheme(s), "current_unit_name", str(unit, "name"),
                "plan_target", p.target, "plan", planItems(u, subjectId), "plan_due_date", p.exam.format(DAY),
                "unitThemes", quests, "unit_type_id", num(unit, "type_id", 1), "payment", payment(u, subjectId),
                "intro", intro(u), "unit_quest_total", quests.size(),
                "unit_quest_passed", passed,
                "review_dialog_need_to_show", !u.reviewAnswered && u.questsPassed >= num(data, "review_after_quests", 1),
                "new_badges", newBadges, "notifications", notes,
                "notify", String.format(str(data, "notify"), ChronoUnit.DAYS.between(LocalDate.now(), p.exam)));
    }

    private Object rebuild(User u, int subjectId, Map<String, String> f) {
        Plan p = plan(u, subjectId);
        int target = Integer.parseInt(required(f, "_target"));
        if (target < 0 || target > 100) throw new HttpError(400, "Цель от 0 до 100");
        String date = required(f, "_date");
        LocalDate exam;
        try {
            exam = LocalDate.parse(date, DAY);
        } catch (RuntimeException e) {
            throw new HttpError(400, "Неверная дата " + date);
        }
        if (!exam.isAfter(LocalDate.now())) throw new HttpError(400, "Дата экзамена уже прошла");
        p.target = target;
        p.exam = exam;
        p.start = LocalDate.now();
        return planItems(u, subjectId);
    }

    // ---- themes ----

    private int trialLeft(User u, JsonObject th) {
        int id = th.get("id").getAsInt();
        return Math.max(0, num(th, "trial", 0) - u.trialUsed.getOrDefault(id, new HashSet<>()).size());
    }

    /** Themes tried by the user sort into good (at least half right) and bad; the rest are unsorted. */
    private Object themes(User u, int subjectId) {
        List<Object> good = new ArrayList<>(), bad = new ArrayList<>(), unsorted = new ArrayList<>();
        for (JsonElement e : subjectData(subjectId).getAsJsonArray("themes")) {
            JsonObject th = e.getAsJsonObject();
            List<JsonObject> tasks = themeTasks(th.get("id").getAsInt());
            int answered = 0, correct = 0;
            for (JsonObject t : tasks) {
                Boolean a = u.answers.get(t.get("id").getAsLong());
                if (a != null) answered++;
                if (Boolean.TRUE.equals(a)) correct++;
            }
            (answered == 0 ? unsorted : 2 * correct >= answered ? good : bad).add(obj("id", th.get("id").getAsInt(),
                    "name", str(th, "name"), "level", tasks.isEmpty() ? 0 : 100 * correct / tasks.size(),
                    "task_total", tasks.size(), "task_correct", correct, "has_theory", th.has("theory"),
                    "trial_tasks_expired", trialLeft(u, th)));
        }
        return obj("themes", obj("good", good, "bad", bad, "unsorted", unsorted), "payment", payment(u, subjectId));
    }

    // ---- quizzes ----

    private Object quiz(User u, boolean plan, int id, String action, Map<String, String> f) {
        String key = (plan ? "quiz/" : "theme/") + id;
        Session s = u.sessions.get(key);
        if (action.equals("task")) {
            s = openSession(u, plan, id, s);
            u.sessions.put(key, s);
            return quizStep(u, s);
        }
        if (action.equals("result") && s == null && u.lastResults.containsKey(key)) return u.lastResults.get(key);
        if (action.equals("clear")) {
            u.sessions.remove(key);
            return null;
        }
        if (s == null) throw new HttpError(400, "Задание не открыто");
        int i = s.step;
        switch (action) {
            case "starttime":
                u.controlTutorShowed = true;
                return null;
            case "answer":
                if (!s.done[i]) {
                    String given = required(f, "answer");
                    boolean right = norm(given).equals(norm(str(s.tasks.get(i), "answer")));
                    if (!right) s.triesLeft[i]--;
                    if (right || s.triesLeft[i] <= 0 || Boolean.parseBoolean(f.get("oot"))) finishTask(u, s, i, right);
                }
                return obj("correct", s.correct[i], "answer", s.done[i] ? str(s.tasks.get(i), "answer") : null);
            case "show_hint":
                if (!s.done[i]) finishTask(u, s, i, false);
                return obj("correct", s.correct[i], "answer", str(s.tasks.get(i), "answer"));
            case "next":
                if (s.step >= s.tasks.size() - 1) throw new HttpError(400, "Это последнее задание");
                s.step++;
                return null;
            default:
                // A quiz ends with its result, which stays readable; a theme runs on until clear.
                Object r = result(u, s, id);
                if (plan) {
                    u.sessions.remove(key);
                    u.lastResults.put(key, r);
                }
                return r;
        }
    }

    private static String norm(String s) {
        // Letter case is kept: a stress task's answer marks the stressed vowel as a capital.
        return s.trim().replace(',', '.').replace(" ", "");
    }

    private Session openSession(User u, boolean plan, int id, Session s) {
        if (plan && id == u.introSubject && u.forecast == -99) {
            if (s != null) return s;
            s = new Session();
            s.type = "start";
            for (JsonElement e : subjectData(id).getAsJsonArray("entrance")) s.tasks.add(e.getAsJsonObject());
        } else if (plan) {
            if (!u.paid.contains(id)) throw new HttpError(403, "Доступ к плану не оплачен");
            JsonObject active = activeQuest(u, id);
            if (s != null && s.source == active) return s;
            s = new Session();
            s.type = active.has("control") ? "unit_control" : "unit";
            s.source = active;
            for (JsonElement t : active.getAsJsonArray("tasks")) s.tasks.add(task(t.getAsLong()));
        } else {
            JsonObject th = theme(id);
            if (th == null) throw new HttpError(404, "Нет темы " + id);
            if (!u.paid.contains(th.get("subject").getAsInt()) && trialLeft(u, th) == 0 && (s == null || !s.done[s.step])) {
                throw new HttpError(403, "Пробные задачи по теме закончились");
            }
            if (s != null) return s;
            s = new Session();
            s.type = "theme";
            s.source = th;
            s.tasks = themeTasks(id);
            if (!u.paid.contains(th.get("subject").getAsInt())) {
                // An unpaid subject's session holds only the free tasks left.
                Set<Long> used = u.trialUsed.getOrDefault(id, new HashSet<>());
                s.tasks.removeIf(t -> used.contains(t.get("id").getAsLong()));
                s.tasks = new ArrayList<>(s.tasks.subList(0, Math.min(s.tasks.size(), trialLeft(u, th))));
            }
        }
        s.subjectId = plan ? id : s.source.get("subject").getAsInt();
        int n = s.tasks.size();
        s.triesLeft = new int[n];
        for (int i = 0; i < n; i++) {
            s.triesLeft[i] = s.type.equals("start") || s.type.equals("unit_control") ? 1 : num(s.source, "tries", 2);
        }
        s.done = new boolean[n];
        s.correct = new boolean[n];
        return s;
    }

    private void finishTask(User u, Session s, int i, boolean right) {
        s.done[i] = true;
        s.correct[i] = right;
        if (s.type.equals("start")) return;
        long taskId = s.tasks.get(i).get("id").getAsLong();
        u.answers.put(taskId, right);
        if (!u.paid.contains(s.subjectId)) {
            u.trialUsed.computeIfAbsent(s.tasks.get(i).get("theme").getAsInt(), k -> new HashSet<>()).add(taskId);
        }
    }

    private Object quizStep(User u, Session s) {
        int i = s.step;
        JsonObject t = s.tasks.get(i);
        Map<String, Object> task = obj("hint_showed", s.done[i] && !s.correct[i], "answer", s.done[i] ? str(t, "answer") : null,
                "answer_format", str(t, "format"), "try_count", s.triesLeft[i], "is_digits_answer", t.has("digits"),
                "audio_id", t.has("audio") ? t.get("audio").getAsInt() : 0);
        return obj("task", task, "step", i, "total", s.tasks.size(),
                "solution_html", str(t, "solution") == null ? null : "<p>" + str(t, "solution") + "</p>",
                "quiz_type", s.type, "control_tutor_showed", u.controlTutorShowed, "task_html", "<p>" + str(t, "text") + "</p>");
    }

    private Object result(User u, Session s, int id) {
        int n = s.tasks.size(), right = 0, done = 0;
        for (int i = 0; i < n; i++) {
            if (s.done[i]) done++;
            if (s.correct[i]) right++;
        }
        int percent = n == 0 ? 0 : 100 * right / n;
        if (s.type.equals("start")) {
            int level = -1, forecast = 0;
            float ratio = 0;
            if (done == n) {
                level = 1 + 7 * right / n;
                forecast = Math.min(100, 16 + 10 * level);
                ratio = Math.round(100f * Math.max(0, u.target - forecast) / forecast) / 100f;
            }
            u.forecast = forecast;
            return obj("l", level, "m", forecast, "r", ratio);
        }
        if (s.type.equals("theme")) return obj("title", "Тема «" + str(s.source, "name") + "»: верно " + right + " из " + n);
        Plan p = plan(u, id);
        int questId = s.source.get("id").getAsInt();
        int pass = s.source.get("pass_score").getAsInt();
        p.tries.merge(questId, 1, Integer::sum);
        p.highScores.merge(questId, percent, Math::max);
        if (percent >= pass && p.passed.add(questId)) {
            u.questsPassed++;
            u.closedNotifications.remove("next_quest");
            for (JsonElement e : data.getAsJsonArray("badges")) {
                JsonObject b = e.getAsJsonObject();
                if (b.get("quests").getAsInt() == u.questsPassed) {
                    JsonObject badge = b.deepCopy();
                    badge.remove("quests");
                    u.newBadges.add(badge);
                }
            }
        }
        return obj("title", "Квест «" + str(s.source, "name") + "»", "score", percent, "current_pass_score", pass,
                "percentage", obj("percent", percent));
    }

    // ---- payment ----

    private JsonObject tariff(int tariffId, int periodId) {
        for (JsonElement e : data.getAsJsonArray("tariffs")) {
            JsonObject t = e.getAsJsonObject();
            if (t.get("tariff_id").getAsInt() == tariffId && t.get("period_id").getAsInt() == periodId) return t;
        }
        throw new HttpError(400, "Нет такого тарифа");
    }

    /** Percent off for a promo code from the data or another user's referral code; 0 when unknown. */
    private int promoPercent(User u, String code) {
        if (code == null || code.trim().isEmpty()) return 0;
        for (JsonElement e : data.getAsJsonArray("promocodes")) {
            if (str(e.getAsJsonObject(), "code").equalsIgnoreCase(code.trim())) return num(e.getAsJsonObject(), "percent", 0);
        }
        User owner = refOwner(code.trim());
        return owner != null && owner != u ? num(data.getAsJsonObject("referral"), "percent", 0) : 0;
    }

    private User refOwner(String code) {
        for (User o : users.values()) if (refCode(o).equalsIgnoreCase(code)) return o;
        return null;
    }

    private static String refCode(User u) {
        return "REF" + u.id;
    }

    private Object payment(User u, String method, String path, Map<String, String> f) {
        boolean post = method.equals("POST");
        if (!post && path.equals("tariffs")) return data.get("tariffs");
        if (!post && path.equals("bonus")) {
            // A friend counts once their order with the code is paid.
            int friends = 0;
            for (Map.Entry<User, List<Integer>> r : u.referrals.entrySet()) {
                if (r.getKey().paid.containsAll(r.getValue())) friends++;
            }
            return obj("ref_code", refCode(u), "bonus", friends * num(data.getAsJsonObject("referral"), "bonus", 0));
        }
        if (post && path.equals("subjects")) {
            tariff(Integer.parseInt(required(f, "tariff_id")), Integer.parseInt(required(f, "period_id")));
            Map<Integer, Object> m = new TreeMap<>();
            for (JsonElement e : data.getAsJsonArray("subjects")) {
                int id = e.getAsJsonObject().get("id").getAsInt();
                m.put(id, payment(u, id));
            }
            return m;
        }
        if (post && path.equals("promocode")) {
            tariff(Integer.parseInt(required(f, "tId")), Integer.parseInt(required(f, "pId")));
            int percent = promoPercent(u, f.get("code"));
            return obj("success", percent > 0, "message", percent > 0 ? "Скидка " + percent + "%" : "Промокод не найден");
        }
        if (post && path.equals("order")) {
            JsonObject t = tariff(Integer.parseInt(required(f, "tariff")), Integer.parseInt(required(f, "period")));
            if (!str(t, "hash").equals(f.get("hash"))) throw new HttpError(400, "Неверный тариф");
            String type = required(f, "type");
            List<Integer> subjects = new ArrayList<>();
            for (String sid : required(f, "subjects").split("[ ,]+")) {
                subjectData(Integer.parseInt(sid));
                subjects.add(Integer.parseInt(sid));
            }
            int percent = promoPercent(u, f.get("promocode"));
            int gmv = t.get("price").getAsInt() * subjects.size() * (100 - percent) / 100;
            User owner = f.get("promocode") == null ? null : refOwner(f.get("promocode").trim());
            if (owner != null && owner != u) owner.referrals.put(u, subjects);
            Map<String, Object> order = obj("external_id", u.id + "-" + (u.orders.size() + 1), "payment_type", type,
                    "gmv", gmv, "user", user(u), "subjects", subjects);
            u.orders.add(order);
            return order;
        }
        throw new HttpError(404, "Нет такого адреса: " + method + " payment/" + path);
    }
}
