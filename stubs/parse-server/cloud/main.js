// Cloud functions of the Parse stand-in, written from the app's calls: each answers from the data
// this server holds. Records belong to a user (the "user" pointer) or to an installation (the
// "installationId" the app writes, the X-Parse-Installation-Id of the request).
'use strict';

const TEST_CLASSES = ['Composite', 'Latency', 'Download', 'Upload', 'Streaming', 'Youtube', 'Vkontakte'];
const HISTORY_SIZE = 50;
// TargetType codes of the app: 1 speaks the text protocol (HI / PING / DOWNLOAD / UPLOAD).
const TEXT_PROTOCOL_TARGET = 1;

const master = { useMasterKey: true };

// A class or field that no object has used yet reads as no results.
async function findOrNone(query) {
  try {
    return await query.find(master);
  } catch (error) {
    if (error.code === Parse.Error.INVALID_KEY_NAME || error.code === Parse.Error.OBJECT_NOT_FOUND) return [];
    throw error;
  }
}

// The objects of the class that belong to the request's user or installation, newest first.
async function findOwned(className, request, prepare) {
  const queries = [];
  if (request.user) {
    queries.push(new Parse.Query(className).equalTo('user', request.user));
  }
  if (request.installationId) {
    queries.push(new Parse.Query(className).equalTo('installationId', request.installationId));
  }
  const byId = new Map();
  for (const query of queries) {
    query.descending('createdAt').limit(1000);
    if (prepare) prepare(query);
    for (const object of await findOrNone(query)) byId.set(object.id, object);
  }
  return [...byId.values()].sort((a, b) => b.createdAt - a.createdAt);
}

async function liveById(id) {
  if (!id) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, 'No live id');
  const live = await new Parse.Query('Live').get(id, master).catch(() => null);
  if (!live) throw new Parse.Error(Parse.Error.OBJECT_NOT_FOUND, `Unknown live id ${id}`);
  return live;
}

// The live id of an installation ({version, date, installationId, dontCreate}): the objectId of
// its Live record, made on first request unless dontCreate.
Parse.Cloud.define('getId', async (request) => {
  const installation = request.params.installationId || request.installationId;
  if (!installation) throw new Parse.Error(Parse.Error.INVALID_QUERY, 'No installation');
  let live = (await findOrNone(new Parse.Query('Live').equalTo('installation', installation)))[0];
  if (!live) {
    if (request.params.dontCreate) return {};
    live = new Parse.Object('Live');
    live.set('installation', installation);
    await live.save(null, master);
  }
  return { id: live.id };
});

// The live status: stores what the installation reports, takes the command named by
// lastCommandId as done, and answers with the next command waiting for this live id (a Command
// whose "liveId" is it) and the e-mail the record holds.
Parse.Cloud.define('iamAlive', async (request) => {
  const { id, lastCommandId, email, ...status } = request.params;
  const live = await liveById(id);
  live.set('status', status);
  live.set('lastSeen', new Date());
  if (email && !live.get('email')) live.set('email', email);
  await live.save(null, master);

  if (lastCommandId) {
    const done = await new Parse.Query('Command').get(lastCommandId, master).catch(() => null);
    if (done && done.get('liveId') === id && !done.get('done')) {
      done.set('done', true);
      await done.save(null, master);
    }
  }
  const commands = await findOrNone(new Parse.Query('Command')
    .equalTo('liveId', id).include('script').ascending('createdAt').limit(1000));
  const next = commands.find((command) => !command.get('done'));

  const response = {};
  if (live.get('email')) response.email = live.get('email');
  if (next) response.command = next;
  return response;
});

Parse.Cloud.define('scripts', async (request) => findOwned('Script', request));

Parse.Cloud.define('mapImage', async (request) => findOwned('MapImage', request));

Parse.Cloud.define('indoors', async (request) =>
  findOwned('Indoor', request, (query) => query.include('mapImage').include('script')));

