/*
 * Queues HTTP requests and runs them on a fixed pool of worker threads, reporting each request's
 * progress, result or failure to the processor carried by the message. Callers enqueue with
 * sendMsg and get back a serial number that cancelMsg accepts. Workers take messages from the
 * shared sendQueue while holding the locker monitor; priority-5 messages sit in a block at the
 * front whose size is higQueueLength. start must be called once before any message is served, and
 * close stops the workers for good. Each request goes through getConnection, follows redirects and
 * checks the content type, then either streams the body to the message's output stream or buffers
 * it in memory before decode is called.
 */
package com.tencent.android.snscore.communicator;

import android.content.Context;
import android.util.Log;

import com.tencent.android.snscore.common.Logger;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

public class HttpCommunicator {
	public final static int ERROR_NET_UNKNOWN				= 0x1000000;
	public final static int ERROR_NET_ILLEGAL_ARGUMENT	= android.R.attr.icon;
	public final static int ERROR_NET_NOT_FOUND			= android.R.attr.label;
	public final static int ERROR_NET_SECURITY			= android.R.attr.name;
	public final static int ERROR_NET_UNSUPPORT			= android.R.string.cancel;
	
	public final static int ERROR_PARSE_UNKNOWN		= 0x2000000;
	public final static int ERROR_DRAW_UNKNOWN			= 0x3000000;
	public final static int ERROR_EVENT_UNKNOWN		= 0x4000000;
	public final static int ERROR_CONTROL_UNKNOWN		= 0x5000000;
	
	/**
	 * The STATUS_* values are passed to the processor in this order over a message's life: ADD on
	 * enqueue, then OPEN, OPENED, GOT_HEAD, GOT_DATA and END as send runs.
	 */
	public final static int NUM_STATUS = 5;
	public final static int STATUS_ADD = 0;
	public final static int STATUS_OPEN = 1;
	public final static int STATUS_OPENED = 2;
	public final static int STATUS_GOT_HEAD = 3;
	public final static int STATUS_GOT_DATA = 4;
	public final static int STATUS_END = 5;
	
	// number of threads reserved for high-priority messages
	private final static int HIGHT_THREAD = 2;
	/**
	 * Limits how many 301/302 responses send follows. The check runs before the counter is
	 * increased, so the 17th redirect response stops the loop and is reported as an error with
	 * that code.
	 */
	public final static int MAX_REDIRECT_NUM = 16;
	
	/**
	 * Last serial handed out; it is increased before use, so the first message gets serial 1.
	 */
	private int seed = 0;
	private final int maxThread;
	private final int maxQueueLength;
	/**
	 * High-priority messages occupy indices 0 to higQueueLength-1, and all other messages follow
	 * them. Every change to this queue happens while holding locker.
	 */
	private Vector<HttpMsg> sendQueue = new Vector<HttpMsg>();
	private int higQueueLength = 0;
	
	private HttpThread[] threadPool;
	/**
	 * Worker loops read this without holding the lock, which is why it is volatile. Clearing it
	 * ends the loops and aborts any body read at its next chunk.
	 */
	private volatile boolean bRun = false;
	/**
	 * Once set by close, start throws and both sendMsg variants refuse new messages.
	 */
	private boolean bDispose = false;
	/**
	 * An empty array used only as the monitor for the queue and for thread wake-ups.
	 */
	private int[] locker = new int[]{};
	private Context context;
	private boolean useProxy;
	private String proxyIP;
	private String proxyPort;
	
	// Identification
	private String appName = "KMTT";
	private String appVer = "01.00.00";
	private static String deviceName = "Nokia5300";
	private static String coreName = "KMTT";
	private static String coreVer = "01.02.00";
	/**
	 * Built as appName-deviceName/appVer coreName/coreVer and sent as the Q-UA header on every
	 * request.
	 */
	private String qUa = appName + "-" + deviceName + "/" + appVer + " " + coreName + "/" + coreVer;

