// Stand-in for the app's backend, written for this project: an in-memory HTTP server with the endpoints the app calls.
package backend;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's backend as a small in-memory server. Every {@code api/...} reply is HTTP 200 with
 * {@code {"success", "message", "data"}}; all state lives in this object and starts from
 * {@code backend/seed.json} on the class path. One lock serializes the handlers.
 */
public class StubServer {
    static final ObjectMapper M = new ObjectMapper();
    static final DateTimeFormatter TS = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final String EXPIRED = "Sesion expiró";
    static final String[] PUBLIC = {"id", "nombre", "apellido", "email", "alias", "celular", "fecha_nacimiento", "genero"};
    static final Set<String> OPEN = Set.of("oauth/login", "oauth/login-fb", "registrar", "appsettings/condiciones");
    static final Set<String> KNOWN = Set.of("oauth/login", "oauth/login-fb", "oauth/save_token", "registrar",
            "appsettings/condiciones", "usuario_data", "usuarios", "registros_producto", "listas",
            "listas_actualizar_contactos", "productos_agregar", "productos_editar", "finalizar_lista",
            "listas_finalizadas", "historico", "grupo_familiar", "ranking", "supermercado_votar",
            "cambiar_supermercado", "supermercados", "productos", "tutoriales", "protocolos", "noticias",
            "formaciones_producto", "contactos");

    private final Object lock = new Object();
    private final HttpServer http;
    private final ExecutorService pool;
    private final ObjectNode seed;
    private final List<ObjectNode> users = new ArrayList<>(), listas = new ArrayList<>(),
            items = new ArrayList<>(), registros = new ArrayList<>();
    private final Map<String, ObjectNode> tokens = new HashMap<>();
    private final Map<String, Integer> seq = new HashMap<>();

