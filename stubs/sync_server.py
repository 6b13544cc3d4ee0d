#!/usr/bin/env python3
"""Stand-in for the app's own sync server, written from the client's code
(see the sync engine, sign-up and request tasks), for tests and local runs.
Not the real backend: it keeps accounts and objects in memory, or in the JSON
file given by --data, and answers only from what clients sent it and what
that file holds.

    python3 stubs/sync_server.py --port 8765 [--data FILE]

Listens on 127.0.0.1 and prints the port on stdout's first line (port 0 picks
a free one). Serves POST /sync/android/ (hello, sync, next, commit),
/sync/android/signup.rtm, /sync/android/changes.rtm, /sync/iphone/notif.rtm,
/sync/android/gcm, geo lookups from the places kept in the data ("places"),
and plain stand-ins for help/terms pages and the Pro order page. A Pro state
is only read from an account's "pro" entry, reminder settings from its
"reminder_settings", a version gate from its "required_upgrade" /
"beta_expired" entries against the version in the client's User-Agent.
"""
import argparse, base64, json, math, os, re, secrets, threading, time, uuid
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

TYPES = ("lists", "locations", "notes", "tasks", "tags", "tag_props", "ts_locations", "fixed_contexts",
         "contacts", "series_reminders", "notifications", "favorites", "attachments", "file_services")
SECTIONS = ("add", "update", "delete")

lock = threading.Lock()
data = {"accounts": {}, "places": []}   # username -> account; account["objs"][type][key] = [ts, value]
sessions = {}                           # token -> {user, last_ts, next_ts, objs}
data_file = None


def save():
    if data_file:
        with open(data_file + ".tmp", "w") as f:
            json.dump(data, f)
        os.replace(data_file + ".tmp", data_file)


def tick(acct, at_least=0):
    """Next ms timestamp of the account's clock: now, but always past every earlier one."""
    acct["clock"] = max(int(time.time() * 1000), acct.get("clock", 0) + 1, at_least)
    return acct["clock"]


def login(auth):
    """The account for auth: Base64 of "user:pass", or the map {v, u, p}; None if wrong."""
    try:
        if isinstance(auth, dict):
            user, pwd = auth["u"], auth["p"]
        else:
            user, pwd = base64.b64decode(auth).decode("utf-8").split(":", 1)
    except Exception:
        return None
    acct = data["accounts"].get(user)
    return acct if acct is not None and acct["password"] == pwd else None


def store(acct, objs, ts):
    """Keeps an upload's objects under the account with the commit's ts."""
    for typ in TYPES:
        for sec in SECTIONS:
            for key, v in ((objs.get(typ) or {}).get(sec) or {}).items():
                if typ == "tags":
                    v = [] if sec == "delete" or v is None else v
                elif typ == "ts_locations":
                    v = None if sec == "delete" else v
                else:
                    v = dict(v or {})
                    v.setdefault("name" if typ == "tag_props" else "id", key)
                    v.pop("version", None)   # the client's local row version
                    if sec == "delete" and v.get("date_deleted") is None:
                        v["date_deleted"] = ts / 1000.0
                acct["objs"].setdefault(typ, {})[key] = [ts, v]


def download(typ, v):
    """A stored value in the shape the client reads."""
    if not isinstance(v, dict):
        return v
    v = dict(v)
    if typ == "tasks":
        rule, every = v.pop("rrule", None), v.pop("rrule_every", False)
        if rule:
            v["reoccur"] = [rule, every in (True, 1, "true")]
    elif typ == "notes" and isinstance(v.get("compressed_content"), list):
        v["compressed_content"] = base64.b64encode(bytes(b & 255 for b in v["compressed_content"])).decode()
    elif typ == "lists" and isinstance(v.get("perms"), str):
        v["perms"] = json.loads(v["perms"])
    return v


def changes(acct, last_ts, next_ts):
    """Objects with ts in (last_ts, next_ts]; deleted ones go in the delete section."""
    out = {}
    for typ, items in acct["objs"].items():
        for key, (ts, v) in items.items():
            if last_ts < ts <= next_ts:
                sec = "delete" if isinstance(v, dict) and v.get("date_deleted") is not None else "update"
                out.setdefault(typ, {}).setdefault(sec, {})[key] = download(typ, v)
    return out


def ok(rsp):
    return {"resp": [{"stat": "ok", "rsp": rsp}]}