	/**
	 * The pool holds iMaxThread + HIGHT_THREAD threads. The first HIGHT_THREAD of them run at
	 * NORM_PRIORITY, and HttpThread.run uses that priority to decide which messages a thread may
	 * take. No thread starts until start is called.
	 */
	public HttpCommunicator(int iMaxThread, int iMaxLength) {
		maxThread = iMaxThread;
		maxQueueLength = iMaxLength;
		higQueueLength = 0;
		
		threadPool = new HttpThread[maxThread + HIGHT_THREAD];
		int i = 0;
		for(; i<HIGHT_THREAD; i++) {
			threadPool[i] = new HttpThread();
			threadPool[i].setPriority(Thread.NORM_PRIORITY);
		}
		for(; i<maxThread + HIGHT_THREAD; i++) {
			threadPool[i] = new HttpThread();
			threadPool[i].setPriority(Thread.MIN_PRIORITY);
		}
	}
	
	/**
	 * The second pass of send sets verifyPayment and silences only the notifications routed
	 * through here. Direct processor.statusChanged calls still fire.
	 */
	private void statusChanged(HttpMsg msg, HttpMsg rspMsg, int iAct, boolean verifyPayment) {
		if(!verifyPayment) {
		msg.getProcessor().statusChanged(msg, rspMsg, iAct);
		}
	}
	
