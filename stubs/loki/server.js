// Stand-in for a Grafana Loki server, for LokiClient's log push (Node.js, no dependencies).
// Listens on 127.0.0.1:3100 (PORT overrides).
//   POST /loki/api/v1/push  JSON {"streams":[{"stream":{label:value},"values":[["<ns>","<line>"],...]}]}
//                           as Loki takes it: 204 when kept, 400 when the body is not such a push.
//   GET  /loki/api/v1/push  what it has kept, as {"streams":[...]} in the order received, so a test
//                           can read its lines back.
//   GET  /ready             "ready", as Loki answers.
'use strict';
const http = require('http');

const port = Number(process.env.PORT || 3100);
const kept = [];

// A stream is kept only when its labels are strings and every entry is [time in ns, line].
function validStream(s) {
  if (!s || typeof s.stream !== 'object' || s.stream === null || !Array.isArray(s.values)) return false;
  if (!Object.values(s.stream).every((v) => typeof v === 'string')) return false;
  return s.values.every((v) => Array.isArray(v) && v.length >= 2
    && typeof v[0] === 'string' && /^\d+$/.test(v[0]) && typeof v[1] === 'string');
}

function send(res, status, body, type) {
  res.writeHead(status, body === undefined ? {} : { 'Content-Type': type || 'application/json' });
  res.end(body);
}

http.createServer((req, res) => {
  const path = req.url.split('?')[0];
  if (req.method === 'GET' && path === '/ready') return send(res, 200, 'ready\n', 'text/plain');
  if (path !== '/loki/api/v1/push') return send(res, 404, 'not found\n', 'text/plain');
  if (req.method === 'GET') return send(res, 200, JSON.stringify({ streams: kept }));
  if (req.method !== 'POST') return send(res, 405, 'method not allowed\n', 'text/plain');
  const chunks = [];
  req.on('data', (c) => chunks.push(c));
  req.on('end', () => {
    let push;
    try {
      push = JSON.parse(Buffer.concat(chunks).toString('utf8'));
    } catch (e) {
      return send(res, 400, 'invalid JSON: ' + e.message + '\n', 'text/plain');
    }
    if (!push || !Array.isArray(push.streams) || !push.streams.every(validStream)) {
      return send(res, 400, 'not a push request\n', 'text/plain');
    }
    for (const s of push.streams) kept.push({ stream: s.stream, values: s.values });
    send(res, 204);
  });
}).listen(port, '127.0.0.1', () => console.log('loki stand-in on 127.0.0.1:' + port));
