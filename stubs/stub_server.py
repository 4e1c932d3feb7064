#!/usr/bin/env python3
"""Stand-in for the WeCom (企业微信) third-party API and the payment center, for tests and local runs.

Not the real services: answers are computed from each request (tokens, permanent codes and corp ids are
derived by hashing what was sent) and remembered in memory. Usage: python3 stubs/stub_server.py PORT
"""
import hashlib
import json
import sys
from http.server import BaseHTTPRequestHandler, ThreadingHTTPServer
from urllib.parse import parse_qs, urlparse

tokens = set()
permanent_codes = {}  # corpid -> permanent code


def digest(*parts):
    return hashlib.sha1('|'.join(parts).encode()).hexdigest()[:16]


def suite_token(body, query):
    if not all(body.get(k) for k in ('suite_id', 'suite_secret', 'suite_ticket')):
        return {'errcode': 40082, 'errmsg': 'invalid suite'}
    token = 'st-' + digest(body['suite_id'], body['suite_secret'], body['suite_ticket'])
    tokens.add(token)
    return {'errcode': 0, 'errmsg': 'ok', 'suite_access_token': token, 'expires_in': 7200}


def permanent_code(body, query):
    auth_code = body.get('auth_code')
    if query.get('suite_access_token') not in tokens or not auth_code:
        return {'errcode': 40085, 'errmsg': 'invalid suite_access_token or auth_code'}
    corpid = 'ww' + digest(auth_code)
    permanent_codes[corpid] = 'pc-' + digest(auth_code, corpid)
    return {'errcode': 0, 'errmsg': 'ok', 'permanent_code': permanent_codes[corpid],
            'auth_corp_info': {'corpid': corpid, 'corp_name': 'corp ' + corpid},
            'auth_user_info': {'userid': 'admin-' + corpid, 'open_userid': 'open-' + corpid,
                               'name': 'admin', 'avatar': 'http://avatar.example/' + corpid},
            'state': 'state-' + auth_code}


def auth_info(body, query):
    corpid = body.get('auth_corpid')
    if query.get('suite_access_token') not in tokens or permanent_codes.get(corpid) != body.get('permanent_code'):
        return {'errcode': 40084, 'errmsg': 'invalid permanent_code'}
    return {'errcode': 0, 'errmsg': 'ok', 'auth_corp_info': {'corpid': corpid, 'corp_name': 'corp ' + corpid},
            'auth_info': {'agent': [{'agentid': 1000001, 'name': 'shop'}]}}


def refund(body, query):
    fields = ('bizId', 'appId', 'bizOrderId', 'ucid', 'reason', 'money')
    if not all(body.get(k) not in (None, '') for k in fields) or not int(body['money']) > 0:
        return {'success': False, 'msg': 'invalid refund request'}
    return {'success': True, 'msg': 'refunded %s fen of order %s' % (body['money'], body['bizOrderId'])}


ROUTES = {'/cgi-bin/service/get_suite_token': suite_token,
          '/cgi-bin/service/v2/get_permanent_code': permanent_code,
          '/cgi-bin/service/v2/get_auth_info': auth_info,
          '/refund': refund}


class Handler(BaseHTTPRequestHandler):
    def do_POST(self):
        url = urlparse(self.path)
        route = ROUTES.get(url.path)
        if route is None:
            self.send_error(404)
            return
        raw = self.rfile.read(int(self.headers.get('Content-Length') or 0))
        try:
            body = json.loads(raw or b'{}')
        except ValueError:
            body = {}
        query = {k: v[0] for k, v in parse_qs(url.query).items()}
        answer = json.dumps(route(body if isinstance(body, dict) else {}, query)).encode()
        self.send_response(200)
        self.send_header('Content-Type', 'application/json')
        self.send_header('Content-Length', str(len(answer)))
        self.end_headers()
        self.wfile.write(answer)


if __name__ == '__main__':
    ThreadingHTTPServer(('127.0.0.1', int(sys.argv[1])), Handler).serve_forever()
