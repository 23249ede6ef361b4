package stubs.engine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.galsario.remote.bean.AudioFormatBean;
import com.galsario.remote.bean.BenchmarkBean;
import com.galsario.remote.bean.ServerBean;
import com.galsario.remote.bean.ServerInfoBean;
import com.galsario.remote.bean.XFStatusBean;
import com.galsario.remote.utils.Common;
import com.galsario.remote.utils.Consts;

import java.io.BufferedReader;
import java.io.FileReader;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Stand-in for the client's native engine (libiris-jni with its codec, RTP and jingle libraries:
 * the maker's own, served by no registry) and for the PCs' streamers it talks to. The streamers
 * and internet accounts come from stubs/streamers.txt (or the file named by the system property
 * engine.streamers); every answer is worked out from them and from the calls made. The Robolectric
 * shadows beside this file hand the client's native calls to it.
 */
public final class Engine {
	/** Frames a second the streamers send. */
	static final int FRAME_RATE = 20;
	private static final int POLL_MS = 100;

	/** One PC running the streamer. */
	public static final class Streamer {
		public final String name, address, password, uid, account;
		public final int port, type, version;
		/** The screen's size; a test may change it mid-session, as a PC changing resolution. */
		public volatile int width, height;
		public final byte[] hwAddr;
		public final boolean upgrade, busy;
		public volatile boolean online;
		public volatile int pointerX, pointerY;
		public int wakeRequests;
		/** What the client sent this streamer, one line an event. */
		public final List<String> inputLog = Collections.synchronizedList(new ArrayList<String>());

		Streamer(String[] f) {
			name = f[0];
			address = f[1];
			port = Integer.parseInt(f[2]);
			password = f[3];
			uid = f[4];
			String[] hw = f[5].split(":");
			hwAddr = new byte[hw.length];
			for (int i = 0; i < hw.length; i++)
				hwAddr[i] = (byte) Integer.parseInt(hw[i], 16);
			String[] size = f[6].split("x");
			width = Integer.parseInt(size[0]);
			height = Integer.parseInt(size[1]);
			type = Integer.parseInt(f[7]);
			int v = 0;
			for (String part : f[8].split("\\."))
				v = (v << 8) | Integer.parseInt(part);
			version = v;
			account = f[9].startsWith("internet:") ? f[9].substring(9) : null;
			List<String> flags = Arrays.asList(f.length > 10 ? f[10].split(",") : new String[0]);
			upgrade = flags.contains("upgrade");
			busy = flags.contains("busy");
			online = !flags.contains("offline");
			pointerX = width / 2;
			pointerY = height / 2;
		}

		String jid() {
			return account + "/" + uid;
		}

		void log(String event) {
			inputLog.add(event);
		}

		void movePointer(int x, int y) {
			pointerX = Math.max(0, Math.min(width - 1, x));
			pointerY = Math.max(0, Math.min(height - 1, y));
		}
	}

	/** A connection the client opened with a streamer. */
	static final class Session {
		final Streamer streamer;
		final long startTime = System.currentTimeMillis();
		volatile boolean initialized, closed, dropped;
		int renderObject;
		long frames, bytes;
		int fpsMin = Integer.MAX_VALUE, fpsMax, benchCalls;
		long fpsSum, lastBenchFrames, lastBenchTime = startTime;

		Session(Streamer s) {
			streamer = s;
		}
	}

	private static Engine sEngine;

	public static synchronized Engine get() {
		if (sEngine == null)
			sEngine = new Engine(System.getProperty("engine.streamers", "stubs/streamers.txt"));
		return sEngine;
	}

	/** Forgets all state; the next call reads the streamers file again. */
	public static synchronized void reset() {
		if (sEngine != null) {
			sEngine.closeSession(false);
			sEngine.items.clear();
		}
		sEngine = null;
	}

	public final List<Streamer> streamers = new ArrayList<Streamer>();
	final Map<String, String> accounts = new HashMap<String, String>();
	final Map<Integer, Integer> options = new HashMap<Integer, Integer>();
	private final LinkedBlockingQueue<Object> items = new LinkedBlockingQueue<Object>();
	private final LinkedBlockingQueue<XFStatusBean> statuses = new LinkedBlockingQueue<XFStatusBean>();
	private volatile String loggedAccount;
	/** How often the client asked to log in and out. */
	public volatile int logins, logouts;
	volatile Session session;
	private int renderObjects;
	Context context;
	float zoomX, zoomY, zoom = 1;

	private static final Object CLEAN_ALL = new Object();

