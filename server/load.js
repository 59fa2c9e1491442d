// Loads the sample content with the master key, replacing the classes and what they held: a Versions row
// above the bundled "1.0", a topic with two lessons, a page file that the app does not bundle and
// a "link-" page on this machine.
const fs = require('fs');
const server = 'http://localhost:1337/parse';
const headers = {
  'X-Parse-Application-Id': 'e_learning',
  'X-Parse-Master-Key': process.env.MASTER_KEY || 'e_learning_master',
};

async function call(method, path, body, type = 'application/json') {
  const res = await fetch(server + path, {
    method, headers: { ...headers, 'Content-Type': type },
    body: type === 'application/json' ? JSON.stringify(body) : body,
  });
  if (!res.ok && res.status !== 404) throw new Error(`${method} ${path}: ${res.status} ${await res.text()}`);
  return res.json();
}

(async () => {
  for (const name of ['Versions', 'HomePage', 'ListingPage', 'DetailsPage']) {
    await call('DELETE', '/purge/' + name);
    await call('DELETE', '/schemas/' + name);
  }
  const file = await call('POST', '/files/strings.html', fs.readFileSync(__dirname + '/strings.html'), 'text/html');
  const rows = {
    Versions: [{ version_no: '2.0' }],
    HomePage: [{ customId: 'TpStrings', Title: 'Strings', sequence: 3 }],
    ListingPage: [
      { customId: 'LnStrIntro', ref_id: 'TpStrings', title: 'Strings in C', sequence: 1 },
      { customId: 'LnStrWeb', ref_id: 'TpStrings', title: 'Server Status', sequence: 2 },
    ],
    DetailsPage: [
      { customId: 'PgStrIntro', ref_id: 'LnStrIntro', file_name: 'strings', data: { __type: 'File', ...file } },
      { customId: 'PgStrWeb', ref_id: 'LnStrWeb', file_name: 'link-http://localhost:1337/parse/health' },
    ],
  };
  for (const [name, list] of Object.entries(rows)) {
    for (const row of list) await call('POST', '/classes/' + name, row);
  }
  console.log('sample content loaded');
})().catch((e) => { console.error(e.message); process.exit(1); });