def fail(err, extra=None):
    return {"resp": [{"stat": "fail", "err": err, "extra": extra or {}}]}


def version(v):
    """A version as three numbers, compared as the client compares versions ("5" is 5.0.0)."""
    return tuple(([int(p) if p.isdigit() else 0 for p in str(v).split(".")] + [0, 0, 0])[:3])


def sync_command(req, agent):
    cmd = req.get("cmd")
    if cmd == "hello":
        acct = login(req.get("auth"))
        if acct is None:
            return fail(403)   # the client maps 403 to a new login
        extra = {"person_id": acct["person_id"]}
        extra.update({k: acct[k] for k in ("pro", "pro_type", "required_upgrade", "beta_expired", "default_list",
                                           "reminder_settings") if k in acct})
        # the client's version is that of the first product in its User-Agent ("MobileRTM/4.9.0 (...")
        client = version(agent.partition(" ")[0].partition("/")[2])
        if acct.get("required_upgrade") is not None and client < version(acct["required_upgrade"]):
            return fail(630, extra)   # the client shows "update required" (1012)
        if acct.get("beta_expired") is not None and client <= version(acct["beta_expired"]):
            return fail(620, extra)   # the client shows "beta expired" (1013)
        last_ts = int(req.get("last_ts") or 0)
        next_ts = tick(acct, last_ts + 1)
        tok = secrets.token_hex(16)
        sessions[tok] = {"user": acct["username"], "last_ts": last_ts, "next_ts": next_ts, "objs": None}
        return ok({"busy": False, "tok": tok, "last_ts": last_ts, "next_ts": next_ts, "direction": 2, "extra": extra})
    s = sessions.get(req.get("tok"))
    if s is None:
        return fail(401)
    acct = data["accounts"][s["user"]]
    if cmd == "sync":
        s["objs"] = req.get("objs") or {}
        return ok({"conflict": False, "more": False, "num_chunks": 1,
                   "objs": changes(acct, s["last_ts"], s["next_ts"])})
    if cmd == "next":
        return ok({"objs": {}, "more": False})
    if cmd == "commit":
        if s["objs"]:
            store(acct, s["objs"], s["next_ts"])
            save()
        del sessions[req["tok"]]
        return ok({"conflict": False, "next_ts": s["next_ts"], "map": {}})
    return fail(400)


def signup(r):
    """Checks the form, bit by bit as the sign-up screen reads them, then makes the account."""
    g = lambda k: str(r.get(k) or "").strip()
    first, last, email, user = g("first_name"), g("last_name"), g("email"), g("username").lower()
    p1, p2 = str(r.get("password1") or ""), str(r.get("password2") or "")
    accts = data["accounts"]
    code = 0
    code |= 0x2 if not first else 0
    code |= 0x4 if not last else 0
    code |= 0x8 if not re.fullmatch(r"[^@\s]+@[^@\s]+\.[^@\s]+", email) else 0
    code |= 0x10 if any(a["email"].lower() == email.lower() for a in accts.values()) else 0
    code |= 0x20 if not re.fullmatch(r"[a-z0-9._-]*", user) else 0
    code |= 0x40 if len(user) < 3 else 0
    code |= 0x80 if user in accts else 0
    code |= 0x100 if re.search(r"\s", p1) else 0
    code |= 0x200 if len(p1) < 6 else 0
    code |= 0x1000 if p1 != p2 else 0
    code |= 0x2000 if p1 and p1.lower() == user else 0
    if code:
        return {"stat": "fail", "code": code}
    pid = str(uuid.uuid4())
    acct = accts[user] = {"username": user, "password": p1, "email": email, "first_name": first,
                          "last_name": last, "person_id": pid, "objs": {}}
    ts = tick(acct)
    now = ts / 1000.0
    inbox, sent = str(uuid.uuid4()), str(uuid.uuid4())
    acct["default_list"] = inbox   # where new tasks go (the account's "default list" setting)

    def locked(name, position):
        return [ts, {"id": inbox if position < 0 else sent, "name": name, "locked": True, "position": position,
                     "filter": None, "date_created": now, "date_last_modified": now, "date_deleted": None,
                     "sort_order": 0, "perms": []}]
    acct["objs"] = {
        "lists": {inbox: locked("Inbox", -1), sent: locked("Sent", 1)},
        "contacts": {pid: [ts, {"id": pid, "first_name": first, "last_name": last, "user_name": user,
                                "email_address": email, "is_direct_contact": False,
                                "is_pending_contact": False, "date_deleted": None}]}}
    save()
    return {"stat": "ok", "username": user}


