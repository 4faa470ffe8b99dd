// Local Parse server for the app and its tests: parse-server on PostgreSQL, at http://127.0.0.1:1337/parse.
const fs = require('fs');
const path = require('path');

const SERVER_URL = 'http://127.0.0.1:1337/parse';
const DATA_DIR = path.join(__dirname, 'data');

// The files adapter and the logs live under data/ (git-ignored), relative to the working directory.
fs.mkdirSync(DATA_DIR, { recursive: true });
process.chdir(DATA_DIR);

const { ParseServer } = require('parse-server');

ParseServer.startApp({
  // The keys App.java passes to Parse.initialize.
  appId: 'YOUR_PARSE_APPLICATION_ID',
  clientKey: 'YOUR_PARSE_CLIENT_KEY',
  // The master key is for the server and the tests only.
  masterKey: process.env.PARSE_MASTER_KEY || 'local-master-key',
  masterKeyIps: ['127.0.0.1', '::1'],
  databaseURI: process.env.DATABASE_URI || 'postgres://tallevio:tallevio@127.0.0.1:5432/tallevio',
  cloud: path.join(__dirname, 'main.js'),
  host: '127.0.0.1',
  port: 1337,
  mountPath: '/parse',
  serverURL: SERVER_URL,
  publicServerURL: SERVER_URL,
  appName: 'tallevio',
  emailAdapter: require('./mail-adapter'),
  filesAdapter: { module: '@parse/fs-files-adapter' },
  logsFolder: path.join(DATA_DIR, 'logs'),
  // The app creates its classes and fields from the client.
  allowClientClassCreation: true,
}).catch((e) => {
  console.error(e);
  process.exit(1);
});