    public static void main(String[] args) {
        StubServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + s.port() + "/");
    }

    /** Starts a server on 127.0.0.1; port 0 picks a free port. */
    public static StubServer start(int port) {
        try {
            return new StubServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    private StubServer(int port) throws IOException {
        try (InputStream in = StubServer.class.getResourceAsStream("/backend/seed.json")) {
            if (in == null) throw new IOException("backend/seed.json is not on the class path");
            seed = (ObjectNode) M.readTree(in);
        }
        loadSeed();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        pool = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "stub-backend"); t.setDaemon(true); return t; });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    private void loadSeed() {
        for (JsonNode n : seed.path("usuarios")) {
            ObjectNode u = ((ObjectNode) n).deepCopy();
            seq.merge("usuario", u.path("id").asInt(), Math::max);
            if (!u.has("ranking")) u.putArray("ranking");
            ArrayNode grupo = M.createArrayNode();
            for (JsonNode g : u.path("grupo")) grupo.add(((ObjectNode) g).deepCopy().put("id", next("grupo")));
            u.set("grupo", grupo);
            u.putObject("votos");
            users.add(u);
        }
        for (JsonNode l : seed.path("listas")) {
            ObjectNode owner = user(l.path("usuario_id").asInt());
            ObjectNode lista = newLista(owner, l.path("nombre").asText(), l.path("tipo_lista_id").asText("1"), l.path("contactos"));
            for (JsonNode i : l.path("items")) {
                ObjectNode p = byId(seed.path("productos"), i.path("producto_id").asText());
                addItem(lista, p, i.path("cantidad").asDouble(), p.get("unidad_medida_model"), i.path("estado").asText("ABIERTO"));
            }
            if (l.has("monto_exacto")) finish(lista, l.path("monto_exacto").asLong());
        }
        for (JsonNode r : seed.path("registros_producto")) {
            ObjectNode f = byId(seed.path("formaciones_producto"), r.path("formacion_producto_id").asText());
            addRegistro(user(r.path("usuario_id").asInt()), f, f.path("precio").asLong(), r.path("cantidad").asLong());
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try (ex) {
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            byte[] body = ex.getRequestBody().readAllBytes();
            int code = 200;
            String type = "application/json; charset=utf-8";
            byte[] out;
            try {
                if (path.equals("recuperar-cuenta")) {
                    type = "text/html; charset=utf-8";
                    synchronized (lock) { out = recuperar(ex.getRequestURI().getRawQuery()).getBytes(StandardCharsets.UTF_8); }
                } else {
                    ObjectNode r;
                    synchronized (lock) { r = api(ex.getRequestMethod().toUpperCase(), path, parse(body), bearer(ex)); }
                    if (r == null) { code = 404; r = fail("Ruta no encontrada: " + path); }
                    out = M.writeValueAsBytes(r);
                }
            } catch (RuntimeException e) {
                code = 500;
                out = M.writeValueAsBytes(fail("Error interno: " + e));
            }
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(code, out.length);
            ex.getResponseBody().write(out);
        }
    }

    private static ObjectNode parse(byte[] body) {
        try {
            JsonNode n = body.length == 0 ? null : M.readTree(body);
            return n instanceof ObjectNode ? (ObjectNode) n : M.createObjectNode();
        } catch (IOException e) {
            return M.createObjectNode();
        }
    }

    private static String bearer(HttpExchange ex) {
        String h = ex.getRequestHeaders().getFirst("Authorization");
        return h != null && h.regionMatches(true, 0, "Bearer ", 0, 7) ? h.substring(7).trim() : "";
    }

    private String recuperar(String rawQuery) {
        String email = "";
        if (rawQuery != null)
            for (String kv : rawQuery.split("&"))
                if (kv.startsWith("email=")) email = URLDecoder.decode(kv.substring(6), StandardCharsets.UTF_8).trim();
        String msg = email.isEmpty() ? "" : "<p>" + esc(byEmail(email) != null
                ? "Se enviaron las instrucciones para recuperar la cuenta a " + email + "."
                : "No existe una cuenta con el correo " + email + ".") + "</p>";
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>Recuperar cuenta</title></head><body>"
                + "<h1>Recuperar cuenta</h1>" + msg
                + "<form method=\"get\" action=\"recuperar-cuenta\"><label>Email <input type=\"email\" name=\"email\"></label>"
                + " <button type=\"submit\">Enviar</button></form></body></html>";
    }

    // ---------------------------------------------------------------- API

    /** Returns the reply for api/..., or null when the path is not an endpoint. */
    private ObjectNode api(String method, String path, ObjectNode b, String token) {
        String[] s = path.split("/");
        if (s.length < 2 || !s[0].equals("api")) return null;
        boolean two = s.length > 2 && (s[1].equals("oauth") || s[1].equals("appsettings"));
        String name = two ? s[1] + "/" + s[2] : s[1];
        List<String> args = List.of(s).subList(two ? 3 : 2, s.length);
        if (!KNOWN.contains(name)) return null;
        ObjectNode u = tokens.get(token);
        if (!OPEN.contains(name) && u == null) return fail(EXPIRED);
        String a0 = args.isEmpty() ? "" : args.get(0);
        switch (method + " " + name + "/" + args.size()) {
            case "POST oauth/login/0": return login(b);
            case "POST oauth/login-fb/0": return loginFb(b);
            case "POST registrar/0": return registrar(b);
            case "GET appsettings/condiciones/0": return ok("", seed.get("condiciones"));
            case "POST oauth/save_token/0": {
                String push = t(b, "token");
                if (push.isEmpty()) return fail("Token vacío");
                u.put("push_token", push);
                return ok("Token guardado", M.createObjectNode().put("token", push));
            }
            case "GET usuario_data/1":
            case "GET usuarios/1":
                return a0.equals(u.path("id").asText()) ? ok("", pub(u, token)) : fail("Usuario no autorizado");
            case "PUT usuarios/1":
                return a0.equals(u.path("id").asText()) ? updateUser(u, b, token) : fail("Usuario no autorizado");
            case "POST registros_producto/0": return postRegistro(u, b);
            case "GET registros_producto/2": {
                int y = num(a0, -1), m = num(args.get(1), -1);
                if (y < 0 || m < 1 || m > 12) return fail("Fecha inválida");
                ArrayNode out = M.createArrayNode();
                for (ObjectNode r : registros)
                    if (r.path("usuario_id").asInt() == u.path("id").asInt() && r.path("anio").asInt() == y && r.path("mes").asInt() == m) out.add(r);
                return ok("", out);
            }
            case "POST listas/0": return saveLista(u, null, b);
            case "PUT listas/1": {
                ObjectNode l = lista(a0, u);
                if (l == null || l.path("usuario_id").asInt() != u.path("id").asInt()) return fail("Lista no encontrada");
                return saveLista(u, l, b);
            }
            case "POST listas_actualizar_contactos/0": {
                ObjectNode l = lista(t(b, "lista_id"), u);
                if (l == null || l.path("usuario_id").asInt() != u.path("id").asInt()) return fail("Lista no encontrada");
                if (l.path("finalizada").asBoolean()) return fail("La lista ya fue finalizada");
                l.set("contactos", numbers(b.path("contactos")));
                l.put("updated_at", now());
                return ok("Contactos actualizados", view(l));
            }
            case "POST productos_agregar/0": return saveItem(u, b, false);
            case "POST productos_editar/0": return saveItem(u, b, true);
            case "POST finalizar_lista/0": {
                ObjectNode l = lista(t(b, "lista_id"), u);
                if (l == null) return fail("Lista no encontrada");
                if (l.path("finalizada").asBoolean()) return fail("La lista ya fue finalizada");
                long monto = num(t(b, "monto_exacto").replaceAll("\\D", ""), 0L);
                if (monto <= 0) return fail("Favor completar el monto exacto de la compra");
                finish(l, monto);
                return ok("Compra finalizada", view(l));
            }
            case "GET listas_finalizadas/0": {
                ArrayNode out = M.createArrayNode();
                finished(u).stream().sorted(Comparator.comparing((ObjectNode l) -> l.path("updated_at").asText()).reversed())
                        .forEach(l -> {
                            JsonNode r = l.get("lista_cerrada_resumen_model");
                            out.addObject().put("id", r.path("id").asInt()).put("lista_id", l.path("id").asInt())
                                    .put("usuario_id", l.path("usuario_id").asInt()).put("precio_total", r.path("precio_total").asLong())
                                    .put("created_at", r.path("created_at").asText()).set("lista_model", view(l));
                        });
                return ok("", out);
            }
            case "GET historico/1": return historico(u, a0);
            case "GET grupo_familiar/0": return ok("", u.get("grupo"));
            case "POST grupo_familiar/0": {
                String cel = t(b, "celular").replaceAll("\\D", ""), nombre = t(b, "nombre");
                if (cel.isEmpty()) return fail("El contacto seleccionado no tiene número de celular");
                ArrayNode g = (ArrayNode) u.get("grupo");
                for (JsonNode x : g) if (cel.equals(x.path("celular").asText())) return fail("El contacto ya está en el grupo familiar");
                g.addObject().put("id", next("grupo")).put("nombre", nombre.isEmpty() ? cel : nombre).put("celular", cel)
                        .put("contacto_id", t(b, "contacto_id"));
                return ok("Familiar agregado", g);
            }
            case "DELETE grupo_familiar/1": {
                ArrayNode g = (ArrayNode) u.get("grupo");
                for (int i = 0; i < g.size(); i++)
                    if (g.get(i).path("id").asText().equals(a0)) { g.remove(i); return ok("Familiar eliminado", g); }
                return fail("Familiar no encontrado");
            }
            case "GET ranking/0": return ok("", ranking(u));
            case "POST supermercado_votar/0": return votar(u, t(b, "supermercado_id"), t(b, "voto"));
            case "POST cambiar_supermercado/0": return cambiar(u, t(b, "nuevo_supermercado_id"), t(b, "viejo_supermercado_id"));
            case "GET supermercados/0": return ok("", seed.get("supermercados"));
            case "GET productos/0": return ok("", seed.get("productos"));
            case "GET tutoriales/0": return ok("", seed.get("tutoriales"));
            case "GET protocolos/0": return ok("", seed.get("protocolos"));
            case "GET noticias/0": return ok("", seed.get("noticias"));
            case "GET formaciones_producto/0": return ok("", seed.get("formaciones_producto"));
            case "GET contactos/0": {
                ObjectNode d = M.createObjectNode();
                ArrayNode tec = d.putArray("contactos_tecnicos"), cli = d.putArray("contactos_clinicos");
                for (JsonNode c : seed.path("contactos"))
                    ("CLINICO".equals(c.path("seccion").asText()) ? cli : tec).add(c);
                return ok("", d);
            }
            default: return fail("Método " + method + " no disponible para " + path);
        }
    }

    // ---------------------------------------------------------------- accounts

    private ObjectNode login(ObjectNode b) {
        String email = t(b, "email"), pw = b.path("password").asText("");
        if (email.isEmpty() || pw.isEmpty()) return fail("Debe completar email y contraseña");
        ObjectNode u = byEmail(email);
        if (u == null || !pw.equals(u.path("password").asText())) return fail("Email o contraseña incorrectos");
        u.put("version_app", t(b, "version_app"));
        if (b.has("info_cel")) u.set("info_cel", b.get("info_cel"));
        return ok("Bienvenido/a " + u.path("nombre").asText(), session(u));
    }

    private ObjectNode loginFb(ObjectNode b) {
        String id = t(b, "facebook_id").isEmpty() ? t(b, "login_id") : t(b, "facebook_id");
        for (ObjectNode u : users)
            if (!id.isEmpty() && id.equals(u.path("login_id").asText())) return ok("Bienvenido/a " + u.path("nombre").asText(), session(u));
        return fail("Usuario no registrado");
    }

    private ObjectNode registrar(ObjectNode b) {
        String nombre = t(b, "nombre"), apellido = t(b, "apellido"), email = t(b, "email"), pw = b.path("password").asText("");
        String loginId = t(b, "login_id");
        if (nombre.isEmpty()) return fail("Favor completar nombre");
        if (apellido.isEmpty()) return fail("Favor completar apellido");
        if (email.isEmpty()) return fail("Favor completar email");
        if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) return fail("El email no es válido");
        if (byEmail(email) != null) return fail("El email ya está registrado");
        if (b.has("password_confirmation") && !pw.equals(b.path("password_confirmation").asText(""))) return fail("Contraseñas no coinciden");
        if (!loginId.isEmpty())
            for (ObjectNode x : users) if (loginId.equals(x.path("login_id").asText())) return fail("La cuenta de Facebook ya está registrada");
        ObjectNode u = M.createObjectNode().put("id", next("usuario")).put("nombre", nombre).put("apellido", apellido)
                .put("email", email).put("alias", t(b, "alias").isEmpty() ? nombre : t(b, "alias"))
                .put("celular", t(b, "celular").replaceAll("\\D", ""))
                .put("fecha_nacimiento", t(b, "fecha_nacimiento").isEmpty() ? LocalDate.now().toString() : day(t(b, "fecha_nacimiento")))
                .put("genero", t(b, "genero")).put("tipo_usuario_id", 1).put("password", pw);
        if (!loginId.isEmpty()) u.put("login_id", loginId).put("login_tipo", t(b, "login_tipo").isEmpty() ? "FACEBOOK" : t(b, "login_tipo"));
        u.putArray("ranking");
        u.putArray("grupo");
        u.putObject("votos");
        users.add(u);
        return ok("Registro exitoso", session(u));
    }

    private ObjectNode updateUser(ObjectNode u, ObjectNode b, String token) {
        for (String k : new String[]{"nombre", "apellido", "email"})
            if (b.has(k) && t(b, k).isEmpty()) return fail("Favor completar " + k);
        String email = t(b, "email");
        ObjectNode other = email.isEmpty() ? null : byEmail(email);
        if (other != null && other != u) return fail("El email ya está registrado");
        String pw = b.path("password").asText("");
        if (!pw.isEmpty() && b.has("password_confirmation") && !pw.equals(b.path("password_confirmation").asText(""))) return fail("Contraseñas no coinciden");
        String fecha = t(b, "fecha_nacimiento");
        if (!fecha.isEmpty() && !fecha.matches("\\d{4}-\\d{2}-\\d{2}.*")) return fail("Fecha de nacimiento inválida");
        String genero = t(b, "genero");
        if (!genero.isEmpty() && !Set.of("MASCULINO", "FEMENINO").contains(genero)) return fail("Género inválido");
        for (String k : new String[]{"nombre", "apellido", "alias", "email"}) if (b.has(k)) u.put(k, t(b, k));
        if (b.has("celular")) u.put("celular", t(b, "celular").replaceAll("\\D", ""));
        if (!fecha.isEmpty()) u.put("fecha_nacimiento", day(fecha));
        if (!genero.isEmpty()) u.put("genero", genero);
        if (!pw.isEmpty()) u.put("password", pw);
        return ok("Datos actualizados", pub(u, token));
    }

    private ObjectNode session(ObjectNode u) {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, u);
        return pub(u, token);
    }

    private static ObjectNode pub(ObjectNode u, String token) {
        ObjectNode o = M.createObjectNode();
        for (String k : PUBLIC) o.set(k, u.path(k).isMissingNode() ? M.getNodeFactory().textNode("") : u.get(k));
        return o.put("accessToken", token);
    }

    // ---------------------------------------------------------------- continuing education

    private ObjectNode postRegistro(ObjectNode u, ObjectNode b) {
        ObjectNode f = byId(seed.path("formaciones_producto"), t(b, "formacion_producto_id"));
        if (f == null) return fail("Formación no encontrada");
        long cantidad = num(t(b, "cantidad"), 0L);
        if (cantidad <= 0) return fail("Favor seleccionar una cantidad mayor a 0");
        long precio = t(b, "precio_unitario").isEmpty() ? f.path("precio").asLong() : num(t(b, "precio_unitario"), -1L);
        if (precio < 0) return fail("Precio inválido");
        return ok("Registro guardado", addRegistro(u, f, precio, cantidad));
    }

    private ObjectNode addRegistro(ObjectNode u, ObjectNode f, long precio, long cantidad) {
        LocalDateTime now = LocalDateTime.now();
        ObjectNode r = M.createObjectNode().put("id", next("registro")).put("usuario_id", u.path("id").asInt())
                .put("tipo_usuario_id", u.path("tipo_usuario_id").asInt(1)).put("formacion_producto_id", f.path("id").asInt());
        r.set("formacion_producto_model", f.deepCopy());
        r.put("precio_unitario", precio).put("mes", now.getMonthValue()).put("anio", now.getYear())
                .put("fecha_registro", now.format(TS)).put("cantidad", cantidad).put("precio_total", precio * cantidad)
                .put("created_at", now.format(TS));
        registros.add(r);
        return r;
    }

    // ---------------------------------------------------------------- lists

    private ObjectNode saveLista(ObjectNode u, ObjectNode l, ObjectNode b) {
        String nombre = t(b, "nombre"), tipo = t(b, "tipo_lista_id");
        if (nombre.isEmpty()) return fail("Favor escribir un nombre para la lista");
        if (tipo.isEmpty()) tipo = l == null ? "1" : l.path("tipo_lista_id").asText();
        if (!Set.of("1", "2", "3").contains(tipo)) return fail("Tipo de lista inválido");
        if (l == null) return ok("Lista creada", view(newLista(u, nombre, tipo, b.path("contactos"))));
        if (l.path("finalizada").asBoolean()) return fail("La lista ya fue finalizada");
        l.put("nombre", nombre).put("tipo_lista_id", tipo).put("updated_at", now());
        if (b.has("contactos")) l.set("contactos", numbers(b.get("contactos")));
        return ok("Lista actualizada", view(l));
    }

    private ObjectNode newLista(ObjectNode owner, String nombre, String tipo, JsonNode contactos) {
        String now = now();
        ObjectNode l = M.createObjectNode().put("id", next("lista")).put("nombre", nombre).put("tipo_lista_id", tipo)
                .put("usuario_id", owner.path("id").asInt()).put("finalizada", false).put("created_at", now).put("updated_at", now);
        l.set("contactos", numbers(contactos));
        l.putNull("lista_cerrada_resumen_model");
        listas.add(l);
        return l;
    }

    private ObjectNode saveItem(ObjectNode u, ObjectNode b, boolean edit) {
        ObjectNode l = lista(t(b, "lista_id"), u);
        if (l == null) return fail("Lista no encontrada");
        if (l.path("finalizada").asBoolean()) return fail("La lista ya fue finalizada");
        ObjectNode p = byId(seed.path("productos"), t(b, "producto_id"));
        if (p == null) return fail("Producto no encontrado");
        double cantidad = num(t(b, "cantidad"), 0.0);
        if (!(cantidad > 0)) return fail("Favor seleccionar una cantidad mayor a 0");
        JsonNode unidad = unidad(t(b, "unidad_medida_id"), p);
        ObjectNode item = null;
        for (ObjectNode i : items)
            if (i.path("lista_id").asInt() == l.path("id").asInt() && i.path("producto_id").asInt() == p.path("id").asInt()) item = i;
        if (!edit) {
            if (item != null) return fail("El producto ya está en la lista");
            addItem(l, p, cantidad, unidad, "ABIERTO");
            return ok("Producto agregado", view(l));
        }
        if (item == null) return fail("El producto no está en la lista");
        item.put("cantidad", cantidad).put("unidad_medida_id", unidad.path("id").asInt()).put("updated_at", now())
                .put("precio_total", Math.round(item.path("precio_unitario").asLong() * cantidad)).set("unidad_medida_model", unidad.deepCopy());
        l.put("updated_at", now());
        return ok("Producto actualizado", view(l));
    }

    private void addItem(ObjectNode l, ObjectNode p, double cantidad, JsonNode unidad, String estado) {
        long precio = p.path("precio").asLong();
        ObjectNode i = M.createObjectNode().put("id", next("item")).put("lista_id", l.path("id").asInt())
                .put("producto_id", p.path("id").asInt()).put("cantidad", cantidad).put("unidad_medida_id", unidad.path("id").asInt())
                .put("precio_unitario", precio).put("precio_total", Math.round(precio * cantidad)).put("estado", estado)
                .put("created_at", now()).put("updated_at", now());
        i.set("unidad_medida_model", unidad.deepCopy());
        items.add(i);
        l.put("updated_at", now());
    }

    private void finish(ObjectNode l, long monto) {
        List<ObjectNode> its = itemsOf(List.of(l));
        ObjectNode r = M.createObjectNode().put("id", next("resumen")).put("lista_id", l.path("id").asInt())
                .put("precio_total", monto)
                .put("precio_estimado", its.stream().filter(i -> "TACHADO".equals(i.path("estado").asText())).mapToLong(i -> i.path("precio_total").asLong()).sum())
                .put("cant_tachado", its.stream().filter(i -> "TACHADO".equals(i.path("estado").asText())).count())
                .put("created_at", now());
        l.set("lista_cerrada_resumen_model", r);
        l.put("finalizada", true).put("updated_at", now());
    }

    /** The list as the app sees it: members, items grouped by category, ids of its products. */
    private ObjectNode view(ObjectNode l) {
        ObjectNode v = l.deepCopy();
        ArrayNode col = v.putArray("usuarios_lista_personalizada_collection");
        ObjectNode owner = user(l.path("usuario_id").asInt());
        col.addObject().put("id", owner.path("id").asInt()).put("celular", owner.path("celular").asText());
        for (JsonNode c : l.path("contactos")) {
            ObjectNode m = byCelular(c.asText());
            ObjectNode row = col.addObject();
            if (m == null) row.putNull("id"); else row.put("id", m.path("id").asInt());
            row.put("celular", c.asText());
        }
        List<ObjectNode> its = itemsOf(List.of(l));
        ArrayNode ids = v.putArray("productos_ids");
        its.forEach(i -> ids.add(i.path("producto_id").asInt()));
        v.put("precio_estimado", its.stream().filter(i -> !"DESCARTADO".equals(i.path("estado").asText())).mapToLong(i -> i.path("precio_total").asLong()).sum());
        v.set("categorias", categorias(its));
        return v;
    }

    /** Items grouped by their product's category, then by product. */
    private ArrayNode categorias(List<ObjectNode> its) {
        Map<String, ObjectNode> cats = new LinkedHashMap<>();
        Map<String, ObjectNode> prods = new HashMap<>();
        for (ObjectNode i : its) {
            ObjectNode p = byId(seed.path("productos"), i.path("producto_id").asText());
            JsonNode cm = p.path("categoria_model");
            ObjectNode cat = cats.computeIfAbsent(cm.path("id").asText(), k -> {
                ObjectNode c = M.createObjectNode().put("id", cm.path("id").asInt()).put("nombre", cm.path("nombre").asText());
                c.putArray("productos_collection");
                return c;
            });
            ObjectNode prod = prods.computeIfAbsent(p.path("id").asText(), k -> {
                ObjectNode c = p.deepCopy();
                c.putArray("listas_producto_collection");
                ((ArrayNode) cat.get("productos_collection")).add(c);
                return c;
            });
            ((ArrayNode) prod.get("listas_producto_collection")).add(i.deepCopy());
        }
        ArrayNode out = M.createArrayNode();
        cats.values().stream().sorted(Comparator.comparing((ObjectNode c) -> c.path("nombre").asText())).forEach(out::add);
        return out;
    }

    private ObjectNode historico(ObjectNode u, String fecha) {
        LocalDate d;
        try {
            d = LocalDate.parse(fecha);
        } catch (RuntimeException e) {
            return fail("Fecha inválida");
        }
        String month = d.toString().substring(0, 7);
        List<ObjectNode> ls = new ArrayList<>();
        for (ObjectNode l : finished(u))
            if (l.path("lista_cerrada_resumen_model").path("created_at").asText().startsWith(month)) ls.add(l);
        List<ObjectNode> its = itemsOf(ls);
        ObjectNode data = M.createObjectNode();
        data.set("categorias", categorias(its));
        data.put("cant_tachado", ls.size())
                .put("precio_total", ls.stream().mapToLong(l -> l.path("lista_cerrada_resumen_model").path("precio_total").asLong()).sum());
        return ok("", data);
    }

    private List<ObjectNode> itemsOf(List<ObjectNode> ls) {
        Set<Integer> ids = new LinkedHashSet<>();
        ls.forEach(l -> ids.add(l.path("id").asInt()));
        List<ObjectNode> out = new ArrayList<>();
        for (ObjectNode i : items) if (ids.contains(i.path("lista_id").asInt())) out.add(i);
        return out;
    }

    private List<ObjectNode> finished(ObjectNode u) {
        List<ObjectNode> out = new ArrayList<>();
        for (ObjectNode l : listas) if (l.path("finalizada").asBoolean() && member(l, u)) out.add(l);
        return out;
    }

    /** The list with this id, if the user owns it or belongs to it (its contacts, or the owner's family for type 2). */
    private ObjectNode lista(String id, ObjectNode u) {
        for (ObjectNode l : listas) if (l.path("id").asText().equals(id) && member(l, u)) return l;
        return null;
    }

    private boolean member(ObjectNode l, ObjectNode u) {
        if (l.path("usuario_id").asInt() == u.path("id").asInt()) return true;
        String cel = u.path("celular").asText();
        if (cel.isEmpty()) return false;
        for (JsonNode c : l.path("contactos")) if (cel.equals(c.asText())) return true;
        if ("2".equals(l.path("tipo_lista_id").asText()))
            for (JsonNode g : user(l.path("usuario_id").asInt()).path("grupo")) if (cel.equals(g.path("celular").asText())) return true;
        return false;
    }

    // ---------------------------------------------------------------- supermarkets

    private ArrayNode ranking(ObjectNode u) {
        ArrayNode out = M.createArrayNode();
        int pos = 0;
        for (JsonNode id : u.path("ranking")) {
            ObjectNode row = out.addObject().put("posicion", ++pos).put("supermercado_id", id.asInt())
                    .put("voto", u.path("votos").path(id.asText()).asText("0"));
            row.set("supermercado_model", byId(seed.path("supermercados"), id.asText()));
        }
        return out;
    }

    /** "1" moves the supermarket one place up (towards first), "-1" one place down. */
    private ObjectNode votar(ObjectNode u, String id, String voto) {
        ArrayNode r = (ArrayNode) u.get("ranking");
        int i = indexOf(r, id);
        if (i < 0) return fail("El supermercado no está en su ranking");
        int j = voto.equals("1") ? i - 1 : voto.equals("-1") ? i + 1 : -2;
        if (j == -2) return fail("Voto inválido");
        if (j < 0 || j >= r.size()) return fail("No se puede mover más en esa dirección");
        JsonNode x = r.get(i);
        r.set(i, r.get(j));
        r.set(j, x);
        ((ObjectNode) u.get("votos")).put(id, voto);
        return ok("Voto registrado", ranking(u));
    }

    /** Replaces the old supermarket in place, or appends the new one (at most 5). */
    private ObjectNode cambiar(ObjectNode u, String nuevo, String viejo) {
        ObjectNode s = byId(seed.path("supermercados"), nuevo);
        if (s == null) return fail("Supermercado no encontrado");
        ArrayNode r = (ArrayNode) u.get("ranking");
        if (indexOf(r, nuevo) >= 0) return fail("El supermercado ya está en su ranking");
        if (!viejo.isEmpty() && !viejo.equals("0")) {
            int i = indexOf(r, viejo);
            if (i < 0) return fail("El supermercado a reemplazar no está en su ranking");
            r.set(i, s.get("id"));
            ((ObjectNode) u.get("votos")).remove(viejo);
            return ok("Supermercado cambiado", ranking(u));
        }
        if (r.size() >= 5) return fail("El ranking ya tiene 5 supermercados");
        r.add(s.get("id"));
        return ok("Supermercado agregado", ranking(u));
    }

    private static int indexOf(ArrayNode a, String id) {
        for (int i = 0; i < a.size(); i++) if (a.get(i).asText().equals(id)) return i;
        return -1;
    }

    // ---------------------------------------------------------------- helpers

    private JsonNode unidad(String id, ObjectNode p) {
        for (JsonNode x : seed.path("productos"))
            if (x.path("unidad_medida_model").path("id").asText().equals(id)) return x.get("unidad_medida_model");
        return p.get("unidad_medida_model");
    }

    private ObjectNode user(int id) {
        for (ObjectNode u : users) if (u.path("id").asInt() == id) return u;
        throw new IllegalStateException("no user " + id);
    }

    private ObjectNode byEmail(String email) {
        for (ObjectNode u : users) if (u.path("email").asText().equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    private ObjectNode byCelular(String cel) {
        for (ObjectNode u : users) if (!cel.isEmpty() && cel.equals(u.path("celular").asText())) return u;
        return null;
    }

    private static ObjectNode byId(JsonNode array, String id) {
        for (JsonNode x : array) if (x.path("id").asText().equals(id)) return (ObjectNode) x;
        return null;
    }

    private static ArrayNode numbers(JsonNode a) {
        ArrayNode out = M.createArrayNode();
        for (JsonNode c : a) {
            String n = (c.isObject() ? c.path("celular").asText() : c.asText()).replaceAll("\\D", "");
            if (!n.isEmpty() && !out.toString().contains("\"" + n + "\"")) out.add(n);
        }
        return out;
    }

    private int next(String kind) { return seq.merge(kind, 1, Integer::sum); }

    private static String now() { return LocalDateTime.now().format(TS); }

    private static String day(String fecha) { return fecha.length() >= 10 ? fecha.substring(0, 10) : fecha; }

    private static String t(JsonNode b, String k) {
        JsonNode n = b.get(k);
        return n == null || n.isNull() ? "" : n.asText().trim();
    }

    private static int num(String s, int def) {
        try { return Integer.parseInt(s.trim()); } catch (RuntimeException e) { return def; }
    }

    private static long num(String s, long def) {
        try { return (long) Double.parseDouble(s.trim()); } catch (RuntimeException e) { return def; }
    }

    private static double num(String s, double def) {
        try { return Double.parseDouble(s.trim()); } catch (RuntimeException e) { return def; }
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    private static ObjectNode ok(String message, JsonNode data) {
        ObjectNode r = M.createObjectNode().put("success", true).put("message", message);
        r.set("data", data == null ? M.nullNode() : data);
        return r;
    }

    private static ObjectNode fail(String message) {
        ObjectNode r = M.createObjectNode().put("success", false).put("message", message);
        r.putNull("data");
        return r;
    }
}
