// Stand-in for the speed-test servers the app measures against (Node.js, no dependencies). It
// speaks what the app's test clients speak and measures nothing itself; the clients time the
// exchanges and count the bytes.
//
// 127.0.0.1:8888 TCP (PORT overrides), told apart by the first bytes a client sends:
//   UP ...            TCP latency (TcpLatencyTest): every line "UP [<client ms>]" is answered with
//                     "DOWN <server ms>", the handshake's "UP" included, after a short path's
//                     delay (see answerLater).
//   GET <path>        raw HTTP/1.1, through the table `routes` below:
//                       /tests/download/...            200, then bytes until the client closes
//                                                      (HttpDownloadTest)
//                       .../<n>[k|kb|m|mb][.bin]        a file of that size, e.g. the warm-up file
//                                                      /testfile/100kb.bin (WarmUp)
//                       /speedtest-servers-static.php  the server list (SpeedtestServerFetcher): one
//                                                      server, the text port below
//                       /video/youtube, /video/vkontakte  the video pages (Youtube, Vkontakte), each
//                                                      naming one 360p stream that the code's default
//                                                      patterns find
//                       /video/clip.<quality>.mp4      that stream (StreamTester's player)
//   POST <path>       upload (HttpUploadTest): "HTTP/1.1 100 Continue", then the body is read and
//                     dropped until the client closes, at a link's pace (see drain); no final
//                     answer, as the client reads none.
// 127.0.0.1:8888 UDP: echo (UdpPingTest): a datagram of 16 bytes or more goes back with bytes 12-15
//                     (the type) set to 0x00006000.
// 127.0.0.1:8080 TCP (TEXT_PORT overrides), line protocol (PingSession, DownloadSession,
//                     UploadSession): "HI" -> "HELLO", "PING <ms>" -> "PONG <server ms>" (delayed
//                     as UP), "DOWNLOAD <arg>" -> bytes until the client closes, "UPLOAD <arg>" ->
//                     the bytes that follow are read and dropped (paced as POST).
'use strict';
const net = require('net');
const dgram = require('dgram');

const host = '127.0.0.1';
const port = Number(process.env.PORT || 8888);
const textPort = Number(process.env.TEXT_PORT || 8080);

// What a download sends, over and over: eleven Ethernet-sized TCP segments' worth.
const block = Buffer.alloc(11 * 1448, 0x5a);

// Writes block after block until the client goes, at a network link's pace rather than at
// loopback's: one block a millisecond at most (about 16 MB/s), waiting whenever the socket's
// buffer is full. The download client reads a burst until a read comes back short; a sender that
// keeps the socket's buffer full, as loopback does, or sends in multiples of the client's buffer
// never gives one, and the burst never ends.
function stream(socket) {
  let open = true;
  socket.on('close', () => { open = false; });
  socket.on('error', () => { open = false; });
  const pump = () => {
    if (!open) return;
    if (socket.write(block)) setTimeout(pump, 1);
    else socket.once('drain', pump);
  };
  pump();
}

// Reads and drops whatever else the client sends, at the pace of a network link rather than of
// loopback: the socket rests 10 ms after each chunk, so the client's send buffer fills and its
// writes block, as on a network. The upload client ends a round of writes, and checks its time
// and byte limits, only when a write blocks.
function drain(socket) {
  socket.removeAllListeners('data');
  socket.on('data', () => {
    socket.pause();
    setTimeout(() => socket.resume(), 10);
  });
  socket.on('error', () => {});
  socket.resume();
}

function sizeOf(path) {
  const m = /\/(\d+)(k|kb|m|mb)?(\.bin)?$/i.exec(path);
  if (!m) return -1;
  const unit = (m[2] || '').toLowerCase();
  return Number(m[1]) * (unit.startsWith('m') ? 1024 * 1024 : unit.startsWith('k') ? 1024 : 1);
}

// The video pages' stream: 22 s of silence as WAV (8 kHz, 16-bit mono PCM), made here rather than
// kept as a file; the player plays 1 s to 21 s of it. Its name has the ".<quality>.mp4" form that
// the pages' patterns read the quality from; the player goes by the content, not the name.
function wav(seconds) {
  const rate = 8000;
  const size = rate * 2 * seconds;
  const b = Buffer.alloc(44 + size);
  b.write('RIFF', 0, 'latin1');
  b.writeUInt32LE(36 + size, 4);
  b.write('WAVEfmt ', 8, 'latin1');
  b.writeUInt32LE(16, 16);
  b.writeUInt16LE(1, 20); // PCM
  b.writeUInt16LE(1, 22); // mono
  b.writeUInt32LE(rate, 24);
  b.writeUInt32LE(rate * 2, 28);
  b.writeUInt16LE(2, 32);
  b.writeUInt16LE(16, 34);
  b.write('data', 36, 'latin1');
  b.writeUInt32LE(size, 40);
  return b;
}
const clip = wav(22);
const clipUrl = (quality) => `http://${host}:${port}/video/clip.${quality}.mp4`;

function send(socket, status, reason, type, body) {
  const head = `HTTP/1.1 ${status} ${reason}\r\nContent-Type: ${type}\r\nContent-Length: ${body.length}\r\n`
    + 'Connection: close\r\n\r\n';
  socket.write(head);
  socket.end(body);
}