	/**
	 * With no network, handleError is the only callback, and no OPEN or END status is sent. On a
	 * text content type the whole request is re-sent once with verifyPayment true. That early
	 * return still runs the finally block, but it skips STATUS_END and decode for the first pass.
	 */
	private void send(HttpMsg msg,  HttpThread thread, boolean verifyPayment) {
		HttpMsg rspMsg = new HttpMsg(null, null, null);
		HttpURLConnection conn = null;
		DataInputStream in = null;
		OutputStream out = null;
		IProcessor processor = msg.getProcessor();
		boolean berr = false;
		ByteArrayOutputStream buf = null;
		byte[] data = null;
		String error = "";
		int iActError = HttpCommunicator.ERROR_NET_UNKNOWN;
		
		if(APNUtil.isNetworkAvailable(context) == false){
			rspMsg.responseCode = HttpCommunicator.ERROR_NET_NOT_FOUND;
			rspMsg.setErrorString("没有发现网络, 请检查网络设置.");
			processor.handleError(msg, rspMsg);
		}
		else {
			Logger.debug("HttpCommunicator","== HttpCommuicator begin to send url =" +msg.getUrl() +" RequestMethod =   "+msg.getRequestMethod());
			try {
				statusChanged(msg, null, STATUS_OPEN,verifyPayment);
				
				int redirt = 0;
				int returnCode;
				
				do{
					conn = getConnection(msg, useProxy);
					
					if(msg.getRequestMethod().equals("POST")) {
						byte[] datax = msg.getData();
						out = conn.getOutputStream();
						out.write(datax);
						out.flush();
						out.close();
						Logger.debug("HttpCommunicator","==sendData.length==" +datax.length);
					}
					
					returnCode = conn.getResponseCode();
					Logger.debug("HttpCommunicator",">>**>> HttpCommunicator responseCode=" + returnCode);
					int i = 0;
					String str = "\n";
					
					// The loop dumps every response header for logging and stops at the first
					// index with no key.
					while(true) {
						if(conn.getHeaderFieldKey(i) == null)
							break;
						String key = conn.getHeaderFieldKey(i);
						String value = conn.getHeaderField(i);
						str += "ResponseProperty : \t" + key + "\t=\t" + value + "\n";
						i++;
					}
					
					Logger.debug("HttpCommunicator", str);
					if(returnCode == 302 || returnCode == 301) {
						if(redirt++ >= MAX_REDIRECT_NUM) break;
						String loc = conn.getHeaderField("Location");
						if(loc == null)
							throw new IOException("Redirect failed!");
						try {
							if(out != null)
								out.close();
							conn.disconnect();
							Thread.sleep(80);
						} catch(Throwable t) {
							
						}
						// A relative Location is resolved against the current real URL. The retry
						// uses GET, so a POST body is not sent again after a redirect.
						short req = URI.getRequestType(loc);
						Logger.debug("HttpCommunicator","loc=" + loc + ",type=" + req);
						loc = URI.getFullUrl(loc, req, msg.getRealUrl());
						Logger.debug("HttpCommunicator","loc=" + loc + ",url=" + msg.getRealUrl());
						msg.setRealUrl(loc);		
			            msg.setRequestMethod("GET");
			            
			            continue;
					}
					
					break;
				} while(true);
				
				statusChanged(msg, null, STATUS_OPENED,verifyPayment);
				
				// Only 200 and 206 count as success; any other code, including a redirect left
				// over after the limit, becomes the error code.
				if(returnCode != HttpURLConnection.HTTP_OK && returnCode != HttpURLConnection.HTTP_PARTIAL) {
					error = "Response code: " + returnCode + " " + conn.getResponseMessage();
					iActError = returnCode;
					berr = true;
				} else {
					String contentType = conn.getContentType();
					boolean bWmlOnly = false;
					System.out.println("contentType:" + contentType + " dealingPayment:" + verifyPayment+" msg.bVerifyPayment:" + msg.bVerifyPayment);
					if (contentType == null) {
						contentType = "";
					}else{
						contentType = contentType.toLowerCase();
					}

					if ((contentType.indexOf("text/vnd.wap.wml") != -1)
							|| (contentType.indexOf("application/vnd.wap.wmlc") != -1)
							|| (contentType.indexOf("text") != -1)) {
						bWmlOnly = true;
					}
					if (!verifyPayment && bWmlOnly) {
						send(msg, thread, true);
						return;
					} else if(bWmlOnly){
						rspMsg.responseCode = returnCode;
						rspMsg.setErrorString("您尚无权限使用当前网络连接, 请检查网络设置后重试.");
						processor.handleError(msg, rspMsg);
						return;
					}
					
					rspMsg.setRequestProperty("Content-Type", contentType);
					// The limit is a substring match on the lowercased type. For example, a limit
					// of "image" accepts "image/png" but rejects "text/html".
					if(msg.getLimitedContentType() != null && msg.getLimitedContentType().length() > 0
							&& contentType.indexOf(msg.getLimitedContentType()) == -1) {
						rspMsg.setErrorString("连接内容出错!");
						processor.handleError(msg, rspMsg);
						return;
					}
					
					String str = conn.getHeaderField("cache-control");
					if(str != null)
						rspMsg.setRequestProperty("cache-control", str);
					rspMsg.setRequestProperty("last-modified", Long.toString(conn.getLastModified()));
					
					str = conn.getHeaderField("Set-Cookie");
					if(str != null)
						rspMsg.setRequestProperty("Set-Cookie", str);
		 			
					rspMsg.totalLen = conn.getContentLength();
					msg.totalLen = rspMsg.totalLen;
					
					// When the processor returns false the body is never read, so decode later
					// receives a response whose data was not set.
					if(processor.statusChanged(msg, rspMsg, STATUS_GOT_HEAD)) {
						in = new DataInputStream(conn.getInputStream());
						boolean bigPackage = false;
						
						OutputStream oout = msg.getOutput();
						// In streaming mode, data stays null, so setData(null) follows. totalLen
						// is replaced by the bytes actually written, because getContentLength
						// returns -1 when the length is unknown.
						if(oout != null) {
							byte buffer[] = new byte[msg.getDownloadBufSize()];
							int len = 0, read = 0;

							while (true) {
								read = in.read(buffer);
								if (read <= 0)
									break;
								if(!bRun || thread.bCancel)
									throw new IOException("HttpCommunicator closed or msg caceled!");
								oout.write(buffer, 0, read);
								oout.flush();
								len += read;
								msg.curLen += read;
							}
							
							rspMsg.totalLen = len;
							msg.totalLen = len;
						} else {
							buf = new ByteArrayOutputStream();
							byte[] bufx = new byte[1024];
							int ii = 0;
							while((ii = in.read(bufx)) > 0) {
								msg.curLen += ii;
								// The limit is 4096*100 = 409600 bytes counted on msg.curLen. The
								// count is raised before the write, so the chunk that crosses the
								// limit is dropped and the download is reported as an error.
								if(msg.isIgoreBigPkg() == false && msg.curLen >= 4096*100) {
									bigPackage = true;
									break;
								}
								
								// Checked after every chunk, so cancelMsg, cancelAll, cancelLow or
								// close abort a download at its next read.
								if(!bRun || thread.bCancel)
									throw new IOException("HttpCommunicator closed or msg caceled!");
								buf.write(bufx, 0, ii);
							}
							
							buf.flush();
							data = buf.toByteArray();
							
							rspMsg.totalLen = data.length;
							msg.totalLen = data.length;
						}
						
						if(bigPackage) {
							error = "the package is over max limit";
							iActError = returnCode;
							berr = true;
						} else {
							rspMsg.setData(data);
						}
					}
				}
				
				processor.statusChanged(msg, null, STATUS_GOT_DATA);
			} catch (IllegalArgumentException iae) {
				error = "IllegalArgumentException: " + iae.getMessage();
				iActError = HttpCommunicator.ERROR_NET_ILLEGAL_ARGUMENT;
				berr = true;
				
			} catch (IOException ioe) {
				error = "网络异常， 请检查网络接入点或者重试。";
				Log.e("HttpCommunicator", "HttpCommuicator Error : ", ioe);
				iActError = HttpCommunicator.ERROR_NET_NOT_FOUND;
				berr = true;
			} catch (SecurityException se) {
				iActError = HttpCommunicator.ERROR_NET_SECURITY;
				error = "网关错误, 请稍后再试!";
				Log.e("HttpCommunicator", "HttpCommuicator Error : ", se);
				berr = true;
			} catch (Throwable t) {
				iActError = HttpCommunicator.ERROR_NET_UNKNOWN;
				berr = true;
				error = "网络未知错误,  请稍后再试!";
				Log.e("HttpCommunicator", "HttpCommuicator Error : ", t);
	        } finally {
	        	if(buf != null) {
	        		try {
	        			buf.close();
	        		} catch(IOException e) {
	        		}
	        	}
	        	if(in != null) {
	        		try {
	        			in.close();
	        		} catch(IOException e) {
	        		}
	        	}
	        	if(out != null) {
	        		try {
	        			out.close();
	        		} catch(IOException e) {
	        		}
	        	}
	        	if(conn != null) {
	        		try {
	        			conn.disconnect();
	        		} catch(Exception e) {
	        		}
	        	}
	        }
			
			// STATUS_END is sent before handleError or decode, whichever outcome applies.
			processor.statusChanged(msg, null, STATUS_END);
			
	    	if(berr) {
	        	try{
			        Logger.debug("HttpCommunicator","berr = true "+error);
	        		// The detailed message gathered above goes only to the log. The processor gets
	        		// a generic message with the numeric code appended.
	        		error="连接出错了，再试一次吧！("+iActError+")";
			        rspMsg.setErrorString(error);
			        rspMsg.responseCode = iActError;
			        processor.handleError(msg, rspMsg);
	        	}catch(Throwable e){ e.printStackTrace();
	        	}
	        }else{
	        	try{Logger.debug("HttpCommunicator","responseMsg ok, data = " + rspMsg.getData());
	        	processor.decode(msg, rspMsg);
			    }catch(Throwable e){ e.printStackTrace();
			    }
	        }
		}
	}
	
