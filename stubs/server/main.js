// Cloud code: the functions the app calls, and the triggers that keep PublicUser and Message in step.
//
// Columns, as the app reads and writes them:
// - _User: firstName, lastName, email, likes, selfie (File), phoneNumber (E.164 string),
//   trackingDisabled, lastLocation (GeoPoint), lastLocationAccuracy (metres), lastLocationAt (Date),
//   activeInstallationId; set here: phoneVerified, publicUser (Pointer<PublicUser>).
// - PublicUser (public read, written here only): firstName, profileImage, loves, trackingDisabled,
//   deliveryCount, rating (0..1, -1 for none), ratingCount.
// - Message: status, sender / recipient / messenger (PublicUser), body, currentStatusExpiresAt.
// - Notification: type, recipient (PublicUser), message, status, expireAt,
//   payload {aps: {alert: {"loc-args": [...]}}, sa: {type, messageId}, notificationId}.
// - PhoneVerification (no ACL access, master key only): user, phoneNumber, code. No SMS service
//   exists, so the code that would have been texted is kept here for the tests to read.

const M = { useMasterKey: true };
const USER = { requireUser: true };

function fail(message) {
  throw new Parse.Error(Parse.Error.SCRIPT_FAILED, message);
}

async function config(key, fallback) {
  const value = (await Parse.Config.get(M)).get(key);
  return typeof value === 'number' ? value : fallback;
}

async function statusExpiry() {
  return new Date(Date.now() + 1000 * (await config('messageStatusExpirationSeconds', 2700)));
}

const publicUser = (id) => Parse.Object.extend('PublicUser').createWithoutData(id);
const firstName = (pub) => (pub && pub.get('firstName')) || '';
const hasRole = (message, role, user) =>
  !!message.get(role) && !!user.get('publicUser') && message.get(role).id === user.get('publicUser').id;
const isExpired = (message) =>
  !!message.get('currentStatusExpiresAt') && message.get('currentStatusExpiresAt') < new Date();

function normalizePhone(number) {
  return (number || '').replace(/[\s().-]/g, '');
}

async function userOf(pub) {
  return new Parse.Query(Parse.User).equalTo('publicUser', publicUser(pub.id)).first(M);
}

async function loadMessage(id) {
  return new Parse.Query('Message').include(['sender', 'recipient', 'messenger']).get(id, M);
}

async function setStatus(message, status, fields) {
  message.set('status', status);
  for (const [key, value] of Object.entries(fields)) {
    if (value === undefined) message.unset(key);
    else message.set(key, value);
  }
  return message.save(null, M);
}

// A Notification row for the other party: what the push would have carried, readable by that user.
async function notify(type, to, message, locArgs, expireAt) {
  const user = await userOf(to);
  const acl = new Parse.ACL();
  if (user) {
    acl.setReadAccess(user, true);
    acl.setWriteAccess(user, true);
  }
  const payload = { aps: { alert: { 'loc-args': locArgs } }, sa: { type, messageId: message.id } };
  const row = new Parse.Object('Notification', {
    type, recipient: publicUser(to.id), message, status: 'sent', payload,
  });
  if (expireAt) row.set('expireAt', expireAt);
  row.setACL(acl);
  await row.save(null, M);
  row.set('payload', { ...payload, notificationId: row.id });
  return row.save(null, M);
}

// ---- Triggers ----

