// Stand-in for the school's server, which can't be had. It answers every path the app calls
// on port 80 of the address that stubs/hosts gives the app's host names
// (127.0.0.1), from an in-memory store seeded from stubs/server/seed.json. JDK HttpServer and Gson only.
package schoolserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;

public class SchoolServer {
    public static final String HOST = "http://api.school-portal.example";
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final String STOP_KEY = "schoolserver.stop";
    private static SchoolServer instance;

    private Runnable stop;

    private final JsonObject store;
    private final Path uploads;
    private int nextId;

    /**
     * Starts the server once per class loader; later calls return the running one. Robolectric loads
     * this class once for each of its sandboxes in a JVM, so the port is handed to the loader that
     * calls last: the other one stops serving and keeps its store until it is called again.
     */
    public static synchronized SchoolServer start() {
        Object serving = System.getProperties().get(STOP_KEY);
        if (instance != null && serving == instance.stop) {
            return instance;
        }
        if (serving != null) {
            ((Runnable) serving).run();
        }
        System.setProperty("java.awt.headless", "true");
        try {
            SchoolServer server = instance != null ? instance : new SchoolServer(Paths.get("stubs/server/seed.json"));
            HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("api.school-portal.example"), 80), 0);
            http.createContext("/", server::serve);
            http.setExecutor(Executors.newCachedThreadPool(r -> {
                Thread t = new Thread(r, "school-server");
                t.setDaemon(true);
                return t;
            }));
            http.start();
            server.stop = () -> http.stop(0);
            System.getProperties().put(STOP_KEY, server.stop);
            instance = server;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return instance;
    }

    public static synchronized SchoolServer get() {
        return instance;
    }

    public static void main(String[] args) throws InterruptedException {
        start();
        System.out.println("school server on port 80");
        Thread.currentThread().join();
    }

    private SchoolServer(Path seed) throws IOException {
        store = JsonParser.parseString(Files.readString(seed)).getAsJsonObject();
        uploads = Files.createTempDirectory("school-uploads");
        nextId = maxId(store) + 1;
        for (JsonObject post : all("posts")) {
            JsonArray imgList = new JsonArray();
            for (JsonElement name : post.getAsJsonArray("images")) {
                imgList.add(HOST + "/img/smallPic/" + name.getAsString() + ".png");
            }
            post.remove("images");
            post.add("imgList", imgList);
        }
    }

    /** A copy of one of the store's collections (users, posts, comments, reviews, replies, messages,
     *  conversations, attendance, grads, spending, feedback, devices ...), for tests to look into. */
    public synchronized List<JsonObject> list(String name) {
        List<JsonObject> copy = new ArrayList<>();
        for (JsonObject o : all(name)) {
            copy.add(o.deepCopy());
        }
        return copy;
    }

    // ---- HTTP ----

    private static final class Reply {
        final int status;
        final String type;
        final byte[] body;

        Reply(int status, String type, byte[] body) {
            this.status = status;
            this.type = type;
            this.body = body;
        }
    }

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().trim();
            byte[] body = ex.getRequestBody().readAllBytes();
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            Map<String, String> fileNames = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                parseMultipart(body, type, p, files, fileNames);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), p);
            }
            Reply r;
            synchronized (this) {
                r = route(path, p, files, fileNames);
            }
            ex.getResponseHeaders().set("Content-Type", r.type);
            ex.sendResponseHeaders(r.status, r.body.length == 0 ? -1 : r.body.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(r.body);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            ex.sendResponseHeaders(500, -1);
        } finally {
            ex.close();
        }
    }

    private static void parseForm(String s, Map<String, String> p) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
    }

    private static final Pattern NAME = Pattern.compile("(?i)(?:^|[;\\s])name=\"([^\"]*)\"");
    private static final Pattern FILENAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");

    /** multipart/form-data: text parts go to p, file parts to files (with their names in fileNames). */
    private static void parseMultipart(byte[] body, String type, Map<String, String> p,
                                       Map<String, byte[]> files, Map<String, String> fileNames) {
        Matcher b = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?").matcher(type);
        if (!b.find()) {
            return;
        }
        byte[] delim = ("--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        byte[] next = ("\r\n--" + b.group(1)).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 >= body.length || (body[start] == '-' && body[start + 1] == '-')) {
                return;
            }
            start += 2;
            int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            int end = headerEnd < 0 ? -1 : indexOf(body, next, headerEnd + 4);
            if (end < 0) {
                return;
            }
            String headers = new String(body, start, headerEnd - start, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headerEnd + 4, end);
            Matcher n = NAME.matcher(headers);
            if (n.find()) {
                Matcher f = FILENAME.matcher(headers);
                if (f.find()) {
                    files.put(n.group(1), data);
                    fileNames.put(n.group(1), f.group(1));
                } else {
                    p.put(n.group(1), new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = end + 2;
        }
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static Reply json(JsonElement e) {
        return new Reply(200, "application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply state(String state, Object message) {
        JsonObject o = new JsonObject();
        o.addProperty("state", state);
        if (message instanceof Boolean) {
            o.addProperty("message", (Boolean) message);
        } else {
            o.addProperty("message", String.valueOf(message));
        }
        return json(o);
    }

    private static Reply notFound() {
        return new Reply(404, "text/plain; charset=utf-8", "404 Not Found".getBytes(StandardCharsets.UTF_8));
    }

    private Reply route(String path, Map<String, String> p, Map<String, byte[]> files,
                        Map<String, String> fileNames) throws IOException {
        switch (path) {
            case "/api/go/Get_tkd_Login": return login(p);
            case "/api/dz/Get_tkd_Using": return using(p);
            case "/api/dz/Get_tkd_Version": return version(p);
            case "/api/dz/Get_Com_list": return posts(p, null);
            case "/api/dz/Get_Com_listMy": return posts(p, or(p.get("uAccount"), p.get("uName")));
            case "/api/dz/Get_Com_Del": return deletePost(p);
            case "/api/dz/Get_Com_Comment": return comments(p, "comments", "post");
            case "/api/dz/Put_Com_Comment": return addComment(p, "comments", "post", "posts");
            case "/api/dz/Put_Com_CommentDel": return deleteComment(p);
            case "/api/dz/Get_Class_list": return reviews(p, null);
            case "/api/dz/Get_Class_listMy": return reviews(p, or(p.get("uAccount"), p.get("uName")));
            case "/api/dz/Get_ClassCmmInfo": return reviewInfo(p);
            case "/api/dz/Get_ClassCmm_Reply": return comments(p, "replies", "review");
            case "/api/dz/Put_CmmReply_Comment": return addComment(p, "replies", "review", "reviews");
            case "/api/dz/Put_CmmReply_CommentDel": return deleteOwn(p, "replies");
            case "/api/dz/Get_MsgList": return messageList(p);
            case "/api/dz/Get_Msg_info": return messageInfo(p);
            case "/api/dz/Put_Msg_Send": return sendMessage(p);
            case "/api/tkd/Get_tkd_StuMail": return contacts(p);
            case "/api/tkd/Get_tkd_StuGrads": return grads(p);
            case "/api/tkd/Get_tkd_StuAttendanceLast": return lastAttendance(p);
            case "/api/tkd/Get_tkd_StuAttendance": return attendance(p);
            case "/api/tkd/Get_tkd_StuConsumerRecords": return spending(p);
            case "/api/tkd/Get_StuSchool": return school(p);
            case "/api/tkd/Put_QRcode": return checkIn(p);
            case "/api/dz/Put_FeedBack": return feedback(p);
            case "/api/dz/Put_tkd_PwdEdit": return editPassword(p);
            case "/api/go/Put_ForgetPwd": return forgetPassword(p);
            case "/api/dz/Get_tkd_UserDetail": return userDetail(p);
            case "/api/dz/Put_tkd_ImgFile": return uploadFace(p, files, fileNames);
            case "/api/dz/Put_ArtCreate": return createPost(p, files, fileNames);
            default: break;
        }
        if (path.startsWith("/img/")) {
            return image(path.substring("/img/".length()));
        }
        if (path.startsWith("/upload/")) {
            return uploaded(path.substring("/upload/".length()));
        }
        if (path.startsWith("/home/Get_MsgNoticeInfo/")) {
            return messagePage(path.substring("/home/Get_MsgNoticeInfo/".length()), 4);
        }
        if (path.startsWith("/home/Get_MsgInfo/")) {
            return messagePage(path.substring("/home/Get_MsgInfo/".length()), 0);
        }
        return notFound();
    }

    // ---- store helpers ----

    private List<JsonObject> all(String name) {
        List<JsonObject> out = new ArrayList<>();
        if (!store.has(name)) {
            store.add(name, new JsonArray());
        }
        for (JsonElement e : store.getAsJsonArray(name)) {
            out.add(e.getAsJsonObject());
        }
        return out;
    }

    private List<JsonObject> where(String name, Predicate<JsonObject> test) {
        List<JsonObject> out = new ArrayList<>();
        for (JsonObject o : all(name)) {
            if (test.test(o)) {
                out.add(o);
            }
        }
        return out;
    }

    private JsonObject find(String name, String key, String value) {
        for (JsonObject o : all(name)) {
            if (o.has(key) && o.get(key).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    /** Newest first: new entries go to the front. */
    private void addFirst(String name, JsonObject o) {
        all(name);
        JsonArray old = store.getAsJsonArray(name);
        JsonArray fresh = new JsonArray();
        fresh.add(o);
        fresh.addAll(old);
        store.add(name, fresh);
    }

    private void remove(String name, JsonObject o) {
        store.getAsJsonArray(name).remove(o);
    }

    private static int maxId(JsonElement e) {
        int max = 0;
        if (e.isJsonObject()) {
            for (Map.Entry<String, JsonElement> entry : e.getAsJsonObject().entrySet()) {
                JsonElement v = entry.getValue();
                if (entry.getKey().equals("dzID") && v.isJsonPrimitive() && v.getAsJsonPrimitive().isNumber()) {
                    max = Math.max(max, v.getAsInt());
                }
                max = Math.max(max, maxId(v));
            }
        } else if (e.isJsonArray()) {
            for (JsonElement v : e.getAsJsonArray()) {
                max = Math.max(max, maxId(v));
            }
        }
        return max;
    }

    private static String or(String a, String b) {
        return a == null || a.isEmpty() ? b : a;
    }

    private static String str(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : "";
    }

    private static String now() {
        return LocalDateTime.now().format(TIME);
    }

    private JsonObject user(String uName) {
        return uName == null ? null : find("users", "uName", uName);
    }

    private static String face(JsonObject u) {
        return u.has("FaceImage") ? str(u, "FaceImage") : HOST + "/img/" + str(u, "face") + ".png";
    }

    private JsonObject author(String uName) {
        JsonObject u = user(uName);
        JsonObject a = new JsonObject();
        a.addProperty("uName", uName);
        a.addProperty("NickName", u == null ? uName : str(u, "NickName"));
        a.addProperty("FaceImage", u == null ? "" : face(u));
        return a;
    }

    private static int intParam(Map<String, String> p, String key, int fallback) {
        try {
            return Integer.parseInt(p.get(key).trim());
        } catch (RuntimeException e) {
            return fallback;
        }
    }

    private static <T> List<T> pageOf(List<T> items, Map<String, String> p) {
        int size = Math.max(1, intParam(p, "pageSize", 10));
        int current = Math.max(1, intParam(p, "currentPage", 1));
        int from = (int) Math.min(items.size(), (long) (current - 1) * size);
        return items.subList(from, Math.min(items.size(), from + size));
    }

    /** {"list": [the requested page of items, each made a bean], "pager": {currentPage, pageSize, pageCount}}. */
    private static JsonObject page(List<JsonObject> items, Map<String, String> p, Function<JsonObject, JsonObject> bean) {
        int size = Math.max(1, intParam(p, "pageSize", 10));
        JsonArray list = new JsonArray();
        for (JsonObject item : pageOf(items, p)) {
            list.add(bean.apply(item));
        }
        JsonObject pager = new JsonObject();
        pager.addProperty("currentPage", Math.max(1, intParam(p, "currentPage", 1)));
        pager.addProperty("pageSize", size);
        pager.addProperty("pageCount", (items.size() + size - 1) / size);
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.add("pager", pager);
        return o;
    }

    // ---- users ----

    private Reply login(Map<String, String> p) {
        JsonObject u = user(p.get("uName"));
        if (u == null || !str(u, "Pwd").equals(p.get("uPwd")) || !str(u, "UserTypeID").equals(p.get("uType"))) {
            return state("0", "用户名或密码错误");
        }
        JsonObject o = new JsonObject();
        o.addProperty("state", "1");
        o.addProperty("message", "登录成功");
        for (String key : new String[]{"CardNO", "Email", "LastLogInTime", "UserType", "NickName"}) {
            o.addProperty(key, str(u, key));
        }
        o.addProperty("FaceImage", face(u));
        o.addProperty("UserTypeID", u.get("UserTypeID").getAsInt());
        o.addProperty("ShowModule", u.get("ShowModule").getAsInt());
        o.addProperty("UserName", str(u, "uName"));
        u.addProperty("LastLogInTime", now());
        return json(o);
    }

    private Reply using(Map<String, String> p) {
        JsonObject d = new JsonObject();
        d.addProperty("dzID", or(p.get("dzID"), ""));
        d.addProperty("Name", or(p.get("Name"), ""));
        d.addProperty("info", or(p.get("info"), ""));
        d.addProperty("CreateTime", now());
        addFirst("devices", d);
        return state("1", "true");
    }

    private Reply version(Map<String, String> p) {
        for (JsonObject v : all("versions")) {
            if (str(v, "dzID").equals(p.get("dzID")) && str(v, "uTypeID").equals(p.get("uTypeID"))) {
                JsonObject o = new JsonObject();
                o.addProperty("No", str(v, "No"));
                o.addProperty("FilePath", str(v, "FilePath"));
                o.addProperty("ReMark", str(v, "ReMark"));
                return json(o);
            }
        }
        return state("0", "暂无版本信息");
    }

    private Reply userDetail(Map<String, String> p) {
        JsonObject u = user(p.get("uName"));
        if (u == null) {
            return state("0", "用户不存在");
        }
        JsonObject o = new JsonObject();
        for (String key : new String[]{"Name", "Sex", "Birthday", "Mobile", "HomeDescription", "RegistDate", "BranchName"}) {
            o.addProperty(key, str(u, key));
        }
        o.addProperty("UserName", str(u, "uName"));
        o.addProperty("FaceImage", face(u));
        for (String key : new String[]{"Province", "City"}) {
            if (str(u, key).isEmpty()) {
                o.addProperty(key, "");
            } else {
                JsonObject area = new JsonObject();
                area.addProperty("Name", str(u, key));
                o.add(key, area);
            }
        }
        return json(o);
    }

    private Reply editPassword(Map<String, String> p) {
        JsonObject u = user(p.get("uName"));
        String pwd = or(p.get("uPwd"), "");
        if (u == null || pwd.isEmpty()) {
            return state("0", u == null ? "用户不存在" : "密码不能为空");
        }
        u.addProperty("Pwd", pwd);
        return state("1", "true");
    }

    private Reply forgetPassword(Map<String, String> p) {
        JsonObject u = user(p.get("uName"));
        if (u == null || !str(u, "Mobile").equals(p.get("mobile"))) {
            return state("0", "用户名与手机号不匹配");
        }
        return state("1", "验证通过");
    }

    private Reply feedback(Map<String, String> p) {
        if (user(p.get("uName")) == null || or(p.get("info"), "").isEmpty()) {
            return state("0", "提交失败");
        }
        JsonObject f = new JsonObject();
        f.addProperty("uName", p.get("uName"));
        f.addProperty("info", p.get("info"));
        f.addProperty("CreateTime", now());
        addFirst("feedback", f);
        return state("1", "提交成功，感谢您的反馈！");
    }

    // ---- uploads and images ----

    private String saveUpload(byte[] data, String fileName) throws IOException {
        Matcher ext = Pattern.compile("\\.([A-Za-z0-9]{1,5})$").matcher(fileName == null ? "" : fileName);
        String name = "u" + (nextId++) + (ext.find() ? "." + ext.group(1).toLowerCase() : "");
        Files.write(uploads.resolve(name), data);
        return name;
    }

    private Reply uploadFace(Map<String, String> p, Map<String, byte[]> files, Map<String, String> fileNames)
            throws IOException {
        JsonObject u = user(p.get("uName"));
        if (u == null || !files.containsKey("imgPath")) {
            return state("0", "上传失败");
        }
        String url = HOST + "/upload/" + saveUpload(files.get("imgPath"), fileNames.get("imgPath"));
        u.addProperty("FaceImage", url);
        JsonObject o = new JsonObject();
        o.addProperty("state", "1");
        o.addProperty("imgPath", url);
        return json(o);
    }

    private Reply createPost(Map<String, String> p, Map<String, byte[]> files, Map<String, String> fileNames)
            throws IOException {
        String info = or(p.get("info"), "").trim();
        if (user(p.get("uName")) == null || info.isEmpty()) {
            return state("0", "发表失败");
        }
        JsonArray imgList = new JsonArray();
        for (int i = 0; files.containsKey("imagePath" + i); i++) {
            imgList.add(HOST + "/upload/smallPic/" + saveUpload(files.get("imagePath" + i), fileNames.get("imagePath" + i)));
        }
        JsonObject post = new JsonObject();
        post.addProperty("dzID", nextId++);
        post.addProperty("author", p.get("uName"));
        post.addProperty("Title", "");
        post.addProperty("Content", info);
        post.addProperty("CreateTime", now());
        post.addProperty("ReproducedCount", "0");
        post.addProperty("VisitCount", "0");
        post.add("imgList", imgList);
        addFirst("posts", post);
        return state("1", "true");
    }

    /** Images of the store are PNGs of one colour each; "smallPic/NAME" is the thumbnail. */
    private Reply image(String name) throws IOException {
        boolean small = name.startsWith("smallPic/");
        String key = (small ? name.substring("smallPic/".length()) : name).replaceFirst("\\.png$", "");
        JsonObject colors = store.getAsJsonObject("colors");
        if (!colors.has(key)) {
            return notFound();
        }
        int side = small ? 80 : 240;
        BufferedImage img = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(Color.decode(colors.get(key).getAsString()));
        g.fillRect(0, 0, side, side);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    private Reply uploaded(String name) throws IOException {
        String file = name.startsWith("smallPic/") ? name.substring("smallPic/".length()) : name;
        if (!file.matches("u[0-9]+(\\.[a-z0-9]{1,5})?") || !Files.exists(uploads.resolve(file))) {
            return notFound();
        }
        String type = file.endsWith(".png") ? "image/png" : file.endsWith(".gif") ? "image/gif"
                : file.endsWith(".jpg") || file.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream";
        return new Reply(200, type, Files.readAllBytes(uploads.resolve(file)));
    }

    // ---- posts, comments, class reviews, replies ----

    private JsonObject postBean(JsonObject post, String viewer) {
        JsonObject o = new JsonObject();
        String id = str(post, "dzID");
        o.addProperty("dzID", post.get("dzID").getAsInt());
        for (String key : new String[]{"Title", "CreateTime", "Content", "ReproducedCount", "VisitCount"}) {
            o.addProperty(key, str(post, key));
        }
        o.addProperty("CommentCount", String.valueOf(where("comments", c -> str(c, "post").equals(id)).size()));
        o.add("Author", author(str(post, "author")));
        o.addProperty("CanDel", str(post, "author").equals(viewer));
        o.add("imgList", post.get("imgList").deepCopy());
        return o;
    }

    private Reply posts(Map<String, String> p, String of) {
        List<JsonObject> posts = where("posts", post -> of == null || str(post, "author").equals(of));
        return json(page(posts, p, post -> postBean(post, p.get("uName"))));
    }

    private Reply deletePost(Map<String, String> p) {
        JsonObject post = find("posts", "dzID", or(p.get("dzID"), ""));
        if (post == null || !str(post, "author").equals(p.get("uName"))) {
            return state("0", false);
        }
        remove("posts", post);
        for (JsonObject c : where("comments", c -> str(c, "post").equals(str(post, "dzID")))) {
            remove("comments", c);
        }
        return state("1", true);
    }

    /** Comments of a post (parentKey "post") or replies to a class review (parentKey "review"). */
    private Reply comments(Map<String, String> p, String name, String parentKey) {
        String parent = or(p.get("dzID"), "");
        return json(page(where(name, c -> str(c, parentKey).equals(parent)), p, c -> {
            JsonObject o = new JsonObject();
            o.addProperty("dzID", c.get("dzID").getAsInt());
            o.addProperty("Content", str(c, "Content"));
            o.addProperty("CreateTime", str(c, "CreateTime"));
            o.add("Author", author(str(c, "author")));
            o.addProperty("CanDel", str(c, "author").equals(p.get("uName")));
            return o;
        }));
    }

    private Reply addComment(Map<String, String> p, String name, String parentKey, String parents) {
        String info = or(p.get("info"), "").trim();
        if (user(p.get("uName")) == null || find(parents, "dzID", or(p.get("dzID"), "")) == null || info.isEmpty()) {
            return state("0", "评论失败");
        }
        JsonObject c = new JsonObject();
        c.addProperty("dzID", nextId++);
        c.addProperty(parentKey, Integer.parseInt(p.get("dzID")));
        c.addProperty("author", p.get("uName"));
        c.addProperty("Content", info);
        c.addProperty("CreateTime", now());
        addFirst(name, c);
        return state("1", "true");
    }

    private Reply deleteOwn(Map<String, String> p, String name) {
        JsonObject c = find(name, "dzID", or(p.get("dzID"), ""));
        if (c == null || !str(c, "author").equals(p.get("uName"))) {
            return state("0", "您无权删除该信息");
        }
        remove(name, c);
        return state("1", "true");
    }

    /** A post comment, or one of the user's own class reviews (the personal review list uses it). */
    private Reply deleteComment(Map<String, String> p) {
        JsonObject review = find("reviews", "dzID", or(p.get("dzID"), ""));
        if (review == null || !str(review, "author").equals(p.get("uName"))) {
            return deleteOwn(p, "comments");
        }
        remove("reviews", review);
        for (JsonObject r : where("replies", r -> str(r, "review").equals(str(review, "dzID")))) {
            remove("replies", r);
        }
        for (JsonObject m : where("messages", m -> str(m, "ref").equals(str(review, "dzID")))) {
            remove("messages", m);
        }
        return state("1", "true");
    }

    private JsonObject reviewBean(JsonObject review) {
        JsonObject o = new JsonObject();
        String id = str(review, "dzID");
        o.addProperty("dzID", review.get("dzID").getAsInt());
        o.addProperty("CreateTime", str(review, "CreateTime"));
        o.addProperty("Count", String.valueOf(where("replies", r -> str(r, "review").equals(id)).size()));
        o.addProperty("Content", str(review, "Content"));
        List<String> nicks = new ArrayList<>();
        for (JsonElement m : review.getAsJsonArray("mentions")) {
            nicks.add(author(m.getAsString()).get("NickName").getAsString());
        }
        o.addProperty("UserNicks", String.join(" ", nicks));
        o.add("Author", author(str(review, "author")));
        return o;
    }

    private Reply reviews(Map<String, String> p, String of) {
        return json(page(where("reviews", r -> of == null || str(r, "author").equals(of)), p, this::reviewBean));
    }

    private Reply reviewInfo(Map<String, String> p) {
        JsonObject review = find("reviews", "dzID", or(p.get("dzID"), ""));
        return review == null ? state("0", "该评价不存在") : json(reviewBean(review));
    }

    // ---- messages ----

    private static List<String> members(JsonObject conversation) {
        List<String> users = new ArrayList<>();
        conversation.getAsJsonArray("users").forEach(u -> users.add(u.getAsString()));
        return users;
    }

    /** The user's conversation with that dzID, or else the one with the other user. */
    private JsonObject conversation(String id, String uName, String other) {
        for (JsonObject c : all("conversations")) {
            if (members(c).contains(uName) && (id != null && !id.isEmpty() ? str(c, "dzID").equals(id)
                    : members(c).contains(other) && !uName.equals(other))) {
                return c;
            }
        }
        return null;
    }

    private static String otherUser(JsonObject conversation, String uName) {
        for (String u : members(conversation)) {
            if (!u.equals(uName)) {
                return u;
            }
        }
        return uName;
    }

    /** One row per kind 1 and 2, one per review reply (3) and notice (4), one per conversation (5). */
    private Reply messageList(Map<String, String> p) {
        String uName = or(p.get("uName"), "");
        List<JsonObject> rows = new ArrayList<>();
        for (String type : new String[]{"1", "2"}) {
            List<JsonObject> ms = where("messages", m -> str(m, "to").equals(uName) && str(m, "Type").equals(type));
            if (!ms.isEmpty()) {
                JsonObject kind = store.getAsJsonObject("msgTypes").getAsJsonObject(type);
                JsonObject newest = ms.get(0);
                for (JsonObject m : ms) {
                    if (str(m, "CreateTime").compareTo(str(newest, "CreateTime")) > 0) {
                        newest = m;
                    }
                }
                rows.add(messageRow(str(newest, "dzID"), str(kind, "Title"), str(newest, "Content"),
                        HOST + "/img/" + str(kind, "img") + ".png",
                        (int) ms.stream().filter(m -> !m.get("read").getAsBoolean()).count(), type, str(newest, "CreateTime")));
            }
        }
        for (JsonObject m : where("messages", m -> str(m, "to").equals(uName)
                && (str(m, "Type").equals("3") || str(m, "Type").equals("4")))) {
            rows.add(messageRow(str(m, str(m, "Type").equals("3") ? "ref" : "dzID"), str(m, "Title"), str(m, "Content"),
                    author(str(m, "from")).get("FaceImage").getAsString(), m.get("read").getAsBoolean() ? 0 : 1,
                    str(m, "Type"), str(m, "CreateTime")));
        }
        for (JsonObject c : all("conversations")) {
            String other = otherUser(c, uName);
            JsonArray ms = c.getAsJsonArray("messages");
            if (members(c).contains(uName) && ms.size() > 0) {
                JsonObject newest = ms.get(0).getAsJsonObject();
                int unread = 0;
                for (JsonElement m : ms) {
                    if (!str(m.getAsJsonObject(), "from").equals(uName) && !m.getAsJsonObject().get("read").getAsBoolean()) {
                        unread++;
                    }
                }
                JsonObject a = author(other);
                rows.add(messageRow(str(c, "dzID"), str(a, "NickName"), str(newest, "Content"), str(a, "FaceImage"),
                        unread, "5", str(newest, "CreateTime")));
            }
        }
        rows.sort((a, b) -> str(b, "time").compareTo(str(a, "time")));
        JsonArray out = new JsonArray();
        for (JsonObject row : pageOf(rows, p)) {
            row.remove("time");
            out.add(row);
        }
        return json(out);
    }

    private static JsonObject messageRow(String dzID, String title, String content, String img, int count,
                                         String type, String time) {
        JsonObject o = new JsonObject();
        o.addProperty("dzID", dzID);
        o.addProperty("Title", title);
        o.addProperty("Content", content);
        o.addProperty("ImgPath", img);
        o.addProperty("Count", count);
        o.addProperty("Type", Integer.parseInt(type));
        o.addProperty("time", time);
        return o;
    }

    /** uTypeID 5: the conversation (by dzID, or with uAccount), newest first; else that kind's messages.
     *  Incoming messages on the page sent back count as read. */
    private Reply messageInfo(Map<String, String> p) {
        String uName = or(p.get("uName"), "");
        String type = or(p.get("uTypeID"), "");
        if (!type.equals("5")) {
            List<JsonObject> ms = where("messages", m -> str(m, "to").equals(uName) && str(m, "Type").equals(type));
            ms.sort((a, b) -> str(b, "CreateTime").compareTo(str(a, "CreateTime")));
            return json(page(ms, p, m -> {
                m.addProperty("read", true);
                JsonObject o = new JsonObject();
                o.addProperty("CreateTime", str(m, "CreateTime"));
                o.addProperty("dzID", m.get("dzID").getAsInt());
                o.addProperty("Content", str(m, "Content"));
                o.add("fromUser", author(str(m, "from")));
                return o;
            }));
        }
        JsonObject c = conversation(p.get("dzID"), uName, p.get("uAccount"));
        List<JsonObject> ms = new ArrayList<>();
        if (c != null) {
            c.getAsJsonArray("messages").forEach(m -> ms.add(m.getAsJsonObject()));
        }
        JsonObject reply = page(ms, p, m -> {
            if (!str(m, "from").equals(uName)) {
                m.addProperty("read", true);
            }
            JsonObject o = new JsonObject();
            o.addProperty("dzID", str(m, "dzID"));
            o.addProperty("Direction", str(m, "from").equals(uName) ? 1 : 2);
            o.addProperty("Content", str(m, "Content"));
            o.add("fromUser", author(str(m, "from")));
            o.addProperty("CreateTime", str(m, "CreateTime"));
            return o;
        });
        reply.addProperty("toUser", c == null ? or(p.get("uAccount"), "") : otherUser(c, uName));
        return json(reply);
    }

    /** Adds to the conversation given by dzID, else to (or starting) the one with uAccount. */
    private Reply sendMessage(Map<String, String> p) {
        String uName = or(p.get("uName"), "");
        String info = or(p.get("info"), "").trim();
        JsonObject c = conversation(p.get("dzID"), uName, null);
        if (c == null) {
            c = conversation(null, uName, p.get("uAccount"));
        }
        if (user(uName) == null || info.isEmpty()
                || (c == null && (user(p.get("uAccount")) == null || uName.equals(p.get("uAccount"))))) {
            return state("0", "发送失败");
        }
        if (c == null) {
            c = new JsonObject();
            c.addProperty("dzID", nextId++);
            JsonArray users = new JsonArray();
            users.add(uName);
            users.add(p.get("uAccount"));
            c.add("users", users);
            c.add("messages", new JsonArray());
            addFirst("conversations", c);
        }
        JsonObject m = new JsonObject();
        m.addProperty("dzID", nextId++);
        m.addProperty("from", uName);
        m.addProperty("Content", info);
        m.addProperty("CreateTime", now());
        m.addProperty("read", false);
        JsonArray ms = new JsonArray();
        ms.add(m);
        ms.addAll(c.getAsJsonArray("messages"));
        c.add("messages", ms);
        JsonObject o = new JsonObject();
        o.addProperty("state", "1");
        o.addProperty("message", "发送成功");
        o.addProperty("dzID", str(c, "dzID"));
        return json(o);
    }

    /** The two /home/ pages: one stored message as HTML (kind 4 only for the notice page). */
    private Reply messagePage(String id, int onlyType) {
        JsonObject m = find("messages", "dzID", id.trim());
        if (m == null || (onlyType != 0 && m.get("Type").getAsInt() != onlyType)) {
            return new Reply(404, "text/html; charset=utf-8",
                    "<!DOCTYPE html><html><head><meta charset=\"utf-8\"></head><body><p>该消息不存在</p></body></html>"
                            .getBytes(StandardCharsets.UTF_8));
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(str(m, "Title")) + "</title></head>"
                + "<body><h3>" + esc(str(m, "Title")) + "</h3>"
                + "<p>" + esc(author(str(m, "from")).get("NickName").getAsString()) + " " + esc(str(m, "CreateTime")) + "</p>"
                + "<div>" + esc(str(m, "Content")) + "</div></body></html>";
        return new Reply(200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    // ---- the student's school records ----

    private Reply contacts(Map<String, String> p) {
        JsonObject u = user(p.get("uName"));
        if (u == null) {
            return state("0", "用户不存在");
        }
        JsonArray teachers = new JsonArray();
        if (u.has("teachers")) {
            for (JsonElement t : u.getAsJsonArray("teachers")) {
                JsonObject teacher = user(t.getAsString());
                JsonObject o = new JsonObject();
                for (String key : new String[]{"Name", "Mobile", "ClassName", "RoleName"}) {
                    o.addProperty(key, str(teacher, key));
                }
                o.addProperty("FaceImage", face(teacher));
                teachers.add(o);
            }
        }
        JsonObject company = store.getAsJsonObject("company");
        JsonObject companyInfo = new JsonObject();
        companyInfo.addProperty("Name", str(company, "Name"));
        companyInfo.addProperty("Mobile", str(company, "Mobile"));
        companyInfo.addProperty("FaceImage", face(company));
        JsonObject o = new JsonObject();
        o.add("teacheList", teachers);
        o.add("companyInfo", companyInfo);
        return json(o);
    }

    private JsonObject person(JsonObject u, String... keys) {
        JsonObject o = new JsonObject();
        for (String key : keys) {
            o.addProperty(key, str(u, key));
        }
        o.addProperty("FaceImage", face(u));
        return o;
    }

    private Reply grads(Map<String, String> p) {
        JsonObject u = user(p.get("uName"));
        if (u == null) {
            return state("0", "用户不存在");
        }
        JsonArray list = new JsonArray();
        for (JsonObject g : where("grads", g -> str(g, "uName").equals(str(u, "uName")))) {
            JsonObject o = new JsonObject();
            o.addProperty("tID", g.get("tID").getAsInt());
            o.addProperty("GradName", str(g, "GradName"));
            o.add("GradState", find("gradStates", "ID", str(g, "state")).deepCopy());
            o.addProperty("GradTime", str(g, "GradTime"));
            o.addProperty("Amount", g.get("Amount").getAsInt());
            list.add(o);
        }
        JsonObject o = new JsonObject();
        o.add("list", list);
        o.add("stuInfo", person(u, "Name", "LevelName", "CardName", "BranchName"));
        return json(o);
    }

    private Reply lastAttendance(Map<String, String> p) {
        JsonObject u = user(p.get("uName"));
        if (u == null) {
            return state("0", "用户不存在");
        }
        List<JsonObject> records = where("attendance", a -> str(a, "uName").equals(str(u, "uName")));
        JsonObject o = person(u, "Name", "BranchName");
        o.addProperty("CreateTime", records.isEmpty() ? "" : str(records.get(0), "CreateTime"));
        o.addProperty("Remark", records.isEmpty() ? "" : str(records.get(0), "Remark"));
        return json(o);
    }

    private Reply attendance(Map<String, String> p) {
        return json(page(where("attendance", a -> str(a, "uName").equals(p.get("uName"))), p, a -> {
            JsonObject o = new JsonObject();
            o.addProperty("CreateTime", str(a, "CreateTime"));
            o.addProperty("Remark", str(a, "Remark"));
            return o;
        }));
    }

    private Reply checkIn(Map<String, String> p) {
        if (user(p.get("uName")) == null || or(p.get("info"), "").isEmpty()) {
            return state("0", "签到失败");
        }
        JsonObject a = new JsonObject();
        a.addProperty("uName", p.get("uName"));
        a.addProperty("CreateTime", now());
        a.addProperty("Remark", "扫码签到");
        a.addProperty("key", p.get("info"));
        addFirst("attendance", a);
        return state("1", "签到成功");
    }

    private Reply spending(Map<String, String> p) {
        return json(page(where("spending", s -> str(s, "uName").equals(p.get("uName"))), p, s -> {
            JsonObject o = s.deepCopy();
            o.remove("uName");
            return o;
        }));
    }

    private Reply school(Map<String, String> p) {
        JsonObject u = user(p.get("uName"));
        if (u == null || !u.has("school")) {
            return state("0", "暂无学籍信息");
        }
        JsonObject o = u.getAsJsonObject("school").deepCopy();
        o.add("Person", person(u, "Name", "BranchName", "LevelName", "CardName", "EndTime"));
        return json(o);
    }
}
