// StubSite: a stand-in for the sports-lottery operator's web site (https://store.toto-dream.com)
// and the team-name list (http://toto-data.example/soft/data/tototeam.xml), for tests and tries
// on this machine only. It never reaches the real hosts.
//
//   java stubs/StubSite.java [PORT=18443] [WORK FOLDER=target/stub] [DATA FILE=stubs/site.txt]
//
// It is an HTTP proxy on 127.0.0.1:PORT. "CONNECT store.toto-dream.com:443" is answered 200 and
// the TLS inside is ended here, with a key and self-signed certificate that keytool makes at start
// into the work folder, beside truststore.jks (password changeit) for the client JVM. A plain
// proxy request (GET http://toto-data.example/...) is answered directly. Each connection gets one
// response and is closed. Every page is rendered from the data file, in the shapes the app's
// parsers (data/Dl*.java) read; sale dates are relative to the day a page is served.
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.time.LocalDate;
import java.time.YearMonth;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * Serves fixed pages to the app through a proxy on the loopback address. main first runs load,
 * which fills the static lists s_teams and s_rounds and the update stamp, then runs makeKeys, and
 * only after both does it accept connections, each on its own daemon thread running serve. serve
 * reads one request head, unwraps CONNECT into TLS, and hands the request to answer. answer routes
 * on scheme, host and path to one page builder, which renders HTML, JavaScript or XML from the
 * shared lists. The threads only read those lists and nothing synchronizes them, so load has to
 * finish before the first connection.
 */
public class StubSite
{
	static final String SITE = "store.toto-dream.com";
	static final String TEAM_HOST = "toto-data.example";
	static final String TEAM_PATH = "/soft/data/tototeam.xml";
	static final String PASS = "changeit";

	static final String SCREEN = "/dcs/subos/screen/";
	static final String TOTO_INFO = SCREEN + "pi01/spin000/PGSPIN00001DisptotoLotInfo.form";
	static final String BIG_INFO = SCREEN + "pi02/spin004/PGSPIN00401DispBIGLotInfo.form";
	static final String BIG_DETAIL = SCREEN + "pi02/spin005/PGSPIN00501DispBIGLotAssignGameDetail.form";
	static final String TOTO_TOP = SCREEN + "pi04/spin011/PGSPIN01101InitLotResultLsttoto.form";
	static final String TOTO_YEAR = SCREEN + "pi04/spin011/PGSPIN01101LnkSeasonLotResultLsttoto.form";
	static final String TOTO_ROUND = SCREEN + "pi04/spin011/PGSPIN01101LnkHoldCntLotResultLsttoto.form";
	static final String BIG_TOP = SCREEN + "pi05/spin014/PGSPIN01401InitLotResultLstBIG.form";
	static final String BIG_YEAR = SCREEN + "pi05/spin014/PGSPIN01401LnkSeasonLotResultLstBIG.form";
	static final String BIG_ROUND = SCREEN + "pi05/spin014/PGSPIN01401LnkHoldCntLotResultLstBIG.form";
	static final Pattern SCHEDULE_JS = Pattern.compile("/static_common_system/js/schedule_(toto|BIG)_(\\d{4})(\\d{2})\\.js");

	// Kind text as the parsers accept it -> matches, fewest and most payout grades, most stopped
	// matches that still pay (goal kinds count each team), and for BIG the commodityId.
	static final Map<String, int[]> KINDS = new LinkedHashMap<>();
	static
	{
		KINDS.put("toto", new int[] { 13, 2, 3, 4 });
		KINDS.put("toto5", new int[] { 5, 1, 1, 2 });
		KINDS.put("mini toto-A組", new int[] { 5, 1, 1, 2 });
		KINDS.put("mini toto-B組", new int[] { 5, 1, 1, 2 });
		KINDS.put("totoGOAL", new int[] { 5, 2, 2, 4 });
		KINDS.put("totoGOAL3", new int[] { 3, 2, 2, 2 });
		KINDS.put("totoGOAL2", new int[] { 2, 1, 1, 0 });
		KINDS.put("BIG", new int[] { 14, 4, 6, 4, 9 });
		KINDS.put("BIG1000", new int[] { 11, 4, 4, 3, 11 });
		KINDS.put("mini BIG", new int[] { 9, 3, 3, 3, 10 });
		KINDS.put("100円BIG", new int[] { 14, 5, 5, 4, 13 });
	}

	record Team(String name, String shortName, String group) {}

	/** score is "2-1" or "中止" for a result, null on the schedule. */
	record Match(String home, String score, String away) {}

	/** pay holds {yen, winners} per grade; null for a refund; empty on the schedule. */
	record Kind(String name, List<Integer> nos, List<long[]> pay) {}

