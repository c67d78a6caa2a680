/*
 * Manages login accounts for the client: it builds UniPacket requests for login, picture
 * verification and picture refresh, decodes login replies to derive per-account keys, and persists
 * accounts in the config store. Two maps hold account state: accountsByUin keeps in-progress
 * logins, which createAccount starts before a request is encoded, and cachedAccounts keeps loaded
 * or completed accounts; handleLoginSuccess moves an entry from the first map to the second. Keys
 * taken from the reply are pushed into CodecWarpper, and each account is saved under
 * accountHeadKeyPrefix plus its uin. A broadcast receiver and a listener exchange stored account
 * strings with other packages that hold the sync permission.
 */
package com.tencent.qphone.base.kernel;

import Security.AuthandGetKeyParas;
import Security.AuthandGetKeyResult;
import Security.RequestAuth;
import Security.RequestHeader;
import Security.RequestRefreshVPic;
import Security.RequestVerifyPic;
import Security.RespondAuth;
import Security.RespondCustomSig;
import Security.RespondHeader;
import Security.RespondRefreshVPic;
import Security.RespondVerifyPic;
import Security.ResponseNameExchangeUin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.RemoteException;

import com.qq.jce.wup.UniPacket;
import com.qq.taf.jce.HexUtil;
import com.tencent.qphone.base.remote.FromServiceMsg;
import com.tencent.qphone.base.remote.IBaseActionListener;
import com.tencent.qphone.base.remote.SimpleAccount;
import com.tencent.qphone.base.remote.ToServiceMsg;
import com.tencent.qphone.base.util.BaseActionListener;
import com.tencent.qphone.base.util.BaseApplication;
import com.tencent.qphone.base.util.BaseServiceProxyFactory;
import com.tencent.qphone.base.util.CodecWarpper;
import com.tencent.qphone.base.util.Cryptor;
import com.tencent.qphone.base.util.LoginActionListener;
import com.tencent.qphone.base.util.MD5;
import com.tencent.qphone.base.util.QLog;
import com.tencent.qphone.base.util.ResponseFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class AccountCenter {
	private static final String TAG = "AccountCenter";

	private static final String ACCOUNT_SYNC_ACTION = "com.tencent.msf.intent.account.sync";
	private static final String ACCOUNT_SYNC_PERMISSION = "com.tencent.msf.permission.account.sync";
	
	final static String servantName = "test";
	final static String funcName = "cmdstr";
	public final static String requestHeaderKey = "RequestHeader";
	public final static String requestVerifyPicKey = "RequestVerifyPic";
	public final static String respondVerifyPicKey = "RespondVerifyPic";
	public final static String requestRefreshVPicKey = "RequestRefreshVPic";
	public final static String respondRefreshVPicKey = "RespondRefreshVPic";
	final static String respondAuthKey = "RespondAuth";
	public final static String respondHeaderKey = "RespondHeader";
	private final static String requestAuthKey = "RequestAuth";
	public final static String requestCustomSigKey = "RequestCustomSig";
	public final static String respondCustomSigKey = "RespondCustomSig";
	final static public String clientVersion = "123";// 客户端version
	final static public int DEFAULT_FLAG = 0;

	final public static String authServiceCmd = "login.auth";
	final public static String chgTokServiceCmd = "login.chgTok";
	final static public String configServiceCmd = "ConfigService.ClientReq";

	final static public String accountHeadKeyPrefix = "key_account_head_";
	final static public String accountMainKey = "key_account_main";
	final static String extraUinKey = "uin";
	final static String extraServiceKey = "service";
	final static String extraPackageKey = "package";

	private static Random random = new Random();
	/**
	 * Pending logins keyed by uin. createAccount always replaces the entry, so any state set
	 * earlier for that uin is lost when a new request starts.
	 */
	private static ConcurrentHashMap accountsByUin = new ConcurrentHashMap();
    /**
     * Loaded or completed accounts keyed by uin; findAccount, getAccountList and saveAccount read
     * from here.
     */
    private static ConcurrentHashMap cachedAccounts = new ConcurrentHashMap();
    /**
     * -1 means the store has never been loaded; otherwise it holds the time of the last load and
     * throttles reloads to one per 60 seconds.
     */
    private static long lastLoadTime = -1;
	/**
	 * Holds an empty string after clearMainAccount; getMainAccount treats empty and null alike.
	 */
	private static String mainUin;
	private static AccountSyncReceiver syncReceiver = new AccountSyncReceiver();
	/**
	 * Shared listener that receives replies to the sync requests sent by AccountSyncReceiver.
	 */
	static AccountSyncListener syncListener = new AccountSyncListener();

	private static AccountInfo findAccount(String uin, boolean local) {
	    AccountInfo account = null;
	    // Reloads only on a cache miss with local set, and only if the store was never loaded or
	    // more than 60000 ms have passed. For example, after a load at t=0, a miss at t=30000
	    // returns null without reloading, while a miss at t=61000 reloads. The result can still be
	    // null after a reload.
	    if (!cachedAccounts.containsKey(uin) && local && (lastLoadTime == -1 || System.currentTimeMillis() - lastLoadTime > 60000)) {
	        loadAccounts();
	    }
	    account = (AccountInfo) cachedAccounts.get(uin);
	    return account;
	}
	
	private static void cacheAccount(AccountInfo account) {
	    cachedAccounts.put(account.getUin(), account);
	}
	
	private static void evictAccount(String uin) {
	    cachedAccounts.remove(uin);
	    // The persisted record is removed as well, so a later loadAccounts cannot bring the
	    // account back.
	    GlobalManagerImpl.getConfigStore().removeConfig(accountHeadKeyPrefix + uin);
	}

	public static void loadAccounts() {
		// mainUin is overwritten from the store on every load.
		mainUin = GlobalManagerImpl.getConfigStore().getConfig(accountMainKey);
		// Every string the store returns for the prefix is handed to AccountInfo.parseStored.
		String[] uins = GlobalManagerImpl.getConfigStore().getConfigList(accountHeadKeyPrefix);
		QLog.d(TAG, "try load accounts " + (uins == null ? 0 : uins.length));
		if (uins != null) {
			for (String uin : uins) {
				// Each entry has its own try block, so a record that fails to parse is logged and
				// skipped without stopping the rest.
				try {
					QLog.d(TAG, "load account:" + uin);
					AccountInfo account = AccountInfo.parseStored(uin);
					cacheAccount(account);
					// Registers the stored keys with the codec, so packets for this account can be
					// encoded without a new login.
					CodecWarpper.setAccountKey(account.getUin(), account.getKeyB(), account.getKeyC(), account.getD1(), account
							.getKeyE(), account.getAuthHash(), account.getKeyG(), account.getKeyH(), account.getKeyK(), account.getKeyI());
				} catch (Throwable e) {
					QLog.e(TAG, e.toString(), e);
				}

			}
		}
		// The timestamp is set even when nothing was loaded, so the 60-second throttle also
		// applies to an empty store.
		lastLoadTime = System.currentTimeMillis();
	}

	public static void deleteAccount(String uin) {
		evictAccount(uin);
	    // Unlike removeAccount, this also drops the account's key from NetConnWrapper.
	    NetConnWrapper.removeAccountKey(uin);
	}
	
	static void registerSyncReceiver() {
		IntentFilter filter = new IntentFilter(ACCOUNT_SYNC_ACTION);
		// Registered with the sync permission, so only broadcasters that hold it can reach this
		// receiver.
		BaseApplication.getContext().registerReceiver(syncReceiver, filter, ACCOUNT_SYNC_PERMISSION, null);
		QLog.d(TAG, "registerAccountSyncReceiver finished");
	}

	public static int syncAccount(String uin) {
	    AccountInfo account = findAccount(uin, true);
	    return broadcastAccountSync(account);
	}
	
	/**
	 * Return codes: -1 for an unknown account, -2 if it is not logged in, -3 if it is not
	 * syncable, -4 if there is no sync service name, and 1 once the broadcast is sent.
	 */
	public static int broadcastAccountSync(AccountInfo account) {
		if (account == null)
			return -1;
		if (!account.isLoggedIn())
			return -2;
		if (!account.isSyncable())
			return -3;
		if (BaseApplication.getSyncServiceName() == null)
			return -4;
		Intent intent = new Intent(ACCOUNT_SYNC_ACTION);
		intent.putExtra(extraUinKey, account.getUin());
		intent.putExtra(extraServiceKey, BaseApplication.getSyncServiceName());
		// The sender's package name travels with the intent so that AccountSyncReceiver can ignore
		// its own broadcast.
		intent.putExtra(extraPackageKey, BaseApplication.getContext().getPackageName());
		// Only receivers registered at runtime, such as the one from registerSyncReceiver, get
		// this intent.
		intent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);
		BaseApplication.getContext().sendBroadcast(intent, ACCOUNT_SYNC_PERMISSION);
		return 1;
	}

	/**
	 * The plain text is 4 salt bytes, then the uin bytes, then the auth hash, encrypted with keyH.
	 * For example, a 5-character uin and a 16-byte MD5 hash give 4+5+16=25 plain bytes. Returns
	 * null when the account is unknown or not logged in.
	 */
	public static byte[] encodeAccountPayload(String uin) {
		byte[] uinBytes = uin.getBytes();
		final int saltLen = 4;
		byte[] salt = RandomBytes.randomBytes(uinBytes.length);
		byte[] b = null;
		AccountInfo account = findAccount(uin, true);
		if (account != null && account.isLoggedIn()) {
			byte[] plain = new byte[saltLen + uinBytes.length + account.getAuthHash().length];
			System.arraycopy(salt, 0, plain, 0, saltLen);
			System.arraycopy(uinBytes, 0, plain, saltLen, uinBytes.length);
			System.arraycopy(account.getAuthHash(), 0, plain, saltLen + uinBytes.length, account.getAuthHash().length);
			Cryptor cryptor = new Cryptor();
			b = cryptor.encrypt(plain, account.getKeyH());
		}
		return b;
	}

	public static ArrayList getAccountList() {
	    // Unlike findAccount, this reloads only when the cache is completely empty, subject to the
	    // same 60-second throttle.
	    if (cachedAccounts.size() == 0 && (lastLoadTime == -1 || System.currentTimeMillis() - lastLoadTime > 60000)) {
	        loadAccounts();
	    }
		ArrayList result = new ArrayList();
		Set set = cachedAccounts.entrySet();
		for (Iterator it = set.iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			AccountInfo value = (AccountInfo) entry.getValue();
			// Entries are converted to SimpleAccount in map iteration order, which is not sorted.
			result.add(value.toSimpleAccount());
		}
		return result;
	}

	/**
	 * Unlike deleteAccount, this leaves the account's codec key in place.
	 */
	public static void removeAccount(String uin) {
		evictAccount(uin);
	}
	
	public static boolean isAccountLoggedIn(String uin) {
		AccountInfo acc = findAccount(uin, true);
		return acc != null && acc.isLoggedIn();
	}

	public static SimpleAccount getSimpleAccount(String uin) {
		AccountInfo account = findAccount(uin, true);
		return account != null ? account.toSimpleAccount() : null;
	}

	/**
	 * Replaces any pending entry for the uin, then adds the header with the next seqCounter value.
	 * The caller's entries are put after the header under their own string keys, so a requestData
	 * key equal to requestHeaderKey would overwrite the header.
	 */
	public static byte[] buildRequestPacket(String uin, int subCmd, HashMap requestData) {
		createAccount(uin);
		UniPacket packet = new UniPacket();
		packet.setServantName(servantName);
		packet.setFuncName(funcName);
		packet.put(requestHeaderKey, new RequestHeader(1, subCmd, GlobalManagerImpl.seqCounter.incrementAndGet(), 1, uin, GlobalManager
				.getAppid(), String.valueOf(GlobalManager.getAppid()), clientVersion, DEFAULT_FLAG));
		Set set = requestData.entrySet();
		for (Iterator it = set.iterator(); it.hasNext();) {
			Map.Entry entry = (Map.Entry) it.next();
			packet.put((String) entry.getKey(), entry.getValue());
		}
		byte[] packetBytes = packet.encode();
		return packetBytes;
	}
	
	public static void sendLoginAuth(String uin, byte[] authData, ToServiceMsg toMsg) throws Exception {
		// Subcommand 10 when '@' appears after the first character, otherwise 8. For example,
		// "a@b" gives 10, while "@b" (index 0) and "12345" give 8. handleLoginResponse answers
		// both as uin lookups.
		int subCmd = uin.indexOf("@") > 0 ? 10 : 8;
    	byte[] b = buildRequestPacket(uin, subCmd, new HashMap());
		int seqId = GlobalManager.getSeqFactory().incrementAndGet();
		// The listener keeps authData and the original message, so that once the server returns
		// the numeric uin it can send the real auth packet.
		LoginAuthListener listener = new LoginAuthListener();
		listener.authData = authData;
		listener.toMsg = toMsg;
		listener.listener = toMsg.actionListener;
		GlobalManagerImpl.sendRequest(seqId, toMsg.getAppId(), (byte) 0, uin, authServiceCmd, b, toMsg.getTimeout(), listener);
	}
	
	/**
	 * A plain auth request, which gets header subcommand 0.
	 */
	public static byte[] encodeAuthPacket(String uin, byte[] authBytes, boolean pendingVerify) {
		return encodeAuthPacketWithKey(uin, authBytes, false, pendingVerify);
	}
	
	/**
	 * authAndGetKey selects header subcommand 12 and adds an encrypted AuthandGetKeyParas with
	 * KeyType 0; the reply is then decoded by decodeAuthKeyResult.
	 */
	public static byte[] encodeAuthPacketWithKey(String uin, byte[] authBytes, boolean authAndGetKey, boolean pendingVerify) {
		UniPacket packet = new UniPacket();
		
		packet.setServantName(servantName);
		packet.setFuncName(funcName);

		packet.put(requestHeaderKey, 
				authAndGetKey ?
				new RequestHeader(1, 12, GlobalManagerImpl.seqCounter.incrementAndGet(), 1, uin, GlobalManager.getAppid(),
						String.valueOf(GlobalManager.getAppid()), clientVersion, DEFAULT_FLAG) :
				new RequestHeader(1, 0, GlobalManagerImpl.seqCounter.incrementAndGet(), 1, uin, GlobalManager.getAppid(),
				String.valueOf(GlobalManager.getAppid()), clientVersion, DEFAULT_FLAG));
		if (authAndGetKey) {
			AuthandGetKeyParas parasABuf = new AuthandGetKeyParas();
			parasABuf.KeyType  = 0;
			Cryptor cryptor = new Cryptor();	
			byte[] paras = cryptor.encrypt(authBytes, "REPLACE_WITH_KEY".getBytes());
			parasABuf.Paras = paras;
			packet.put("AuthandGetKeyParas", parasABuf);
		}

		// The hash must come before a1 because createA1Data encrypts with it.
		byte[] hash = computeAuthHash(uin, authBytes);
		byte[] a1 = createA1Data(hash, uin, authBytes);

		// Creating the entry immediately before the lookup makes ac the fresh entry just put; the
		// call also clears any state from an earlier attempt.
		createAccount(uin);		
		AccountInfo ac = (AccountInfo) accountsByUin.get(uin);
		if (pendingVerify) { 			
			ac.setPendingVerify(pendingVerify);
		}
		// The hash is kept so that handleLoginSuccess can pass it to CodecWarpper.
		ac.setAuthHash(hash);
		// D1 of the reply is encrypted with the password hash.
		ac.setKeyG(hash);
		// Only the encrypted a1 is sent; the raw authBytes are not put into the packet.
		packet.put(requestAuthKey, new RequestAuth(a1, 1, 0));
		return packet.encode();
	}

	/**
	 * Reuses the request id, server sequence number and picture sid stored by
	 * handleVerifyCodeResponse, so it only makes sense after a reply with result 101. With no
	 * pending account, the listener gets a 1007 failure and null is returned, which callers must
	 * handle.
	 */
	public static byte[] encodeVerifyPicPacket(String uin, String userInput, String serviceCmd, int appId, IBaseActionListener listener) {
		UniPacket packet = new UniPacket();
		packet.setServantName(servantName);
		packet.setFuncName(funcName);
		AccountInfo acc = (AccountInfo) accountsByUin.get(uin);
		
		byte[] encodePacket = null;
		if (acc == null) {
			if (listener instanceof LoginActionListener) {
				((LoginActionListener) listener).onLoginFailed(uin, 1007, "未发现账户" + uin + "对应的信息");
			} else {
				FromServiceMsg msg = ResponseFactory.build(uin, serviceCmd, appId, 1007,
	    				1005, "登录信息输入有误", null);
				try {
					listener.onActionResult(msg);
				} catch (RemoteException e) {
					QLog.e(TAG, e.toString(), e);
				}	
			}
		} 
		
		else {
			packet.put(requestHeaderKey, new RequestHeader(1, 1, acc.getRequestId(), acc.getSvrSeqNo(), uin, GlobalManager.getAppid(),
					String.valueOf(GlobalManager.getAppid()), clientVersion, DEFAULT_FLAG));
			packet.put(requestVerifyPicKey, new RequestVerifyPic(acc.getVpicSid(), userInput));
			// The request id matches the one stored from the challenge reply, tying this answer to
			// that picture.
			packet.setRequestId(acc.getRequestId());

			encodePacket = packet.encode();
		}
		return encodePacket;
	}
	
	/**
	 * Same flow as encodeVerifyPicPacket, but with subcommand 2 to ask for a new picture; the
	 * reply is handled by the cmd 2 branch of handleVerifyCodeResponse.
	 */
	public static byte[] encodeRefreshVPicPacket(String uin, String serviceCmd, int appId, IBaseActionListener listener) {
		UniPacket packet = new UniPacket();
		packet.setServantName(servantName);
		packet.setFuncName(funcName);
		int subCmd = 2;
		AccountInfo acc = (AccountInfo) accountsByUin.get(uin);
		byte[] encodePacket = null;
		if (acc == null) {
			if (listener instanceof LoginActionListener) {
				((LoginActionListener) listener).onLoginFailed(uin, 1007, "未发现账户" + uin + "对应的信息");
			} else {
				FromServiceMsg msg = ResponseFactory.build(uin, serviceCmd, appId, 1007,
	    				1005, "登录信息输入有误", null);
				try {
					listener.onActionResult(msg);
				} catch (RemoteException e) {
					QLog.e(TAG, e.toString(), e);
				}	
			}	
		} 
		else {
			packet.put(requestHeaderKey, new RequestHeader(1, subCmd, acc.getRequestId(), acc.getSvrSeqNo(), uin, GlobalManager.getAppid(),
					String.valueOf(GlobalManager.getAppid()), clientVersion, DEFAULT_FLAG));
			packet.put(requestRefreshVPicKey, new RequestRefreshVPic(1, 0));
			packet.setRequestId(acc.getRequestId());
		
			encodePacket = packet.encode();
		}
		return encodePacket;
	}

	/**
	 * MD5 over 24 bytes. Bytes 0..15 hold up to the first 16 bytes of authBytes, zero-padded;
	 * bytes 16..19 stay zero; bytes 20..23 hold the low 32 bits of the uin, big-endian. For
	 * example, uin "10001" (0x2711) puts 00 00 27 11 in bytes 20..23. A non-numeric uin throws
	 * NumberFormatException.
	 */
	private static byte[] computeAuthHash(String uin, byte[] authBytes) {
		byte[] unit = new byte[24];// 取前16个字节的A1表示这里一定为24个字节
		short len = (short) authBytes.length;
		if (len > 16)
			len = 16;
		long value = Long.valueOf(uin).longValue();
		byte[] uinData = new byte[8];
		// Writing at offset 4 of the 8-byte buffer leaves its first four bytes zero.
		writeLong4(uinData, 4, value);
		copyBytes(unit, 0, authBytes, len);
		copyBytes(unit, 16, uinData, uinData.length);
		return MD5.toMD5Byte(unit);
	}

	/**
	 * Builds a big-endian record and encrypts it with the hash from computeAuthHash. Exceptions
	 * are logged rather than thrown.
	 */
	private static byte[] createA1Data(byte[] hash, String uin, byte[] authData) { 
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		byte b[] = null;
		try {
			dos.writeShort(0x0001);
			// The unsigned shift clears the sign bit, so the value lies in 0..2^31-1.
			dos.writeInt(random.nextInt() >>> 1);
			dos.writeInt(1);
			// 16长度
			dos.writeInt(0x00000010);
			// 1数据类型
			dos.writeInt(0x00000001);
			// The uin is written as a full 8-byte long here, unlike the 4 bytes used in the hash.
			dos.writeLong(Long.parseLong(uin));
			// 4用户登录状态
			dos.writeInt(0x00000000);
			dos.writeInt(0x00000000);
			// 1验证方式
			dos.writeByte(0x00);
			// authData is written whole here, while computeAuthHash uses at most its first 16
			// bytes.
			dos.write(authData);
			dos.write(new byte[16]);


			//若验证流程中读取到用户设置保护md5，则应将其对应的utf格式编码结果的md5值作为该字段置0
			dos.writeShort(0x0000);
			// 2验证码sid长度
			// 0验证码sid

			dos.flush();
			b = baos.toByteArray();
			Cryptor encryptor = new Cryptor();
			b = encryptor.encrypt(b, hash);
		} catch (Exception e) {

			QLog.e(TAG, "createA1 error", e);
		} finally {
			try {
				baos.close();
				dos.close();
			} catch (Exception e) {
			}
		}
		return b;
	}

	/**
	 * Writes the low 32 bits of v big-endian into b[s..s+3] and drops the higher bits. For
	 * example, v=0x100000005 writes 00 00 00 05. b needs at least s+4 bytes.
	 */
	public static void writeLong4(byte[] b, int s, long v) {
		b[s] = (byte) (v >> 24);
		b[s + 1] = (byte) (v >> 16);
		b[s + 2] = (byte) (v >> 8);
		b[s + 3] = (byte) v;
	}

	/**
	 * Copies the first len bytes of src into desc starting at descIndex.
	 */
	public static void copyBytes(byte[] desc, int descIndex, byte[] src, int len) {
		System.arraycopy(src, 0, desc, descIndex, len);
	
	}

	/**
	 * Despite its name, len is the source offset; size is the number of bytes copied.
	 */
	public static void copyBytesRange(byte[] desc, int descIndex, byte[] src, int len, int size) {
		System.arraycopy(src, len, desc, descIndex, size);
	}

	/**
	 * Synchronized so that concurrent puts are serialized; it always replaces an existing entry.
	 */
	static synchronized void createAccount(String uin) {
		AccountInfo account = new AccountInfo(uin);
		accountsByUin.put(uin, account);
	}

	/**
	 * Decodes the reply and dispatches first on header.result, then on header.cmd. Every outcome
	 * is reported to the LoginActionListener callback when the listener is one, and otherwise
	 * through onRecvFromMsg.
	 */
	public static void handleLoginResponse(FromServiceMsg msg, IBaseActionListener listener) {
		HashMap extraRespData = null;
		QLog.d(TAG, "handler login resp msg " + msg);

		LoginActionListener loginListener = listener instanceof LoginActionListener ? (LoginActionListener) listener : null;
		if (msg.isSuccess()) {
			UniPacket pkt = new UniPacket();
			pkt.setEncodeName("UTF-8");
			pkt.decode(msg.getWupBuffer());
			RespondHeader header = pkt.getByClass(respondHeaderKey, new RespondHeader());
			// accInfo is null when no pending login exists for the uin in the reply.
			AccountInfo accInfo = (AccountInfo) accountsByUin.get(header.uin);
			// Results 0 and 10 both count as success; 10 also makes parseAuthResponse skip reading
			// the sid.
			switch (header.result) {
				case 0:
				case 10:
					switch (header.cmd) {
						// Case 1 has no break, so after it optionally decodes the key result it
						// falls through to the success path of case 0.
						case 1: 
							
							Set keys = pkt.getKeySet();
							if (keys.contains("AuthandGetKeyResult")) { 
								extraRespData = decodeAuthKeyResult(pkt, header, accInfo);
							}
						case 0:
							handleLoginSuccess(msg, header, listener, extraRespData);
							break;
						// Subcommands 8 and 10 answer the uin lookups sent by sendLoginAuth; the
						// uin is attached under the serviceCmd key.
						case 8: {
							msg.addAttribute(msg.serviceCmd, header.uin);
							if (loginListener == null) {
								try {
									listener.onRecvFromMsg(msg);
								} catch (RemoteException e) {
									QLog.e(TAG, e.toString(), e);
								}
							} else {
								loginListener.onChangeTokenSucc(msg);
							}
						}
							break;
						case 9: {		
							// The custom signature object itself is attached, not the uin.
							RespondCustomSig customSig = pkt.getByClass(respondCustomSigKey, new RespondCustomSig());
							msg.addAttribute(msg.serviceCmd, customSig);
							if (loginListener == null) {
								try {
									listener.onRecvFromMsg(msg);
								} catch (RemoteException e) {
									QLog.e(TAG, e.toString(), e);
								}
							} else {
								loginListener.onChangeTokenSucc(msg);
							}
						}
							break;
						case 10: {
							msg.addAttribute(msg.serviceCmd, header.uin);
							if (loginListener == null) {
								try {
									listener.onRecvFromMsg(msg);
								} catch (RemoteException e) {
									QLog.e(TAG, e.toString(), e);
								}
							} else {
								loginListener.onChangeTokenSucc(msg);
							}
						}
							break;
						// Auth-and-get-key replies always carry AuthandGetKeyResult, so it is
						// decoded unconditionally before the normal success path.
						case 12:
							extraRespData = decodeAuthKeyResult(pkt, header, accInfo);
							handleLoginSuccess(msg, header, listener, extraRespData);
							break;
							
					}
					break;
				case 101:// 输入验证码
					// The picture branches write to accInfo, so a pending account must exist for
					// header.uin.
					handleVerifyCodeResponse(msg, pkt, header, accInfo, listener);
					break;
				case 203:{ // 密码错误
					String psdErrorTip = "密码错误";
					// A tip from the server replaces the default text when one is present; the
					// business code is always 2005.
					RespondAuth auth = pkt.getByClass(respondAuthKey, new RespondAuth());
					if(auth != null && auth.vpic_tips != null)
						psdErrorTip = auth.vpic_tips;
					msg.setBusinessFail(2005, 2005, psdErrorTip);
					if (loginListener == null) {
						try {
							listener.onRecvFromMsg(msg);
						} catch (RemoteException e) {
							QLog.e(TAG, e.toString(), e);
						}
					} else {
						loginListener.onLoginPassError(msg.uin, psdErrorTip);
					}
				}
					break;
				default: {
					String failStr = "登录失败";
					RespondAuth auth = pkt.getByClass(respondAuthKey, new RespondAuth());
					if(auth != null && auth.vpic_tips != null)
						failStr = auth.vpic_tips;
					// For other results, the server's result code becomes the business failure
					// code.
					msg.setBusinessFail(header.result);
					if (loginListener == null) {
						try {
							listener.onRecvFromMsg(msg);
						} catch (RemoteException e) {
							QLog.e(TAG, e.toString(), e);
						}
					} else {
						loginListener.onLoginFailed(msg.uin, header.getResult(), failStr);
					}
				}
					break;
			}
		} else {
			// Transport-level failures are forwarded unchanged.
			try {
				listener.onRecvFromMsg(msg);
			} catch (RemoteException e) {
				QLog.e(TAG, e.toString(), e);
			}
		}
	}

	/**
	 * Decrypts D1 with keyG, which still holds the password hash set by encodeAuthPacketWithKey;
	 * this must happen before parseAuthResponse overwrites keyG. The first 16 bytes become d0 and
	 * the rest becomes keyB; for example, 40 decrypted bytes give a 16-byte d0 and a 24-byte
	 * session key. KeyValue is decrypted with d0 and stored as hex under "KEY_TYPE.CKEY". For any
	 * KeyType other than 0 the map is returned empty.
	 */
	private static HashMap decodeAuthKeyResult(UniPacket pkt, RespondHeader header, AccountInfo accInfo) {
		AuthandGetKeyResult authKeyResult = pkt.getByClass("AuthandGetKeyResult", new AuthandGetKeyResult());
		
		HashMap extraRespData = null;
		extraRespData = new HashMap();
		if (authKeyResult.KeyType == 0) {
			Cryptor cryptor = new Cryptor();
			byte[] keyValue = authKeyResult.KeyValue;
			byte[] d1UseKey = accInfo.getKeyG();
			byte[] decryptData = cryptor.decrypt(header.D1, d1UseKey);
			byte[] d0 = new byte[16];
			byte[] session = new byte[decryptData.length - 16];
			copyBytes(d0, 0, decryptData, d0.length);
			copyBytesRange(session, 0, decryptData, d0.length, decryptData.length - 16);
			accInfo.setKeyB(session);
			keyValue = cryptor.decrypt(keyValue, d0);
			extraRespData.put("KEY_TYPE.CKEY", HexUtil.bytes2HexStr(keyValue));
		}
		
		return extraRespData;
	}
	
	/**
	 * For each picture-carrying subcommand, stores the picture sid and server sequence number,
	 * marks the message as business failure 2002, and puts the picture and tips into extras.
	 * Subcommand 8 only adds the uin and sets no failure code.
	 */
	private static void handleVerifyCodeResponse(FromServiceMsg msg, UniPacket pkt, RespondHeader header, AccountInfo accInfo, IBaseActionListener listener) {
		LoginActionListener loginListener = listener instanceof LoginActionListener ? (LoginActionListener) listener : null;
		byte[] pic = new byte[0];
		String userInput = "";

		// Subcommands 0 and 12 both carry RespondAuth, so the same fields are read in both.
		if (header.cmd == 0) {
			RespondAuth respondAuth = pkt.getByClass(respondAuthKey, new RespondAuth());
			accInfo.setVpicSid(respondAuth.vpic_sid);
			accInfo.setSvrSeqNo(header.getSvrSeqNo());
			pic = respondAuth.vpic_bin;
			userInput = respondAuth.vpic_tips;
			msg.setBusinessFail(2002);
			msg.extraData.putByteArray("pic", respondAuth.vpic_bin);
			msg.extraData.putString("notestr", respondAuth.vpic_tips);
		} else if (header.cmd == 12) {
			RespondAuth respondAuth = pkt.getByClass(respondAuthKey, new RespondAuth());
			accInfo.setVpicSid(respondAuth.vpic_sid);
			accInfo.setSvrSeqNo(header.getSvrSeqNo());
			pic = respondAuth.vpic_bin;
			userInput = respondAuth.vpic_tips;
			msg.setBusinessFail(2002);
			msg.extraData.putByteArray("pic", respondAuth.vpic_bin);
			msg.extraData.putString("notestr", respondAuth.vpic_tips);
		} else if (header.cmd == 1) {
			// A verify reply has no tips here, so userInput stays empty and no "notestr" is added.
			RespondVerifyPic vpresp = pkt.getByClass(respondVerifyPicKey, new RespondVerifyPic());
			accInfo.setVpicSid(vpresp.vpic_sid);
			accInfo.setSvrSeqNo(header.getSvrSeqNo());
			msg.setBusinessFail(2002);
			msg.extraData.putByteArray("pic", vpresp.vpic_bin);
			pic = vpresp.vpic_bin;
		} else if (header.cmd == 2) {
			RespondRefreshVPic vpresp = pkt.getByClass(respondRefreshVPicKey, new RespondRefreshVPic());
			accInfo.setVpicSid(vpresp.vpic_sid);
			accInfo.setSvrSeqNo(header.getSvrSeqNo());
			pic = vpresp.vpic_bin;
			userInput = vpresp.vpic_tips;
			msg.setBusinessFail(2002);
			msg.extraData.putByteArray("pic", vpresp.vpic_bin);
			msg.extraData.putString("notestr", vpresp.vpic_tips);
		} else if (header.cmd == 8) {
			msg.extraData.putString("uin", header.uin);
		}else if (header.cmd == 13) {
			ResponseNameExchangeUin responseNameExchangeUin = pkt.getByClass("ResponseNameExchangeUin", new ResponseNameExchangeUin());
			byte[] ksid = responseNameExchangeUin.ksid;
			accInfo.setVpicSid(responseNameExchangeUin.vpic_sid);
			accInfo.setSvrSeqNo(header.getSvrSeqNo());
			pic = responseNameExchangeUin.vpic_bin;
			userInput = responseNameExchangeUin.vpic_tips;
			msg.setBusinessFail(2002);
			msg.extraData.putByteArray("pic", responseNameExchangeUin.vpic_bin);
			msg.extraData.putString("notestr", responseNameExchangeUin.vpic_tips);
		}
		// The request id is stored for every subcommand; the verify and refresh encoders send it
		// back.
		accInfo.setRequestId(pkt.getRequestId());
		if (loginListener == null) {
			try {
				listener.onRecvFromMsg(msg);
			} catch (RemoteException e) {
				QLog.e(TAG, e.toString(), e);
			}
		} else {
			// When a branch set neither value, the callback gets an empty array and an empty
			// string.
			loginListener.onLoginRecvVerifyCode(accInfo.getUin(), pic, userInput);
		}

	}

	/**
	 * Moves the pending entry for msg's uin into the cache, parses the keys, marks the account
	 * logged in, pushes its keys to the codec, saves it, makes it the main account if it matches
	 * selectedUin, and broadcasts a sync if it is syncable. The listener then gets a SimpleAccount
	 * with code 1000, plus any attributes from o.
	 */
	private static void handleLoginSuccess(FromServiceMsg msg, RespondHeader header, IBaseActionListener listener, Map o) {

		LoginActionListener loginListener = listener instanceof LoginActionListener ? (LoginActionListener) listener : null;
		AccountInfo toSaveAccount = (AccountInfo) accountsByUin.remove(msg.getUin());
		if (toSaveAccount == null) {
			QLog.e(TAG, "can not find account " + msg.getUin() + " info.");
		} else {
			// The account is cached before parsing and saving because saveAccount looks it up
			// through findAccount.
			cacheAccount(toSaveAccount);
			if (parseAuthResponse(header, toSaveAccount)) { 
				long loginTime = System.currentTimeMillis();
				toSaveAccount.setLoggedIn(true);
				toSaveAccount.setLoginTime(loginTime);
				// keyB and keyK go to the codec as empty arrays here, whereas loadAccounts passes
				// the stored values.
				CodecWarpper.setAccountKey(toSaveAccount.getUin(), new byte[0], toSaveAccount.getKeyC(), toSaveAccount.getD1(), toSaveAccount
						.getKeyE(), toSaveAccount.getAuthHash(), toSaveAccount.getKeyG(), 
						toSaveAccount.getKeyH(), new byte[0], toSaveAccount.getKeyI());
				saveAccount(toSaveAccount.getUin());
				if (selectedUin != null && selectedUin.equals(toSaveAccount.getUin())) {
					setMainAccount(toSaveAccount.getUin());
				}
				//登录完成后后台同步
				if (toSaveAccount.isSyncable()) {
					broadcastAccountSync(toSaveAccount);
				}
			}
			SimpleAccount simp = toSaveAccount.toSimpleAccount();
			// Values are cast to String; decodeAuthKeyResult supplies hex strings.
			if (o != null) {
				Set set = o.entrySet();
				Iterator it = set.iterator();
				while (it.hasNext()) {
					Map.Entry entry = (Map.Entry) it.next();
					simp.setAttribute((String)entry.getKey(), (String)entry.getValue());
				}
			}
			
			if (loginListener == null) {
				try {
					listener.onRecvFromMsg(ResponseFactory.build(msg.getUin(), msg.getServiceCmd(), msg.getAppId(), 1000, 1000, "", simp));
				} catch (RemoteException e) {
					QLog.e(TAG, e.toString(), e);
				}
			} else {
				loginListener.onLoginSucc(simp);
			}
		}
	}

	/**
	 * Keeps the stored record but saves it with the logged-out flag, and removes the codec key.
	 */
	public static void logoutAccount(String uin) {
		AccountInfo account = findAccount(uin, true);
		if (account != null) {
			account.setLoggedIn(false);
			CodecWarpper.removeAccountKey(uin);
			saveAccount(uin);
		}
	}

	/**
	 * Replaces the account's stored data with the SimpleAccount's store string and persists it;
	 * unknown uins are ignored.
	 */
	public static void updateAccount(SimpleAccount simpAccount) {
		AccountInfo account = (AccountInfo) findAccount(simpAccount.getUin(), true);
		if (account != null) {
			account.setStoreData(simpAccount.toStoreString());
			saveAccount(account.getUin());
		}
	}
	
	/**
	 * Precondition: findAccount must find the uin, otherwise the toStoreString call throws
	 * NullPointerException.
	 */
	private static void saveAccount(String uin) {
	    AccountInfo account = (AccountInfo) findAccount(uin, true);
		String strAccount = account.toStoreString();
		GlobalManagerImpl.getConfigStore().setConfig(accountHeadKeyPrefix + account.getUin(), strAccount);
		QLog.d(TAG, "save account:" + strAccount);
	}

	/**
	 * Decrypts D1 with keyG into d0 plus the session key (keyB), then decrypts A3 with d0. A3
	 * holds an int length that counts its own 4 bytes, then keyE; another int length and the
	 * ticket key; then the sid unless the result is 10. For example, a leading int of 20 yields a
	 * 16-byte keyE. Returns true for any non-null account, even if reading stops early.
	 */
	private static boolean parseAuthResponse(RespondHeader header, AccountInfo account) { 
		Cryptor cryptor = new Cryptor();
		
		boolean parseRet = false;

		if (account == null) 
			return parseRet;
		else {
			account.setD1(header.getD1());
			account.setA3(header.getA3());
			byte[] d0UseKey = account.getKeyG();
			byte[] decryptData = cryptor.decrypt(header.D1, d0UseKey);
			byte[] d0 = new byte[16];
			byte[] session = new byte[decryptData.length - 16];
			copyBytes(d0, 0, decryptData, d0.length);
			copyBytesRange(session, 0, decryptData, d0.length, decryptData.length - 16);
			account.setKeyB(session);
			byte[] a3data = cryptor.decrypt(header.getA3(), d0);
			ByteArrayInputStream bais = new ByteArrayInputStream(a3data);
			DataInputStream dis = new DataInputStream(bais);
			try {
				int keylen = dis.readInt() - 4;
				byte[] sessionKey = new byte[keylen];
				dis.read(sessionKey);
				account.setKeyE(sessionKey);
				
				// This length field is taken as is, with no 4-byte adjustment.
				byte[] stkeyLenBuf = new byte[dis.readInt()];
				dis.read(stkeyLenBuf);

				if(header.result != 10)
				{
					int size = a3data.length - keylen - 4;// 数据体长度
					// The sid is 24 bytes when the header reports a length of 0.
					int sidLen = header.sidLen != 0 ? header.sidLen : 24;
					byte[] tempSid = new byte[sidLen];
					dis.read(tempSid);
					account.setSid(new String(tempSid));
				}else{
					account.setSid("");
				}

				// keyG is replaced by the ticket key copied into 16 bytes, so after this call it
				// no longer holds the password hash.
				byte[] tgtSession = new byte[16];
				copyBytes(tgtSession, 0, stkeyLenBuf, stkeyLenBuf.length);
				account.setKeyG(tgtSession);

			} catch (IOException e) {
				// 读取不完整时保留已解析的部分
			} finally {
				try {
					bais.close();
					dis.close();
				} catch (Exception e) {
				}
			}
			parseRet = true;
		}
		return parseRet;
	}

	/**
	 * Set by setSelectedUin; when a login succeeds for this uin, handleLoginSuccess makes it the
	 * main account.
	 */
	static String selectedUin;

	/**
	 * Returns null when no main uin is set or when the account cannot be found.
	 */
	public static SimpleAccount getMainAccount() {
		if (mainUin != null && mainUin.length() > 0) {
			return getSimpleAccount(mainUin);
		}
		return null;
	}

	public static void setMainAccount(String uin) {
		mainUin = uin;
		GlobalManagerImpl.getConfigStore().setConfig(accountMainKey, mainUin);
	}

	
	/**
	 * An empty string is persisted instead of removing the key, and loadAccounts reads it back as
	 * mainUin.
	 */
	public static void clearMainAccount() {
		mainUin = "";
		GlobalManagerImpl.getConfigStore().setConfig(accountMainKey, mainUin);
	}

	public static void setSelectedUin(String selectedUinSet) {
		selectedUin = selectedUinSet;
	}
	
	/**
	 * First stage of the login started by sendLoginAuth. When the reply carries a uin, it reuses
	 * toMsg to send the auth packet and hands that request straight to the original listener.
	 */
	static class LoginAuthListener extends ResponseListener {
		byte[] authData;
		ToServiceMsg toMsg;
		IBaseActionListener listener;
		
		@Override
		public void onSendMsgError(ToServiceMsg pMsg, int pErrCode) {
			// Send errors reach the listener as code 1009.
			FromServiceMsg msg = ResponseFactory.build(pMsg, 1009, 1009, "发送失败", null);
			try {
				listener.onRecvFromMsg(msg);
			} catch (RemoteException e) {
				QLog.e(TAG, e.toString(), e);
			}

		}

		@Override
		public void onWaiteRespTimeout(ToServiceMsg msg) {
			// A missing response is reported as code 1002.
			FromServiceMsg fromMsg = ResponseFactory.build(msg, 1002, 1002, "超时", null);
			try {
				listener.onRecvFromMsg(fromMsg);
			} catch (RemoteException e) {
				QLog.e(TAG, e.toString(), e);
			}
		}

		@Override
		public void onRecvResp(ToServiceMsg reqMsg, FromServiceMsg respMsg) {
			if (respMsg.isSuccess()) {
				UniPacket pkt = new UniPacket();
				pkt.setEncodeName("UTF-8");
				pkt.decode(respMsg.getWupBuffer());
				RespondHeader header = pkt.getByClass(respondHeaderKey, new RespondHeader());
				String uin = header.uin;
				// A missing uin or "0" means the server found no account for the name, reported as
				// 1001.
				if (uin == null || uin.equals("0")) {
					FromServiceMsg toListenerMsg = ResponseFactory.build(reqMsg, 1001, 1001, "账户未开通微博", null);
					try {
						listener.onRecvFromMsg(toListenerMsg);
					} catch (RemoteException e) {
						QLog.e(TAG, e.toString(), e);
					}
					
				} else {
					
					// encodeAuthPacket below calls createAccount again, so the pending entry is
					// replaced either way.
					if (!accountsByUin.containsKey(uin)) {
						AccountCenter.createAccount(uin);
					}
					// The original message is reused: the command becomes authServiceCmd, the uin
					// becomes the numeric one, and it gets a new SSO sequence.
					toMsg.serviceCmd = authServiceCmd;
					toMsg.serviceName = "";
					toMsg.uin = uin;
					try {
						byte[] b = encodeAuthPacket(uin, authData, false);
						toMsg.putWupBuffer(b);
						int seq = GlobalManager.getSeqFactory().incrementAndGet();
						toMsg.setRequestSsoSeq(seq);
						// Replies to the second request go to the caller's listener, not back to
						// this object.
						toMsg.actionListener = listener;
						try {
							GlobalManagerImpl.send(toMsg);
						} catch (Exception e) {
							QLog.e(TAG, e.toString(), e);
							// A send failure is reported as 1009 through onSendMsgError.
							onSendMsgError(toMsg, 1009);
						}
					} catch (Exception e) {

						QLog.e(TAG, "create login msg error ", e);
						showLoginError();
					}
				}
			} else {// 应答错误
				showLoginError();
			}

		}
		
		/**
		 * A LoginActionListener gets onLoginFailed with 1007; any other listener gets a
		 * FromServiceMsg with codes 1007/1005 through onActionResult.
		 */
		private void showLoginError() {
			if (listener instanceof LoginActionListener) {
				((LoginActionListener) listener).onLoginFailed(toMsg.getUin(), 1007, "未发现账户" + toMsg.getUin() + "对应的信息");
			} else {
				FromServiceMsg msg = ResponseFactory.build(toMsg.getUin(), toMsg.serviceCmd, toMsg.getAppId(), 1007,
	    				1005, "登录信息输入有误", null);
				try {
					listener.onActionResult(msg);
				} catch (RemoteException e) {
					QLog.e(TAG, e.toString(), e);
				}	
			}
		}

	};

	/**
	 * Ignores broadcasts from its own package and those without a uin; otherwise it asks the named
	 * service for that uin's stored account with cmd_sync_syncuser, and syncListener handles the
	 * reply.
	 */
	static class AccountSyncReceiver extends BroadcastReceiver {
	
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// If the intent has no extras this throws, and the catch below only logs.
				String uin = intent.getExtras().getString(extraUinKey);
				String serviceName = intent.getExtras().getString(extraServiceKey);
				String packageName = intent.getExtras().getString(extraPackageKey);
				QLog.d(TAG, "my packageName is " + BaseApplication.getContext().getPackageName() + ", packageName:" + packageName);
				if (BaseApplication.getContext().getPackageName().equals(packageName)) {
					QLog.d(TAG, "receive async account action self, skip.");
					return;
				}
				if (uin == null) {
					QLog.d(TAG, "receive async uin is null");
					return;
				}
				ToServiceMsg msg = new ToServiceMsg(serviceName, uin, "cmd_sync_syncuser");
	            msg.setAppId(BaseApplication.getApplicationAppid());
	            msg.actionListener = AccountCenter.syncListener;
	            BaseServiceProxyFactory.sendToService(msg);
				QLog.d(TAG, "send sync user req to " + msg + " succ ");
			} catch (Exception e) {
				QLog.d(TAG, "sync account error.", e);
			}
		}
	}
	
	/**
	 * Parses the stored account string attached under the serviceCmd key, overwrites the local
	 * cached copy and persists it.
	 */
	static class AccountSyncListener extends BaseActionListener {
		@Override
		public void onActionResult(FromServiceMsg msg) throws RemoteException {
			if (msg.isSuccess()) {
				String accountInfo = (String) msg.getAttribute(msg.serviceCmd);
				if (accountInfo == null) {
					QLog.d(TAG, "receive async account is null");
					return;
				}
				AccountInfo account = AccountInfo.parseStored(accountInfo);
				// Putting the account before saveAccount lets saveAccount's findAccount lookup
				// succeed.
				cachedAccounts.put(account.getUin(), account);
				saveAccount(account.getUin());
				QLog.d(TAG, "sync account "+account.getUin()+" succ.");
			}
		}
	}

	/**
	 * Serves the other side of the sync: it attaches the account's store string under the
	 * serviceCmd key, which AccountSyncListener reads. Unknown accounts get no reply.
	 */
	public static void handleAccountSyncRequest(ToServiceMsg msg) {
	    AccountInfo account = findAccount(msg.uin, true);
	    if (account != null) {
	        FromServiceMsg fMsg = new FromServiceMsg(msg.uin, msg.serviceCmd);
	        fMsg.addAttribute(fMsg.serviceCmd, account.toStoreString());
	        fMsg.setMsgSuccess();
	        try {
	            msg.actionListener.onActionResult(fMsg);
	        } catch (Exception e) {
	            QLog.e(TAG, "send account sync resp error", e);
	        }
	    }
	}
}