	private HttpURLConnection getConnection(HttpMsg msg,
			boolean useProxy) throws IOException {
		HttpURLConnection conn = null;
		
		String url = msg.getRealUrl();
		if(useProxy) {
			int start = "http://".length();
			int end = url.indexOf('/', start);
			
			String host, uri;
			if(end < 0) {
				host = url.substring(start);
				uri = "";
			} else {
				host = url.substring(start, end);
				uri = url.substring(end);
			}
			
			url = "http://" + proxyIP + ":" + proxyPort +uri;
			URL urlConnection = new URL(url);
			conn = (HttpURLConnection) urlConnection.openConnection();
			
			conn.setRequestProperty("X-Online-Host", host);
		} else {
			URL urlConnection = new URL(url);
			conn = (HttpURLConnection) urlConnection.openConnection();
		}
		
		conn.setRequestMethod(msg.getRequestMethod());
		
		conn.setRequestProperty("Q-UA", qUa);
		System.out.println("\nsetProperty:\tQ-UA\t=\t" + qUa);
		
		// Per-message properties are applied after Q-UA, so a message that sets Q-UA itself
		// replaces the default.
		Enumeration<String> enu = msg.keys();
		while(enu.hasMoreElements()) {
			String key = enu.nextElement();
			String value = msg.getRequestProperty(key);
		
			conn.setRequestProperty(key, value);
			System.out.println("\nsetProperty:\t" + key + "\t=\t" + value);
		}
		 
		if(msg.getRequestMethod().equals("POST")) {
			conn.setRequestProperty("Content-Length", String.valueOf(msg.getData().length));
		}
		conn.setDoInput(true);
		// Output would turn a GET into a POST, so only a POST sends a body.
		conn.setDoOutput(msg.getRequestMethod().equals("POST"));
		// 180000 ms is a three-minute connect timeout, and reads wait as long.
		conn.setConnectTimeout(180000);
		conn.setReadTimeout(180000);
		conn.setRequestProperty("accept", "*/*");

		conn.connect();
		
		return conn;
	}
	
