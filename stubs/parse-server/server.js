// Stand-in for the app's Parse backend: the npm parse-server on this machine's PostgreSQL, at
// http://127.0.0.1:1337/parse with the app's id and keys, running the cloud functions of
// cloud/main.js. Files go to the file system and e-mails (password resets) to a mailbox file,
// both under target/stubs/parse-server. The database (rfbenchmark) is created by stubs/up.
'use strict';
const fs = require('fs');
const path = require('path');

const host = '127.0.0.1';
const port = Number(process.env.PORT || 1337);
const serverURL = `http://${host}:${port}/parse`;
const dataDir = process.env.DATA_DIR || path.join(__dirname, '..', '..', 'target', 'stubs', 'parse-server');
const mailbox = path.join(dataDir, 'mail.jsonl');

fs.mkdirSync(dataDir, { recursive: true });
// The files adapter keeps its files under files/, and the logger its logs under logs/, in the
// working directory (the logger's is taken when parse-server loads).
process.chdir(dataDir);
const { ParseServer } = require('parse-server');
const { PostgresStorageAdapter } = require('parse-server/lib/Adapters/Storage/Postgres/PostgresStorageAdapter');

// On PostgreSQL parse-server writes "field = NULL" for a null (or deleted) field that no object of
// the class has held yet, which the database refuses (no such column) and the whole save fails.
// The app writes every unset property as null, so such fields are left out: they hold nothing.
class StorageAdapter extends PostgresStorageAdapter {
  updateObjectsByQuery(className, schema, query, update, transactionalSession) {
    const kept = {};
    for (const [name, value] of Object.entries(update)) {
      const clears = value === null || (value && value.__op === 'Delete');
      if (!clears || schema.fields[name] || name.startsWith('_') || name.includes('.')) kept[name] = value;
    }
    return super.updateObjectsByQuery(className, schema, query, kept, transactionalSession);
  }
}

// Instead of sending an e-mail, adds it to the mailbox file, one JSON object a line.
const mailAdapter = {
  sendMail: async (mail) => {
    fs.appendFileSync(mailbox, JSON.stringify({ date: new Date(), ...mail }) + '\n');
  },
};

ParseServer.startApp({
  databaseAdapter: new StorageAdapter({ uri: process.env.DATABASE_URI || 'postgres://postgres@127.0.0.1:5432/rfbenchmark' }),
  appId: 'rfbenchmark',
  clientKey: 'rfbenchmark-client',
  masterKey: 'rfbenchmark-master',
  appName: 'RF Benchmark',
  serverURL,
  publicServerURL: serverURL,
  host,
  port,
  mountPath: '/parse',
  cloud: path.join(__dirname, 'cloud', 'main.js'),
  // The app creates its classes by saving the first object of each.
  allowClientClassCreation: true,
  // Measurements are uploaded by installations whether or not a user is logged in.
  fileUpload: { enableForPublic: true, enableForAnonymousUser: true, enableForAuthenticatedUser: true },
  filesAdapter: { module: '@parse/fs-files-adapter' },
  emailAdapter: mailAdapter,
}).catch((error) => {
  console.error(error);
  process.exit(1);
});