// GET routes, tried in order: [test of the path, handler(socket, path)]. More pages or files go
// here.
const routes = [
  [(p) => p.startsWith('/tests/download/'), (socket) => {
    socket.write('HTTP/1.1 200 OK\r\nContent-Type: application/octet-stream\r\nConnection: close\r\n\r\n');
    stream(socket);
  }],
  [(p) => p === '/speedtest-servers-static.php', (socket) => {
    send(socket, 200, 'OK', 'application/xml', Buffer.from('<?xml version="1.0" encoding="UTF-8"?>\n'
      + '<settings>\n<servers>\n'
      + `<server url="http://${host}:${textPort}/" lat="0" lon="0" name="Local" country="Local" cc="LO"`
      + ` sponsor="Stand-in" id="1" host="${host}:${textPort}" />\n`
      + '</servers>\n</settings>\n'));
  }],
  // The YouTube page: the stream entry the default patterns read ("url", then "qualityLabel").
  [(p) => p === '/video/youtube', (socket) => {
    const player = { streamingData: { formats: [{ itag: 18, url: clipUrl(360), mimeType: 'audio/wav',
      qualityLabel: '360p' }] } };
    send(socket, 200, 'OK', 'text/html', Buffer.from('<html><body><script>var player = '
      + `${JSON.stringify(player)};</script></body></html>\n`));
  }],
  // The VK page: a <source> whose address carries the quality as ".<n>.mp4".
  [(p) => p === '/video/vkontakte', (socket) => {
    send(socket, 200, 'OK', 'text/html', Buffer.from('<html><body><video>'
      + `<source src="${clipUrl(360)}" type="audio/wav"></video></body></html>\n`));
  }],
  // Range requests get the whole file too: ExoPlayer skips to the offset it asked for.
  [(p) => /^\/video\/clip\.\d+\.mp4$/.test(p), (socket) => {
    send(socket, 200, 'OK', 'audio/wav', clip);
  }],
  [(p) => sizeOf(p) >= 0, (socket, p) => {
    send(socket, 200, 'OK', 'application/octet-stream', Buffer.alloc(sizeOf(p), 0x5a));
  }],
];

// Raw HTTP on the shared port: the head is read up to the blank line, then GET goes through
// routes and POST is taken as an upload.
function http(socket, first) {
  let head = first;
  const onHead = () => {
    const end = head.indexOf('\r\n\r\n');
    if (end < 0) return false;
    socket.removeAllListeners('data');
    const [method, target] = head.slice(0, head.indexOf('\r\n')).toString('latin1').split(' ');
    const path = (target || '/').split('?')[0];
    if (method === 'POST') {
      socket.write('HTTP/1.1 100 Continue\r\n\r\n');
      drain(socket);
      return true;
    }
    const route = method === 'GET' ? routes.find(([test]) => test(path)) : undefined;
    if (route) route[1](socket, path);
    else send(socket, 404, 'Not Found', 'text/plain', Buffer.from('not found\n'));
    return true;
  };
  if (onHead()) return;
  socket.on('data', (chunk) => {
    head = Buffer.concat([head, chunk]);
    onHead();
  });
}

// The latency clients time an exchange with millisecond clocks and place the server's time
// between the two legs; an answer sent at once over loopback leaves them nothing to measure. So
// each leg takes LEG_MS, as across a short network path, and the answer carries the server's time
// stamped between them: "<word> <server ms>".
const LEG_MS = 5;
function answerLater(socket, word) {
  setTimeout(() => {
    const now = Date.now();
    setTimeout(() => socket.write(`${word} ${now}\n`), LEG_MS);
  }, LEG_MS);
}

// Line protocols: onLine gets each line without its end and returns false once the connection
// has left line mode.
function lines(socket, first, onLine) {
  let rest = '';
  const feed = (chunk) => {
    rest += chunk.toString('latin1');
    let nl;
    while ((nl = rest.indexOf('\n')) >= 0) {
      const line = rest.slice(0, nl).replace(/\r$/, '');
      rest = rest.slice(nl + 1);
      if (onLine(line.trim()) === false) return;
    }
  };
  socket.on('data', feed);
  feed(first);
}

// Port 8888: the first bytes choose the protocol.
const main = net.createServer((socket) => {
  socket.setNoDelay(true);
  socket.on('error', () => {});
  socket.once('data', (first) => {
    const start = first.toString('latin1', 0, Math.min(first.length, 5));
    if (start.startsWith('UP')) {
      lines(socket, first, (line) => {
        if (line.startsWith('UP')) answerLater(socket, 'DOWN');
      });
    } else if (/^(GET|POST|HEAD) /.test(start)) {
      http(socket, first);
    } else {
      socket.destroy();
    }
  });
});

// Port 8080: HI/HELLO, PING/PONG, DOWNLOAD, UPLOAD.
const text = net.createServer((socket) => {
  socket.setNoDelay(true);
  socket.on('error', () => {});
  socket.once('data', (first) => lines(socket, first, (line) => {
    const [word] = line.split(' ');
    if (word === 'HI') socket.write('HELLO\n');
    else if (word === 'PING') answerLater(socket, 'PONG');
    else if (word === 'DOWNLOAD') { socket.removeAllListeners('data'); stream(socket); return false; }
    else if (word === 'UPLOAD') { drain(socket); return false; }
    else if (word === 'QUIT') { socket.end(); return false; }
    return true;
  }));
});

const udp = dgram.createSocket('udp4');
udp.on('message', (msg, from) => {
  if (msg.length < 16) return;
  const reply = Buffer.from(msg);
  reply.writeUInt32BE(0x6000, 12);
  udp.send(reply, from.port, from.address);
});

udp.bind(port, host);
main.listen(port, host);
text.listen(textPort, host, () => {
  console.log(`speed-test stand-in on ${host}:${port} (TCP, UDP) and ${host}:${textPort} (TCP)`);
});