	private Engine(String file) {
		try (BufferedReader in = new BufferedReader(new FileReader(file))) {
			String line;
			while ((line = in.readLine()) != null) {
				line = line.trim();
				int colon = line.indexOf(':');
				if (line.startsWith("#") || colon < 0)
					continue;
				String[] f = line.substring(colon + 1).split("\\|", -1);
				for (int i = 0; i < f.length; i++)
					f[i] = f[i].trim();
				if (line.startsWith("streamer:"))
					streamers.add(new Streamer(f));
				else if (line.startsWith("account:"))
					accounts.put(f[0], f[1]);
			}
		} catch (Exception e) {
			throw new IllegalStateException("engine stand-in: cannot read " + file, e);
		}
	}

	public Streamer streamer(String name) {
		for (Streamer s : streamers)
			if (s.name.equals(name))
				return s;
		return null;
	}

	public int option(int id, int def) {
		Integer v = options.get(id);
		return v == null ? def : v;
	}

	private static String resolve(String host) {
		try {
			return InetAddress.getByName(host).getHostAddress();
		} catch (Exception e) {
			return Common.IP_NULL;
		}
	}

	private Streamer lanStreamer(ServerBean bean) {
		String ip = Common.IP_NULL.equals(bean.getMacIP()) ? resolve(bean.getMacAddr()) : bean.getMacIP();
		for (Streamer s : streamers)
			if (s.account == null && s.online && resolve(s.address).equals(ip) && s.port == bean.getMacPort())
				return s;
		return null;
	}

	private Streamer wanStreamer(ServerBean bean) {
		for (Streamer s : streamers)
			if (s.account != null && s.account.equals(loggedAccount) && s.online
					&& (s.uid.equals(bean.getMacUid()) || s.jid().equals(bean.getMacJid())))
				return s;
		return null;
	}

	/* ---- discovery ---- */

	void probe() {
		for (Streamer s : streamers)
			if (s.account == null && s.online)
				items.add(s);
	}

	/**
	 * Blocks until a discovered server is queued; false once the asking thread is being closed or
	 * the engine is reset.
	 */
	boolean nextItem(ServerBean bean) {
		try {
			while (!halted(Thread.currentThread()) && sEngine == this) {
				Object item = items.poll(POLL_MS, TimeUnit.MILLISECONDS);
				if (item == CLEAN_ALL) {
					bean.setMacJid("CLEAN_ALL");
					return true;
				}
				if (item != null) {
					Streamer s = (Streamer) item;
					bean.setMacName(s.name);
					bean.setMacPort(s.port);
					bean.setMacUid(s.uid);
					bean.setMacOnline(s.online);
					if (s.account == null) {
						bean.setMacIP(resolve(s.address));
						bean.setMacHWAddr(s.hwAddr.clone());
						bean.setMacNetDevType(0);
					} else {
						bean.setMacJid(s.jid());
						fillUpnp(bean, s);
					}
					return true;
				}
			}
		} catch (InterruptedException e) {
		}
		return false;
	}

	/** The client's reader threads are ThreadHelpers; the engine lets go of one being closed. */
	private static boolean halted(Thread t) {
		try {
			Field f = com.galsario.remote.utils.ThreadHelper.class.getDeclaredField("bHalt");
			f.setAccessible(true);
			return t instanceof com.galsario.remote.utils.ThreadHelper && f.getBoolean(t);
		} catch (Exception e) {
			return false;
		}
	}

	private static void fillUpnp(ServerBean bean, Streamer s) {
		bean.setMacIP(resolve(s.address));
		bean.setMacUpnpIp(resolve(s.address));
		bean.setMacUpnpAuthPort(s.port);
		bean.setMacUpnpVideoPort(s.port + 1);
		bean.setMacUpnpAudioPort(s.port + 2);
	}

	ServerBean[] handshake(ServerBean[] beans) {
		List<ServerBean> found = new ArrayList<ServerBean>();
		for (ServerBean bean : beans) {
			Streamer s = lanStreamer(bean);
			if (s != null) {
				bean.setMacUid(s.uid);
				bean.setMacHWAddr(s.hwAddr.clone());
				bean.setMacNetDevType(0);
				found.add(bean);
			}
		}
		return found.toArray(new ServerBean[found.size()]);
	}

	void handshakeXf(ServerBean[] beans) {
		for (ServerBean bean : beans) {
			Streamer s = wanStreamer(bean);
			if (s != null)
				fillUpnp(bean, s);
		}
	}

