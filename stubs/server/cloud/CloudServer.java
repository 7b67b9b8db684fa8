/*
 * Replacement for the vendor's cloud server, which cannot be had: a small HTTP server that
 * answers every command the app sends (see ../shared/cloud-protocol.md) from what it is sent and
 * what it holds. Accounts, contacts, profiles and records live in memory while it runs; the
 * registration keys, the current version, the announcement and any starting accounts come from
 * stubs/cloud.json. Run on its own: java cloud.CloudServer [port] [data file].
 */
package cloud;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Answers the app's JSON commands over HTTP from in-memory accounts. handle reads each request
 * body and passes it to answer, which switches on its Command code and returns a JSON object whose
 * Status code gives the outcome; an unknown command, or any exception while parsing or answering,
 * becomes Status 0xFFFF. The constructor loads the data file and runs its starting accounts and
 * readings through create and store. They therefore get serial numbers and derived fields the same
 * way as later registrations and uploads. store derives each reading's level, score and heart
 * status from the pressures and ECG rows. answer is synchronized, so the account map and the
 * record and contact counters change under one lock. start must run before stop, which uses the
 * server that start made.
 */
public class CloudServer {
    static final String[] PROFILE = {"user_name", "user_age", "user_sex", "user_blood",
            "user_body_height", "user_body_weight", "user_address"};
    static final int[][] LEVELS = {{120, 80}, {130, 85}, {140, 90}, {160, 100}, {180, 110}};

    public final JSONObject data;
    final Map<String, Account> accounts = new LinkedHashMap<>();
    int nextRecord = 1, nextContact = 1;
    HttpServer http;

    static class Account {
        String account, password;
        int sn;
        JSONObject profile = new JSONObject();
        JSONArray contacts = new JSONArray();
        List<JSONObject> records = new ArrayList<>();
    }

    public CloudServer(String dataFile) throws IOException, JSONException {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        JSONArray given = data.optJSONArray("accounts");
        for (int i = 0; given != null && i < given.length(); i++) {
            JSONObject a = given.getJSONObject(i);
            Account acc = create(a.getString("account"), md5(a.getString("password")));
            JSONArray records = a.optJSONArray("records");
            for (int r = 0; records != null && r < records.length(); r++) {
                JSONObject rec = records.getJSONObject(r);
                store(acc, rec.getInt("high_pressure"), rec.getInt("low_pressure"), rec.getInt("heartbeat"),
                        rec.getJSONArray("ecg"), rec.getString("upload_time"));
            }
        }
    }