Parse.Cloud.beforeSave(Parse.User, async ({ object, original, master, installationId }) => {
  if (!master) {
    // One active device per user: a save from another installation is refused, unless it claims it.
    const active = original && original.get('activeInstallationId');
    if (active && active !== installationId && !object.dirty('activeInstallationId')) {
      throw new Parse.Error(Parse.Error.OPERATION_FORBIDDEN, 'inactive device');
    }
    if (object.dirty('phoneNumber')) object.set('phoneVerified', false);
  }
  // PublicUser mirrors the user's public fields.
  const mirrored = { firstName: 'firstName', selfie: 'profileImage', likes: 'loves', trackingDisabled: 'trackingDisabled' };
  let pub = object.get('publicUser');
  if (pub && !Object.keys(mirrored).some((key) => object.dirty(key))) return;
  if (!pub) {
    pub = new Parse.Object('PublicUser', { deliveryCount: 0, rating: -1, ratingCount: 0 });
    const acl = new Parse.ACL();
    acl.setPublicReadAccess(true);
    pub.setACL(acl);
  }
  for (const [from, to] of Object.entries(mirrored)) {
    let value = object.get(from);
    // A file sent by name alone gets its url, without which it cannot be copied or encoded.
    if (value instanceof Parse.File && !value.url()) {
      const url = `${Parse.serverURL}/files/${Parse.applicationId}/${encodeURIComponent(value.name())}`;
      value = Parse.File.fromJSON({ __type: 'File', name: value.name(), url });
      object.set(from, value);
    }
    if (value !== undefined) pub.set(to, value);
  }
  await pub.save(null, M);
  object.set('publicUser', pub);
});

Parse.Cloud.beforeSave('Message', ({ original, master }) => {
  // Only drafts and floating messages may be edited by their sender.
  if (master || !original) return;
  const status = original.get('status');
  if (status !== 'created' && status !== 'floating') {
    throw new Parse.Error(Parse.Error.VALIDATION_ERROR, 'message modification not permitted in current status ' + status);
  }
});

// ---- Phone verification ----

// Texts a code to the user's saved phoneNumber. Refuses a number that is not E.164 the way the
// SMS gateway would: error 141 whose message carries {"status":400}.
Parse.Cloud.define('sendVerificationCode', async ({ user }) => {
  await user.fetch(M);
  const phoneNumber = normalizePhone(user.get('phoneNumber'));
  if (!/^\+[1-9]\d{7,14}$/.test(phoneNumber)) {
    fail('SMS gateway refused the number: ' +
      JSON.stringify({ status: 400, message: `The 'To' number ${phoneNumber} is not a valid phone number.` }));
  }
  const code = String(1000 + Math.floor(Math.random() * 9000));
  const row = new Parse.Object('PhoneVerification', { user, phoneNumber, code });
  row.setACL(new Parse.ACL());
  await row.save(null, M);
  return { sent: true };
}, USER);

// Checks the last code sent for the user's current number and marks the phone verified.
Parse.Cloud.define('verifyPhoneNumber', async ({ user, params }) => {
  await user.fetch(M);
  const sent = await new Parse.Query('PhoneVerification').equalTo('user', user).descending('createdAt').first(M);
  if (!sent || sent.get('code') !== String(params.code)
      || sent.get('phoneNumber') !== normalizePhone(user.get('phoneNumber'))) {
    fail('invalid verification code');
  }
  user.set('phoneVerified', true);
  await user.save(null, M);
  return { verified: true };
}, USER);

// ---- Lists ----

// Friends: the users whose phoneNumber is among the contacts' numbers (E.164).
Parse.Cloud.define('getFriends', async ({ user, params }) => {
  const numbers = (params.phoneNumbers || []).map(normalizePhone);
  const users = await new Parse.Query(Parse.User).containedIn('phoneNumber', numbers)
    .notEqualTo('objectId', user.id).include('publicUser').limit(1000).find(M);
  return users.map((u) => u.get('publicUser')).filter(Boolean);
}, USER);

// Messengers: users near the recipient (PublicUser recipientId), nearest first, with distance in km.
Parse.Cloud.define('getMessengers', async ({ user, params }) => {
  const recipient = await userOf(publicUser(params.recipientId));
  const at = recipient && recipient.get('lastLocation');
  if (!at) return [];
  const km = await config('maxMessengerDistanceKilometers', 10);
  const users = await new Parse.Query(Parse.User).withinKilometers('lastLocation', at, km)
    .notContainedIn('objectId', [user.id, recipient.id]).exists('publicUser').include('publicUser').find(M);
  return users.filter((u) => !u.get('trackingDisabled')).map((u) => ({
    user: u.get('publicUser'), distance: u.get('lastLocation').kilometersTo(at), date: u.get('lastLocationAt'),
  }));
}, USER);

