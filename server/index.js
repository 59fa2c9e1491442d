// The app's Parse Server: parse-server on a local PostgreSQL database, files on the local disk.
// The app id and client key are those of the app's string resources.
const { ParseServer, FileSystemAdapter } = require('parse-server');

ParseServer.startApp({
  appId: 'e_learning',
  clientKey: 'e_learning_client',
  masterKey: process.env.MASTER_KEY || 'e_learning_master',
  databaseURI: process.env.DATABASE_URI || 'postgres://e_learning:e_learning@127.0.0.1:5432/e_learning',
  serverURL: 'http://localhost:1337/parse',
  mountPath: '/parse',
  port: 1337,
  filesAdapter: new FileSystemAdapter(),
});