	/**
	 * Returns -1 when the communicator is disposed or the queue is full, and otherwise the new
	 * serial. The debug string lists every payload byte as unsigned, so byte -1 appears as 255. A
	 * priority-5 message is inserted right after the existing high-priority block, so high
	 * messages stay first-in first-out among themselves.
	 */
	public int sendMsg(HttpMsg msg) {
		Logger.debug("HttpCommunicator","Send Http Msg:" + msg.getUrl());
		String str = "SendHttpMsg : ";
		byte[] buf = msg.getData();
		if(buf != null) {
			for(int i=0; i<buf.length; i++) {
				str += "," + (buf[i]&0x000000ff) ;
			}
		}
		Logger.debug("HttpCommunicator",str);
		synchronized(locker) {	
			if(bDispose || sendQueue.size() >= maxQueueLength) return -1;
			
			msg.setSerial(++seed);
			if(msg.getPriority() == 5) {
				sendQueue.insertElementAt(msg, higQueueLength++);
			} else {
				sendQueue.addElement(msg);
			}
			
			msg.getProcessor().statusChanged(msg, null, STATUS_ADD);
			locker.notifyAll();
			
			return seed;
		}
	}
	
	/**
	 * The batch is accepted only if it fits strictly below the limit. With a limit of 10 and 6
	 * queued, a batch of 4 gives 10 and is refused with null. Accepted messages are appended at
	 * the tail regardless of priority, and their serials come back as strings in the same order.
	 */
	public Vector<Object> sendMsg(Vector<Object> vstr) {
		
		Vector<Object> vRet = null;
		synchronized(locker) {	
			if(bDispose || sendQueue.size() >= maxQueueLength) return vRet;
			if(sendQueue.size() + vstr.size() >= maxQueueLength) return vRet;
			
			vRet = new Vector<Object> ();
			
			for(int i=0; i<vstr.size(); i++) {
				HttpMsg msg = (HttpMsg) vstr.elementAt(i);
				msg.setSerial(++seed);
				sendQueue.addElement(msg);
				vRet.addElement(Integer.toString(seed));
				msg.getProcessor().statusChanged(msg, null, STATUS_ADD);
			}
			locker.notifyAll();
			
			return vRet;
		}
	}

	public int getMaxQueueLength() {
		return maxQueueLength;
	}
	
	/**
	 * context is stored before the state check. The proxy settings are read after the threads
	 * start, so they apply to each later getConnection call.
	 */
	public void start(Context iContext) throws IllegalStateException {
		context = iContext;
		if(bDispose || bRun)
			throw new IllegalStateException("HttpCommunicator already in using or disposed!");
		
		bRun = true;
		for(int i=0; i<maxThread+HIGHT_THREAD; i++) {
			threadPool[i].start();
		}
		
		useProxy = APNUtil.hasProxy(context);
		if(useProxy){
			proxyIP = APNUtil.getApnProxy(context);
			proxyPort = APNUtil.getApnPort(context);
		}
		
		Logger.debug("OpenAndSdk","useProxy:" + useProxy+" proxyIP:"+proxyIP +" proxyPort:"+proxyPort);
	}
	
	/**
	 * The flags are set before the lock is taken, so waking workers see bRun false and return.
	 */
	public void close() {
		bDispose = true;
		bRun = false;
		synchronized(locker) {
			sendQueue.removeAllElements();
			higQueueLength = 0;
			locker.notifyAll();
		}
	}
	