// Floating messages whose recipient is near the caller, nearest first, with distance in km.
Parse.Cloud.define('getFloatingMessages', async ({ user }) => {
  await user.fetch(M);
  const at = user.get('lastLocation');
  if (!at) return [];
  const km = await config('maxFloatingMessageDistanceKilometers', 5);
  const near = await new Parse.Query(Parse.User).withinKilometers('lastLocation', at, km)
    .notEqualTo('objectId', user.id).exists('publicUser').limit(1000).find(M);
  const byPublicUser = new Map(near.map((u) => [u.get('publicUser').id, u]));
  const messages = await new Parse.Query('Message').equalTo('status', 'floating')
    .containedIn('recipient', [...byPublicUser.keys()].map(publicUser))
    .notEqualTo('sender', user.get('publicUser')).include(['sender', 'recipient', 'messenger'])
    .limit(1000).find(M);
  return messages.map((message) => {
    const recipient = byPublicUser.get(message.get('recipient').id);
    return { message, distance: recipient.get('lastLocation').kilometersTo(at), date: recipient.get('lastLocationAt') };
  }).sort((a, b) => a.distance - b.distance);
}, USER);

// ---- The delivery: Message.changeStatus on the app's side ----

// Sender: created / floating -> assigned to messengerId (a PublicUser). "mar" to the messenger.
Parse.Cloud.define('assignMessageToMessenger', async ({ user, params }) => {
  const message = await loadMessage(params.messageId);
  if (!hasRole(message, 'sender', user)) fail('only the sender can assign the message');
  if (!['created', 'floating'].includes(message.get('status'))) fail('invalid message status');
  const messenger = await new Parse.Query('PublicUser').get(params.messengerId, M);
  const expiresAt = await statusExpiry();
  await setStatus(message, 'assigned', { messenger, currentStatusExpiresAt: expiresAt });
  await notify('mar', messenger, message, [firstName(message.get('sender')), firstName(message.get('recipient'))], expiresAt);
  return message;
}, USER);

// Messenger takes an assigned (to them) or floating message -> deliveryAuthorization.
// "mam" to the sender, "sft" (asking to opt in) to the recipient.
Parse.Cloud.define('acceptMission', async ({ user, params }) => {
  const message = await loadMessage(params.messageId);
  const status = message.get('status');
  if (status === 'assigned' ? !hasRole(message, 'messenger', user)
    : status !== 'floating' || hasRole(message, 'sender', user) || hasRole(message, 'recipient', user)) {
    fail('invalid message status');
  }
  const messenger = await user.get('publicUser').fetch(M);
  const expiresAt = await statusExpiry();
  await setStatus(message, 'deliveryAuthorization', { messenger, currentStatusExpiresAt: expiresAt });
  const [sender, recipient] = [message.get('sender'), message.get('recipient')];
  await notify('mam', sender, message, [firstName(recipient), firstName(messenger)]);
  await notify('sft', recipient, message, [firstName(messenger), firstName(sender)], expiresAt);
  return message;
}, USER);

// Messenger (or sender) gives up: assigned / deliveryAuthorization / delivering -> floating.
// The status expiry stays: the recipient's opt-in screen reads it to tell a cancelled request from
// an expired one. "mrm" to the sender when the messenger gave up.
Parse.Cloud.define('rejectMission', async ({ user, params }) => {
  const message = await loadMessage(params.messageId);
  const messenger = message.get('messenger');
  const byMessenger = hasRole(message, 'messenger', user);
  if (!byMessenger && !hasRole(message, 'sender', user)) fail('only the messenger can reject the mission');
  if (!['assigned', 'deliveryAuthorization', 'delivering'].includes(message.get('status'))) fail('invalid message status');
  await setStatus(message, 'floating', { messenger: undefined });
  if (byMessenger) {
    await notify('mrm', message.get('sender'), message, [firstName(messenger), firstName(message.get('recipient'))]);
  }
  return message;
}, USER);