def changed(r):
    acct = data["accounts"].get(r.get("username"))
    last_ts = int(float(r.get("last_ts") or 0))
    return "true" if acct is None or any(ts > last_ts for items in acct["objs"].values()
                                        for ts, _ in items.values()) else "false"


def lookup(query):
    """Forward geo lookup: the kept places whose text holds every word of the query. A place is kept
    as the reply lists it: {"full_name", "place_name", "adm1", "cc1", "lat", "lng"}."""
    words = re.findall(r"\w+", query.lower())
    return [p for p in data["places"]
            if words and set(words) <= set(re.findall(r"\w+", " ".join(str(v) for v in p.values()).lower()))]


def nearest(r):
    """Reverse geo lookup of "lat,lon": the kept place nearest to it, by great-circle distance."""
    if not data["places"]:
        return []
    lat, lon = (math.radians(float(x)) for x in r.split(","))

    def far(p):
        plat, plon = math.radians(p["lat"]), math.radians(p["lng"])
        return math.sin((plat - lat) / 2) ** 2 + math.cos(lat) * math.cos(plat) * math.sin((plon - lon) / 2) ** 2
    p = min(data["places"], key=far)
    # a kept place is a point of its own, so the client takes its coordinates ("street")
    out = {k: p[k] for k in ("full_name", "place_name", "adm1", "cc1") if k in p}
    out.update(accuracy="street", lat=p["lat"], lon=p["lng"])
    return [out]


def push_token(r):
    acct = login(r.get("auth"))
    if acct is not None:
        acct["push_token"] = r.get("token")
        save()
    return {"stat": "ok"}


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def reply(self, code, body, ctype="application/json"):
        body = (body if isinstance(body, str) else json.dumps(body)).encode("utf-8")
        self.send_response(code)
        self.send_header("Content-Type", ctype + "; charset=utf-8")
        self.send_header("Content-Length", str(len(body)))
        self.end_headers()
        self.wfile.write(body)

    def do_POST(self):
        path = urlsplit(self.path).path
        form = parse_qs(self.rfile.read(int(self.headers.get("Content-Length") or 0)).decode("utf-8"))
        try:
            req = json.loads(form.get("req", ["{}"])[0])
        except ValueError:
            return self.reply(400, {"stat": "fail"})
        with lock:
            if path == "/sync/android/":
                reqs = req.get("req") or [{}]
                return self.reply(200, sync_command(reqs[0], self.headers.get("User-Agent", "")))
            if path == "/sync/android/signup.rtm":
                return self.reply(200, signup(req))
            if path == "/sync/android/changes.rtm":
                return self.reply(200, changed(req), "text/plain")
            if path == "/sync/android/gcm":
                return self.reply(200, push_token(req))
            if path == "/sync/iphone/notif.rtm":
                return self.reply(200, {"stat": "ok"})
        self.do_GET()

    def do_GET(self):
        url = urlsplit(self.path)
        q = parse_qs(url.query)
        if url.path == "/geo.rtm" or (url.path == "/geo" and "q" in q):
            return self.reply(200, {"RTMGeo": lookup(q["q"][0])})
        if url.path == "/geo" and "r" in q:
            return self.reply(200, {"RTMReverseGeo": nearest(q["r"][0])})
        if url.path.startswith(("/help/", "/services/", "/account/order/", "/login/access")):
            return self.reply(200, "<html><body><p>Local stand-in page: %s</p></body></html>" % url.path,
                              "text/html")
        self.reply(404, {"stat": "fail"})


def main():
    global data_file
    ap = argparse.ArgumentParser(description="Local stand-in for the app's sync server.")
    ap.add_argument("--port", type=int, default=8765)
    ap.add_argument("--data", help="JSON file to keep the data in (written on each commit/sign-up)")
    args = ap.parse_args()
    data_file = args.data
    if data_file and os.path.exists(data_file):
        with open(data_file) as f:
            data.update(json.load(f))
    server = ThreadingHTTPServer(("127.0.0.1", args.port), Handler)
    print(server.server_address[1], flush=True)
    server.serve_forever()


if __name__ == "__main__":
    main()
