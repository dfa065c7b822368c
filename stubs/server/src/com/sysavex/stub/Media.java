/*
 * Stand-in for the app's backend (and the player platform's slides): generated images (small PNGs
 * for img/<name>.png, JPEG slides), uploaded files served back, placeholder video bytes, the
 * update file, and the HTML page helper.
 */
package com.sysavex.stub;

import com.sysavex.stub.StubServer.Raw;
import com.sysavex.stub.StubServer.Req;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

class Media {
	static final String APK_TYPE = "application/vnd.android.package-archive";
	private static final Map<String, byte[]> CACHE = new ConcurrentHashMap<>();

	private final Store st;

	Media(Store st) {
		this.st = st;
	}

	void routes(StubServer s) {
		s.onPrefix("img", r -> {
			String name = last(r.path);
			return name.endsWith(".png") ? new Raw(200, "image/png", png(name)) : notFound();
		});
		s.onPrefix("upload", r -> {
			Store.Upload u = st.uploads.get(last(r.path));
			return u == null ? notFound() : new Raw(200, u.type(), u.data());
		});
		s.onPrefix("video", r -> new Raw(200, "video/mp4", bytes("video/" + last(r.path), 2048)));
		s.onPrefix("download", this::download);
	}

	private Object download(Req r) {
		String file = st.config.getJSONObject("upgrade").getString("file");
		if (!last(r.path).equalsIgnoreCase(file)) {
			return notFound();
		}
		return new Raw(200, APK_TYPE, CACHE.computeIfAbsent("apk:" + file, k -> apk()));
	}

	static String last(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	static Raw notFound() {
		return Raw.text(404, "text/plain; charset=utf-8", "not found");
	}

	/** Keeps an uploaded image; answers its path relative to the server ("upload/<n>.jpg"). */
	static String keep(Store st, byte[] data, String type) {
		String ext = type != null && type.contains("png") ? ".png" : ".jpg";
		String name = "u" + st.nextId() + ext;
		st.uploads.put(name, new Store.Upload(type == null || type.isEmpty() ? "image/jpeg" : type, data));
		return "upload/" + name;
	}

	/** A small PNG whose colours come from its name. */
	static byte[] png(String name) {
		return CACHE.computeIfAbsent("png:" + name, k -> {
			int h = name.hashCode();
			BufferedImage img = new BufferedImage(160, 120, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			g.setColor(new Color(80 + (h & 0x7f), 80 + ((h >> 8) & 0x7f), 80 + ((h >> 16) & 0x7f)));
			g.fillRect(0, 0, 160, 120);
			g.setColor(Color.WHITE);
			g.fillOval(55, 35, 50, 50);
			g.dispose();
			return encode(img, "png");
		});
	}

	/** A slide: one JPEG per document page, with as many bars as the page number. */
	static byte[] slide(String doc, int page) {
		return CACHE.computeIfAbsent("slide:" + doc + "/" + page, k -> {
			BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
			Graphics2D g = img.createGraphics();
			int h = doc.hashCode();
			g.setColor(new Color(200 + (h & 0x37), 210, 220 + ((h >> 8) & 0x1f)));
			g.fillRect(0, 0, 320, 240);
			g.setColor(new Color(40, 90, 160));
			for (int i = 0; i < page; i++) {
				g.fillRect(20, 20 + i * 24, 280 - i * 30, 14);
			}
			g.dispose();
			return encode(img, "jpg");
		});
	}

	private static byte[] encode(BufferedImage img, String format) {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(img, format, out);
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Placeholder bytes, the same for the same name. */
	static byte[] bytes(String name, int n) {
		return CACHE.computeIfAbsent("bytes:" + name, k -> {
			byte[] b = new byte[n];
			new Random(name.hashCode()).nextBytes(b);
			return b;
		});
	}

	/** The update file: a small zip (an .apk is a zip) of a few KB. */
	private static byte[] apk() {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(out)) {
				zip.putNextEntry(new ZipEntry("classes.dex"));
				zip.write(bytes("apk", 4096));
				zip.closeEntry();
				zip.putNextEntry(new ZipEntry("README.txt"));
				zip.write("update package of the stand-in server".getBytes(StandardCharsets.UTF_8));
				zip.closeEntry();
			}
			return out.toByteArray();
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	static String esc(String s) {
		if (s == null) {
			return "";
		}
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	static String htmlText(String title, String bodyHtml) {
		return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" "
				+ "content=\"width=device-width,initial-scale=1\"><title>" + esc(title) + "</title></head><body><h1>"
				+ esc(title) + "</h1>" + bodyHtml + "</body></html>";
	}

	/** An HTML page from a title and plain text (paragraphs split on newlines). */
	static Raw html(String title, String text) {
		StringBuilder b = new StringBuilder();
		for (String p : (text == null ? "" : text).split("\n")) {
			b.append("<p>").append(esc(p)).append("</p>");
		}
		return Raw.text(200, "text/html; charset=utf-8", htmlText(title, b.toString()));
	}
}
