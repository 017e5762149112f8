/*
 * Part of the stand-in school server (see SchoolServer): what the personal centre sends (portrait,
 * password, logout, suggestion, the profile from InfoEditActivity) and the class QR image that
 * login's barCodeAddr points at.
 */
package schoolserver;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.json.JSONObject;

import schoolserver.SchoolServer.User;

class AccountCentre {
	/** One suggestion a teacher sent. */
	static class Proposal {
		final String userName, text;

		Proposal(String userName, String text) {
			this.userName = userName;
			this.text = text;
		}
	}

	/** Modules per side of the class QR picture, and pixels per module. */
	private static final int QR_MODULES = 21, QR_SCALE = 8;
	private static final Pattern QR_PATH = Pattern.compile("/qr/class(\\d+)\\.png");
	private final SchoolServer server;
	final List<Proposal> proposals = new ArrayList<Proposal>();

	AccountCentre(SchoolServer server) {
		this.server = server;
	}

	JSONObject updateUserPortrait(Map<String, String> form) {
		User user = server.user(form);
		if (user == null) {
			return SchoolServer.status("e003");
		}
		String portrait = form.get("userPortrait");
		user.portrait = portrait == null ? "" : portrait;
		return SchoolServer.ok();
	}

	/** newPassword is the MD5 the app made, kept as the password login compares. */
	JSONObject updateUserPassword(Map<String, String> form) {
		User user = server.user(form);
		if (user == null) {
			return SchoolServer.status("e003");
		}
		String password = form.get("newPassword");
		if (password == null || "".equals(password)) {
			return SchoolServer.status("e002");
		}
		user.password = password;
		return SchoolServer.ok();
	}

	JSONObject logout(Map<String, String> form) {
		User user = server.user(form);
		if (user == null) {
			return SchoolServer.status("e003");
		}
		user.token = "";
		return SchoolServer.ok();
	}

	JSONObject submitProposal(Map<String, String> form) {
		User user = server.user(form);
		if (user == null) {
			return SchoolServer.status("e003");
		}
		String text = form.get("suggestion");
		if (text == null || "".equals(text)) {
			return SchoolServer.status("e002");
		}
		proposals.add(new Proposal(user.userName, text));
		return SchoolServer.ok();
	}

	/**
	 * The PNG at /qr/class<id>.png for a class that exists, else null: three corner squares and
	 * modules taken from the MD5 of the class id, so each class has its own picture.
	 */
	byte[] classQr(String path) throws IOException {
		Matcher matcher = QR_PATH.matcher(path);
		if (!matcher.matches() || !server.classes.containsKey(Integer.valueOf(matcher.group(1)))) {
			return null;
		}
		byte[] bits = SchoolServer.md5("class" + matcher.group(1)).getBytes(StandardCharsets.US_ASCII);
		int side = QR_MODULES * QR_SCALE;
		BufferedImage image = new BufferedImage(side, side, BufferedImage.TYPE_INT_RGB);
		Graphics2D graphics = image.createGraphics();
		graphics.setColor(Color.WHITE);
		graphics.fillRect(0, 0, side, side);
		graphics.setColor(Color.BLACK);
		for (int y = 0; y < QR_MODULES; y++) {
			for (int x = 0; x < QR_MODULES; x++) {
				if (bits[(y * QR_MODULES + x) % bits.length] % 2 == (x + y) % 2) {
					graphics.fillRect(x * QR_SCALE, y * QR_SCALE, QR_SCALE, QR_SCALE);
				}
			}
		}
		int corner = 7 * QR_SCALE;
		for (int[] at : new int[][] { { 0, 0 }, { side - corner, 0 }, { 0, side - corner } }) {
			graphics.setColor(Color.BLACK);
			graphics.fillRect(at[0], at[1], corner, corner);
			graphics.setColor(Color.WHITE);
			graphics.fillRect(at[0] + QR_SCALE, at[1] + QR_SCALE, corner - 2 * QR_SCALE, corner - 2 * QR_SCALE);
			graphics.setColor(Color.BLACK);
			graphics.fillRect(at[0] + 2 * QR_SCALE, at[1] + 2 * QR_SCALE, corner - 4 * QR_SCALE, corner - 4 * QR_SCALE);
		}
		graphics.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(image, "png", out);
		return out.toByteArray();
	}
}
