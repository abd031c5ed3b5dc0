#!/usr/bin/env python3
"""Stand-in for the listings website that the program reads (www.allhomes.com.au), which cannot be
reached here. It is the JVM's HTTP and HTTPS proxy on localhost: plain requests come as
"GET http://www.allhomes.com.au/...", HTTPS ones as "CONNECT www.allhomes.com.au:443", answered with
TLS under a self-signed certificate made on first start. Every page is rendered from
website-data.json with the markup that the program selects; anything else is a 404.

Usage: python3 stubs/website.py [PORT]   (PORT 0 picks a free one; the port is printed first)
"""
import html
import json
import os
import re
import ssl
import subprocess
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlsplit

HERE = os.path.dirname(os.path.abspath(__file__))
CERTS = os.path.join(HERE, ".certs")
HOST = "www.allhomes.com.au"
TRUSTSTORE_PASSWORD = "standin"

with open(os.path.join(HERE, "website-data.json"), encoding="utf-8") as f:
    DATA = json.load(f)


def slug(name):
    return re.sub(r"[^a-z0-9]+", "-", name.lower())


def suburb_by_slug(value):
    return next((name for name in DATA["suburbs"] if slug(name) == value), None)


def esc(text):
    return html.escape(text, quote=True)


def front_page(state, link):
    """The suburb index of a state, grouped by first letter; link(name) is the suburb's page."""
    names = DATA["states"].get(state, [])
    if not names:
        return None
    groups = {}
    for name in names:
        groups.setdefault(name[0], []).append(
            f'<a class="css-axaovw" href="{esc(link(name))}">{esc(name)}</a>')
    return '<div class="css-17nvsey">' + "".join(
        f'<div class="css-12t7imx"><h2>{letter}</h2>{"".join(items)}</div>'
        for letter, items in groups.items()) + "</div>"


def sales_listing(ids, path, page):
    return listing_page(ids, path, page, '<div class="css-1r6lu77"><a class="css-y7q6ij" href="/listing/{0}">{0}</a></div>',
                        'data-testid="paginator-page-button"')


def rental_listing(ids, path, page):
    return listing_page(ids, path, page, '<div class="allhomes-listing-search-results__row">'
                        '<a class="allhomes-search-listing-card__link" href="/listing/{0}">{0}</a></div>',
                        'class="paginator__page-button"')