	boolean wakeOnLan(byte[] hwAddr) {
		for (Streamer s : streamers) {
			if (Arrays.equals(s.hwAddr, hwAddr)) {
				s.wakeRequests++;
				s.online = true;
				return true;
			}
		}
		return false;
	}

	/* ---- connection and session ---- */

	int connect(ServerBean bean, byte[] key, boolean isPeerNat) {
		Streamer s = (isPeerNat || bean.getMacWorkType() == 2) ? wanStreamer(bean) : lanStreamer(bean);
		if (s == null)
			return Common.ACK_CONNECT_FAILED;
		if (s.busy)
			return Common.ACK_AUTH_BUSY;
		if (key == null || !Arrays.equals(key, s.password.getBytes()))
			return Common.ACK_AUTH_REJECT;
		closeSession(false);
		session = new Session(s);
		return s.upgrade ? Common.STREAMER_NOT_SUPPORT : Common.ACK_AUTH_ACCEPT;
	}

	void serverInfo(ServerInfoBean info) {
		Session ss = session;
		if (ss == null)
			return;
		setField(info, "version", ss.streamer.version);
		setField(info, "type", ss.streamer.type);
		setField(info, "width", ss.streamer.width);
		setField(info, "height", ss.streamer.height);
	}

	/** As the native side does, by field name. */
	private static void setField(Object o, String name, int value) {
		try {
			Field f = o.getClass().getDeclaredField(name);
			f.setAccessible(true);
			f.setInt(o, value);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	void clientInit() {
		Session ss = session;
		if (ss != null) {
			ss.renderObject = ++renderObjects;
			ss.initialized = true;
		}
	}

	int renderObject() {
		Session ss = session;
		return (ss != null && ss.initialized && !ss.closed) ? ss.renderObject : 0;
	}

	/** Blocks until the session ends: 0 when the client closed it, CONNECT_DROP when the streamer did. */
	int waitSessionEnd() {
		Session ss = session;
		if (ss == null)
			return Common.CONNECT_CANCEL;
		synchronized (ss) {
			while (!ss.closed) {
				try {
					ss.wait();
				} catch (InterruptedException e) {
					return Common.CONNECT_CANCEL;
				}
			}
		}
		return ss.dropped ? Common.CONNECT_DROP : 0;
	}

	/** Ends the session: by the client (nativeClientClose), or dropped by the streamer. */
	public void closeSession(boolean droppedByStreamer) {
		Session ss = session;
		if (ss == null)
			return;
		synchronized (ss) {
			ss.closed = true;
			ss.dropped = droppedByStreamer;
			ss.notifyAll();
		}
		if (!droppedByStreamer)
			session = null;
	}

	/** The streamer of the running session, or null. */
	public Streamer sessionStreamer() {
		Session ss = session;
		return (ss == null || ss.closed) ? null : ss.streamer;
	}

	/* ---- video ---- */

	/**
	 * Draws the streamer's screen into bitmap at the frame rate: a plain picture of its own
	 * settings with a mark where its pointer is. ERROR_HALT once the session or renderer stops.
	 */
	int frame(Bitmap bitmap, Rect rect, ShadowVideoRenderJNI renderer) {
		Session ss = session;
		if (ss == null || ss.closed || !renderer.running)
			return -1;
		Streamer s = ss.streamer;
		if (bitmap.getWidth() < s.width || bitmap.getHeight() < s.height) {
			rect.set(0, 0, s.width, s.height);
			return -2;
		}
		try {
			Thread.sleep(1000 / FRAME_RATE);
		} catch (InterruptedException e) {
			return -1;
		}
		if (ss.closed || !renderer.running)
			return -1;
		Canvas c = new Canvas(bitmap);
		c.drawColor(0xFF000000 | (s.name.hashCode() & 0x7F7F7F));
		Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
		p.setColor(Color.WHITE);
		p.setTextSize(s.height / 20f);
		c.drawText(s.name + "  " + s.width + "x" + s.height + "  " + Common.getServerType(s.type),
				s.width / 20f, s.height / 10f, p);
		p.setColor(Color.YELLOW);
		c.drawRect(s.pointerX, s.pointerY, s.pointerX + 12, s.pointerY + 18, p);
		rect.set(0, 0, s.width, s.height);
		ss.frames++;
		ss.bytes += s.width * s.height * 2L;
		return 0;
	}

	void benchmark(BenchmarkBean bean) {
		Session ss = session;
		if (ss == null)
			return;
		long now = System.currentTimeMillis();
		int fps = (int) ((ss.frames - ss.lastBenchFrames) * 1000 / Math.max(1, now - ss.lastBenchTime));
		ss.lastBenchFrames = ss.frames;
		ss.lastBenchTime = now;
		ss.benchCalls++;
		ss.fpsSum += fps;
		ss.fpsMin = Math.min(ss.fpsMin, fps);
		ss.fpsMax = Math.max(ss.fpsMax, fps);
		long seconds = Math.max(1, (now - ss.startTime) / 1000);
		bean.m_fps = fps;
		bean.m_fps_min = ss.fpsMin;
		bean.m_fps_max = ss.fpsMax;
		bean.m_fps_avg = (int) (ss.fpsSum / ss.benchCalls);
		bean.m_bps = bean.m_bps_min = bean.m_bps_avg = bean.m_bps_max = (int) (ss.bytes / seconds);
		bean.m_rtt = bean.m_rtt_min = bean.m_rtt_avg = bean.m_rtt_max = 1000 / FRAME_RATE;
		bean.m_ping = bean.m_ping_min = bean.m_ping_avg = bean.m_ping_max = 1000 / FRAME_RATE;
		bean.m_conn_type = ss.streamer.account == null ? 0 : 2;
		bean.m_video_channel_info = "video:" + ss.frames;
		bean.m_audio_channel_info = "audio:pcm";
		bean.m_control_channel_info = "control:" + ss.streamer.inputLog.size();
		bean.m_command_channel_info = "command:0";
	}

	/* ---- audio ---- */

	boolean audioInit(AudioFormatBean audio) {
		if (session == null)
			return false;
		audio.setSampleRate(44100);
		audio.setSampleBits(16);
		audio.setChannels(2);
		audio.setFrameSize(1024);
		return true;
	}

	/** Silence, one frame's worth of time at a time, while the session runs. */
	boolean audioSamples(short[] dst) {
		Session ss = session;
		if (ss == null || ss.closed)
			return false;
		try {
			Thread.sleep(1024 * 1000 / 44100);
		} catch (InterruptedException e) {
			return false;
		}
		Arrays.fill(dst, (short) 0);
		return session == ss && !ss.closed;
	}

	/* ---- input ---- */

	/**
	 * Input for the running session, written to its streamer's log as sent. x,y (b, c) are on the
	 * client's surface; the zoom the client set (SessionContext.setZoom) maps them onto the
	 * streamer's screen, where they move its pointer.
	 */
	void input(String kind, int a, int b, int c, boolean movesPointer) {
		Streamer s = sessionStreamer();
		if (s == null)
			return;
		s.log(kind + " " + a + " " + b + " " + c);
		if (movesPointer)
			s.movePointer((int) ((b - zoomX) / zoom), (int) ((c - zoomY) / zoom));
	}

	/* ---- internet discovery ---- */

	void jingleLogin(String email, String password) {
		logins++;
		statuses.add(new XFStatusBean(Common.XFLIB_ST_START, 0));
		statuses.add(new XFStatusBean(Common.XFLIB_ST_LOGGING, 0));
		if (!networkAvailable()) {
			statuses.add(new XFStatusBean(Common.XFLIB_ST_ERROR, Common.XFLIB_ERROR_SOCKET_CONNECT));
		} else if (password == null || !password.equals(accounts.get(email))) {
			statuses.add(new XFStatusBean(Common.XFLIB_ST_ERROR, Common.XFLIB_ERROR_UNAUTHORIZED));
		} else {
			loggedAccount = email;
			statuses.add(new XFStatusBean(Common.XFLIB_ST_LOGGED, 0));
			for (Streamer s : streamers)
				if (email.equals(s.account) && s.online)
					items.add(s);
		}
	}

	void jingleLogout() {
		logouts++;
		if (loggedAccount != null)
			items.add(CLEAN_ALL);
		loggedAccount = null;
		statuses.add(new XFStatusBean(Common.XFLIB_ST_QUIT, 0));
	}

	/** The next login status while the status listener option is on; status 0 otherwise. */
	XFStatusBean nextStatus() {
		try {
			while (option(Consts.CLIENT_OPT_JINGLE_LISTEN, 0) == 1 && sEngine == this) {
				XFStatusBean st = statuses.poll(POLL_MS, TimeUnit.MILLISECONDS);
				if (st != null)
					return st;
			}
		} catch (InterruptedException e) {
		}
		return new XFStatusBean();
	}

	private boolean networkAvailable() {
		if (context == null)
			return true;
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public String loggedAccount() {
		return loggedAccount;
	}
}