    /** Starts on 127.0.0.1 at the given port (0 takes a free one) and returns the app's base URL. */
    public String start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) throws Exception {
        CloudServer server = new CloudServer(args.length > 1 ? args[1] : "stubs/cloud.json");
        System.out.println("server.url=" + server.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080));
    }

    void handle(HttpExchange ex) throws IOException {
        JSONObject reply;
        try {
            reply = answer(new JSONObject(new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8)));
        } catch (Exception e) {
            reply = status("0xFFFF");
        }
        byte[] body = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    synchronized JSONObject answer(JSONObject req) throws JSONException {
        JSONArray cond = req.optJSONArray("Condition");
        JSONObject par = req.optJSONObject("Parameter");
        Account acc = cond != null ? accounts.get(cond.optString(0)) : null;
        switch (req.getString("Command")) {
            case "0x0014":
                return status("0xFF12").put("url", data.getString("url")).put("version", data.getString("version"));
            case "0x0005":
                return status("0xFF17").put("data", data.getJSONObject("announcement"));
            case "0x0010":
                if (Float.parseFloat(par.getString("Condition1")) < Float.parseFloat(data.getString("minVersion")))
                    return status("0xFF29");
                if (acc == null || !acc.password.equals(cond.getString(1)))
                    return status("0xFF21");
                return status("0xFFF2").put("client_sn", String.valueOf(acc.sn)).put("docCheck", false)
                        .put("report", acc.records.isEmpty() ? new JSONArray() : last(acc));
            case "0x0006":
                return status(isKey(req.getString("Condition")) ? "0xFF15" : "0xFF49");
            case "0x0016":
                return status(acc == null ? "0xFF19" : "0xFF57");
            case "0x0019":
                if (!isKey(par.getString("Condition3")))
                    return status("0xFF41");
                if (accounts.containsKey(par.getString("Condition1")))
                    return status("0xFF43");
                create(par.getString("Condition1"), par.getString("Condition2"));
                return status("0xFF42");
            case "0x0011":
                return acc == null ? status("0xFF23") : status("0xFFF4").put("Parameter", acc.contacts);
            case "0x0003":
                acc = accounts.get(par.getString("Condition1"));
                if (acc == null)
                    return status("0xFF24");
                acc.contacts.put(new JSONObject().put("id", String.valueOf(nextContact++))
                        .put("username", par.getString("Condition3")).put("mail", par.getString("Condition2"))
                        .put("lan", par.getString("Condition4")));
                return status("0xFFF5").put("Parameter", acc.contacts);
            case "0x0030":
                acc = accounts.get(par.getString("Condition1"));
                for (int i = 0; acc != null && i < acc.contacts.length(); i++) {
                    if (acc.contacts.getJSONObject(i).getString("id").equals(par.getString("Condition2"))) {
                        acc.contacts.remove(i);
                        return status("0xFFF6").put("Parameter", acc.contacts);
                    }
                }
                return status("0xFF25");
            case "0x0017": {
                if (acc == null || acc.records.isEmpty())
                    return status("0xFF59");
                JSONArray dates = new JSONArray();
                for (JSONObject r : acc.records)
                    dates.put(r.getString("upload_time"));
                return status("0xFF58").put("data", dates);
            }
            case "0x0008": {
                JSONArray rows = new JSONArray();
                for (int i = 0; acc != null && i < acc.records.size(); i++) {
                    JSONObject r = acc.records.get(i);
                    if (r.getString("upload_time").startsWith(cond.getString(1) + "-")) {
                        JSONObject row = new JSONObject(r.toString());
                        row.remove("ecg");
                        rows.put(row);
                    }
                }
                return rows.length() == 0 ? status("0xFF28") : status("0xFFF7").put("Parameter", rows);
            }
            case "0x0009": {
                JSONObject r = record(cond.getString(0));
                return r == null ? status("0xFF36") : status("0xFF18").put("data", new JSONObject().put("ecg", r.getJSONArray("ecg")));
            }
            case "0x0015": {
                JSONObject r = record(cond.getString(0));
                if (r == null)
                    return status("0xFF38");
                JSONArray items = new JSONArray().put(String.valueOf(r.getInt("symptoms_state_id") + 1));
                String heart = r.getString("Heart_Status");
                if (!heart.equals("V1_0"))
                    items.put(String.valueOf(6 + Integer.parseInt(heart.substring(3))));
                return status("0xFF13").put("Parameter", items);
            }
            case "0x0013":
                if (acc == null)
                    return status("0xFF31");
                return status("0xFFF8").put("Parameter", acc.profile.length() == 0 ? (Object) false : acc.profile);
            case "0x0021": {
                String column = par.getString("Condition1");
                if (acc == null || !java.util.Arrays.asList(PROFILE).contains(column))
                    return status("0xFF32");
                for (String field : PROFILE)
                    if (!acc.profile.has(field))
                        acc.profile.put(field, "");
                acc.profile.put(column, par.getString("Condition2"));
                return status("0xFFF9").put("Parameter", acc.profile);
            }
            case "0x0004": {
                if (acc == null)
                    return status("0xFF22");
                int previous = acc.records.isEmpty() ? -1 : last(acc).getInt("score");
                JSONObject r = store(acc, par.getInt("Condition1"), par.getInt("Condition2"), par.getInt("Condition3"),
                        par.getJSONArray("Condition4"), now());
                boolean filled = true;
                for (String field : PROFILE)
                    filled &= acc.profile.optString(field).length() > 0;
                JSONObject reply = new JSONObject(r.toString());
                reply.remove("ecg");
                reply.put("Time", r.getString("upload_time"))
                        .put("compare_score", String.valueOf(previous < 0 ? 0 : r.getInt("score") - previous))
                        .put("userInfoStatus", filled ? "1" : "0");
                return status("0xFFF3").put("Parameter", reply);
            }
        }
        return status("0xFFFF");
    }

    /** Stores one reading with the fields the app reads back, derived by the rules of cloud-protocol.md. */
    JSONObject store(Account acc, int sys, int dia, int pulse, JSONArray ecg, String time) throws JSONException {
        int level = 0;
        while (level < LEVELS.length && (sys >= LEVELS[level][0] || dia >= LEVELS[level][1]))
            level++;
        boolean arrhythmia = false, infarction = false;
        for (int i = 0; i < ecg.length(); i++) {
            String[] v = ecg.getString(i).trim().split("\\s+");
            arrhythmia |= Float.parseFloat(v[1]) > 25;
            infarction |= Float.parseFloat(v[3]) < 100 || Float.parseFloat(v[3]) > 300;
        }
        String diff = sys - dia > 60 ? "bp_Diff_High" : sys - dia < 30 ? "bp_Diff_Low" : "";
        JSONObject r = new JSONObject().put("id", String.valueOf(nextRecord++)).put("upload_time", time)
                .put("score", 40 * level + (arrhythmia ? 50 : 0) + (infarction ? 50 : 0))
                .put("high_pressure", sys).put("low_pressure", dia).put("heartbeat", pulse)
                .put("symptoms_state", "n_g_" + level).put("symptoms_state_id", level).put("pulse_disserence", diff)
                .put("Heart_Status", "V1_" + (arrhythmia && infarction ? 3 : infarction ? 2 : arrhythmia ? 1 : 0))
                .put("ecg", ecg);
        acc.records.add(r);
        return r;
    }

    Account create(String account, String passwordMd5) {
        Account acc = new Account();
        acc.account = account;
        acc.password = passwordMd5;
        acc.sn = accounts.size() + 1;
        accounts.put(account, acc);
        return acc;
    }

    JSONObject record(String id) throws JSONException {
        for (Account acc : accounts.values())
            for (JSONObject r : acc.records)
                if (r.getString("id").equals(id))
                    return r;
        return null;
    }

    boolean isKey(String key) throws JSONException {
        JSONArray keys = data.getJSONArray("keys");
        for (int i = 0; i < keys.length(); i++)
            if (keys.getString(i).equals(key))
                return true;
        return false;
    }

    static JSONObject last(Account acc) {
        return acc.records.get(acc.records.size() - 1);
    }

    static JSONObject status(String code) {
        return new JSONObject(java.util.Collections.singletonMap("Status", code));
    }

    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    static String md5(String s) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; )
            out.write(buf, 0, n);
        return out.toByteArray();
    }
}
