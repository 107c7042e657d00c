// Seeds the Parse stand-in (through its REST API, with the master key): the remote config values
// that point the app at this machine, and the speed-test targets of the speed-test stand-in
// (stubs/testserver: 127.0.0.1:8888 TCP/UDP/HTTP, 127.0.0.1:8080 text protocol). Running it again
// changes nothing.
'use strict';

const serverURL = process.env.SERVER_URL || 'http://127.0.0.1:1337/parse';
const headers = {
  'X-Parse-Application-Id': 'rfbenchmark',
  'X-Parse-Master-Key': 'rfbenchmark-master',
  'Content-Type': 'application/json',
};
const testServer = 'http://127.0.0.1:8888';

// Config arrays hold a key pattern followed by its value; ".*" matches every app and operator.
const config = {
  warmUpUrl: `${testServer}/testfile/100kb.bin`,
  youtube: ['.*', `${testServer}/video/youtube`],
  vkontakte: ['.*', `${testServer}/video/vkontakte`],
};

// type is the app's TargetType code: 0 UDP latency and HTTP, 1 text protocol, 2 TCP latency and HTTP.
const targets = [
  { name: '(LO) Local TCP', address: '127.0.0.1', latencyPort: 8888, uploadPort: 8888, downloadPort: 8888, type: 2 },
  { name: '(LO) Local UDP', address: '127.0.0.1', latencyPort: 8888, uploadPort: 8888, downloadPort: 8888, type: 0 },
  { name: '(LO) Local text', address: '127.0.0.1', latencyPort: 8080, uploadPort: 8080, downloadPort: 8080, type: 1 },
];

async function call(method, path, body) {
  const response = await fetch(serverURL + path, { method, headers, body: body && JSON.stringify(body) });
  const result = await response.json();
  if (!response.ok) throw new Error(`${method} ${path}: ${JSON.stringify(result)}`);
  return result;
}

async function waitForServer() {
  for (let i = 0; i < 120; i++) {
    try {
      const response = await fetch(`${serverURL}/health`);
      if (response.ok) return;
    } catch (error) { /* not up yet */ }
    await new Promise((resolve) => setTimeout(resolve, 500));
  }
  throw new Error(`No Parse server at ${serverURL}`);
}

async function main() {
  await waitForServer();
  await call('PUT', '/config', { params: config });
  for (const target of targets) {
    const where = encodeURIComponent(JSON.stringify({ name: target.name }));
    const found = await call('GET', `/classes/Target?where=${where}`);
    if (found.results.length === 0) {
      await call('POST', '/classes/Target', target);
    } else {
      await call('PUT', `/classes/Target/${found.results[0].objectId}`, target);
    }
  }
  console.log(`seeded config (${Object.keys(config).join(', ')}) and ${targets.length} targets`);
}

main().catch((error) => {
  console.error(error);
  process.exit(1);
});
