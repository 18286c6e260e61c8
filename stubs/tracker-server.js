// Stand-in for the tracker's own server, which is not part of this repository: the endpoints that
// TrackerApi calls, answered from tracker-data.json (codes, each with its zones and settings), read
// at each request. What phones send is kept in memory and shown by GET /state.
// Usage: node stubs/tracker-server.js [port]   (default 8080, the app's server_url)
const http = require('http');
const fs = require('fs');
const path = require('path');

const port = Number(process.argv[2] || 8080);
const dataFile = path.join(__dirname, 'tracker-data.json');
const state = { registered: [], coordinates: {}, tokens: {}, geofence: [] };

function send(res, status, body) {
  res.writeHead(status, { 'Content-Type': 'application/json' });
  res.end(JSON.stringify(body));
}

function handle(req, res, body) {
  const url = new URL(req.url, 'http://localhost');
  const q = Object.fromEntries(url.searchParams);
  const route = `${req.method} ${url.pathname}`;
  if (route === 'GET /state') return send(res, 200, state);
  const routes = ['POST /register', 'GET /zones', 'POST /coordinates', 'POST /token', 'POST /geofence'];
  if (!routes.includes(route)) return send(res, 404, { error: `No such endpoint: ${route}` });
  const entry = JSON.parse(fs.readFileSync(dataFile, 'utf8'))[q.code];
  if (!entry) return send(res, 404, { error: `Unknown code: ${q.code || ''}` });
  switch (route) {
    case 'POST /register':
      state.registered.push(q.code);
      return send(res, 200, { zones: entry.zones });
    case 'GET /zones':
      return send(res, 200, { zones: entry.zones });
    case 'POST /coordinates': {
      let list = null;
      try { list = JSON.parse(body); } catch (e) { /* answered below */ }
      if (!Array.isArray(list)) return send(res, 400, { error: 'Expected a JSON list of coordinates' });
      (state.coordinates[q.code] = state.coordinates[q.code] || []).push(...list);
      return send(res, 200, { settings: entry.settings, zones: entry.zones });
    }
    case 'POST /token':
      state.tokens[q.code] = q.token;
      return send(res, 200, {});
    case 'POST /geofence':
      state.geofence.push({ code: q.code, zone: Number(q.zone), transition: q.transition });
      return send(res, 200, {});
  }
}

http.createServer((req, res) => {
  let body = '';
  req.on('data', (chunk) => { body += chunk; });
  req.on('end', () => {
    try {
      handle(req, res, body);
    } catch (e) {
      send(res, 500, { error: String(e) });
    }
  });
}).listen(port, () => console.log(`tracker stand-in server: http://localhost:${port}/`));