// The newest tests run on their own or as the whole of a composite (tests inside a composite
// carry its pointer in compositeId).
Parse.Cloud.define('history', async (request) => {
  const tests = [];
  for (const className of TEST_CLASSES) {
    tests.push(...await findOwned(className, request, (query) => query.doesNotExist('compositeId')));
  }
  const time = (test) => (test.get('startTime') || test.createdAt).getTime();
  return tests.sort((a, b) => time(b) - time(a)).slice(0, HISTORY_SIZE);
});

// A test the app saves is the saving user's (when one is logged in) and installation's, as the
// history reads it; a test that points at its composite through compositeId joins its "tests".
for (const className of TEST_CLASSES) {
  Parse.Cloud.beforeSave(className, (request) => {
    const test = request.object;
    if (request.original) return;
    if (request.user && !test.get('user')) test.set('user', request.user);
    if (request.installationId && !test.get('installationId')) test.set('installationId', request.installationId);
  });
  Parse.Cloud.afterSave(className, async (request) => {
    const composite = request.object.get('compositeId');
    if (!composite) return;
    composite.addUnique('tests', request.object);
    await composite.save(null, master);
  });
}

// The feature names of the user's licences (License: user, features, expiresAt) still in force.
// Nothing here makes a licence: without a License record the list is empty.
Parse.Cloud.define('getUserLicenseCapabilities', async (request) => {
  if (!request.user) return [];
  const now = new Date();
  const licences = await findOrNone(new Parse.Query('License').equalTo('user', request.user));
  const features = new Set();
  for (const licence of licences) {
    const expiresAt = licence.get('expiresAt');
    if (expiresAt && expiresAt <= now) continue;
    for (const feature of licence.get('features') || []) features.add(feature);
  }
  return [...features];
});

// Stores a subscription's purchase token for the store to verify; it grants nothing by itself.
Parse.Cloud.define('storePaymentToken', async (request) => {
  const token = request.params.paymentToken;
  if (!token) throw new Parse.Error(Parse.Error.INVALID_VALUE, 'No payment token');
  const payment = new Parse.Object('PaymentToken');
  payment.set('paymentToken', token);
  payment.set('verified', false);
  if (request.user) payment.set('user', request.user);
  if (request.installationId) payment.set('installationId', request.installationId);
  await payment.save(null, master);
  return { id: payment.id };
});

// The targets in two tiers: those that list the caller's operator in "operators" first, the rest
// after them; with no such target, every target is preferred. No targets give no tiers.
Parse.Cloud.define('targetsMulti', async (request) => {
  const targets = await findOrNone(new Parse.Query('Target').ascending('createdAt').limit(1000));
  if (targets.length === 0) return [];
  const operator = request.params.operator;
  const preferred = targets.filter((target) => operator && (target.get('operators') || []).includes(String(operator)));
  if (preferred.length === 0) return [targets, []];
  return [preferred, targets.filter((target) => !preferred.includes(target))];
});

function attributes(tag) {
  const values = {};
  for (const [, name, value] of tag.matchAll(/(\w+)="([^"]*)"/g)) values[name] = value;
  return values;
}

// The speed-test server list (<server ... host="address:port" .../> entries) becomes Target
// records, one per server id, speaking the text protocol on the host's port. Returns how many
// servers were stored.
Parse.Cloud.define('parseOoklaServers', async (request) => {
  const content = request.params.content || '';
  let stored = 0;
  for (const [tag] of content.matchAll(/<server\s[^>]*>/g)) {
    const server = attributes(tag);
    const [address, port] = (server.host || '').split(':');
    if (!server.id || !address || !port) continue;
    let target = (await findOrNone(new Parse.Query('Target').equalTo('ooklaId', server.id)))[0];
    if (!target) {
      target = new Parse.Object('Target');
      target.set('ooklaId', server.id);
    }
    target.set('name', `(${server.cc || ''}) ${server.name || ''} ${server.sponsor || ''}`.trim());
    target.set('address', address);
    target.set('latencyPort', Number(port));
    target.set('uploadPort', Number(port));
    target.set('downloadPort', Number(port));
    target.set('type', TEXT_PROTOCOL_TARGET);
    await target.save(null, master);
    stored++;
  }
  return stored;
});
