/*
 * Stand-in for the coupon site's server, which cannot be had here. It serves the feeds the app
 * reads (config, coupon lists, merchant names, search, today's date, refresh time, coupon
 * submission and merchant logos), each computed from the coupons and merchants in deals.txt
 * beside it and from the request. Submitted coupons are kept in memory while it runs.
 *
 * Run alone: java stubs/server/site/DealsServer.java [port] (from the project root; port 8765 unless given)
 */
package site;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.stream.Collectors;

import javax.imageio.ImageIO;

public class DealsServer {

	static class Merchant {
		int id;
		String name, logo;
	}

	static class Coupon {
		int id, merchantId, uses;
		String title, desc, code, link;
		LocalDate expires;
		boolean printable, exclusive;
	}

	final Map<Integer, Merchant> merchants = new LinkedHashMap<>();
	final List<Coupon> coupons = new ArrayList<>();
	long refreshTime = System.currentTimeMillis() / 1000;

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8765;
		start(port, Paths.get("stubs/server/deals.txt"));
		System.out.println("Deals server on http://localhost:" + port + "/config.xml");
	}

	public static HttpServer start(int port, Path data) throws IOException {
		DealsServer deals = new DealsServer();
		deals.load(data);
		HttpServer server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
		server.createContext("/", deals::handle);
		server.start();
		return server;
	}

	/** M|id|name|logo file or na.gif  and  C|id|merchant|title|description|code|link|expires in days|uses|printable|exclusive */
	void load(Path data) throws IOException {
		LocalDate today = LocalDate.now();
		for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
			String[] f = line.split("\\|", -1);
			if (f[0].equals("M")) {
				Merchant m = new Merchant();
				m.id = Integer.parseInt(f[1]);
				m.name = f[2];
				m.logo = f[3];
				merchants.put(m.id, m);
			} else if (f[0].equals("C")) {
				Coupon c = new Coupon();
				c.id = Integer.parseInt(f[1]);
				c.merchantId = Integer.parseInt(f[2]);
				c.title = f[3];
				c.desc = f[4];
				c.code = f[5];
				c.link = f[6];
				c.expires = today.plusDays(Integer.parseInt(f[7]));
				c.uses = Integer.parseInt(f[8]);
				c.printable = f[9].equals("1");
				c.exclusive = f[10].equals("1");
				coupons.add(c);
			}
		}
	}

	synchronized void handle(HttpExchange ex) throws IOException {
		String site = "http://" + ex.getRequestHeaders().getFirst("Host");
		String path = ex.getRequestURI().getPath();
		Map<String, String> query = params(ex.getRequestURI().getRawQuery());
		String type = "text/xml; charset=UTF-8";
		byte[] body;
		if (path.equals("/config.xml")) {
			body = config(site).getBytes(StandardCharsets.UTF_8);
		} else if (path.startsWith("/feeds/") && path.endsWith(".xml")) {
			String xml = feed(path.substring(7, path.length() - 4), query);
			body = xml == null ? null : xml.getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/todays_date")) {
			type = "text/plain; charset=UTF-8";
			body = LocalDate.now().toString().getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/refresh_time")) {
			type = "text/plain; charset=UTF-8";
			body = String.valueOf(refreshTime).getBytes(StandardCharsets.UTF_8);
		} else if (path.equals("/submit")) {
			type = "text/plain; charset=UTF-8";
			body = submit(query).getBytes(StandardCharsets.UTF_8);
		} else if (path.startsWith("/logos/")) {
			type = path.endsWith(".gif") ? "image/gif" : "image/png";
			body = logo(path.substring(7));
		} else {
			body = null;
		}
		if (body == null) {
			ex.sendResponseHeaders(404, -1);
			ex.close();
			return;
		}
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(200, body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	static Map<String, String> params(String raw) {
		Map<String, String> map = new HashMap<>();
		if (raw == null)
			return map;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			String key = eq < 0 ? pair : pair.substring(0, eq);
			map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8).trim());
		}
		return map;
	}

	String config(String site) {
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<urlset><item>");
		String[][] tags = { { "site_url", site }, { "site_new_coupons_xml", "/feeds/new.xml" },
				{ "site_new_coupons_by_merchant_xml", "/feeds/new_by_merchant.xml" }, { "site_popular_coupons_xml", "/feeds/popular.xml" },
				{ "site_popular_coupons_by_merchant_xml", "/feeds/popular_by_merchant.xml" }, { "site_printable_coupons_xml", "/feeds/printable.xml" },
				{ "site_printable_coupons_by_merchant_xml", "/feeds/printable_by_merchant.xml" }, { "site_expiring_today_coupons_xml", "/feeds/expiring.xml" },
				{ "site_expiring_today_coupons_by_merchant_xml", "/feeds/expiring_by_merchant.xml" }, { "site_exclusive_coupons_xml", "/feeds/exclusive.xml" },
				{ "site_exclusive_coupons_by_merchant_xml", "/feeds/exclusive_by_merchant.xml" }, { "site_merchant_name_xml", "/feeds/merchants.xml" },
				{ "site_search_xml", "/feeds/search.xml" }, { "site_coupon_time", "24" }, { "site_currency", "$" },
				{ "site_todays_date_url", "/todays_date" }, { "site_get_couponpage_refresh_timer_url", "/refresh_time" },
				{ "site_submit_coupon_url", "/submit" }, { "site_refresh_time", "300" } };
		for (String[] tag : tags) {
			String value = tag[1].startsWith("/") ? site + tag[1] : tag[1];
			xml.append("<").append(tag[0]).append(">").append(esc(value)).append("</").append(tag[0]).append(">");
		}
		return xml.append("</item></urlset>\n").toString();
	}

	String feed(String name, Map<String, String> query) {
		LocalDate today = LocalDate.now();
		StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<urlset>\n");
		if (name.equals("merchants")) {
			// one item a first letter, names split by '|', each item closed by '@'
			Map<Character, List<String>> byLetter = new TreeMap<>();
			for (Merchant m : merchants.values())
				byLetter.computeIfAbsent(Character.toUpperCase(m.name.charAt(0)), k -> new ArrayList<>()).add(m.name.replace("&", "EDEALINFOAMP"));
			for (List<String> names : byLetter.values())
				xml.append("<item><merchant>").append(esc(String.join("|", names))).append("@</merchant></item>\n");
			return xml.append("</urlset>\n").toString();
		}
		List<Coupon> list;
		if (name.equals("search")) {
			Merchant m = findMerchant(query.getOrDefault("merchantname", ""));
			if (m == null)
				return xml.append("</urlset>\n").toString();
			list = coupons.stream().filter(c -> c.merchantId == m.id).sorted(Comparator.comparing((Coupon c) -> c.expires.isBefore(today)).thenComparing(c -> -c.id)).collect(Collectors.toList());
			long codes = list.stream().filter(c -> !c.code.isEmpty()).count();
			xml.append("<merchant_info><merchant_id>").append(m.id).append("</merchant_id><merchant_name>").append(esc(m.name))
					.append("</merchant_name><merchant_val>").append(m.id).append("</merchant_val><merchant_status>1</merchant_status><no_of_code_offers>")
					.append(codes).append("|").append(list.size() - codes).append("</no_of_code_offers><merchant_logo>").append(logoPath(m))
					.append("</merchant_logo></merchant_info>\n");
		} else {
			boolean byMerchant = name.endsWith("_by_merchant");
			String kind = name.replace("_by_merchant", "");
			if (!kind.matches("new|popular|printable|expiring|exclusive"))
				return null;
			list = coupons.stream().filter(c -> !c.expires.isBefore(today)).filter(c -> kind.equals("new") || kind.equals("popular")
					|| (kind.equals("printable") && c.printable) || (kind.equals("exclusive") && c.exclusive)
					|| (kind.equals("expiring") && c.expires.equals(today))).collect(Collectors.toList());
			Comparator<Coupon> order = kind.equals("popular") ? Comparator.comparing((Coupon c) -> -c.uses) : Comparator.comparing((Coupon c) -> -c.id);
			if (byMerchant)
				order = Comparator.comparing((Coupon c) -> merchants.get(c.merchantId).name.toLowerCase()).thenComparing(order);
			list.sort(order);
		}
		for (Coupon c : list)
			item(xml, c, today);
		return xml.append("</urlset>\n").toString();
	}

	/** The merchant named so, ignoring case, or else the first whose name holds the text. */
	Merchant findMerchant(String text) {
		if (text.isEmpty())
			return null;
		for (Merchant m : merchants.values())
			if (m.name.equalsIgnoreCase(text))
				return m;
		for (Merchant m : merchants.values())
			if (m.name.toLowerCase().contains(text.toLowerCase()))
				return m;
		return null;
	}

	String logoPath(Merchant m) {
		return m.logo.equals("na.gif") ? "/logos/na.gif" : "/logos/" + m.logo;
	}

	void item(StringBuilder xml, Coupon c, LocalDate today) {
		Merchant m = merchants.get(c.merchantId);
		String exp = c.expires.toString() + (c.expires.isBefore(today) ? " Expired" : "");
		String[][] tags = { { "coupon_id", "" + c.id }, { "merchant_id", "" + m.id }, { "merchant_name", m.name }, { "merchant_val", "" + m.id },
				{ "merchant_status", "1" }, { "htm_url", "/stores/" + m.id + ".htm" }, { "merchant_logo", logoPath(m) }, { "title", c.title },
				{ "coupon_desc", c.desc }, { "code", c.code }, { "link", c.link }, { "exp_date", exp }, { "event", "" },
				{ "exclusive", c.exclusive ? "1" : "0" }, { "recent", "" + c.uses }, { "code_flag", c.code.isEmpty() ? "0" : "1" },
				{ "printable", c.printable ? "1" : "0" }, { "shared_coupon_id", "" }, { "shared_flag", "0" }, { "final_url", c.link } };
		xml.append("<item>");
		for (String[] tag : tags)
			xml.append("<").append(tag[0]).append(">").append(esc(tag[1])).append("</").append(tag[0]).append(">");
		xml.append("</item>\n");
	}

	String submit(Map<String, String> q) {
		String name = q.getOrDefault("name", ""), title = q.getOrDefault("title", ""), code = q.getOrDefault("code", "");
		String codeUrl = q.getOrDefault("code_url", ""), expdate = q.getOrDefault("expdate", "");
		if (name.isEmpty())
			return "Coupon not submitted: the merchant is empty.";
		if (expdate.isEmpty())
			return "Coupon not submitted: the expiry date is empty.";
		if (codeUrl.isEmpty() && (title.isEmpty() || code.isEmpty()))
			return "Coupon not submitted: give a title and a code, or a printable coupon URL.";
		LocalDate expires;
		try {
			expires = LocalDate.parse(expdate);
		} catch (RuntimeException e) {
			return "Coupon not submitted: the expiry date is not yyyy-MM-dd.";
		}
		Merchant m = findMerchant(name);
		if (m == null || !m.name.equalsIgnoreCase(name)) {
			m = new Merchant();
			m.id = merchants.keySet().stream().max(Integer::compare).orElse(0) + 1;
			m.name = name;
			m.logo = "na.gif";
			merchants.put(m.id, m);
		}
		Coupon c = new Coupon();
		c.id = coupons.stream().mapToInt(x -> x.id).max().orElse(0) + 1;
		c.merchantId = m.id;
		c.printable = !codeUrl.isEmpty();
		c.title = c.printable && title.isEmpty() ? "Printable coupon" : title;
		c.code = c.printable ? "" : code;
		c.desc = "";
		c.link = c.printable ? codeUrl : "/cgi-bin/go.cgi?c=" + c.id;
		c.expires = expires;
		coupons.add(c);
		refreshTime = Math.max(refreshTime + 1, System.currentTimeMillis() / 1000);
		return "Thank you! Your coupon for " + m.name + " was submitted.";
	}

	/** A merchant's logo in its own colour; na.gif, the grey one of merchants without a logo. */
	byte[] logo(String file) throws IOException {
		Color color = file.equals("na.gif") ? Color.LIGHT_GRAY : null;
		for (Merchant m : merchants.values())
			if (m.logo.equals(file) && color == null)
				color = Color.getHSBColor((m.name.hashCode() & 0xff) / 255f, 0.6f, 0.8f);
		if (color == null)
			return null;
		BufferedImage image = new BufferedImage(96, 40, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < 96; x++)
			for (int y = 0; y < 40; y++)
				image.setRGB(x, y, color.getRGB());
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, file.endsWith(".gif") ? "gif" : "png", out);
		return out.toByteArray();
	}

	static String esc(String text) {
		return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}
}