	static final class Round
	{
		String family;		// "toto" or "BIG"
		boolean result;
		int no;
		int start, end;		// schedule: sale days, counted from today
		LocalDate day;		// result: the match day
		final List<Match> matches = new ArrayList<>();
		final List<Kind> kinds = new ArrayList<>();
	}

	static final List<Team> s_teams = new ArrayList<>();
	static final List<Round> s_rounds = new ArrayList<>();
	static String s_update_date = "2000/1/1", s_update_time = "0:00";

	public static void main(String[] args) throws Exception
	{
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 18443;
		Path work = Paths.get(args.length > 1 ? args[1] : "target/stub");
		load(Paths.get(args.length > 2 ? args[2] : "stubs/site.txt"));
		SSLSocketFactory tls = makeKeys(work);

		ServerSocket server = new ServerSocket();
		server.setReuseAddress(true);
		// Only clients on this machine can connect, and up to 50 may queue. A port that is already
		// bound makes bind throw, which ends main.
		server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 50);
		System.out.println("stub ready on 127.0.0.1:" + port);
		System.out.flush();
		// SIGTERM ends the JVM; the threads are daemons, nothing else needs stopping.
		while (true)
		{
			Socket s = server.accept();
			Thread t = new Thread(() -> serve(s, tls), "stub-" + s.getPort());
			t.setDaemon(true);
			t.start();
		}
	}

	// ---------------------------------------------------------------- keys

	static SSLSocketFactory makeKeys(Path work) throws Exception
	{
		Files.createDirectories(work);
		Path key = work.resolve("stub-key.p12"), trust = work.resolve("truststore.jks");
		Files.deleteIfExists(key);
		Files.deleteIfExists(trust);
		String keytool = Paths.get(System.getProperty("java.home"), "bin", "keytool").toString();
		keytool(keytool, "-genkeypair", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "3650",
				"-startdate", "-1d", "-dname", "CN=" + SITE, "-ext", "SAN=dns:" + SITE,
				"-keystore", key.toString(), "-storetype", "PKCS12", "-storepass", PASS, "-keypass", PASS);

		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = Files.newInputStream(key))
		{
			ks.load(in, PASS.toCharArray());
		}
		KeyStore ts = KeyStore.getInstance("JKS");
		ts.load(null, null);
		ts.setCertificateEntry(SITE, ks.getCertificate("stub"));
		try (OutputStream out = Files.newOutputStream(trust))
		{
			ts.store(out, PASS.toCharArray());
		}
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASS.toCharArray());
		SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), null, null);
		return ctx.getSocketFactory();
	}

	static void keytool(String... cmd) throws Exception
	{
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
		if (p.waitFor() != 0)
			throw new IllegalStateException("keytool failed: " + String.join(" ", cmd) + "\n" + out);
	}

	// ---------------------------------------------------------------- HTTP

	static void serve(Socket socket, SSLSocketFactory tls)
	{
		try (Socket s = socket)
		{
			s.setSoTimeout(60000);
			String[] req = readHead(s.getInputStream());
			if (req == null)
				return;
			if (req[0].equals("CONNECT"))
			{
				// The whole host:port text is compared, ignoring case. A CONNECT to this host on
				// any other port, or with no port, gets 502.
				if (!req[1].equalsIgnoreCase(SITE + ":443"))
				{
					respond(s.getOutputStream(), 502, "Bad Gateway", "text/plain; charset=UTF-8",
							("this stand-in serves only " + SITE + ":443\n").getBytes(StandardCharsets.UTF_8));
					log("CONNECT " + req[1] + " -> 502");
					return;
				}
				OutputStream out = s.getOutputStream();
				out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
				out.flush();
				// With autoClose set to true, closing ssl also closes the outer socket. The
				// handshake runs on the first read in readHead, using the key from makeKeys.
				try (SSLSocket ssl = (SSLSocket) tls.createSocket(s, SITE, 443, true))
				{
					ssl.setUseClientMode(false);
					String[] inner = readHead(ssl.getInputStream());
					if (inner != null)
						answer(inner, "https", SITE, ssl.getOutputStream());
				}
			}
			else
				answer(req, "http", req[3], s.getOutputStream());
		}
		catch (IOException | RuntimeException e)
		{
			log("connection failed: " + e);
		}
	}

	/** Reads a request head; returns {method, target, version, host header} or null. */
	static String[] readHead(InputStream in) throws IOException
	{
		String line = readLine(in);
		if (line == null || line.isEmpty())
			return null;
		String[] p = line.split(" ");
		if (p.length != 3)
			return null;
		String host = null;
		for (String h = readLine(in); h != null && !h.isEmpty(); h = readLine(in))
		{
			if (h.regionMatches(true, 0, "Host:", 0, 5))
				host = h.substring(5).trim().replaceFirst(":\\d+$", "");
		}
		return new String[] { p[0], p[1], p[2], host };
	}

	static String readLine(InputStream in) throws IOException
	{
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		for (int c = in.read(); c != '\n'; c = in.read())
		{
			if (c < 0)
				return b.size() == 0 ? null : b.toString(StandardCharsets.ISO_8859_1);
			if (c != '\r')
				b.write(c);
			// A line this long throws out to serve, which only logs it, so the client gets no
			// response at all.
			if (b.size() > 8192)
				throw new IOException("header line too long");
		}
		return b.toString(StandardCharsets.ISO_8859_1);
	}

	static void answer(String[] req, String scheme, String host, OutputStream out) throws IOException
	{
		String target = req[1], path = target, query = null;
		if (target.startsWith("http://") || target.startsWith("https://"))
		{
			URI u = URI.create(target);
			host = u.getHost();
			path = u.getRawPath();
			query = u.getRawQuery();
		}
		else if (target.indexOf('?') >= 0)
		{
			path = target.substring(0, target.indexOf('?'));
			query = target.substring(target.indexOf('?') + 1);
		}
		String shown = scheme + "://" + host + target.replaceFirst("^https?://[^/]*", "");
		if (!req[0].equals("GET"))
		{
			respond(out, 405, "Method Not Allowed", "text/plain; charset=UTF-8", "GET only\n".getBytes(StandardCharsets.UTF_8));
			log(req[0] + " " + shown + " -> 405");
			return;
		}
		// The day is taken afresh for each request, so every served sale date moves with the
		// calendar, while the data file stays unchanged.
		String[] page = route(scheme, host == null ? "" : host, path, params(query), LocalDate.now());
		if (page == null)
			respond(out, 404, "Not Found", "text/html; charset=UTF-8",
					"<html><body><p>404 Not Found</p></body></html>\n".getBytes(StandardCharsets.UTF_8));
		else
			respond(out, 200, "OK", page[0], page[1].getBytes(StandardCharsets.UTF_8));
		log("GET " + shown + " -> " + (page == null ? 404 : 200));
	}

	static void respond(OutputStream out, int code, String reason, String type, byte[] body) throws IOException
	{
		String head = "HTTP/1.1 " + code + " " + reason + "\r\nContent-Type: " + type + "\r\nContent-Length: " + body.length
				+ "\r\nConnection: close\r\n\r\n";
		out.write(head.getBytes(StandardCharsets.ISO_8859_1));
		out.write(body);
		out.flush();
	}

	static Map<String, String> params(String query)
	{
		// Values are not percent-decoded, and a repeated key keeps its last value. A pair with no
		// '=' or with an empty name is dropped.
		Map<String, String> m = new HashMap<>();
		if (query != null)
			for (String kv : query.split("&"))
			{
				int eq = kv.indexOf('=');
				if (eq > 0)
					m.put(kv.substring(0, eq), kv.substring(eq + 1));
			}
		return m;
	}

	static int intParam(Map<String, String> q, String name)
	{
		String v = q.get(name);
		// "0012" parses to 12, so zero-padded ids still match. A missing value, a signed value or
		// one longer than 9 digits gives -1, which matches no round (load keeps round numbers
		// between 1 and 9999), so the page is a 404.
		return v != null && v.matches("\\d{1,9}") ? Integer.parseInt(v) : -1;
	}

	static synchronized void log(String s)
	{
		System.out.println(s);
		System.out.flush();
	}

	/** {content type, body}, or null for 404. */
	static String[] route(String scheme, String host, String path, Map<String, String> q, LocalDate today)
	{
		String html = "text/html; charset=UTF-8";
		if (scheme.equals("http") && host.equalsIgnoreCase(TEAM_HOST))
			return path.equals(TEAM_PATH) ? new String[] { "text/xml; charset=UTF-8", teamXml() } : null;
		if (!scheme.equals("https") || !host.equalsIgnoreCase(SITE))
			return null;
		Matcher m = SCHEDULE_JS.matcher(path);
		if (m.matches())
		{
			int month = Integer.parseInt(m.group(3));
			if (month < 1 || month > 12)
				return null;
			return new String[] { "application/javascript; charset=UTF-8",
					scheduleJs(m.group(1), YearMonth.of(Integer.parseInt(m.group(2)), month), today) };
		}
		String body;
		switch (path)
		{
			case TOTO_INFO: body = totoInfo(find("toto", false, intParam(q, "holdCntId")), today); break;
			case BIG_INFO: body = bigInfo(find("BIG", false, intParam(q, "holdCntId")), today); break;
			case BIG_DETAIL: body = bigDetail(find("BIG", false, intParam(q, "holdCntId")), intParam(q, "commodityId"), today); break;
			case TOTO_TOP: body = resultList("toto", -1); break;
			case TOTO_YEAR: body = resultList("toto", intParam(q, "meetingFiscalYear")); break;
			case TOTO_ROUND: body = totoResult(find("toto", true, intParam(q, "holdCntId"))); break;
			case BIG_TOP: body = resultList("BIG", -1); break;
			case BIG_YEAR: body = resultList("BIG", intParam(q, "meetingFiscalYear")); break;
			case BIG_ROUND: body = bigResult(find("BIG", true, intParam(q, "holdCntId"))); break;
			default: body = null;
		}
		return body == null ? null : new String[] { html, body };
	}

	static Round find(String family, boolean result, int no)
	{
		for (Round r : s_rounds)
			if (r.family.equals(family) && r.result == result && r.no == no)
				return r;
		return null;
	}

	// ---------------------------------------------------------------- pages

	static String page(String title, StringBuilder body)
	{
		return "<!DOCTYPE html>\n<html lang=\"ja\">\n<head>\n<meta charset=\"UTF-8\">\n<title>" + title
				+ "</title>\n</head>\n<body>\n" + body + "</body>\n</html>\n";
	}

	/** Sale date as the schedule pages show it: 2026年12月18日（金）, bare digits before 年, 月 and 日. */
	static String saleDay(LocalDate d)
	{
		return String.format("%d年%02d月%02d日（%c）", d.getYear(), d.getMonthValue(), d.getDayOfMonth(),
				"月火水木金土日".charAt(d.getDayOfWeek().getValue() - 1));
	}

	static String md(LocalDate d)
	{
		return d.getMonthValue() + "/" + d.getDayOfMonth();
	}

	/** schedule_{toto,BIG}_YYYYMM.js: one alt='N回' a line for each round on sale in that month. */
	static String scheduleJs(String family, YearMonth ym, LocalDate today)
	{
		StringBuilder b = new StringBuilder();
		b.append("// schedule_").append(family).append('_').append(ym.toString().replace("-", ""))
				.append(".js (stand-in): ").append(family).append(" rounds on sale in this month\n");
		b.append("var schedule = new Array();\n");
		String form = family.equals("toto") ? TOTO_INFO : BIG_INFO;
		int i = 0;
		for (Round r : s_rounds)
		{
			if (r.result || !r.family.equals(family))
				continue;
			if (today.plusDays(r.start).isAfter(ym.atEndOfMonth()) || today.plusDays(r.end).isBefore(ym.atDay(1)))
				continue;
			b.append("schedule[").append(i++).append("] = \"<a href='").append(form).append("?holdCntId=")
					.append(String.format("%04d", r.no)).append("'><img src='/img/lot_").append(family)
					.append(".gif' alt='").append(r.no).append("回'></a> ").append(md(today.plusDays(r.start)))
					.append('-').append(md(today.plusDays(r.end))).append("\";\n");
		}
		return b.toString();
	}

	static void saleTable(StringBuilder b, Round r, LocalDate today)
	{
		b.append("<table class=\"sale\">\n");
		b.append("<tr><th>販売開始日</th><td>").append(saleDay(today.plusDays(r.start))).append("</td></tr>\n");
		b.append("<tr><th>販売終了日</th><td>").append(saleDay(today.plusDays(r.end))).append("</td></tr>\n");
		b.append("</table>\n");
	}

	/** A kind's match table, played the day after its round's sale ends; heading names the 3 match cells. */
	static void matchTable(StringBuilder b, Round r, Kind k, LocalDate today, String heading)
	{
		b.append("<table class=\"kobetsu-format2\">\n");
		b.append("<tr><th>No</th><th>開催日</th><th>時刻</th><th>競技場</th><th colspan=\"3\">").append(heading).append("</th></tr>\n");
		matchRows(b, r, k, today.plusDays(r.end + 1));
		b.append("</table>\n");
	}

	/** Rows of 7 cells: No, day, time, stadium, home (5th), VS, away (7th). */
	static void matchRows(StringBuilder b, Round r, Kind k, LocalDate day)
	{
		for (int n = 1; n <= k.nos().size(); n++)
		{
			Match m = r.matches.get(k.nos().get(n - 1) - 1);
			b.append("<tr><td>").append(n).append("</td><td>").append(md(day)).append("</td><td>")
					.append(n % 2 == 0 ? "19:00" : "14:00").append("</td><td>第").append(n).append("競技場</td><td>")
					.append(m.home()).append("</td><td>VS</td><td>").append(m.away()).append("</td></tr>\n");
		}
	}

	/** toto round on sale: sale dates, then per kind "第N回 KIND くじ情報" (ASCII spaces) and its table. */
	static String totoInfo(Round r, LocalDate today)
	{
		if (r == null)
			return null;
		StringBuilder b = new StringBuilder("<h2>toto くじ情報</h2>\n");
		saleTable(b, r, today);
		for (Kind k : r.kinds)
		{
			b.append("<h3 class=\"adjustment\">第").append(r.no).append("回 ").append(k.name()).append(" くじ情報</h3>\n");
			matchTable(b, r, k, today, "指定試合");
		}
		// The parser wants a "<tr" after the last row of the last kind.
		b.append("<table class=\"footer\"><tr><td></td></tr></table>\n");
		return page("toto くじ情報", b);
	}

	/** BIG round on sale: sale dates, then per kind "第N回　KIND　くじ情報" (U+3000) in a kobetsu-format1 mb10 block. */
	static String bigInfo(Round r, LocalDate today)
	{
		if (r == null)
			return null;
		StringBuilder b = new StringBuilder("<h2>BIG くじ情報</h2>\n");
		saleTable(b, r, today);
		for (Kind k : r.kinds)
		{
			b.append("<div class=\"kobetsu-format1 mb10\"><h3>第").append(r.no).append("回\u3000").append(k.name())
					.append("\u3000くじ情報</h3>\n");
			b.append("<p><a href=\"").append(BIG_DETAIL).append("?popupDispDiv=0&amp;holdCntId=")
					.append(String.format("%04d", r.no)).append("&amp;commodityId=")
					.append(String.format("%02d", KINDS.get(k.name())[4])).append("\">対象試合</a></p></div>\n");
		}
		return page("BIG くじ情報", b);
	}

	/** Matches of one BIG kind, chosen by commodityId; the heading cell holds 指定試合（ホームvsアウェイ）. */
	static String bigDetail(Round r, int commodity, LocalDate today)
	{
		if (r == null)
			return null;
		for (Kind k : r.kinds)
		{
			if (KINDS.get(k.name())[4] != commodity)
				continue;
			StringBuilder b = new StringBuilder("<h2>第" + r.no + "回 " + k.name() + " 対象試合</h2>\n");
			matchTable(b, r, k, today, "指定試合（ホームvsアウェイ）");
			return page("BIG 対象試合", b);
		}
		return null;
	}

	static int fiscalYear(LocalDate d)
	{
		return d.getMonthValue() >= 4 ? d.getYear() : d.getYear() - 1;
	}

	/**
	 * Results top (year -1: the newest year) and year pages: the years between "過去のくじ結果</p>" and
	 * "</div>" (no other 年 there), then after "開催回" only the round links "第N回".
	 */
	static String resultList(String family, int year)
	{
		TreeSet<Integer> years = new TreeSet<>();
		for (Round r : s_rounds)
			if (r.result && r.family.equals(family))
				years.add(fiscalYear(r.day));
		// Example: with result rounds in fiscal years 2024 and 2025 and year -1, the year becomes
		// 2025. A year not in the set gives 404. With no result rounds at all, the top page still
		// renders, with no years and no rows.
		if (year < 0 && !years.isEmpty())
			year = years.last();
		if (!years.contains(year) && !(years.isEmpty() && year < 0))
			return null;
		String season = family.equals("toto") ? TOTO_YEAR : BIG_YEAR, round = family.equals("toto") ? TOTO_ROUND : BIG_ROUND;
		StringBuilder b = new StringBuilder("<h2>くじ結果一覧（").append(family).append("）</h2>\n");
		b.append("<p class=\"title\">過去のくじ結果</p>\n<div class=\"years\">");
		String sep = "";
		for (int y : years.descendingSet())
		{
			b.append(sep).append("<a href=\"").append(season).append("?meetingFiscalYear=").append(y).append("\">")
					.append(y).append("年度</a>");
			sep = " | ";
		}
		b.append("</div>\n<table class=\"kobetsu-format2\">\n<tr><th>開催回</th><th>開催日</th></tr>\n");
		List<Round> list = new ArrayList<>();
		for (Round r : s_rounds)
			if (r.result && r.family.equals(family) && fiscalYear(r.day) == year)
				list.add(r);
		// Orders the rows by round number, newest first.
		list.sort((x, y) -> y.no - x.no);
		for (Round r : list)
			b.append("<tr><td><a href=\"").append(round).append("?holdCntId=").append(String.format("%04d", r.no))
					.append("\">第").append(r.no).append("回</a></td><td>").append(r.day.toString().replace('-', '/'))
					.append("</td></tr>\n");
		b.append("</table>\n");
		return page("くじ結果一覧（" + family + "）", b);
	}

	static int[] goals(String score)
	{
		if (score.equals("中止"))
			return null;
		String[] p = score.split("-");
		return new int[] { Integer.parseInt(p[0]), Integer.parseInt(p[1]) };
	}

	/** 1 home win, 0 draw (in a span, as the site sometimes has it), 2 away win, 中止. */
	static String outcome(String score)
	{
		int[] g = goals(score);
		if (g == null)
			return "中止";
		return g[0] > g[1] ? "1" : g[0] < g[1] ? "2" : "<span class=\"draw\">0</span>";
	}

	/** Goal kinds mark 0, 1, 2 and 3 (3 or more); the parsers read "4" as a stopped match. */
	static String goalMark(int goals)
	{
		return String.valueOf(Math.min(goals, 3));
	}

	/** Money table of a toto result: a header row, amounts after a label td up to 円, then a 口数 row. */
	static void totoMoney(StringBuilder b, Kind k)
	{
		if (k.pay() == null)
		{
			b.append("<p class=\"repayment\">中止試合が規定数を超えたため、全額払戻となります。</p>\n");
			return;
		}
		StringBuilder head = new StringBuilder("<tr><th></th>"), yen = new StringBuilder("<tr><td>当せん金</td>"),
				count = new StringBuilder("<tr><td>口数</td>");
		for (int i = 0; i < k.pay().size(); i++)
		{
			head.append("<th>").append(i + 1).append("等</th>");
			yen.append("<td>").append(k.pay().get(i)[0]).append("円</td>");
			count.append("<td>").append(k.pay().get(i)[1]).append("口</td>");
		}
		b.append("<table class=\"kobetsu-format2 mb10\">\n").append(head).append("</tr>\n").append(yen).append("</tr>\n")
				.append(count).append("</tr>\n</table>\n");
	}

	/** toto result round: per kind "第N回 KIND　くじ結果" (ASCII space, then U+3000), the matches, the money. */
	static String totoResult(Round r)
	{
		if (r == null)
			return null;
		StringBuilder b = new StringBuilder("<h2>くじ結果（toto）</h2>\n");
		for (Kind k : r.kinds)
		{
			b.append("<h3 class=\"adjustment\">第").append(r.no).append("回 ").append(k.name()).append("\u3000くじ結果</h3>\n");
			b.append("<table class=\"kobetsu-format2 mb10\">\n");
			if (k.name().startsWith("totoGOAL"))
			{
				// Two rows a match: H row (team 4th, mark 6th cell), A row (team 2nd, mark 4th cell).
				b.append("<tr><th>No</th><th>開催日</th><th>H/A</th><th>チーム</th><th>得点</th><th>結果</th></tr>\n");
				for (int n = 1; n <= k.nos().size(); n++)
				{
					Match m = r.matches.get(k.nos().get(n - 1) - 1);
					int[] g = goals(m.score());
					b.append("<tr><td rowspan=\"2\">").append(n).append("</td><td rowspan=\"2\">").append(md(r.day))
							.append("</td><td>H</td><td>").append(m.home()).append("</td><td>")
							.append(g == null ? "-" : String.valueOf(g[0])).append("</td><td>")
							.append(g == null ? "中止" : goalMark(g[0])).append("</td></tr>\n");
					b.append("<tr><td>A</td><td>").append(m.away()).append("</td><td>")
							.append(g == null ? "-" : String.valueOf(g[1])).append("</td><td>")
							.append(g == null ? "中止" : goalMark(g[1])).append("</td></tr>\n");
				}
			}
			else
			{
				// One row a match: home 4th, away 6th, result 7th cell.
				b.append("<tr><th>No</th><th>開催日</th><th>競技場</th><th>ホーム</th><th>スコア</th><th>アウェイ</th><th>結果</th></tr>\n");
				for (int n = 1; n <= k.nos().size(); n++)
				{
					Match m = r.matches.get(k.nos().get(n - 1) - 1);
					b.append("<tr><td>").append(n).append("</td><td>").append(md(r.day)).append("</td><td>第").append(n)
							.append("競技場</td><td>").append(m.home()).append("</td><td>")
							.append(m.score().equals("中止") ? "-" : m.score()).append("</td><td>").append(m.away())
							.append("</td><td>").append(outcome(m.score())).append("</td></tr>\n");
				}
			}
			b.append("</table>\n");
			totoMoney(b, k);
		}
		b.append("<table class=\"footer\"><tr><td></td></tr></table>\n");
		return page("くじ結果（toto）", b);
	}

	/** BIG result round: per kind "第N回　KIND　くじ結果", a kobetsu-format3 match table, a money table. */
	static String bigResult(Round r)
	{
		if (r == null)
			return null;
		StringBuilder b = new StringBuilder("<h2>くじ結果（BIG）</h2>\n");
		for (Kind k : r.kinds)
		{
			b.append("<div class=\"kobetsu-format1 mb10\"><h3>第").append(r.no).append("回\u3000").append(k.name())
					.append("\u3000くじ結果</h3></div>\n");
			// Home 2nd, away 4th, result 5th cell.
			b.append("<table class=\"kobetsu-format3\">\n<tr><th>No</th><th>ホーム</th><th>スコア</th><th>アウェイ</th><th>結果</th></tr>\n");
			for (int n = 1; n <= k.nos().size(); n++)
			{
				Match m = r.matches.get(k.nos().get(n - 1) - 1);
				b.append("<tr><td>").append(n).append("</td><td>").append(m.home()).append("</td><td>")
						.append(m.score().equals("中止") ? "-" : m.score()).append("</td><td>").append(m.away())
						.append("</td><td>").append(outcome(m.score())).append("</td></tr>\n");
			}
			b.append("</table>\n");
			if (k.pay() == null)
				b.append("<p class=\"repayment\">中止試合が規定数を超えたため、全額払戻となります。</p>\n");
			else
			{
				// One grade a row; the amount is the first td of the row.
				b.append("<table class=\"kobetsu-format2 mb10\">\n<tr><th>等級</th><th>当せん金</th><th>口数</th></tr>\n");
				for (int i = 0; i < k.pay().size(); i++)
					b.append("<tr><th>").append(i + 1).append("等</th><td>").append(k.pay().get(i)[0]).append("円</td><td>")
							.append(k.pay().get(i)[1]).append("口</td></tr>\n");
				b.append("</table>\n");
			}
		}
		return page("くじ結果（BIG）", b);
	}

	/** tototeam.xml: the root first (no comment before it, no DOCTYPE), UPDATE before ITEM_LIST. */
	static String teamXml()
	{
		StringBuilder b = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<TOTOTEAM>\n");
		b.append("  <UPDATE DATE=\"").append(s_update_date).append("\" TIME=\"").append(s_update_time).append("\"/>\n");
		b.append("  <ITEM_LIST>\n");
		String group = null;
		for (Team t : s_teams)
		{
			if (t.shortName() == null)
				continue;
			if (!t.group().equals(group))
			{
				if (group != null)
					b.append("    </GROUP>\n");
				group = t.group();
				b.append("    <GROUP NAME=\"").append(group).append("\">\n");
			}
			b.append("      <ITEM><LONG_NAME>").append(t.name()).append("</LONG_NAME><SHORT_NAME>").append(t.shortName())
					.append("</SHORT_NAME></ITEM>\n");
		}
		if (group != null)
			b.append("    </GROUP>\n");
		b.append("  </ITEM_LIST>\n</TOTOTEAM>\n");
		return b.toString();
	}

	// ---------------------------------------------------------------- data file

	static void load(Path file) throws IOException
	{
		List<String> lines = Files.readAllLines(file, StandardCharsets.UTF_8);
		Map<String, Team> teams = new HashMap<>();
		String group = "J";
		Round cur = null;
		for (int i = 0; i < lines.size(); i++)
		{
			String line = lines.get(i);
			if (line.indexOf('#') >= 0)
				line = line.substring(0, line.indexOf('#'));
			line = line.strip();
			if (line.isEmpty())
				continue;
			String[] f = line.split("\\|", -1);
			for (int j = 0; j < f.length; j++)
				f[j] = f[j].strip();
			try
			{
				switch (f[0])
				{
					case "team-list-update":
					{
						Matcher m = Pattern.compile("(\\d{4})/(\\d{1,2})/(\\d{1,2}) (\\d{1,2}):(\\d{2})").matcher(field(f, 1));
						if (!m.matches())
							throw new IllegalArgumentException("want yyyy/MM/dd HH:mm");
						s_update_date = m.group(1) + "/" + Integer.parseInt(m.group(2)) + "/" + Integer.parseInt(m.group(3));
						s_update_time = Integer.parseInt(m.group(4)) + ":" + m.group(5);
						break;
					}
					case "group":
						group = text(field(f, 1));
						break;
					case "team":
					{
						Team t = new Team(text(field(f, 1)), f.length > 2 ? text(f[2]) : null, group);
						if (teams.put(t.name(), t) != null)
							throw new IllegalArgumentException("team twice");
						s_teams.add(t);
						break;
					}
					case "schedule":
					case "result":
					{
						cur = new Round();
						cur.result = f[0].equals("result");
						cur.family = field(f, 1);
						if (!cur.family.equals("toto") && !cur.family.equals("BIG"))
							throw new IllegalArgumentException("family is toto or BIG");
						cur.no = Integer.parseInt(field(f, 2));
						if (cur.no < 1 || cur.no > 9999)
							throw new IllegalArgumentException("round is 1 to 9999");
						if (find(cur.family, cur.result, cur.no) != null)
							throw new IllegalArgumentException("round twice");
						if (cur.result)
							cur.day = LocalDate.parse(field(f, 3).replace('/', '-'));
						else
						{
							cur.start = relDay(field(f, 3));
							cur.end = relDay(field(f, 4));
							if (cur.end < cur.start)
								throw new IllegalArgumentException("sale ends before it starts");
						}
						s_rounds.add(cur);
						break;
					}
					case "match":
					{
						if (cur == null)
							throw new IllegalArgumentException("match before any round");
						String home = team(teams, field(f, 1)), away = team(teams, field(f, cur.result ? 3 : 2));
						String score = null;
						if (cur.result)
						{
							score = field(f, 2);
							if (!score.equals("中止") && !score.matches("\\d{1,2}-\\d{1,2}"))
								throw new IllegalArgumentException("score is H-A or 中止");
						}
						cur.matches.add(new Match(home, score, away));
						break;
					}
					case "kind":
					{
						if (cur == null)
							throw new IllegalArgumentException("kind before any round");
						cur.kinds.add(kind(cur, f));
						break;
					}
					default:
						throw new IllegalArgumentException("unknown entry");
				}
			}
			catch (RuntimeException e)
			{
				throw new IllegalArgumentException(file + ":" + (i + 1) + ": " + e.getMessage() + ": " + lines.get(i), e);
			}
		}
	}

	static String field(String[] f, int i)
	{
		if (i >= f.length || f[i].isEmpty())
			throw new IllegalArgumentException("field " + (i + 1) + " missing");
		return f[i];
	}

	/** Plain text only: the parsers take a cell's raw text. */
	static String text(String s)
	{
		if (s.isEmpty() || s.matches(".*[<>&\"'].*"))
			throw new IllegalArgumentException("plain text wanted: " + s);
		return s;
	}

	static String team(Map<String, Team> teams, String name)
	{
		if (!teams.containsKey(name))
			throw new IllegalArgumentException("no team line for " + name);
		return name;
	}

	static int relDay(String s)
	{
		Matcher m = Pattern.compile("today(?:([+-])(\\d{1,3}))?").matcher(s);
		if (!m.matches())
			throw new IllegalArgumentException("day is today, today+N or today-N");
		// Example: "today-3" yields the groups "-" and "3", and parseInt("-3") gives -3. Plain
		// "today" gives 0.
		return m.group(1) == null ? 0 : Integer.parseInt(m.group(1) + m.group(2));
	}

	static Kind kind(Round r, String[] f)
	{
		String name = field(f, 1);
		int[] rule = KINDS.get(name);
		if (rule == null || (rule.length == 5) != r.family.equals("BIG"))
			throw new IllegalArgumentException("not a " + r.family + " kind: " + name);
		for (Kind k : r.kinds)
			if (k.name().equals(name))
				throw new IllegalArgumentException("kind twice in the round");
		List<Integer> nos = new ArrayList<>();
		for (String part : field(f, 2).split(","))
		{
			String[] ab = part.strip().split("-");
			int a = Integer.parseInt(ab[0].strip()), b = ab.length > 1 ? Integer.parseInt(ab[1].strip()) : a;
			for (int n = a; n <= b; n++)
			{
				if (n < 1 || n > r.matches.size())
					throw new IllegalArgumentException("no match " + n + " in the round");
				nos.add(n);
			}
		}
		if (nos.size() != rule[0])
			throw new IllegalArgumentException(name + " has " + rule[0] + " matches, not " + nos.size());
		if (!r.result)
		{
			if (f.length > 3)
				throw new IllegalArgumentException("no payouts on the schedule");
			return new Kind(name, nos, List.of());
		}
		// Stopped matches as the parsers count them: goal kinds count both teams.
		int stops = 0;
		for (int n : nos)
			if (r.matches.get(n - 1).score().equals("中止"))
				stops += name.startsWith("totoGOAL") ? 2 : 1;
		String pay = field(f, 3);
		if (pay.equals("refund"))
		{
			if (stops <= rule[3])
				throw new IllegalArgumentException(stops + " stopped: the app reads payouts here, not a refund");
			return new Kind(name, nos, null);
		}
		if (stops > rule[3])
			throw new IllegalArgumentException(stops + " stopped: the app sees a refund, write refund");
		List<long[]> grades = new ArrayList<>();
		for (String g : pay.split("\\s+"))
		{
			Matcher m = Pattern.compile("(\\d{1,10})/(\\d{1,9})").matcher(g);
			if (!m.matches() || Long.parseLong(m.group(1)) > Integer.MAX_VALUE)
				throw new IllegalArgumentException("payout is yen/winners, yen at most " + Integer.MAX_VALUE + ": " + g);
			grades.add(new long[] { Long.parseLong(m.group(1)), Long.parseLong(m.group(2)) });
		}
		if (grades.size() < rule[1] || grades.size() > rule[2])
			throw new IllegalArgumentException(name + " has " + (rule[1] == rule[2] ? "" : rule[1] + " to ") + rule[2]
					+ " grades, not " + grades.size());
		return new Kind(name, nos, grades);
	}
}
