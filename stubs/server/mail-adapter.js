// Stand-in mail adapter: no mail service can be had here, so each mail is recorded, not sent.
// Every mail becomes one JSON line in data/mail.jsonl: {kind, to, appName, link, subject, text, at}.
const fs = require('fs');
const path = require('path');

const MAIL_FILE = path.join(__dirname, 'data', 'mail.jsonl');

function record(kind, fields) {
  const entry = { kind, ...fields, at: new Date().toISOString() };
  fs.mkdirSync(path.dirname(MAIL_FILE), { recursive: true });
  fs.appendFileSync(MAIL_FILE, JSON.stringify(entry) + '\n');
  console.log('mail recorded, not sent: ' + JSON.stringify(entry));
}

module.exports = {
  sendMail: ({ to, subject, text }) => record('mail', { to, subject, text }),
  sendPasswordResetEmail: ({ link, appName, user }) =>
    record('passwordReset', { to: user.get('email'), appName, link }),
  sendVerificationEmail: ({ link, appName, user }) =>
    record('verification', { to: user.get('email'), appName, link }),
};
