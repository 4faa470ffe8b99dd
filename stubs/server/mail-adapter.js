// Stand-in mail adapter: no mail service can be had here, so each mail is recorded, not sent.
// Every mail becomes a Mail row (no ACL access, master key only): kind, to, appName, link, subject, text.
function record(kind, fields) {
  const row = new Parse.Object('Mail', { kind, ...fields });
  row.setACL(new Parse.ACL());
  return row.save(null, { useMasterKey: true });
}

module.exports = {
  sendMail: ({ to, subject, text }) => record('mail', { to, subject, text }),
  sendPasswordResetEmail: ({ link, appName, user }) =>
    record('passwordReset', { to: user.get('email'), appName, link }),
  sendVerificationEmail: ({ link, appName, user }) =>
    record('verification', { to: user.get('email'), appName, link }),
};
