/*
 * Stand-in for the companion app that feeds Radar Maps with live targets. It sends UDP JSON
 * messages {"targets":[...], "loc":{"lat":..,"lon":..}} to this machine's address on the given
 * port, once a second, with targets moving along their headings and stamped with the current
 * time. Run it with the JDK alone:
 *
 *     java stubs/feeder/TargetFeeder.java PORT [LAT LON [SECONDS]]
 */
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class TargetFeeder {
	/** Mode S code, callsign, registration, airline, aircraft type, emitter category, on ground. */
	private static final String[][] AIRCRAFT = {
			{ "484506", "KLM1234", "PH-BXA", "KLM", "B738", "LARGE", "false" },
			{ "4840D6", "KLM605", "PH-BVA", "KLM", "B77W", "HEAVY", "false" },
			{ "484B2C", "TRA5012", "PH-HSW", "TRA", "B738", "LARGE", "false" },
			{ "4CA7B5", "EZY7921", "EI-FHX", "EZY", "A320", "LARGE", "false" },
			{ "3C6589", "DLH2AB", "D-AIBI", "DLH", "A319", "LARGE", "false" },
			{ "484F6E", "LIFELN1", "PH-ECA", "", "EC35", "ROTORCRAFT", "false" },
			{ "4843AB", "PHMVK", "PH-MVK", "", "C172", "LIGHT", "false" },
			{ "48AE01", "FOLLOWME", "", "", "", "VEHICLE", "true" } };
	/** Offsets from the centre in degrees (lat, lon), altitude in ft, speed in kts, heading. */
	private static final double[][] TRACKS = {
			{ 0.20, -0.15, 12000, 320, 45 }, { -0.10, -0.30, 35000, 480, 270 }, { 0.05, 0.25, 24000, 420, 120 },
			{ -0.25, 0.10, 5000, 250, 10 }, { 0.30, 0.35, 38000, 450, 200 }, { -0.05, 0.05, 1500, 120, 80 },
			{ 0.12, 0.15, 2500, 95, 300 }, { 0.2286, -0.1661, 0, 15, 90 } };

	public static void main(String[] args) throws Exception {
		int port = Integer.parseInt(args[0]);
		double lat = args.length > 2 ? Double.parseDouble(args[1]) : 52.08;
		double lon = args.length > 2 ? Double.parseDouble(args[2]) : 4.93;
		int seconds = args.length > 3 ? Integer.parseInt(args[3]) : 120;
		InetAddress address = InetAddress.getLocalHost();
		long startTime = System.currentTimeMillis();
		try (DatagramSocket socket = new DatagramSocket()) {
			for (int n = 0; n < seconds; n++) {
				String message = message(lat, lon, startTime, System.currentTimeMillis());
				byte[] data = message.getBytes(StandardCharsets.UTF_8);
				socket.send(new DatagramPacket(data, data.length, address, port));
				System.out.println("[feeder] sent " + AIRCRAFT.length + " targets to " + address.getHostAddress() + ":" + port);
				Thread.sleep(1000);
			}
		}
	}

	/**
	 * Each target's position at time now, moved from its start along its heading at its speed.
	 */
	static String message(double lat, double lon, long startTime, long now) {
		StringBuilder b = new StringBuilder("{\"targets\":[");
		for (int i = 0; i < AIRCRAFT.length; i++) {
			String[] a = AIRCRAFT[i];
			double[] t = TRACKS[i];
			double km = t[3] * 1.852 * (now - startTime) / 3600000.0;
			double heading = Math.toRadians(t[4]);
			double tLat = lat + t[0] + km * Math.cos(heading) / 111.32;
			double tLon = lon + t[1] + km * Math.sin(heading) / (111.32 * Math.cos(Math.toRadians(lat)));
			if (i > 0) {
				b.append(',');
			}
			b.append(String.format(Locale.US, "{\"tr\":\"%s\",\"cs\":\"%s\",\"lat\":%.5f,\"lon\":%.5f,\"alt\":%d,\"spd\":%d,"
					+ "\"dir\":%d,\"time\":%d,\"cr\":%d,\"ecat\":\"%s\",\"grnd\":%s,\"ac\":{\"tr\":\"%s\"", a[0], a[1], tLat, tLon,
					(int) t[2], (int) t[3], (int) t[4], now, startTime, a[5], a[6], a[0]));
			if (a[2].length() > 0) {
				b.append(",\"reg\":\"").append(a[2]).append('"');
			}
			if (a[3].length() > 0) {
				b.append(",\"al\":{\"icao\":\"").append(a[3]).append("\"}");
			}
			if (a[4].length() > 0) {
				b.append(",\"actype\":{\"icao\":\"").append(a[4]).append("\"}");
			}
			b.append("}}");
		}
		b.append(String.format(Locale.US, "],\"loc\":{\"lat\":%.5f,\"lon\":%.5f}}", lat, lon));
		return b.toString();
	}
}