def listing_page(ids, path, page, row, button):
    """Search results, a row each; a paginator button for every page, the first one included, when there are several."""
    count = max(1, -(-len(ids) // DATA["pageSize"]))
    rows = "".join(row.format(i) for i in page_of(ids, page))
    if count > 1:
        rows += "<nav>" + "".join(f'<a {button} href="{path}?page={n}">{n}</a>' for n in range(1, count + 1)) + "</nav>"
    return rows


def page_of(ids, page):
    size = DATA["pageSize"]
    return ids[(page - 1) * size:page * size]


def property_page(listing):
    price_class = ('h2 class="allhomes-listing-summary__price is-non-resi"' if listing.get("nonResi")
                   else 'div class="css-1kxp4if e9vzjw52"')
    icons = "".join(f'<span class="css-8dprsf etrbpx52"><svg class="domain-icon css-1uxkevy"><title>{title}</title></svg>'
                    f'<span class="css-17k95w5 etrbpx53">{esc(listing[title])}</span></span>'
                    for title in ("Bedrooms", "Bathrooms", "EER") if title in listing)
    details = "".join(f'<div class="css-hboir5"><span class="css-nqo9lc">{esc(description)}</span>'
                      f'<span class="css-5hg4fg">{esc(value)}</span></div>'
                      for description, value in listing["details"])
    # The street line and the suburb line are separate divs: "12 Wakefield Avenue," and "Ainslie".
    address = "".join(f"<div>{esc(line)}</div>" for line in listing["address"].replace(", ", ",\n").split("\n"))
    return (f'<div class="css-n32yol e9vzjw50"><h1 class="css-hed0vw e9vzjw54">{address}</h1>'
            f'<{price_class}>{esc(listing["price"])}</{price_class.split()[0]}></div>'
            f'<div class="css-1qq148s etrbpx50"><span class="css-1apbjvj etrbpx51">{esc(listing["type"])}</span>{icons}</div>'
            f'<div class="css-netm7m"><div class="css-1ysz481">{details}</div></div>')


def agents_table(suburb):
    rows = "".join(f'<tr><td>{esc(agent["agency"])}</td><td><a href="/agency/{slug(agent["agency"])}">{esc(agent["agency"])}</a>'
                   f' <a href="/agent/{key}">{esc(agent["name"])}</a></td><td>Contact</td></tr>'
                   for key, agent in ((key, DATA["agents"][key]) for key in suburb["agents"]))
    if "otherRow" in suburb:
        rows += f'<tr><td colspan="3">{esc(suburb["otherRow"])}</td></tr>'
    return f'<table id="agentsTable"><tr><th>Agency</th><th>Agent</th><th>Contact</th></tr>{rows}</table>'


def agent_page(key, agent):
    return (f'<div id="left_container"><div class="column">{esc(agent["agency"])}</div>'
            f'<div class="column"><span>{esc(agent["name"])}</span> <a href="/agent/{key}/rent/">Rentals</a></div></div>')


def render(path, page):
    """The body of the page at path, or None for a 404."""
    route = re.fullmatch(r"/browse-(sale|rent)/(\w+)/", path)
    if route:
        kind, state = route.groups()
        return front_page(state, lambda name: f"/{kind}/{slug(name)}/")
    route = re.fullmatch(r"/ah/(\w+)/agents(?:/([\w-]+))?", path)
    if route and route.group(2) is None:
        state = route.group(1)
        return front_page(state, lambda name: f"/ah/{state}/agents/{slug(name)}")
    if route:
        name = suburb_by_slug(route.group(2))
        return name and agents_table(DATA["suburbs"][name])
    route = re.fullmatch(r"/(sale|rent)/([\w-]+)/", path)
    if route:
        name = suburb_by_slug(route.group(2))
        if name is None:
            return None
        listing = sales_listing if route.group(1) == "sale" else rental_listing
        return listing(DATA["suburbs"][name][route.group(1)], path, page)
    route = re.fullmatch(r"/agent/(\w+)(/rent/)?", path)
    if route and route.group(1) in DATA["agents"]:
        agent = DATA["agents"][route.group(1)]
        return rental_listing(agent["rent"], path, page) if route.group(2) else agent_page(route.group(1), agent)
    route = re.fullmatch(r"/listing/(\w+)", path)
    if route and route.group(1) in DATA["listings"]:
        return property_page(DATA["listings"][route.group(1)])
    return None


def tls_context():
    """The certificate for www.allhomes.com.au, and the truststore the program is given, made once."""
    key, cert, store = (os.path.join(CERTS, name) for name in ("key.pem", "cert.pem", "truststore.p12"))
    if not os.path.exists(store):
        os.makedirs(CERTS, exist_ok=True)
        subprocess.run(["openssl", "req", "-x509", "-newkey", "rsa:2048", "-nodes", "-days", "3650",
                        "-keyout", key, "-out", cert, "-subj", f"/CN={HOST}", "-addext", f"subjectAltName=DNS:{HOST}"],
                       check=True, capture_output=True)
        subprocess.run(["keytool", "-importcert", "-noprompt", "-alias", "standin", "-file", cert,
                        "-keystore", store, "-storetype", "PKCS12", "-storepass", TRUSTSTORE_PASSWORD],
                       check=True, capture_output=True)
    context = ssl.SSLContext(ssl.PROTOCOL_TLS_SERVER)
    context.load_cert_chain(cert, key)
    return context


class Handler(BaseHTTPRequestHandler):
    protocol_version = "HTTP/1.1"

    def do_CONNECT(self):
        self.send_response(200)
        self.end_headers()
        self.connection = self.server.tls.wrap_socket(self.connection, server_side=True)
        self.rfile = self.connection.makefile("rb")
        self.wfile = self.connection.makefile("wb")
        self.close_connection = False

    def do_GET(self):
        url = urlsplit(self.path)
        page = int(parse_qs(url.query).get("page", ["1"])[0])
        body = render(url.path, page)
        status = 200 if body is not None else 404
        content = f"<!DOCTYPE html><html><body>{body if body is not None else 'Not found'}</body></html>".encode()
        self.send_response(status)
        self.send_header("Content-Type", "text/html; charset=utf-8")
        self.send_header("Content-Length", str(len(content)))
        self.end_headers()
        self.wfile.write(content)

    def log_message(self, format, *args):
        pass


if __name__ == "__main__":
    server = ThreadingHTTPServer(("127.0.0.1", int(sys.argv[1]) if len(sys.argv) > 1 else 8899), Handler)
    server.tls = tls_context()
    server.daemon_threads = True
    print(server.server_address[1], flush=True)
    server.serve_forever()