// Recipient answers the opt-in. Yes: -> delivering until expireAt, "rad" to the messenger.
// No: -> floating, "rdd" to the messenger.
Parse.Cloud.define('authorizeDelivery', async ({ user, params }) => {
  const message = await loadMessage(params.messageId);
  if (!hasRole(message, 'recipient', user)) fail('only the recipient can authorize the delivery');
  if (message.get('status') !== 'deliveryAuthorization') fail('only messages in deliveryAuthorization state can be authorized');
  if (isExpired(message)) fail('authorization request expired');
  const messenger = message.get('messenger');
  const recipientName = firstName(message.get('recipient'));
  if (params.authorized) {
    const expiresAt = params.expireAt ? new Date(params.expireAt) : await statusExpiry();
    await setStatus(message, 'delivering', { currentStatusExpiresAt: expiresAt });
    await notify('rad', messenger, message, [recipientName], expiresAt);
  } else {
    await setStatus(message, 'floating', { messenger: undefined, currentStatusExpiresAt: undefined });
    await notify('rdd', messenger, message, [recipientName]);
  }
  return message;
}, USER);

// Messenger: delivering -> waitingForReview. "rfr" to the recipient.
Parse.Cloud.define('messageDelivered', async ({ user, params }) => {
  const message = await loadMessage(params.messageId);
  if (!hasRole(message, 'messenger', user)) fail('only the messenger can mark the message delivered');
  if (message.get('status') !== 'delivering') fail('invalid message status');
  await setStatus(message, 'waitingForReview', { currentStatusExpiresAt: await statusExpiry() });
  await notify('rfr', message.get('recipient'), message, [firstName(message.get('messenger'))]);
  return message;
}, USER);

// Recipient: waitingForReview -> archived (deliveryVerified, rating 0..1 or -1 for none), counted on
// the messenger's PublicUser, "mcn" to the sender; or -> floating when not delivered, "mrm" to the sender.
Parse.Cloud.define('reviewMessenger', async ({ user, params }) => {
  const message = await loadMessage(params.messageId);
  if (!hasRole(message, 'recipient', user)) fail('only the recipient can review the messenger');
  if (message.get('status') !== 'waitingForReview') fail('invalid message status');
  const [sender, messenger, recipient] = ['sender', 'messenger', 'recipient'].map((k) => message.get(k));
  if (!params.deliveryVerified) {
    await setStatus(message, 'floating', { messenger: undefined, currentStatusExpiresAt: undefined });
    await notify('mrm', sender, message, [firstName(messenger), firstName(recipient)]);
    return message;
  }
  const rating = Number(params.rating);
  messenger.increment('deliveryCount');
  if (rating >= 0) {
    const count = messenger.get('ratingCount') || 0;
    const average = count > 0 && messenger.get('rating') >= 0 ? messenger.get('rating') : 0;
    messenger.set('rating', (average * count + rating) / (count + 1));
    messenger.set('ratingCount', count + 1);
  }
  await messenger.save(null, M);
  await setStatus(message, 'archived', { rating: rating >= 0 ? rating : undefined, currentStatusExpiresAt: undefined });
  await notify('mcn', sender, message, [firstName(recipient), firstName(messenger)]);
  return message;
}, USER);

// Messenger, while delivering: the recipient's last location saved by tracking.
Parse.Cloud.define('getRecipientLocation', async ({ user, params }) => {
  const message = await loadMessage(params.messageId);
  if (!hasRole(message, 'messenger', user)) fail('only the messenger can obtain the recipient location');
  if (message.get('status') !== 'delivering') fail('current status do not allow obtaining the location');
  if (isExpired(message)) fail('expired');
  const recipient = await userOf(message.get('recipient'));
  if (recipient.get('trackingDisabled')) fail('recipient is dnd');
  if (!recipient.get('lastLocation')) fail('recipient location unknown');
  return {
    location: recipient.get('lastLocation'),
    accuracy: recipient.get('lastLocationAccuracy'),
    timestamp: recipient.get('lastLocationAt'),
  };
}, USER);