	/**
	 * A still-queued message is removed and keeps the high-block count correct. If no queued
	 * message matches, the worker currently sending that serial is flagged instead, and its send
	 * aborts at the next body chunk.
	 */
	public void cancelMsg(int msgno) {
		synchronized(locker) {
	        Enumeration<HttpMsg> enu = sendQueue.elements();

	        while(enu.hasMoreElements()) {
	        	HttpMsg msg = enu.nextElement();
	        	if(msg.getSerial() == msgno) {
	        		if(msg.getPriority() == 5) {
	        			higQueueLength--;
	        		}
	        		sendQueue.removeElement(msg);
	        		return;
	        	}
	        }
	        
	        locker.notifyAll();
		}
		
		for(int i=0; i<maxThread+HIGHT_THREAD; i++) {
			if(threadPool[i].curSerial == msgno) {
				threadPool[i].bCancel = true;
				break;
			}
		}
	}
	
	public void cancelAll() {
		synchronized(locker) {
			sendQueue.removeAllElements();
			higQueueLength = 0;
			locker.notifyAll();
		}
		
		for(int i=0; i<maxThread+HIGHT_THREAD; i++) {
			threadPool[i].bCancel = true;
		}
	}
	
	/**
	 * Queued messages are removed from the tail back to index higQueueLength, which leaves the
	 * high block intact. Only threads from index HIGHT_THREAD on are flagged, so the
	 * normal-priority threads keep their work.
	 */
	public void cancelLow() {
		synchronized(locker) {
			int len = sendQueue.size();
			
			for(int i=len-1; i>=higQueueLength; i--) {
				sendQueue.removeElementAt(i);
			}
			
			locker.notifyAll();
		}
		
		for(int i=HIGHT_THREAD; i<maxThread+HIGHT_THREAD; i++) {
			threadPool[i].bCancel = true;
		}
	}
	
	public int getMaxThread() {
		return maxThread;
	}
	
	/**
	 * Each worker takes the head of the queue under the lock, then sends it outside the lock.
	 * curSerial is -1 while the worker is idle, and cancelMsg matches on it.
	 */
	class HttpThread extends Thread {
		int curSerial = -1;
		volatile boolean bCancel = false;
		
		public void run() {
			while(bRun) {
				HttpMsg msg;
				
				synchronized(locker) {
					if(sendQueue.size() == 0) {
						try {
							locker.wait();
						} catch (InterruptedException e) {
						}

						if(!bRun) return;
						continue;
					}
					
					// Thread.NORM_PRIORITY is 5, the same value that marks a high-priority
					// message.
					msg = sendQueue.firstElement();
					// high-priority threads leave low-priority messages to the other threads
					if(getPriority() == Thread.NORM_PRIORITY && msg.getPriority() == Thread.MIN_PRIORITY) {
						try {
							// waiting releases the lock for senders and the other threads
							locker.wait(400);
						} catch (InterruptedException e) {
						}
						
						continue;
					}
					
					if(msg.getPriority() == 5)
						higQueueLength--;
					sendQueue.removeElement(msg);
					curSerial = msg.getSerial();
				}
				
				try {
					// The flag is cleared only after this pause, so a cancel that arrives during
					// the pause is lost.
					Thread.sleep(100);
				} catch (InterruptedException e) {
				}
				
				bCancel = false;
				send(msg, this, false);
				curSerial = -1;
			}
		}
	}
	
	public String getQUa() {
		return qUa;
	}
	
	/**
	 * An empty argument keeps the current value; a null one throws on length(). deviceName is
	 * static, so changing it affects the Q-UA that later instances build, though qUa of other
	 * existing instances is not rebuilt.
	 */
	public void setUserAgent(String appName, String appVer, String deviceName) {
		if(appName.length() > 0)
			this.appName = appName;
		if(appVer.length() > 0)
			this.appVer = appVer;
		if(deviceName.length() > 0)
			HttpCommunicator.deviceName = deviceName;
		qUa = this.appName + "-" + HttpCommunicator.deviceName + "/" + this.appVer + " " + coreName + "/" + coreVer; 
	}
	
}
